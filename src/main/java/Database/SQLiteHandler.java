/*
 * Stores the signed-in user's profile and the latest push-notification payload in a local SQLite
 * database through SQLiteOpenHelper, which creates the file on first access and calls onCreate or
 * onUpgrade as needed. The write methods insert or replace rows, and getUserDetails reads the
 * first user row back as a column-name map that screens query for "uid" and "user_type".
 */
package Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

/**
 * Keeps the signed-in user (one row) and the last notification that reached the app.
 */
public class SQLiteHandler extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on the next open, and onUpgrade
     * empties both tables.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "iqss_login";
    private static final String TABLE_USER = "user";
    private static final String TABLE_FCM = "fcm";

    public SQLiteHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_USER + " (id INTEGER PRIMARY KEY, name TEXT, email TEXT, uid TEXT,"
                + " created_at TEXT, token TEXT, user_type TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_FCM + " (id INTEGER PRIMARY KEY, type TEXT, title TEXT, message TEXT,"
                + " user_id TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops both tables and recreates them empty, so the stored user and
        // the stored notification are lost until they are written again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FCM);
        onCreate(db);
    }

    /**
     * Each call inserts a new row with an id assigned by SQLite; earlier rows stay, and only
     * deleteUsers removes them.
     */
    public void addUser(String name, String email, String uid, String created_at, String token, String user_type) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("email", email);
        values.put("uid", uid);
        values.put("created_at", created_at);
        values.put("token", token);
        values.put("user_type", user_type);
        getWritableDatabase().insert(TABLE_USER, null, values);
    }

    /**
     * Only the first row is read. The keys are the table's column names, including "id", and every
     * value is read as a string. With no row the map is empty, so get("uid") returns null.
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM " + TABLE_USER, null);
        if (cursor.moveToFirst()) {
            for (String column : cursor.getColumnNames()) {
                user.put(column, cursor.getString(cursor.getColumnIndex(column)));
            }
        }
        cursor.close();
        return user;
    }

    /**
     * id is the row's primary key passed as text; an id that matches no row changes nothing.
     */
    public void updateUserType(String user_type, String id) {
        ContentValues values = new ContentValues();
        values.put("user_type", user_type);
        getWritableDatabase().update(TABLE_USER, values, "id = ?", new String[]{id});
    }

    public void updateFCMData(String type, String title, String message, String user_id) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("title", title);
        values.put("message", message);
        values.put("user_id", user_id);
        SQLiteDatabase db = getWritableDatabase();
        // Deleting before inserting leaves exactly this one notification in the table.
        db.delete(TABLE_FCM, null, null);
        db.insert(TABLE_FCM, null, values);
    }

    public void deleteUsers() {
        getWritableDatabase().delete(TABLE_USER, null, null);
    }
}
