/*
 * Stores server entries in a single SQLite table and maps rows to and from Server objects.
 * SQLiteOpenHelper calls onCreate for a new database and onUpgrade when the stored version is
 * older than 2; both paths end with the barcode column present. Each read and write method opens
 * the database itself and closes it before returning. Rows are keyed by the auto-assigned _id,
 * which the update and remove methods take as a string.
 */
package com.mitenex.btbmobil.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.mitenex.btbmobil.Modals.Server;

import java.util.ArrayList;
import java.util.List;

public class DBHandler extends SQLiteOpenHelper {

    // Logcat tag
    private static final String LOG = "DBHandler";

    // Database Version
    private static final int DATABASE_VERSION = 2;

    // Database Name
    private static final String DATABASE_NAME = "btbdatabase.db";

    // Table Names
    private static final String TABLE_SERVERS = "servers";

    // Column names
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_APP_NAME = "app_name";
    public static final String COLUMN_SERVER_NAME = "server_name";
    public static final String COLUMN_SERVER_URL = "server_url";
    public static final String COLUMN_USERNAME = "username";
    public static final String COLUMN_PASSWORD = "password";
    public static final String COLUMN_BARCODE = "barcode_reader";

    // Creating the table
    public static final String CREATE_SERVERS_TABLE =
            "CREATE TABLE if not exists " + TABLE_SERVERS + "(" +
                    COLUMN_ID + " INTEGER PRIMARY KEY," +
                    COLUMN_APP_NAME + " TEXT," +
                    COLUMN_SERVER_NAME + " TEXT," +
                    COLUMN_SERVER_URL + " TEXT," +
                    COLUMN_USERNAME + " TEXT," +
                    COLUMN_PASSWORD + " TEXT," +
                    COLUMN_BARCODE + " INTEGER DEFAULT 0)";

    /**
     * The name and version arguments are not passed on; the file name and schema version always
     * come from DATABASE_NAME and DATABASE_VERSION.
     */
    public DBHandler(Context context, String name,
                     SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);
    }

    /**
     * Runs once, when the database file does not exist yet; the create statement already has the
     * barcode column, so a new install never needs onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // creating required tables
        db.execSQL(CREATE_SERVERS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 2 adds the barcode reader column
        if(newVersion>oldVersion && newVersion==2){
            // Example: a database made at version 1 and opened at version 2 gets oldVersion 1 and
            // newVersion 2, so the column is added and existing rows read 0 through its default. A
            // move to version 3 skips this block, because newVersion must equal 2.
            db.execSQL("ALTER TABLE " +
                    TABLE_SERVERS +
                    " ADD COLUMN " +
                    COLUMN_BARCODE +
                    " INTEGER DEFAULT 0");
        }
    }

    public void addServer(Server server)
    {
        // No _id is put, so SQLite assigns the next integer key itself; the Server's own id, 0 for
        // a new object, is not stored.
        ContentValues values=new ContentValues();
        values.put(COLUMN_APP_NAME, server.getAppName());
        values.put(COLUMN_SERVER_NAME, server.getServerName());
        values.put(COLUMN_SERVER_URL, server.getServerUrl());
        values.put(COLUMN_USERNAME, server.getUsername());
        values.put(COLUMN_PASSWORD, server.getPassword());
        // A null reader value is written as an explicit NULL, so the column's DEFAULT 0 does not
        // apply.
        values.put(COLUMN_BARCODE, server.getBarcodeReader());

        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(TABLE_SERVERS, null, values);
        db.close(); // Closing database connection
    }

    public void updateServer(String id, Server server)
    {
        ContentValues values = new ContentValues();
        values.put(COLUMN_APP_NAME, server.getAppName());
        values.put(COLUMN_SERVER_NAME, server.getServerName());
        values.put(COLUMN_SERVER_URL, server.getServerUrl());
        values.put(COLUMN_USERNAME, server.getUsername());
        values.put(COLUMN_PASSWORD, server.getPassword());
        values.put(COLUMN_BARCODE, server.getBarcodeReader());

        SQLiteDatabase db = this.getWritableDatabase();
        // Every column except _id is overwritten from the Server object; if no row has this id,
        // nothing changes and no error is raised.
        db.update(TABLE_SERVERS, values, COLUMN_ID + " =?", new String[]{String.valueOf(id)});
        db.close();
    }

    public void removeServer(String id){
        SQLiteDatabase db=this.getWritableDatabase();
        // A failed delete is logged rather than thrown, and the database is still closed
        // afterward; an id with no matching row deletes nothing.
        try {
            db.delete(TABLE_SERVERS, COLUMN_ID + "=?", new String[]{String.valueOf(id)});
        }catch(Exception e){
            Log.e("Hata",e.getMessage());
        }
        db.close();
    }

    /**
     * Reads every row with no ORDER BY, so rows come in whatever order SQLite returns; an empty
     * table gives an empty list, never null.
     */
    public List<Server> getAllServers() {
        List<Server> servers = new ArrayList<Server>();

        String selectQuery = "SELECT * FROM " + TABLE_SERVERS;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding them to list
        if (c.moveToFirst()) {
            do {
                Server server = new Server();
                // Columns are looked up by name, so the mapping still holds with the barcode
                // column appended last by the upgrade.
                server.setId(c.getInt((c.getColumnIndex(COLUMN_ID))));
                server.setAppName(c.getString(c.getColumnIndex(COLUMN_APP_NAME)));
                server.setServerName(c.getString(c.getColumnIndex(COLUMN_SERVER_NAME)));
                server.setServerUrl(c.getString(c.getColumnIndex(COLUMN_SERVER_URL)));
                server.setUsername(c.getString(c.getColumnIndex(COLUMN_USERNAME)));
                server.setPassword(c.getString(c.getColumnIndex(COLUMN_PASSWORD)));
                server.setBarcodeReader(c.getInt(c.getColumnIndex(COLUMN_BARCODE)));

                // adding to list
                servers.add(server);
            } while (c.moveToNext());
        }

        // The cursor is closed before the database, so no open result is left pointing into a
        // closed connection.
        c.close();
        db.close(); // Closing database connection
        return servers;
    }

    /**
     * Builds the same list as getAllServers; the leading space in the query does not change the
     * SQL.
     */
    public List<Server> getAllDbServers(){
        List<Server> servers = new ArrayList<Server>();

        String selectQuery = " SELECT * FROM " + TABLE_SERVERS;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding them to list
        if (c.moveToFirst()) {
            do {
                Server server = new Server();
                server.setId(c.getInt((c.getColumnIndex(COLUMN_ID))));
                server.setAppName(c.getString(c.getColumnIndex(COLUMN_APP_NAME)));
                server.setServerName(c.getString(c.getColumnIndex(COLUMN_SERVER_NAME)));
                server.setServerUrl(c.getString(c.getColumnIndex(COLUMN_SERVER_URL)));
                server.setUsername(c.getString(c.getColumnIndex(COLUMN_USERNAME)));
                server.setPassword(c.getString(c.getColumnIndex(COLUMN_PASSWORD)));
                server.setBarcodeReader(c.getInt(c.getColumnIndex(COLUMN_BARCODE)));

                // adding to list
                servers.add(server);
            } while (c.moveToNext());
        }

        c.close();
        db.close(); // Closing database connection
        return servers;
    }
}
