/*
 * Ties the two home message DAOs to one database under schema version 3. The constructor registers
 * each DAO class so its config lands in the shared config map, and newSession hands that map to a
 * HomeMsgDaoSession. The nested open helper creates both tables for a new database and leaves
 * upgrades to a subclass.
 */
package com.alsatec.galleryvault.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import common.util.log.Logger;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 3): knows all DAOs.
 */
public class HomeMsgDaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helper as the database version; raising it makes the helper call
     * onUpgrade with the stored older version.
     */
    public static final int SCHEMA_VERSION = 3;

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        HomeMsgItemDao.createTable(db, ifNotExists);
        HomeMsgLevelDao.createTable(db, ifNotExists);
    }

    public static abstract class HomeMsgOpenHelper extends DatabaseOpenHelper {
        public HomeMsgOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Logger.info("Creating tables for schema version " + SCHEMA_VERSION);
            // Plain CREATE TABLE, since onCreate runs only for a database that has no tables yet.
            createAllTables(db, false);
        }
    }

    public HomeMsgDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(HomeMsgItemDao.class);
        registerDaoClass(HomeMsgLevelDao.class);
    }

    @Override
    public HomeMsgDaoSession newSession() {
        return new HomeMsgDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public HomeMsgDaoSession newSession(IdentityScopeType type) {
        return new HomeMsgDaoSession(db, type, daoConfigMap);
    }

}
