/*
 * Builds one DAO per home message entity for each session, using the configs registered in
 * HomeMsgDaoMaster, and exposes them both by getter and by entity class.
 */
package com.alsatec.galleryvault.dao;

import com.alsatec.galleryvault.bean.homemsg.HomeMsgItem;
import com.alsatec.galleryvault.bean.homemsg.HomeMsgLevel;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class HomeMsgDaoSession extends AbstractDaoSession {

    private final DaoConfig homeMsgItemDaoConfig;
    private final DaoConfig homeMsgLevelDaoConfig;

    private final HomeMsgItemDao homeMsgItemDao;
    private final HomeMsgLevelDao homeMsgLevelDao;

    public HomeMsgDaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so each session owns its identity scope; the map entry comes from registration in
        // HomeMsgDaoMaster and is null, failing here, if a DAO class was not registered.
        homeMsgItemDaoConfig = daoConfigMap.get(HomeMsgItemDao.class).clone();
        homeMsgItemDaoConfig.initIdentityScope(type);

        homeMsgLevelDaoConfig = daoConfigMap.get(HomeMsgLevelDao.class).clone();
        homeMsgLevelDaoConfig.initIdentityScope(type);

        homeMsgItemDao = new HomeMsgItemDao(homeMsgItemDaoConfig, this);
        homeMsgLevelDao = new HomeMsgLevelDao(homeMsgLevelDaoConfig, this);

        // Lets the generic session methods such as insert or load find the DAO from an entity's
        // class.
        registerDao(HomeMsgItem.class, homeMsgItemDao);
        registerDao(HomeMsgLevel.class, homeMsgLevelDao);
    }

    public HomeMsgItemDao getHomeMsgItemDao() {
        return homeMsgItemDao;
    }

    public HomeMsgLevelDao getHomeMsgLevelDao() {
        return homeMsgLevelDao;
    }

}
