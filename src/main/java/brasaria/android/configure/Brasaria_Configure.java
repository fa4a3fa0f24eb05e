/*
 * Holds the shared remote configuration. parseConfigureFiles builds the storage paths and an
 * update URL from the init data, then starts Brasaria_Configure_AssetsManager on the UI thread;
 * its config callback loads function.json. getFunctionInfoData parses that file into
 * mFunctionInfo, which holds the per-platform function_show strings, and into mFacebookOpenIdData.
 * The Facebook query methods re-read the file while mFacebookOpenIdData is still null, and return
 * fixed defaults when it stays null. The storage path is static and is set only by
 * parseConfigureFiles, so that call has to come first for function.json to be found. getPCode and
 * getChannelVersion are separate helpers built on the init data and on a channel class loaded by
 * reflection.
 */
package brasaria.android.configure;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.nio.charset.Charset;

import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Configure {

    /**
     * The single shared instance, created on the first getInstance call.
     */
    private static Brasaria_Configure mBrasaria_Configure;

    //远程文件存储文件名。
    private static final String File_Name_AssetsConfigure = "brasaria_configure";
    private static final String File_Name_FunctionConfigure = "function.json";

    /**
     * Set only by parseConfigureFiles. getFunctionInfoData looks for function.json directly inside
     * ConfigureStoragePath.
     */
    private static String ConfigureStoragePath;
    private static String ConfigureTempStoragePath;
    private static String ConfigureUpdateUrl;
    //Facebook open_id 配置信息
    private Brasaria_Configure_FacebookOpenId_Data mFacebookOpenIdData;

    /**
     * Null until function.json has been read with non-empty data, and replaced by a new object on
     * every such read.
     */
    public Brasaria_Configure_FunctionInfo mFunctionInfo;

    public static Brasaria_Configure getInstance() {
        if(mBrasaria_Configure == null) {
            mBrasaria_Configure = new Brasaria_Configure();
        }
        return mBrasaria_Configure;
    }

    /**
     * 更新远程配置到本地
     */
    public void parseConfigureFiles() {
        // For a files directory F this gives F/brasaria_configure, with a sibling F/tempstorage
        // for temporary data.
        ConfigureStoragePath = Brasaria_Entry_Model.mActivity.getFilesDir().getAbsolutePath() + "/" + File_Name_AssetsConfigure;
        ConfigureTempStoragePath = Brasaria_Entry_Model.mActivity.getFilesDir().getAbsolutePath() + "/tempstorage";
        // This is empty when initUrl[0] is empty or uses a scheme other than http or https.
        ConfigureUpdateUrl = getConfigureInitUrl();

        // Started on the UI thread, where the requests make the handlers that take their replies.
        // function.json is parsed whatever isSuccess says, so a file stored earlier is still used
        // when the update fails.
        Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Brasaria_Configure_AssetsManager(Brasaria_Entry_Model.mActivity, ConfigureUpdateUrl, ConfigureStoragePath, ConfigureTempStoragePath, File_Name_AssetsConfigure, new Brasaria_Configure_AssetsManager.AssetsManagerListener() {
                    @Override
                    public void onDataUpdateStatus(String assetsName, boolean isSuccess) {

                    }

                    @Override
                    public void onErrorDataReady(String assetsName) {

                    }

                    @Override
                    public void onGetConfigStatus(boolean isSuccess) {
                        getFunctionInfoData();
                    }
                });
            }
        });
    }

    public boolean compareFacebookCloseTime() {
        boolean res = false;
        // The strings are compared character by character, so the result follows time order only
        // when both use the same zero-padded layout. true means the current time is strictly after
        // the close time; equal times, or no Facebook data, give false.
        String currentTime = Brasaria_Statics.getTimeDate();

        // Lazy reload: function.json is read again only while no facebook_open_id block has been
        // parsed. If the file has no such block, every call reads the file again.
        if (mFacebookOpenIdData == null) {
            getFunctionInfoData();
        }

        if (mFacebookOpenIdData != null) {
            String closeTime = mFacebookOpenIdData.getCloseTime();            // 配置中的UTC关闭时间
            if (currentTime.compareTo(closeTime) > 0) {
                res = true;
            } else {
                res = false;
            }
        }

        Logs.i("info", "compareFacebookCloseTime  currentTime =" + currentTime + ", res =" + res);
        return res;
    }

    /**
     * 判断配置中是否显示facebook绑定
     */
    public boolean isShowFacebookBind() {
        boolean res = false;

        if (mFacebookOpenIdData == null) {
            getFunctionInfoData();
        }

        if (mFacebookOpenIdData != null) {
            // Only the exact string "1" gives true. Any other value, or Facebook data that could
            // not be loaded, gives false.
            if ("1".equals(mFacebookOpenIdData.getBindShow())) {
                res = true;
            } else {
                res = false;
            }
        }

        Logs.i("info", "isShowFacebookBind res =" + res);
        return res;
    }

    public boolean isShow() {
        boolean res = false;

        if (mFacebookOpenIdData == null) {
            getFunctionInfoData();
        }

        if (mFacebookOpenIdData != null) {
            // Same rule as isShowFacebookBind, applied to getNotifyBindOther: only "1" gives true.
            if ("1".equals(mFacebookOpenIdData.getNotifyBindOther())) {
                res = true;
            } else {
                res = false;
            }
        }

        Logs.i("info", "isShow res =" + res);
        return res;
    }

    public int notifyIntervalDays() {
        // Defaults to 7 when no Facebook data could be loaded; otherwise the configured value is
        // returned as it is.
        int notifyIntervalDays = 7;
        if (mFacebookOpenIdData == null) {
            getFunctionInfoData();
        }

        if (mFacebookOpenIdData != null) {
            notifyIntervalDays = mFacebookOpenIdData.getNotifyIntervalDays();
            Logs.i("info", "notifyIntervalDays  isShow res =" + notifyIntervalDays);
        }

        return notifyIntervalDays;
    }

    public String getPCode() {

        String pCode = Brasaria_Entry_Model.getInstance().localInitData.serviceId
                + Brasaria_Entry_Model.getInstance().localInitData.channelId
                + Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId
                + Brasaria_Entry_Model.getInstance().localInitData.localeId;

        return pCode;
    }

    public String getChannelVersion() {
        String version ="";
        try {
            // The channel info class is found by name at run time, and getChannelsVer is called on
            // a new instance made with its no-argument constructor. A missing class, method or
            // constructor, or any failure during the call, is swallowed, and "" is returned.
            Class<?> c = Class.forName("brasaria.android.channels.Info.Brasaria_Channels_Info");
            Method m = c.getDeclaredMethod("getChannelsVer");
            version = (String) m.invoke(c.newInstance());
        }catch (Exception e) {}
        return version;
    }

    public void getFunctionInfoData() {
        // A missing file, or a path that is not a regular file, leaves both mFunctionInfo and
        // mFacebookOpenIdData as they were.
        File configFile = new File(ConfigureStoragePath + "/" + File_Name_FunctionConfigure);
        // 判断配置文件是否存在
        if (configFile.exists() && configFile.isFile()) {
            try {
                byte[] data = Brasaria_FileUtils.read(new FileInputStream(configFile));

                // Null or empty data also leaves the earlier state alone. mFunctionInfo is
                // replaced before parsing, so a JSON error further on leaves an empty or partly
                // filled object in its place.
                if(data != null && data.length > 0){
                    mFunctionInfo = new Brasaria_Configure_FunctionInfo();
                    JSONObject json = new JSONObject(new String(data, Charset.forName("UTF-8")));

                    // Each platform block is optional. A missing block or function_show key leaves
                    // that field as the empty string. If facebook_open_id is missing, the earlier
                    // mFacebookOpenIdData is kept. A value of the wrong type throws JSONException,
                    // which the catch below logs.
                    if(json.has("facebook_open_id")) {
                        JSONObject facebook_open_id = json.getJSONObject("facebook_open_id");
                        mFacebookOpenIdData = new Brasaria_Configure_FacebookOpenId_Data(facebook_open_id);
                        if(facebook_open_id.has("function_show")) {
                            mFunctionInfo.setFacebookShow(facebook_open_id.getString("function_show"));
                        }
                        Logs.i("info", "getFacebookOpenIdData data =" + json.toString());
                    }

                    if(json.has("vk_open_id")) {
                        JSONObject vk_open_id = json.getJSONObject("vk_open_id");
                        if(vk_open_id.has("function_show")) {
                            mFunctionInfo.setVKShow(vk_open_id.getString("function_show"));
                        }
                    }

                    if(json.has("twitter_open_id")) {
                        JSONObject twitter_open_id = json.getJSONObject("twitter_open_id");
                        if(twitter_open_id.has("function_show")) {
                            mFunctionInfo.setTwitterShow(twitter_open_id.getString("function_show"));
                        }
                    }

                    if(json.has("google_open_id")) {
                        JSONObject google_open_id = json.getJSONObject("google_open_id");
                        if(google_open_id.has("function_show")) {
                            mFunctionInfo.setGoogleShow(google_open_id.getString("function_show"));
                        }
                    }
                }
            }catch (Exception e) {
                Logs.i("info", "loadMainConfig e =" + e);
            }
        }
    }

    //打平台接口相关
    private String getConfigureInitUrl() {
        String resUrl = "";
        // 由初始化地址的主机部分拼出配置更新地址
        String initUrl = Brasaria_Entry_Model.getInstance().localInitData.initUrl[0];
        if (TextUtils.isEmpty(initUrl)) {
            return "";
        }
        // Only the scheme and host (with any port) are kept. For example, when the text after the
        // scheme is host/api/init, the result is the same scheme, then host, then
        // /uservice/sdk/lowVersionData. The scheme match ignores case, but the rebuilt URL uses a
        // lowercase scheme.
        if (initUrl.toLowerCase().startsWith("http://")) {
            String initUrlTmp = initUrl.substring("http://".length());
            int index = initUrlTmp.indexOf("/");
            // An index of -1 (no path) or 0 (a slash right after the scheme) both treat the whole
            // remainder as the host.
            if (index <= 0) {
                index = initUrlTmp.length();
            }
            resUrl = "http://" + initUrlTmp.substring(0, index) + "/uservice/sdk/lowVersionData";
        } else if (initUrl.toLowerCase().startsWith("https://")) {
            String initUrlTmp = initUrl.substring("https://".length());
            int index = initUrlTmp.indexOf("/");
            if (index <= 0) {
                index = initUrlTmp.length();
            }
            resUrl = "https://" + initUrlTmp.substring(0, index) + "/uservice/sdk/lowVersionData";
        }
        Logs.i("info", "getConfigureInitUrl resUrl =" + resUrl);
        return resUrl;
    }
}
