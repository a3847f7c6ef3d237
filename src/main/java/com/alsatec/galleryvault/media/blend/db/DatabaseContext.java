/*
 * Redirects database files into the shared media directory from StoragePaths, giving each name a
 * .db suffix. Each path lookup creates the parent folders and a .nomedia marker in that directory.
 * Both openOrCreateDatabase overloads go through getDatabasePath and then open the file directly
 * with SQLiteDatabase. They pass a null cursor factory whatever the caller supplied.
 */
package com.alsatec.galleryvault.media.blend.db;

import common.util.log.Logger;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.alsatec.tools.storage.StoragePaths;

import java.io.File;
import java.io.IOException;

/**
 * Context that places databases in the shared media directory instead of the app's default database folder.
 */
public class DatabaseContext extends ContextWrapper {

    /**
     * Both directory constants come from the same getMediaDir call and are fixed once, when the
     * class loads.
     */
    public static final String baseDir = StoragePaths.getMediaDir();

    public static final String mediaDir = StoragePaths.getMediaDir();

    public DatabaseContext(Context base) {
        super(base);
    }

    private void ensureParentDir(File file) {
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

    }

    /**
     * Example: "media" becomes baseDir + "/media.db", while "media.db" only gains the directory
     * prefix.
     */
    private String buildDatabaseFile(String name) {
        String databaseFile = baseDir + File.separator + name;
        if (!name.endsWith(".db")) {
            databaseFile += ".db";
        }
        return databaseFile;
    }

    @Override
    public File getDatabasePath(String name) {
        String databaseFile = buildDatabaseFile(name);
        File file = new File(databaseFile);
        ensureParentDir(file);
        try {
            // The marker is rechecked on every path lookup. Any failure is printed and swallowed,
            // so the database path is still returned.
            createNoMediaFile(mediaDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        // The error handler is dropped; this overload just forwards to the three-argument version.
        return this.openOrCreateDatabase(name, mode, factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        File databasePath = this.getDatabasePath(name);
        return SQLiteDatabase.openOrCreateDatabase(databasePath, (SQLiteDatabase.CursorFactory) null);
    }

    // A .nomedia file keeps the directory out of the media scanner.
    private void createNoMediaFile(String parentFilePathName) {
        String fileName = ".nomedia";
        String filePathName = parentFilePathName + File.separator + fileName;
        File noMediaFile = new File(filePathName);
        // An existing plain file ends the method early. If .nomedia is a directory, createNewFile
        // returns false and the RuntimeException thrown below reaches getDatabasePath's catch.
        if (noMediaFile.exists() && !noMediaFile.isDirectory()) {
            return;
        }

        try {
            boolean result = noMediaFile.createNewFile();
            if (!result) {
                throw new RuntimeException("create new no media file failed.");
            }
        } catch (IOException e) {
            Logger.debug("createNoMediaFileUnderSameDirectory: create .nomedia file failed. " + e.getMessage());

            e.printStackTrace();
        }
    }
}
