/*
 * Maps User objects to rows of USER for greenDAO, in the same way FavoriteDao does. Property
 * ordinals 0 to 4 fix the column order. Writing binds each non-null field into slot ordinal + 1,
 * and reading takes column offset + ordinal, turning SQL NULL into null. The cookie is stored as
 * plain TEXT next to the account fields, so a row holds everything needed to restore that session.
 */
package io.syteno.storysaverforinsta.data.local;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "USER".
 */
public class UserDao extends AbstractDao<User, Long> {

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinals must match both the CREATE TABLE column order and the bind slots below;
         * e.g. Cookie is ordinal 4, slot 5, column offset + 4.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property Username = new Property(2, String.class, "username", false, "USERNAME");
        public final static Property Userpic = new Property(3, String.class, "userpic", false, "USERPIC");
        public final static Property Cookie = new Property(4, String.class, "cookie", false, "COOKIE");
    }

    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every column except _id is TEXT with no NOT NULL, so any field may be stored as NULL;
        // userId is text too, not an integer.
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"USERNAME\" TEXT," + // 2: username
                "\"USERPIC\" TEXT," + // 3: userpic
                "\"COOKIE\" TEXT);"); // 4: cookie
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, User entity) {
        // Without this clear, a User whose cookie is null would reuse the cookie bound for the
        // previous row on this statement.
        stmt.clearBindings();
        Long id = entity.getId();
        // Leaving id unbound on insert lets SQLite pick it; a set id writes that exact key.
        if (id != null) stmt.bindLong(1, id);
        String userId = entity.getUserId();
        if (userId != null) stmt.bindString(2, userId);
        String username = entity.getUsername();
        if (username != null) stmt.bindString(3, username);
        String userpic = entity.getUserpic();
        if (userpic != null) stmt.bindString(4, userpic);
        String cookie = entity.getCookie();
        if (cookie != null) stmt.bindString(5, cookie);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, User entity) {
        // Platform-statement twin of the method above; keep both in the same slot order.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) stmt.bindLong(1, id);
        String userId = entity.getUserId();
        if (userId != null) stmt.bindString(2, userId);
        String username = entity.getUsername();
        if (username != null) stmt.bindString(3, username);
        String userpic = entity.getUserpic();
        if (userpic != null) stmt.bindString(4, userpic);
        String cookie = entity.getCookie();
        if (cookie != null) stmt.bindString(5, cookie);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the key column is read, at the entity's starting offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public User readEntity(Cursor cursor, int offset) {
        // A fresh User is filled by the three-argument readEntity, which can also refill an
        // existing object.
        User entity = new User();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUsername(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserpic(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // A NULL cookie column gives a User whose getCookie returns null.
        entity.setCookie(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(User entity, long rowId) {
        // Copies SQLite's new rowid into the entity so that later updates and deletes can address
        // this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(User entity) {
        // Null-tolerant, unlike hasKey, which throws on a null entity.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(User entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Marks User as mutable, so the base class may set its id after insert and update existing
        // rows.
        return true;
    }
}
