/*
 * Builds the DAOs for one session. For each entity it clones the config from the master's map,
 * gives the clone an identity scope of the requested type, wraps it in a DAO and registers that
 * DAO under its entity class so the base session can route generic calls.
 */
package io.syteno.storysaverforinsta.data.local;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds one DAO per entity, each with its own copy of the config and identity scope.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig favoriteDaoConfig;
    private final DaoConfig userDaoConfig;

    private final FavoriteDao favoriteDao;
    private final UserDao userDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning leaves the master's config untouched, so two sessions from one DaoMaster keep
        // separate identity caches.
        favoriteDaoConfig = daoConfigMap.get(FavoriteDao.class).clone();
        favoriteDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        favoriteDao = new FavoriteDao(favoriteDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);

        registerDao(Favorite.class, favoriteDao);
        registerDao(User.class, userDao);
    }

    public FavoriteDao getFavoriteDao() {
        return favoriteDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }
}
