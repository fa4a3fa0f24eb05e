package net.cyrara.coc;

/**
 * Unity's receiver for messages sent while the app is in the background, set through
 * CocUtils.setAndroidCallUnityProxy.
 */
public interface AndroidCallUnityProxy {
    void Android2Unity(String msg);
}
