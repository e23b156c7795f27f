/*
 * Persists per-device history records in a private SQLite database file named history.db, with one
 * table per ip string. Each table is named by prefixing "t" to the ip and quoting it, and every
 * query builds that name the same way. The single-record insert creates the table on demand
 * through createTable, which first asks tabbleIsExist; the other methods assume the table is
 * already there. Every public method except createTable and tabbleIsExist opens the database
 * itself and closes it before returning. SQL errors are caught and dropped, so a failure shows
 * only as missing or unchanged rows.
 */
package com.cyriria.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyriria.data.HistoryRecord;

import java.util.LinkedList;
import java.util.List;

public class SqlOp
{
    public SqlOp()
    {
    }

    private static String quotedTable(String ip)
    {
        return "\"" + ("t" + ip).replace("\"", "\"\"") + "\"";
    }

    /**
     * Works on a database the caller has already opened, and does not close it.
     */
    public void createTable(SQLiteDatabase db, Context ctx, String ip)
    {
        // The check uses the bare name "t"+ip because SQLite keeps a quoted identifier in
        // sqlite_master without its quotes, so it matches the table made below.
        if (tabbleIsExist(db, ctx, "t" + ip))
        {
            return;
        }
        // Only _id has a declared type; the other columns take whatever is put into them, and the
        // insert methods put strings.
        String sql = "CREATE TABLE " + quotedTable(ip) + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, isRead, time, event)";
        try
        {
            db.execSQL(sql);
        }
        catch (Exception e)
        {
        }
    }

    public List<HistoryRecord> getHistoryRecord(Context ctx, String ip, int count)
    {
        List<HistoryRecord> listData = new LinkedList<HistoryRecord>();
        SQLiteDatabase db = ctx.openOrCreateDatabase("history.db", Context.MODE_PRIVATE, null);
        // Returns the newest rows first by the time column; "limit 0,count" skips no rows and
        // returns at most count, so count 20 yields up to 20 records.
        String sql = "SELECT * FROM " + quotedTable(ip) + " order by time desc limit 0," + count;
        try
        {
            Cursor cursor = db.rawQuery(sql, null);
            // The count-- test stops at the same bound as the LIMIT clause.
            while (cursor.moveToNext() && count-- > 0)
            {
                HistoryRecord record = new HistoryRecord();
                // isRead is stored as the text "1" or "0"; getInt reads "1" as 1, so only that
                // value maps to true.
                if (cursor.getInt(cursor.getColumnIndex("isRead")) == 1)
                {
                    record.isRead = true;
                }
                else
                {
                    record.isRead = false;
                }
                record.timeSince1970 = cursor.getInt(cursor.getColumnIndex("time"));
                record.record = cursor.getString(cursor.getColumnIndex("event"));
                listData.add(record);
            }
            cursor.close();
        }
        catch (Exception e)
        {
        }
        // Reached even when the query threw, because the catch above swallows the exception.
        db.close();

        return listData;
    }

    /**
     * Writes every record of the list into a table that must already exist; unlike the
     * single-record overload, it does not call createTable first.
     */
    public void insertHistoryRecord(Context ctx, String ip, List<HistoryRecord> listData)
    {
        SQLiteDatabase db = ctx.openOrCreateDatabase("history.db", Context.MODE_PRIVATE, null);

        for (HistoryRecord record : listData)
        {

            ContentValues values = new ContentValues();
            // Values are put as strings, which is what the quoted '1'/'0' comparison in
            // markAllMessageRead expects.
            values.put("isRead", record.isRead ? "1" : "0");
            values.put("time", record.timeSince1970 + "");
            values.put("event", record.record);
            try
            {
                // Each record is inserted on its own, so one failing row does not stop the rest.
                db.insert(quotedTable(ip), null, values);

            }
            catch (Exception e)
            {
            }
        }
        db.close();

    }
    
    public void insertHistoryRecord(Context ctx, String ip, HistoryRecord record)
    {
        SQLiteDatabase db = ctx.openOrCreateDatabase("history.db", Context.MODE_PRIVATE, null);
        // Creating the table first lets the first record for a new ip land in a fresh table.
        createTable(db, ctx, ip);
        ContentValues values = new ContentValues();
        values.put("isRead", record.isRead ? "1" : "0");
        values.put("time", record.timeSince1970 + "");
        values.put("event", record.record);
        try
        {
            db.insert(quotedTable(ip), null, values);

        }
        catch (Exception e)
        {
        }
        db.close();

    }

    public void deleteOldHistoryRecord(Context ctx, String ip, int delCount)
    {
        SQLiteDatabase db = ctx.openOrCreateDatabase("history.db", Context.MODE_PRIVATE, null);

        // Removes the delCount rows with the smallest time values; for example, delCount 10 drops
        // the ten oldest. The ids are picked in a subquery because a plain DELETE in default
        // SQLite builds takes no ORDER BY or LIMIT.
        String sql = "DELETE FROM " + quotedTable(ip) + " WHERE _id in(SELECT _id FROM " + quotedTable(ip) + " ORDER BY time asc limit 0," + delCount + ")";
        try
        {
            db.execSQL(sql);
        }
        catch (Exception e)
        {
        }
        db.close();
    }

    public void markAllMessageRead(Context cxt, String ip)
    {
        SQLiteDatabase db = cxt.openOrCreateDatabase("history.db", Context.MODE_PRIVATE, null);
        // Compares against the quoted text '0' because the inserts store isRead as text.
        String sql = "UPDATE " + quotedTable(ip) + " SET isRead='1' WHERE isRead='0'";
        try
        {
            db.execSQL(sql);
        }
        catch (Exception e)
        {
        }
        db.close();
    }

    public boolean tabbleIsExist(SQLiteDatabase db, Context ctx, String tableName)
    {
        boolean result = false;
        // Returns false for a null name or on any query error; the name is trimmed before it is
        // bound as a parameter.
        if (tableName == null)
        {
            return false;
        }
        String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
        try
        {
            Cursor cursor = db.rawQuery(sql, new String[] { tableName.trim() });
            if (cursor.moveToNext())
            {
                int count = cursor.getInt(0);

                if (count > 0)
                {
                    result = true;
                }
            }
            cursor.close();
        }
        catch (Exception e)
        {
        }
        return result;
    }
}
