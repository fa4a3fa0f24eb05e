/*
 * A plain holder for the function_show strings that getFunctionInfoData copies from the facebook,
 * vk, twitter and google blocks of function.json. Each field stays the empty string when its block
 * or key is absent.
 */
package brasaria.android.configure;

public class Brasaria_Configure_FunctionInfo {
    private String mFacebookShow = "";
    private String mTwitterShow = "";
    private String mVKShow = "";
    private String mGoogleShow = "";

    public String getFacebookShow() {
        return mFacebookShow;
    }
    public void setFacebookShow(String facebookShow) {
        mFacebookShow = facebookShow;
    }

    public String getVKShow() {
        return mVKShow;
    }
    public void setVKShow(String VKShow) {
        mVKShow = VKShow;
    }

    public String getTwitterShow() {
        return mTwitterShow;
    }
    public void setTwitterShow(String twitterShow) {
        mTwitterShow = twitterShow;
    }

    public String getGoogleShow() {
        return mGoogleShow;
    }
    public void setGoogleShow(String googleShow) {
        mGoogleShow = googleShow;
    }
}
