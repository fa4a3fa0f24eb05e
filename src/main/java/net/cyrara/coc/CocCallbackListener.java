package net.cyrara.coc;

/**
 * Receives SDK events for the game. Unity sets one through CocLibrary.SetUnityListener; without it
 * CocLibrary's default listener sends every event through Android2Unity.
 */
public interface CocCallbackListener {
    Object OnGetDataFromGame(String obj, String extdata);

    void OnSDKInit(String msg);

    void OnSDKLogin(String msg);

    void OnSendDataToGame(String obj, String extdata);

    void OnSDKLogout(String msg);

    void OnSDKExitGame(String msg);

    void OnSDKSwitchingAccount(String msg);

    void OnSDKAccountBind(String msg);

    void OnSDKPayment(String msg);

    void callUnity(String msg);
}
