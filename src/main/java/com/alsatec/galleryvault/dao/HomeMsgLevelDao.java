/*
 * Maps HomeMsgLevel to the three-column HOME_MSG_LEVEL table the same way as the item DAO. It
 * covers schema statements, binding of parameters 1 to 3 from the getters and cursor reads by
 * offset, and writes the generated row id back after insert. Properties ordinals, CREATE TABLE
 * columns, bind indexes minus one and cursor offsets all follow the order id, msgType, level.
 */
package com.alsatec.galleryvault.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.alsatec.galleryvault.bean.homemsg.HomeMsgLevel;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "HOME_MSG_LEVEL".
 */
public class HomeMsgLevelDao extends AbstractDao<HomeMsgLevel, Long> {

    public static final String TABLENAME = "HOME_MSG_LEVEL";

    /**
     * Properties of entity HomeMsgLevel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key, stored in _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MsgType = new Property(1, Integer.class, "msgType", false, "MSG_TYPE");
        public final static Property Level = new Property(2, Integer.class, "level", false, "LEVEL");
    }


    public HomeMsgLevelDao(DaoConfig config, HomeMsgDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when asked, so a false flag fails on an existing table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"HOME_MSG_LEVEL\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MSG_TYPE\" INTEGER," + // 1: msgType
                "\"LEVEL\" INTEGER" + // 2: level
                ");");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS the drop fails when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HOME_MSG_LEVEL\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, HomeMsgLevel entity) {
        // Clearing the reused statement makes any null field bind as SQL NULL; a null id lets
        // SQLite assign the key on insert.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindLong(2, msgType);
        }

        Integer level = entity.getLevel();
        if (level != null) {
            stmt.bindLong(3, level);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the column at offset, NULL giving null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(HomeMsgLevel entity) {
        return entity.getId() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    public HomeMsgLevel readEntity(Cursor cursor, int offset) {
        // For example, with offset 0 and a row (5, NULL, 2), this yields id 5, msgType null and
        // level 2.
        HomeMsgLevel entity = new HomeMsgLevel( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // msgType
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2) // level
        );
        return entity;
    }


    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, HomeMsgLevel entity, int offset) {
        // Refills an existing entity in place, id included.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMsgType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setLevel(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
    }

    @Override
    public Long getKey(HomeMsgLevel entity) {
        // A null entity gives a null key.
        return entity != null ? entity.getId() : null;
    }


    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, HomeMsgLevel entity) {
        // Android statement twin of the binding above; keep both in step.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindLong(2, msgType);
        }

        Integer level = entity.getLevel();
        if (level != null) {
            stmt.bindLong(3, level);
        }
    }


    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(HomeMsgLevel entity, long rowId) {
        // Stores the assigned row id in the entity so it can be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }


    @Override
    protected final boolean isEntityUpdateable() {
        // Returns true, as HomeMsgLevel has a setter for each column.
        return true;
    }

}
