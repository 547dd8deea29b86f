/*
 * Records type and key pairs in the app-private SQLite database query_data.db. Every call opens
 * the database, creates the table if it is absent and closes it again, so no connection is held
 * between calls. The pair is the primary key, so update keeps one row per pair, replacing its
 * value, and select only reports whether that row exists, without reading the value.
 */
package com.bsj.company.data;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

public class QueryData {
    private Context context;

    public QueryData(Context context) {
        this.context = context;
    }

    private SQLiteDatabase open() {
        SQLiteDatabase db = context.openOrCreateDatabase("query_data.db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS data (type TEXT, key TEXT, value TEXT, PRIMARY KEY (type, key))");
        return db;
    }

    public boolean select(String type, String key) {
        SQLiteDatabase db = open();
        try {
            return DatabaseUtils.queryNumEntries(db, "data", "type = ? AND key = ?", new String[]{type, key}) > 0;
        } finally {
            db.close();
        }
    }

    public void update(String type, String key, String value) {
        SQLiteDatabase db = open();
        try {
            db.execSQL("INSERT OR REPLACE INTO data (type, key, value) VALUES (?, ?, ?)", new Object[]{type, key, value});
        } finally {
            db.close();
        }
    }
}
