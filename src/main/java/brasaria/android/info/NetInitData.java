/*
 * Holds the settings returned by the network initialization request and fills them from a JSON
 * response string in praseToBaseInfo. That method uses the top-level status and reset codes to
 * decide whether the reply is usable. It then copies the billing, statistics, user-center and
 * heartbeat entries, which are all required, plus optional entries that leave their field defaults
 * untouched when absent. Until a parse has run, the getters return nulls or the field defaults.
 */
package brasaria.android.info;

import java.util.Vector;

import org.json.JSONObject;

import brasaria.tools.android.logs.Logs;

/**
 * 
 * 网络初始化的参数实体类
 * 
 */
public class NetInitData {

	/**
	 * Stays 0 unless a parsed response carries initLoginAndRegistType.
	 */
	private int initLoginAndRegistType = 0;
	private String MobileSwitch;
	private String EmailSwitch;
	private String Billing_Url;
	private String Billing_Url2;
	private String Statistics_url;
	private String User_url;
	private String Heartbeat_url;
	private String Heartbeat_time;
	/**
	 * Defaults to "0" and is replaced only when the response contains initLogOPen.
	 */
	private String LogSwitch = "0";
	private String Res;
	private String TipExitGameText;
	/**
	 * praseToBaseInfo sets this true for the status 1 / reset 1200 reply, and nothing in this
	 * class sets it back to false. Once it is true, later parses on the same object also pass the
	 * status check.
	 */
	private boolean TipExitGame = false;
	private String GscFrontUrl;
	private String initShare_Url;
	private int AdOpen = -1;// ios独有、android默认-1便于区分
	/**
	 * praseToBaseInfo does not fill this; only setVisitVector assigns it, so it is null until a
	 * caller does.
	 */
	private Vector<Visit> VisitVector;
	/**
	 * Both bind switches start true, and only an explicit "0" in the response turns them off, so
	 * an absent key keeps binding forced.
	 */
	private boolean forceBindSwitch = true;
	private boolean forceOtherBindSwitch = true;
	private String protocolUrl;
	private String protocolVer;
	private String ipRegionName;

	public String getBilling_Url() {
		return Billing_Url;
	}

	public void setBilling_Url(String billing_Url) {
		Billing_Url = billing_Url;
	}

	public String getBilling_Url2() {
		return Billing_Url2;
	}

	public void setBilling_Url2(String billing_Url) {
		Billing_Url2 = billing_Url;
	}

	public String getStatistics_url() {
		return Statistics_url;
	}

	public void setStatistics_url(String statistics_url) {
		Statistics_url = statistics_url;
	}

	public String getUser_url() {
		return User_url;
	}

	public void setUser_url(String user_url) {
		User_url = user_url;
	}

	public String getHeartbeat_time() {
		return Heartbeat_time;
	}

	public void setHeartbeat_time(String heartbeat_time) {
		Heartbeat_time = heartbeat_time;
	}

	public String getHeartbeat_url() {
		return Heartbeat_url;
	}

	public void setHeartbeat_url(String heartbeat_url) {
		Heartbeat_url = heartbeat_url;
	}

	public String getMobileSwitch() {
		return MobileSwitch;
	}

	public void setMobileSwitch(String mobileswitch) {
		MobileSwitch = mobileswitch;
	}

	public String getEmailSwitch() {
		return EmailSwitch;
	}

	public void setEmailSwitch(String emailswitch) {
		EmailSwitch = emailswitch;
	}

	public Vector<Visit> getVisitVector() {
		return VisitVector;
	}

	public void setVisitVector(Vector<Visit> visitVector) {
		VisitVector = visitVector;
	}

	public void setInitLoginAndRegistType(int type){
		this.initLoginAndRegistType = type;
	}
	
	public int getInitLoginAndRegistType(){
		return this.initLoginAndRegistType;
	}
	
	public void setRes(String res) {
		Res = res;
	}

	public String getRes() {
		return Res;
	}
	
	public void setLogSwitch(String logswitch) {
		LogSwitch = logswitch;
	}

	public String getLogSwitch() {
		return LogSwitch;
	}
	
	public void setTipExitGame(boolean tipexitgame) {
		TipExitGame = tipexitgame;
	}

	public boolean getTipExitGame() {
		return TipExitGame;
	}
	
	public void setTipExitGameText(String tipexitgametext) {
		TipExitGameText = tipexitgametext;
	}

	public String getTipExitGameText() {
		return TipExitGameText;
	}
	
	public void setAdOpen(int adopen) {
		AdOpen = adopen;
	}

	public int getAdOpen() {
		return AdOpen;
	}

	/**
	 * 
	 * 标签信息
	 * 
	 */
	public class Visit {
		/**
		 * Visit is a non-static inner class, so each instance must be created through a
		 * NetInitData instance, as in data.new Visit(). Its two fields are plain public values.
		 */
		public String tag;
		public String url;
	}


    public boolean isForceOtherBindSwitch() {
        return forceOtherBindSwitch;
    }


    public void setForceOtherBindSwitch(boolean forceOtherBindSwitch) {
        this.forceOtherBindSwitch = forceOtherBindSwitch;
    }


    public boolean isForceBindSwitch() {
        return forceBindSwitch;
    }


    public void setForceBindSwitch(boolean forceBindSwitch) {
        this.forceBindSwitch = forceBindSwitch;
    }
    
    public String getProtocolUrl() {
        return protocolUrl;
    }


    public void setProtocolUrl(String protocol_url) {
        this.protocolUrl = protocol_url;
    }
    
    public String getProtocolVer() {
        return protocolVer;
    }


    public void setProtocolVer(String protocol_ver) {
        this.protocolVer = protocol_ver;
    }
    
    public String getIpRegionName() {
		return ipRegionName;
	}


	public void setIpRegionName(String ipRegion_Name) {
		this.ipRegionName = ipRegion_Name;
	}


	public String getGscFrontUrl() {
        return GscFrontUrl;
    }


    public void setGscFrontUrl(String gscFrontUrl) {
        this.GscFrontUrl = gscFrontUrl;
    }
    
    public String getInitShareUrl() {
        return initShare_Url;
    }

    public void setInitShareUrl(String initShareUrl) {
        this.initShare_Url = initShareUrl;
    }


    /**
     * Returns true only when the reply is accepted and every required entry is read. It returns
     * false for an unaccepted status/reset pair, malformed JSON, a missing required key or a
     * non-numeric login type. Fields set before a failure keep their new values, so a false result
     * can leave the object partly updated.
     */
    public boolean praseToBaseInfo(String response) {

		boolean bSuccess = true;
		try {
			JSONObject jObject = new JSONObject(response);

			// getString throws when status or reset is missing, which lands in the catch and
			// yields false.
			String status = jObject.getString("status");
			String reset = jObject.getString("reset");
			
			//设置游戏退出是否提示, {"status":1,"reset":1200,"desc":"退出面板文字"} 这里的 status 是1 不一定，但reset 是 1200时，游戏退出需提示玩家
			if("1".equals(status) && "1200".equals(reset)){
				this.setTipExitGame(true);
				this.setTipExitGameText(jObject.getString("desc"));
			}
			
			// Example: status "0" with reset "1000" parses normally. Status "1" with reset "1200"
			// also parses, because TipExitGame was just set. Status "1" with reset "1000" goes to
			// the else branch and returns false, unless TipExitGame is already true from an
			// earlier call.
			if (("0".equals(status) && "1000".equals(reset)) || this.TipExitGame) {

				/** BILLING */
				JSONObject Billing = jObject.getJSONObject("initBilling");
				// url is required while url2 is optional, so a billing object without url fails
				// the whole parse.
				this.setBilling_Url(Billing.getString("url"));
				if (Billing.has("url2")) {
					this.setBilling_Url2(Billing.getString("url2"));
				}
				

				/** STATISTICS */
				JSONObject Statistics = jObject.getJSONObject("initStatistics");
				this.setStatistics_url(Statistics.getString("url"));

				/** UCENTER */
				JSONObject Ucenter = jObject.getJSONObject("initUser");
				this.setUser_url(Ucenter.getString("url"));
				this.setHeartbeat_time(Ucenter.getString("initHeartbeat"));
				this.setHeartbeat_url(Ucenter.getString("heartbeatUrl"));
				if (Ucenter.has("emailSwitch")) {
					this.setEmailSwitch(Ucenter.getString("emailSwitch"));
				}
				// mobileSwitch is required, unlike emailSwitch just above, which keeps its
				// previous value when absent.
				this.setMobileSwitch(Ucenter.getString("mobileSwitch"));

				/** GSC前端地址、分享地址、用户协议*/
				if(jObject.has("initGscFront")){
		            JSONObject GscFront = jObject.getJSONObject("initGscFront");
		            this.setGscFrontUrl(GscFront.getString("url"));
				}
                if(jObject.has("initShare")){
		            JSONObject initShare = jObject.getJSONObject("initShare");
		            this.setInitShareUrl(initShare.getString("url"));
                }
		        if(jObject.has("initUserProtocol")){
                    JSONObject initUserProtocol = jObject.getJSONObject("initUserProtocol");
                    this.setProtocolUrl(initUserProtocol.getString("protocolUrl"));
                    this.setProtocolVer(initUserProtocol.getString("protocolVer"));
                }	
				/**登录类型配置*/
				if(jObject.has("initLoginAndRegistType")){
					JSONObject initLoginAndRegistType = jObject.getJSONObject("initLoginAndRegistType");
					// The type arrives as a string and is parsed to int, so "2" gives 2. A
					// non-numeric value throws NumberFormatException and the method returns false.
					this.setInitLoginAndRegistType(Integer.parseInt(initLoginAndRegistType.getString("type")));
				}

				/** 游戏信息，缺省时使用默认值*/
				if(jObject.has("gameInfo")){
					this.setRes(jObject.getString("gameInfo"));
				}else{
					// When gameInfo is absent, Res is set to this fixed built-in string instead of
					// being left null.
					this.setRes("C77F3080820ED95B136FCE2DFE7EF088CCD80ECC2730B0A4F84FFA720E36184914F76CBD64338BA38AC5BF60840888CE8E19CAF00F132D43");
				}
				
				if(jObject.has("initLogOPen")){
					JSONObject initLogOPen = jObject.getJSONObject("initLogOPen");
					this.setLogSwitch(initLogOPen.getString("logOpen"));
				}
				
				if(jObject.has("initIosAdvertisment")){
					JSONObject initIosAdvertisment = jObject.getJSONObject("initIosAdvertisment");
					this.setAdOpen(initIosAdvertisment.getInt("adOpen"));
				}
				
				/**是否强制绑定手机0:不强制，1或不存或则强制*/
                if(jObject.has("forceBindUIShowSwitch")){
                    // Only the exact string "0" disables the switch; any other value enables it,
                    // and an absent key leaves the current value.
                    if(jObject.getString("forceBindUIShowSwitch").equals("0")){
                        this.setForceBindSwitch(false);
                    }else{
                        this.setForceBindSwitch(true);
                    }
                }
                /**是否强制其他用户绑定手机0:不强制，1或不存或则强制*/
                if(jObject.has("forceOtherPlatformUserBindUIShowSwitch")){
                    if(jObject.getString("forceOtherPlatformUserBindUIShowSwitch").equals("0")){
                        this.setForceOtherBindSwitch(false);
                    }else{
                        this.setForceOtherBindSwitch(true);
                    }
                }
                /** IP 解析*/
                if(jObject.has("ipRegionName")){
                    this.setIpRegionName(jObject.getString("ipRegionName"));
                }
			} else {
				bSuccess = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The exception is printed and logged, not rethrown, so callers see only the false
			// return.
			Logs.i("info", "praseToBaseInfo is error, e == " + e);
			bSuccess = false;

		}

		return bSuccess;
	}

}
