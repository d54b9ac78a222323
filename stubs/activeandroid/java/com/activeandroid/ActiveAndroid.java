// Stand-in for ActiveAndroid (not served by any registry), kept in this project's stubs/ folder.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class ActiveAndroid {
    static SQLiteDatabase db;

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context) {
        db = new SQLiteOpenHelper(context, "taxi306.db", null, 1) {
            // Creates no tables, unlike ActiveAndroid's helper; here Model builds each table when
            // used.
            @Override
            public void onCreate(SQLiteDatabase d) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int from, int to) {
            }
        }.getWritableDatabase();
    }

    public static void beginTransaction() {
        db.beginTransaction();
    }

    public static void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public static void endTransaction() {
        db.endTransaction();
    }
}
