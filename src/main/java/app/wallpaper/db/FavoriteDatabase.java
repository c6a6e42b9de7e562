/*
 * Keeps favorite wallpapers in a local SQLite database through SQLiteOpenHelper. onCreate builds
 * three tables with the same columns, while addFavorite, removeFavorite and isFavorite work only
 * on user_fav_image_table, matching rows by the hd_image_id text. Each of these calls opens the
 * writable database itself, so constructing the helper is the only setup needed.
 */
package app.wallpaper.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import model.WallpaperItem;

public final class FavoriteDatabase extends SQLiteOpenHelper {
    public final Context context;

    /**
     * Writes one row, with each item field in its own column. It does not check for an existing
     * row, so adding the same image id twice stores two rows.
     */
    public final void addFavorite(WallpaperItem item) {
        try {
            SQLiteDatabase database = FavoriteDatabase.this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("hd_image_id", item.imageId);
            values.put("hd_image_type", item.type);
            values.put("hd_image_title", item.imageTitle);
            values.put("hd_image_wallpaper_type", item.wallpaperType);
            values.put("hd_image_small", item.imageSmall);
            values.put("hd_image_url", item.imageUrl);
            values.put("hd_image_video_url", item.videoUrl);
            values.put("hd_image_category_name", item.categoryName);
            database.insert("user_fav_image_table", null, values);
            Log.e("addtoFavoriteLive", item.categoryName + "_" + item.imageId);
        } catch (NumberFormatException numberFormatException) {
            numberFormatException.printStackTrace();
        }
    }

    public FavoriteDatabase(Context context) {
        // Sets the database file name and schema version 1. A higher version passed here makes
        // onUpgrade run on the next open.
        super(context, "Wallpaper Changer.db", null, 1);
        this.context = context;
    }

    public final void removeFavorite(String strImageId) {
        try {
            SQLiteDatabase database = FavoriteDatabase.this.getWritableDatabase();
            try {
                // Removes every row with that id, including duplicates left by repeated
                // addFavorite calls.
                database.delete("user_fav_image_table", "hd_image_id=?", new String[]{String.valueOf(strImageId)});
                Log.e("strImageId: ", strImageId);
                database.close();
            } catch (Exception exception) {
            }
        } catch (Exception exception) {
        }
    }

    public final boolean isFavorite(String strImageId) {
        SQLiteDatabase database = FavoriteDatabase.this.getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT hd_image_id FROM user_fav_image_table WHERE hd_image_id= ?", new String[]{String.valueOf(strImageId)});
        // One or more matching rows both count as a favorite; the column value itself is never
        // read.
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;

    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        // All three tables share this layout: an autoincrement id, hd_image_wallpaper_type as
        // INTEGER and every other column as TEXT.
        database.execSQL("create table hd_wallpaper_table(id INTEGER PRIMARY KEY AUTOINCREMENT, hd_image_id TEXT, hd_image_type TEXT, hd_image_title TEXT, hd_image_wallpaper_type INTEGER, hd_image_small TEXT,hd_image_url TEXT,hd_image_video_url TEXT,hd_image_category_name TEXT)");
        database.execSQL("create table user_fav_image_table(id INTEGER PRIMARY KEY AUTOINCREMENT, hd_image_id TEXT, hd_image_type TEXT, hd_image_title TEXT, hd_image_wallpaper_type INTEGER, hd_image_small TEXT,hd_image_url TEXT,hd_image_video_url TEXT,hd_image_category_name TEXT)");
        database.execSQL("create table user_library_wallpaper(id INTEGER PRIMARY KEY AUTOINCREMENT, hd_image_id TEXT, hd_image_type TEXT, hd_image_title TEXT, hd_image_wallpaper_type INTEGER, hd_image_small TEXT,hd_image_url TEXT,hd_image_video_url TEXT,hd_image_category_name TEXT)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int iOldVersion, int iNewVersion) {
        // An upgrade keeps no data. It drops all three tables and then rebuilds them empty through
        // onCreate.
        database.execSQL("drop table if exists hd_wallpaper_table");
        database.execSQL("drop table if exists user_fav_image_table");
        database.execSQL("drop table if exists user_library_wallpaper");
        onCreate(database);
    }

}
