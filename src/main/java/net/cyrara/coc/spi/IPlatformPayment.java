/*
 * Declares the purchase actions a platform billing integration must supply. Product detail queries
 * are optional and do nothing unless an implementation overrides them.
 */
package net.cyrara.coc.spi;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

public interface IPlatformPayment {

    void init(Activity activity);

    default void queryProductDetails(Activity activity, List<String> skus, boolean subs) { }

    void queryPendingPurchases(Activity activity);

    void pay(Activity activity, String payInfoJson);

    void onActivityResult(int requestCode, int resultCode, Intent data);

}
