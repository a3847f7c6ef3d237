/*
 * Maps HomeMsgItem to the HOME_MSG_ITEM table for greenDAO. createTable and dropTable manage the
 * schema, the two bindValues methods copy an entity into statement parameters 1 to 8, and the
 * readEntity methods copy cursor columns back by offset. Column order is shared by the Properties
 * ordinals, the CREATE TABLE text, the bind indexes (ordinal plus one) and the cursor offsets, so
 * a column change must be made in all four. After an insert, updateKeyAfterInsert stores the row
 * id that SQLite assigned.
 */
package com.alsatec.galleryvault.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.alsatec.galleryvault.bean.homemsg.HomeMsgItem;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "HOME_MSG_ITEM".
 */
public class HomeMsgItemDao extends AbstractDao<HomeMsgItem, Long> {

    public static final String TABLENAME = "HOME_MSG_ITEM";

    /**
     * Properties of entity HomeMsgItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, mapped to the column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MsgType = new Property(1, Integer.class, "msgType", false, "MSG_TYPE");
        public final static Property HasHomeMsg = new Property(2, Boolean.class, "hasHomeMsg", false, "HAS_HOME_MSG");
        public final static Property DefautLevel = new Property(3, Integer.class, "defautLevel", false, "DEFAUT_LEVEL");
        public final static Property Level = new Property(4, Integer.class, "level", false, "LEVEL");
        public final static Property OpenTime = new Property(5, String.class, "openTime", false, "OPEN_TIME");
        public final static Property IgnoreTime = new Property(6, String.class, "ignoreTime", false, "IGNORE_TIME");
        public final static Property LastModify = new Property(7, Integer.class, "lastModify", false, "LAST_MODIFY");
    }


    public HomeMsgItemDao(DaoConfig config, HomeMsgDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and does nothing
        // when the table is present; with false it fails on an existing table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"HOME_MSG_ITEM\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MSG_TYPE\" INTEGER," + // 1: msgType
                "\"HAS_HOME_MSG\" INTEGER," + // 2: hasHomeMsg
                "\"DEFAUT_LEVEL\" INTEGER," + // 3: defautLevel
                "\"LEVEL\" INTEGER," + // 4: level
                "\"OPEN_TIME\" TEXT," + // 5: openTime
                "\"IGNORE_TIME\" TEXT," + // 6: ignoreTime
                "\"LAST_MODIFY\" INTEGER" + // 7: lastModify
                ");");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HOME_MSG_ITEM\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, HomeMsgItem entity) {
        // Statements are reused, so clearing first makes every null field below bind as SQL NULL
        // instead of keeping the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, so on insert SQLite picks a new key for the
        // AUTOINCREMENT column.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindLong(2, msgType);
        }

        Boolean hasHomeMsg = entity.getHasHomeMsg();
        if (hasHomeMsg != null) {
            // Booleans become 1 or 0; for example true binds 1L.
            stmt.bindLong(3, hasHomeMsg ? 1L : 0L);
        }

        Integer defautLevel = entity.getDefautLevel();
        if (defautLevel != null) {
            stmt.bindLong(4, defautLevel);
        }

        Integer level = entity.getLevel();
        if (level != null) {
            stmt.bindLong(5, level);
        }

        String openTime = entity.getOpenTime();
        if (openTime != null) {
            stmt.bindString(6, openTime);
        }

        String ignoreTime = entity.getIgnoreTime();
        if (ignoreTime != null) {
            stmt.bindString(7, ignoreTime);
        }

        Integer lastModify = entity.getLastModify();
        if (lastModify != null) {
            stmt.bindLong(8, lastModify);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor, which lets the same
        // code read a row where these columns do not start at 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(HomeMsgItem entity) {
        return entity.getId() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    public HomeMsgItem readEntity(Cursor cursor, int offset) {
        // Builds a new entity from columns offset to offset+7. A NULL column yields null, and for
        // hasHomeMsg a stored 0 gives false while 1 or any other nonzero value gives true.
        HomeMsgItem entity = new HomeMsgItem( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // msgType
                cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // hasHomeMsg
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // defautLevel
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // level
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // openTime
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // ignoreTime
                cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7) // lastModify
        );
        return entity;
    }


    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, HomeMsgItem entity, int offset) {
        // Overwrites every field of the given entity, including id, with the row's values, turning
        // NULL columns into null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMsgType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setHasHomeMsg(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setDefautLevel(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setLevel(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setOpenTime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIgnoreTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLastModify(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
    }

    @Override
    public Long getKey(HomeMsgItem entity) {
        // A null entity yields a null key rather than an exception.
        return entity != null ? entity.getId() : null;
    }


    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, HomeMsgItem entity) {
        // Same binding as the DatabaseStatement version but for the Android statement type; both
        // must change together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindLong(2, msgType);
        }

        Boolean hasHomeMsg = entity.getHasHomeMsg();
        if (hasHomeMsg != null) {
            stmt.bindLong(3, hasHomeMsg ? 1L : 0L);
        }

        Integer defautLevel = entity.getDefautLevel();
        if (defautLevel != null) {
            stmt.bindLong(4, defautLevel);
        }

        Integer level = entity.getLevel();
        if (level != null) {
            stmt.bindLong(5, level);
        }

        String openTime = entity.getOpenTime();
        if (openTime != null) {
            stmt.bindString(6, openTime);
        }

        String ignoreTime = entity.getIgnoreTime();
        if (ignoreTime != null) {
            stmt.bindString(7, ignoreTime);
        }

        Integer lastModify = entity.getLastModify();
        if (lastModify != null) {
            stmt.bindLong(8, lastModify);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(HomeMsgItem entity, long rowId) {
        // Copies the row id from the insert into the entity so later updates and deletes by key
        // find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returns true; HomeMsgItem has a setter for every column, which the readEntity overload
        // that fills an existing entity relies on.
        return true;
    }

}
