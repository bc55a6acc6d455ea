/*
 * Stores multithreaded download state in SQLite through MTDBOpenHelper: table filedownloadthreads
 * holds one downlength per (downpath, threadid) pair, and table fileinfo holds each URL's total
 * length and save path. All downloads share one instance, and each method is synchronized on it,
 * opening the database, running its statements and closing it again, so calls from several
 * download threads run one after another. Rows are keyed by the download URL string passed in as
 * path or downpath.
 */
package com.torlaren.network.file.download.multthread;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.torlaren.network.NetWorkApp;

import java.util.HashMap;
import java.util.Map;

/**
 * 文件下载接口实现业务层对象
 */
public class MTFileService implements MTFileServiceInterface {
    private static MTFileService mtFileService;
    private final String TAG = MTFileService.class.getSimpleName();
    private MTDBOpenHelper openHelper;

    /**
     * The Context is not used; the helper comes from its own singleton.
     */
    private MTFileService(Context context) {
        openHelper = MTDBOpenHelper.getInstance();
    }

    /**
     * 多线程文件下载业务层对象单例
     *
     * @return
     */
    protected static synchronized MTFileService getInstance() {
        // Created lazily under the class lock, so concurrent first calls still create only one
        // instance.
        if (mtFileService == null) {
            mtFileService = new MTFileService(NetWorkApp.getApplication());
        }
        return mtFileService;
    }

    @Override
    synchronized public Map<Integer, Integer> getThreadData(String path) {
        Log.d(TAG, "getThreadData");
        SQLiteDatabase db = openHelper.getReadableDatabase();
        // Each row maps a thread id to its downlength; an unknown URL gives an empty map, which
        // download() treats as a fresh start.
        Cursor cursor = db.rawQuery("select threadid, downlength from filedownloadthreads where downpath=?", new String[]{path});
        Map<Integer, Integer> data = new HashMap<Integer, Integer>();
        // 游标移动到下一个并且是否存在
        while (cursor.moveToNext()) {
            data.put(cursor.getInt(0), cursor.getInt(1));
        }
        cursor.close();
        db.close();
        return data;
    }


    @Override
    synchronized public void saveThreads(String path, Map<Integer, Integer> map) {
        Log.d(TAG, "saveThreads");
        SQLiteDatabase db = openHelper.getWritableDatabase();
        // The inserts run in one transaction, so a thread list is not left half stored if an
        // insert throws.
        db.beginTransaction();
        try {
            for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
                // Only inserts; download() deletes the URL's existing rows before calling this.
                db.execSQL("insert into filedownloadthreads(downpath, threadid, downlength) values(?,?,?)", new Object[]{path, entry.getKey(), entry.getValue()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    @Override
    synchronized public void updateThreads(String path, int threadId, int pos) {
        Log.d(TAG, "updateThreads");
        SQLiteDatabase db = openHelper.getWritableDatabase();
        db.beginTransaction();
        // Called from MTFileDownload.update for each saved position, so each call pays for an
        // open, a transaction and a close.
        db.execSQL("update filedownloadthreads set downlength=? where downpath=? and threadid=?", new Object[]{pos, path, threadId});
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    @Override
    synchronized public void deleteThread(String path) {
        Log.d(TAG, "deleteThread");
        SQLiteDatabase db = openHelper.getWritableDatabase();
        // Removes every thread row for the URL but leaves fileinfo alone, so callers pair it with
        // deletefileinfo when discarding a download.
        db.execSQL("delete from filedownloadthreads where downpath=?", new Object[]{path});
        db.close();
    }

    @Override
    synchronized public void saveOrUpdateTotalLength(int totalLength, String downpath, String savepath) {
        Log.d(TAG, "saveTotalLength");
        // The check opens and closes its own connection before this one opens; both run under the
        // same lock, so no other call on this instance can slip in between.
        boolean flag = isFileInfoExist(downpath);
        SQLiteDatabase db = openHelper.getWritableDatabase();
        db.beginTransaction();
        if (flag) {
            // The row is found by URL alone, as in isFileInfoExist, and takes the new save path.
            db.execSQL("update fileinfo set totallength=?, savepath=? where downpath=?", new Object[]{totalLength, savepath, downpath});
        } else {
            db.execSQL("insert into fileinfo(totallength,downpath,savepath) values(?,?,?)", new Object[]{totalLength, downpath, savepath});
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    @Override
    synchronized public boolean isFileInfoExist(String downpath) {
        Log.d(TAG, "isFileInfoExist");
        SQLiteDatabase db = openHelper.getReadableDatabase();
        boolean flag = false;
        // Only the row count matters; the selected column is never read.
        Cursor c = db.rawQuery("select totallength from fileinfo where downpath=?", new String[]{downpath});
        if (c != null) {
            if (c.getCount() > 0) {
                flag = true;
                c.close();
            } else {
                c.close();
            }
        }
        db.close();
        return flag;
    }

    @Override
    synchronized public int getTotalLengthByUrl(String downPath) {
        Log.d(TAG, "getTotalLengthByUrl");
        SQLiteDatabase db = openHelper.getReadableDatabase();
        int length = 0;
        Cursor c = db.rawQuery("select totallength from fileinfo where downpath=?", new String[]{downPath});
        if (c != null) {
            // With several rows for one URL the last one read wins; no row leaves 0, which callers
            // treat as an unknown size.
            while (c.moveToNext()) {
                length = c.getInt(0);
            }
            c.close();
        }
        db.close();
        return length;
    }

    @Override
    synchronized public String getSavePathByUrl(String downPath) {
        Log.d(TAG, "getSavePathByUrl");
        String savepath = "";
        SQLiteDatabase db = openHelper.getReadableDatabase();
        Cursor c = db.rawQuery("select savepath from fileinfo where downpath=?", new String[]{downPath});
        if (c != null) {
            // Gives an empty string when the URL has no row.
            while (c.moveToNext()) {
                savepath = c.getString(0);
            }
            c.close();
        }
        db.close();
        return savepath;
    }

    @Override
    synchronized public void deletefileinfo(String path) {
        Log.d(TAG, "deletefileinfo");
        SQLiteDatabase db = openHelper.getWritableDatabase();
        db.execSQL("delete from fileinfo where downpath=?", new Object[]{path});
        db.close();
    }

    @Override
    synchronized public int getDownloadLength(String downPath) {
        Log.d(TAG, "getDownloadLength");
        SQLiteDatabase db = openHelper.getReadableDatabase();
        int length = 0;
        Cursor c = db.rawQuery("select downlength from filedownloadthreads where downpath=?", new String[]{downPath});
        if (c != null) {
            // Sums downlength over all of the URL's thread rows: positions 4, 4 and 2 give 10.
            while (c.moveToNext()) {
                length += c.getInt(0);
            }
            c.close();
        }
        db.close();
        return length;
    }

    @Override
    synchronized public void deleteAll() {
        Log.d(TAG, "deleteAll");
        SQLiteDatabase db = openHelper.getWritableDatabase();
        // Clears both tables for every URL, outside any transaction.
        db.execSQL("delete from filedownloadthreads ");
        db.execSQL("delete from fileinfo ");
        db.close();
    }
}
