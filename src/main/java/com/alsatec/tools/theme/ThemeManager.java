/*
 * Process-wide store for theme colours, backed by the SQLite table theme_data (type key, colour)
 * with an in-memory map from ThemeColorType to ThemeItem in front of it. loadTheme reads through
 * the map unless told to refresh, saveThemes upserts a batch in one transaction and updates the
 * map for each saved row, and syncWithToolbar rereads the toolbar colour and clears the map when
 * it differs. If building the database helper fails, available stays false, loads return null and
 * saves return false.
 */
package com.alsatec.tools.theme;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import common.util.log.Logger;

import java.util.HashMap;
import java.util.List;

public class ThemeManager {
    private static ThemeManager instance;

    private ThemeDbHelper dbHelper;
    private HashMap<ThemeColorType, ThemeItem> cache = new HashMap();
    /**
     * loadTheme and saveThemes check this before touching the database.
     */
    private boolean available = false;

    private ThemeManager(Context context) {
        try {
            // Constructing the helper does not open the database file; that happens on the first
            // getReadableDatabase or getWritableDatabase call, so open errors surface there rather
            // than here.
            openDatabase(context, "theme.db");
            available = true;
        } catch (Exception e) {
            Logger.error("ThemeTools " + e.getLocalizedMessage());
            available = false;
        }
    }

    private void openDatabase(Context context, String dbName) throws Exception {
        dbHelper = new ThemeDbHelper(context, dbName, null, 2);

    }

    /**
     * Synchronized so concurrent first calls build only one instance; it keeps the application
     * context so the static field holds no Activity.
     */
    public synchronized static ThemeManager getInstance(Context context) {
        if (instance == null) {
            instance = new ThemeManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Rereads the stored toolbar colour, bypassing the map. When targetTheme is null or the stored
     * colour differs from it, the map is cleared and true is returned; a non-null target also
     * receives the stored colour, e.g. stored 5 against target 7 sets the target to 5. A missing
     * stored row with a non-null target returns false.
     */
    public boolean syncWithToolbar(ThemeItem targetTheme) {
        boolean changed = false;
        ThemeItem item = loadTheme(ThemeColorType.TOOLBAR_BG_COLOR, true);
        if (item != null && !item.equals(targetTheme) || targetTheme == null) {
            if (targetTheme != null) {
                targetTheme.setColor(item.getColor());
            }
            changed = true;
            cache.clear();
        }
        return changed;
    }

    public ThemeItem getTheme(ThemeColorType color) {
        return loadTheme(color, false);
    }

    /**
     * Serves from the map when the type is cached and isUpdate is false; otherwise it queries the
     * row with that key, takes only the first row and caches it if found. Missing rows are not
     * cached, so every later call queries again. Query failures are logged and return null.
     */
    public ThemeItem loadTheme(ThemeColorType color, boolean isUpdate) {
        if (!available) return null;
        if (cache.containsKey(color) && !isUpdate) {
            return cache.get(color);
        }
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query("theme_data", new String[]{"type", "color"}, "type = ? ",
                    new String[]{color.getKey()}, null, null, null);

            ThemeItem themeItem = readItem(cursor);
            if (themeItem != null) {
                cache.put(color, themeItem);
            }
            cursor.close();
            // The database is closed after each read, so the next call reopens it through the
            // helper.
            db.close();
            return themeItem;
        } catch (Exception e) {
            Logger.error("readThemeItem " + e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * For each item, rows with its type are looked up: none means an insert of type and colour,
     * otherwise only the colour is updated. A saved item is cached under fromKey of its type, so
     * an unrecognised type is cached under DEFAULT_COLOR. An empty list commits nothing and
     * returns true.
     */
    public boolean saveThemes(List<ThemeItem> themeItems) {
        if (!available) return false;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ThemeItem item : themeItems) {
                Cursor cursor = db.rawQuery("select * from theme_data where type = ? ;",
                        new String[]{item.getType()});
                long result = -1;
                if (cursor != null && cursor.getCount() == 0) {
                    result = db.insert("theme_data", "type",
                            toContentValues(item, true));
                } else if (cursor != null && cursor.getCount() > 0) {
                    result = db.update("theme_data",
                            toContentValues(item, false), "type = ? ", new String[]{item.getType()});
                }
                cursor.close();
                // insert reports failure as -1, which skips caching that item.
                if (-1 != result) {
                    ThemeColorType themeColorType = ThemeColorType.fromKey(item.getType());
                    cache.put(themeColorType, item);
                }
            }
            // Reached only when every item went through; returning from a catch skips it, so
            // endTransaction in finally rolls back the whole batch.
            db.setTransactionSuccessful();
        } catch (SQLiteCantOpenDatabaseException e) {
            Logger.error("writeThemeItem " + e.getLocalizedMessage());
            return false;
        } catch (Exception e) {
            Logger.error("writeThemeItem " + e.getLocalizedMessage());
            return false;
        } finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }

    /**
     * Returns the first row as a ThemeItem, or null when the cursor is empty; the loop body
     * returns on its first pass.
     */
    private ThemeItem readItem(Cursor cursor) {
        while (cursor.moveToNext()) {
            ThemeItem item = new ThemeItem();
            item.setType(cursor.getString(cursor.getColumnIndex("type")));
            item.setColor(cursor.getInt(cursor.getColumnIndex("color")));
            return item;
        }
        return null;
    }

    /**
     * type is written only on insert because updates locate the row by type in their where clause.
     */
    private ContentValues toContentValues(ThemeItem item, boolean isInsert) {
        ContentValues values = new ContentValues();
        if (isInsert)
            values.put("type", item.getType());
        values.put("color", item.getColor());
        return values;
    }

    private class ThemeDbHelper extends SQLiteOpenHelper {
        public ThemeDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // type is the primary key, so each colour slot has at most one row.
            db.execSQL("CREATE TABLE theme_data ( type TEXT PRIMARY KEY NOT NULL ,color INTEGER NOT NULL );");
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Downgrade and upgrade both drop and recreate the table, so any schema version change
            // discards the stored colours.
            db.execSQL("DROP TABLE IF EXISTS theme_data");
            onCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS theme_data");
            onCreate(db);
        }
    }
}
