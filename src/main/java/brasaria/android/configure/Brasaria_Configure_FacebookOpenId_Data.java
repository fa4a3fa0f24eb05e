/*
 * Holds four settings read from a JSON object, each only when its key is present, so absent keys
 * leave the int at 0 and the strings null.
 */
package brasaria.android.configure;

import org.json.JSONObject;

public class Brasaria_Configure_FacebookOpenId_Data {
	private int notifyIntervalDays;
	private String closeTime;
	private String bindShow;
	private String notifyBindOther;
	
	public Brasaria_Configure_FacebookOpenId_Data(JSONObject data){
		// Keys are read in order and any exception ends reading silently, e.g. a non-numeric
		// notify_interval_days leaves all three strings null; a null data does the same.
		try {
			if(data.has("notify_interval_days"))
				notifyIntervalDays = data.getInt("notify_interval_days");

			if(data.has("bind_show"))
				bindShow = data.getString("bind_show");
			
			if(data.has("close_time"))
				closeTime = data.getString("close_time");
			
			if(data.has("notify_bind_other"))
				notifyBindOther = data.getString("notify_bind_other");
		} catch (Exception e) {}
	}
	
    public int getNotifyIntervalDays() {
		return notifyIntervalDays;
	}
    
    public String getCloseTime() {
		return closeTime;
	}
    
    public String getNotifyBindOther() {
		return notifyBindOther;
	}
    
    public String getBindShow() {
		return bindShow;
	}
}
