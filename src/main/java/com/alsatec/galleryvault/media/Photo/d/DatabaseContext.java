/*
 * Wraps a context so that database files go to the photo storage directory. SQLiteOpenHelper opens
 * its database through openOrCreateDatabase. Here that call resolves the name with getDatabasePath
 * to a file under databaseRoot, creates any missing parent folders, tries to place a .nomedia file
 * in mediaRoot, and then opens that file directly with SQLiteDatabase.
 */
package com.alsatec.galleryvault.media.Photo.d;

import common.util.log.Logger;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.alsatec.tools.storage.StoragePaths;

import java.io.File;
import java.io.IOException;

public class DatabaseContext extends ContextWrapper {

    /**
     * Both roots come from the same StoragePaths call at class load, so the database files and the
     * .nomedia marker go to that directory.
     */
    public static final String databaseRoot = StoragePaths.getPhotoDir();
    public static final String mediaRoot = StoragePaths.getPhotoDir();

    public DatabaseContext(Context context) {
        super(context);
    }

    /**
     * Override to avoid using context.openOrCreateDatabase
     *
     * @param dbName    if the name is not end with ".db", add ".db" at the end.
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String dbName, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {

        // Forwards to the three-argument overload; the error handler is not passed on.
        return openOrCreateDatabase(dbName, mode, factory);
    }

    /**
     * Override to avoid using context.openOrCreateDatabase
     *
     * @param dbName    if the name is not end with ".db", add ".db" at the end.
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String dbName, int mode, SQLiteDatabase.CursorFactory factory) {
        File dbFile = getDatabasePath(dbName);

        // Opens by absolute file with no cursor factory; mode is not used.
        return SQLiteDatabase.openOrCreateDatabase(dbFile, null);
    }

    @Override
    public File getDatabasePath(String dbName) {
        dbName = resolveDatabasePath(dbName);

        File dbFile = new File(dbName);
        ensureParentDirectory(dbFile);

        try {
            // A failure to create .nomedia is printed and ignored, so the database path is still
            // returned.
            createNoMediaFile(mediaRoot);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dbFile;
    }

    private void ensureParentDirectory(File dbFile) {
        if (!dbFile.getParentFile().exists()) {
            dbFile.getParentFile().mkdirs();
        }
    }

    private String resolveDatabasePath(String dbName) {
        // For example, "albums.db" becomes databaseRoot + separator + "albums.db", while "notes"
        // gets ".db" added to become databaseRoot + separator + "notes.db".
        dbName = databaseRoot + File.separator + dbName;

        if (!dbName.endsWith(".db")) {
            dbName += ".db";
        }
        return dbName;
    }

    private void createNoMediaFile(String path) {
        File noMedia = new File(path + File.separator + ".nomedia");

        // An existing .nomedia file is left alone; if a directory has that name, createNewFile
        // returns false and the RuntimeException is caught in getDatabasePath.
        if (noMedia.exists() && !noMedia.isDirectory()) {
            return;
        }
        try {
            if (!noMedia.createNewFile()) {
                throw new RuntimeException("create new no media file failed.");
            }
        } catch (IOException e) {
            Logger.debug("createNoMediaFileUnderSameDirectory: create .nomedia file failed. " + e.getMessage());
            e.printStackTrace();
        }
    }
}
