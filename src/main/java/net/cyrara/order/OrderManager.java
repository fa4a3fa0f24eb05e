/*
 * Keeps each successful purchase in the order database (DBUtil) until the game has credited it:
 * PaymentManager saves the order before Unity is told, QueryCacheOrder lists the cached orders
 * and DeleteCacheOrder removes one.
 */
package net.cyrara.order;

import android.content.Context;

import net.cyrara.coc.DBUtil;

import java.util.List;
import java.util.Map;

public class OrderManager {
    private static final OrderManager Instance = new OrderManager();
    private static DBUtil dbUtil;

    public static OrderManager getInstance() {
        return Instance;
    }

    public void init(Context context) {
        if (dbUtil == null) dbUtil = new DBUtil(context.getApplicationContext());
    }

    public boolean saveOrder(String productId, String extra, String sdkPayInfo) {
        return dbUtil.insertOrderData(productId, extra, sdkPayInfo, System.currentTimeMillis());
    }

    public boolean deleteOrder(String productId, String extra) {
        return dbUtil.deleteOrder(productId, extra);
    }

    /** The 100 newest orders, newest first; each map holds time, productId, extra and sdkPayInfo. */
    public static List<Map<String, Object>> getOrderList() {
        return dbUtil.getOrderList();
    }

    /** Runs the caller's work on the order list, serialized with the other callers. */
    public synchronized void executeCustomLogic(Runnable logic) {
        logic.run();
    }
}
