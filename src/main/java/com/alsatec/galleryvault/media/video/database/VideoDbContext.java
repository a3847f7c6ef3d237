/*
 * Wraps an Android Context so SQLiteOpenHelper keeps its database in the video storage directory
 * instead of the app's private database folder. Name resolution, parent folder creation and
 * opening all go through getDatabasePath.
 */
package com.alsatec.galleryvault.media.video.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.alsatec.tools.storage.StoragePaths;

import java.io.File;

public class VideoDbContext extends ContextWrapper {

    public static final String storageDir;

    static {
        // Resolved once when the class loads; every database name resolved later is placed under
        // this directory.
        storageDir = StoragePaths.getVideoDir();
        StoragePaths.getVideoDir();
        StoragePaths.getTempDir();
    }

    public VideoDbContext(Context base) {
        super(base);
    }

    /**
     * Appends ".db" when missing: "video" becomes storageDir + "/video.db", while "video.db" is
     * used as given.
     */
    private String resolveDbFile(String name) {
        String res = storageDir + File.separator + name;
        if (!name.endsWith(".db")) {
            res += ".db";
        }
        return res;
    }

    /**
     * Creates the parent folders before returning, so that opening the file cannot fail because
     * its folder is absent.
     */
    @Override
    public File getDatabasePath(String name) {
        String db = resolveDbFile(name);
        File file = new File(db);
        createParentDirs(file);
        return file;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        // Forwards to the three-argument overload, so the errorHandler passed here plays no part
        // in opening.
        return openOrCreateDatabase(name, mode, factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        File dbfile = getDatabasePath(name);
        // Opens by full file path, so the mode and factory arguments are not passed on.
        return SQLiteDatabase.openOrCreateDatabase(dbfile, null);
    }

    private void createParentDirs(File file) {
        File parentfile = file.getParentFile();
        if (!parentfile.exists()) {
            parentfile.mkdirs();
        }
    }


}
