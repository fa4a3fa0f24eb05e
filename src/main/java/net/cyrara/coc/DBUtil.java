/*
 * Stores pending payment orders in a local SQLite database, order.db at version 1, through
 * SQLiteOpenHelper, which creates the user_order table on first open. Each row is keyed by the
 * pair productId and extra. insertOrderData refuses a pair that already exists, deleteOrder
 * removes a row by the same pair, and getOrderList returns the newest rows. Each method opens the
 * database on demand through getWritableDatabase or getReadableDatabase.
 */
package net.cyrara.coc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 平台sdk订单存储
 * */

public class DBUtil extends SQLiteOpenHelper {

    /**
     * Prefix for parameterized lookups; callers append a WHERE clause with ? placeholders.
     */
    final String SELECT = "Select * from user_order where ";
    /**
     * Caps the listing at the 100 most recent rows by time.
     */
    final String SELECT_ALL = "Select * from user_order order by time desc limit 100";

    public DBUtil(Context context) {
        //参数1：是上下文。参数2：是数据库名称。参数3：一般是null。参数4：是数据库的版本号
        super(context, "order.db", null, 1);
    }

    /**
     * Runs once, when order.db does not yet exist. The composite primary key makes the database
     * itself also reject a duplicate (productId, extra) pair.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        //创建数据库后，对数据库的操作
        sqLiteDatabase.execSQL("create table user_order(productId TEXT , extra TEXT, sdkPayInfo TEXT,time bigint, primary key (productId, extra))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        //版本更新时对数据库的操作
        sqLiteDatabase.execSQL("drop table if exists user_order");
    }

    /**
     * 保存支付信息
     * @param productId
     * @param extra
     * @param sdkPayInfo
     * @param time
     * @return
     */
    public boolean insertOrderData(String productId, String extra, String sdkPayInfo, long time) {
        // Checks for an existing row first, so a duplicate pair returns false instead of reaching
        // insert. The cursor is closed before the insert runs.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor =
                db.rawQuery(SELECT + "productId = ? and extra=?", new String[]{productId, extra});
        int count = cursor.getCount();
        cursor.close();
        if (count > 0) {
            return false;
        }
        ContentValues cv = new ContentValues();
        cv.put("productId", productId);
        cv.put("extra", extra);
        cv.put("sdkPayInfo", sdkPayInfo);
        cv.put("time", time);
        // insert returns -1 on failure, such as a constraint violation, so false means nothing was
        // written.
        return db.insert("user_order", null, cv) == -1 ? false : true;
    }

    /**
     * 删除订单
     * @param productId
     * @param extra
     * @return
     */
    public boolean deleteOrder(String productId, String extra) {
        SQLiteDatabase db = this.getWritableDatabase();
        // True only if at least one row matched both values; with the primary key that is at most
        // one row.
        return db.delete("user_order", "productId=? and extra=?", new String[]{productId, extra}) > 0;
    }

    /**
     * 获取全部订单
     * @return
     */

    public List<Map<String, Object>> getOrderList() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Cursor cursor = this.getReadableDatabase()
                .rawQuery(SELECT_ALL, null);
        // On an empty result moveToFirst fails and isAfterLast is true, so the loop is skipped and
        // an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Map<String, Object> map = new HashMap<String, Object>();
            // Every column is read as a string, so the bigint time comes back as its decimal text,
            // for example 1000 as "1000".
            String time = cursor.getString(cursor.getColumnIndex("time"));
            String productId = cursor.getString(cursor.getColumnIndex("productId"));
            String extra = cursor.getString(cursor.getColumnIndex("extra"));
            String sdkPayInfo = cursor.getString(cursor.getColumnIndex("sdkPayInfo"));
            map.put("time", time);
            map.put("productId", productId);
            map.put("extra", extra);
            map.put("sdkPayInfo", sdkPayInfo);
            list.add(map);
            cursor.moveToNext();
        }
        if (cursor != null)
            cursor.close();
        return list;
    }

}
