/*
 * Declares the account actions a platform login integration must supply. Each action is bound to
 * an Activity, and activity results are forwarded into the implementation.
 */
package net.cyrara.coc.spi;

import android.app.Activity;
import android.content.Intent;

public interface IPlatformAuth {

    void init(Activity activity);

    void bindAccount(Activity activity, String authData);

    void switchAccount(Activity activity, String authData);

    void unbindAccount(Activity activity, String authData);

    void login(Activity activity);

    void logout(Activity activity);

    void onActivityResult(int requestCode, int resultCode, Intent data);

}
