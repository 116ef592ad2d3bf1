/*
 * Creates and upgrades the local lic.db SQLite database. On first creation it makes the location
 * table and fills it from a bundled SQL asset; on upgrade it replays one asset script per version
 * step. Both paths run their scripts through the same line-by-line statement splitter.
 */
package com.zenralix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DBHelper extends SQLiteOpenHelper {
    private static final String DBNAME = "lic.db";
    private static int DBVERSION = 1;
    private Context mContext;

    public DBHelper(Context context) {
        super(context, DBNAME, null, DBVERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Coordinates are stored as TEXT, so any reader that fetches them as numbers depends on
        // SQLite converting the text.
        db.execSQL("CREATE TABLE IF NOT EXISTS 'location' (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,province TEXT,city TEXT,longitude TEXT,latitude TEXT);");
        executeAssetsSQL(db, "location.sql");
    }

    /**
     * Reads assets/lic/<schemaName> and joins lines with no separator until a line ends in a
     * semicolon, then runs the joined text with every semicolon removed; text after the last
     * semicolon never runs. An IOException, such as a missing asset, is only logged, while SQL
     * errors from execSQL propagate to the caller.
     */
    private void executeAssetsSQL(SQLiteDatabase db, String schemaName) {
        BufferedReader in = null;
        try {

            InputStream input = mContext.getAssets().open("lic/" + schemaName);
            in = new BufferedReader(new InputStreamReader(input));
            String line;
            String buffer = "";

            while ((line = in.readLine()) != null) {
                buffer += line;
                if (line.trim().endsWith(";")) {
                    db.execSQL(buffer.replace(";", ""));
                    buffer = "";
                }
            }
        } catch (IOException e) {
            Log.e("db-error", e.toString());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e("db-error", e.toString());
                }
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs one script per version step, in order; for example, going from 1 to 3 runs
        // update1_2.sql and then update2_3.sql. A missing step file is only logged.
        if (newVersion > oldVersion) {
            DBVERSION = newVersion;
            int changeCnt = newVersion - oldVersion;
            String schemaName = "";
            for (int i = 0; i < changeCnt; i++) {
                schemaName = "update" + (oldVersion + i) + "_" + (oldVersion + i + 1) + ".sql";
                executeAssetsSQL(db, schemaName);
            }
        }
    }
}
