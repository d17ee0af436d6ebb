/*
 * Supplies default dashboard-item behaviour. Each item's position lives in the dashboardorder
 * table, keyed by the runtime class name, so every subclass reads and writes its own row without
 * overriding these methods. The image accessors do nothing, and the item type is 0.
 */
package org.lanririx.breathe.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;

import org.lanririx.breathe.connection.DatabaseConnector;
import org.lanririx.breathe.setup.DashboardItem;

public class BaseDashboardItem implements DashboardItem {
    @Override
    public void setPos(Context ctx, int pos) {


    SQLiteDatabase mSQLdB = DatabaseConnector.getInstance(ctx, DataModule.getInstance().getDbName()).getDb();

        ContentValues values = new ContentValues();
        values.put("pos", pos);
        // Only updates an existing row whose itemname matches; if no row matches, nothing is
        // written.
        mSQLdB.update("dashboardorder", values, "itemname = ?", new String[]{getClass().getName()});


    }

    @Override
    public int getPos(Context ctx) {
        int ret=0;

        // opens the connector with the context before the static lookup below
        DatabaseConnector.getInstance(ctx, DataModule.getInstance().getDbName()).getDb();

        Cursor cur = DatabaseConnector.getInstance(null, DataModule.getInstance().getDbName()).get("select pos from dashboardorder where itemname = '"+getClass().getName()+"'");
        // A cursor already past its last row, or any exception while reading, yields position 0.
        try {
            if (cur.isAfterLast() == false)
                ret = cur.getInt(cur.getColumnIndex("pos"));
            else
                ret= 0;
        } catch (Exception ex)
        {
            ret=0;
        }
        return ret;
    }

    @Override
    public int getItemType() {
        return 0;
    }

    @Override
    public void setImageDrawable(Drawable drw) {

    }

    @Override
    public Drawable getImageDrawable() {
        return null;
    }
}
