/*
 * Opens the home message database and upgrades older schemas inside one transaction.
 */
package com.alsatec.galleryvault.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import common.util.log.Logger;

import org.greenrobot.greendao.database.Database;

/**
 * 继承HomeMsgDaoMaster创建的数据库，并完成升级的工具类
 */

public class HomeMsgUpgradeHelper extends HomeMsgDaoMaster.HomeMsgOpenHelper {

    public HomeMsgUpgradeHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        try {
            db.beginTransaction();
            // From version 1 the item table is rebuilt empty and the level table created; setting
            // oldVersion to 2 lets the next step run too.
            if (1 == oldVersion) {
                HomeMsgItemDao.dropTable(db, true);
                HomeMsgItemDao.createTable(db, true);
                HomeMsgLevelDao.createTable(db, true);
                oldVersion = 2;
            }

            if (2 == oldVersion) {
                // From version 2 the level table is dropped and recreated, losing its rows; other
                // old versions change nothing.
                HomeMsgLevelDao.dropTable(db, true);
                HomeMsgLevelDao.createTable(db, true);
            }
            // Reached only if no step threw; otherwise endTransaction rolls back every change and
            // the error is only logged.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Logger.error(e.getLocalizedMessage());
        } catch (Exception e) {
            Logger.error(e.getLocalizedMessage());
        } finally {
            db.endTransaction();
        }

    }

}
