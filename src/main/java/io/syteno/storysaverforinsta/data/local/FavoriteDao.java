/*
 * Maps Favorite objects to rows of FAVORITE for greenDAO. The Properties ordinals fix the column
 * order used throughout. bindValues writes an entity's fields into statement slots 1 to 5 in that
 * order, and the readEntity methods read them back from a cursor starting at a given column
 * offset. After an insert the new row id is copied into the entity, and hasKey and later updates
 * use that id to find the row.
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
 * DAO for table "FAVORITE".
 */
public class FavoriteDao extends AbstractDao<Favorite, Long> {

    public static final String TABLENAME = "FAVORITE";

    /**
     * Properties of entity Favorite.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's place in a row, so its bind slot is ordinal + 1 and its
         * cursor column is offset + ordinal; e.g. Username binds at 3.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Pk = new Property(1, String.class, "pk", false, "PK");
        public final static Property Username = new Property(2, String.class, "username", false, "USERNAME");
        public final static Property Fullname = new Property(3, String.class, "fullname", false, "FULLNAME");
        public final static Property ProfilePicUrl = new Property(4, String.class, "profilePicUrl", false, "PROFILE_PIC_URL");
    }

    public FavoriteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // e.g. true gives CREATE TABLE IF NOT EXISTS "FAVORITE" (...). AUTOINCREMENT keeps SQLite
        // from handing out the id of a deleted row again.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"FAVORITE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PK\" TEXT," + // 1: pk
                "\"USERNAME\" TEXT," + // 2: username
                "\"FULLNAME\" TEXT," + // 3: fullname
                "\"PROFILE_PIC_URL\" TEXT);"); // 4: profilePicUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FAVORITE\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Favorite entity) {
        // Clearing first means a null field leaves its slot as SQL NULL instead of a value left
        // over from the last entity bound to the same reused statement.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id stays unbound, so SQLite assigns the next id on insert.
        if (id != null) stmt.bindLong(1, id);
        String pk = entity.getPk();
        if (pk != null) stmt.bindString(2, pk);
        String username = entity.getUsername();
        if (username != null) stmt.bindString(3, username);
        String fullname = entity.getFullname();
        if (fullname != null) stmt.bindString(4, fullname);
        String profilePicUrl = entity.getProfilePicUrl();
        if (profilePicUrl != null) stmt.bindString(5, profilePicUrl);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Favorite entity) {
        // Same slot order as the DatabaseStatement version; a column change has to be made in
        // both.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) stmt.bindLong(1, id);
        String pk = entity.getPk();
        if (pk != null) stmt.bindString(2, pk);
        String username = entity.getUsername();
        if (username != null) stmt.bindString(3, username);
        String fullname = entity.getFullname();
        if (fullname != null) stmt.bindString(4, fullname);
        String profilePicUrl = entity.getProfilePicUrl();
        if (profilePicUrl != null) stmt.bindString(5, profilePicUrl);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor row; the key is that
        // first column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Favorite readEntity(Cursor cursor, int offset) {
        Favorite entity = new Favorite();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Favorite entity, int offset) {
        // isNull is checked before each read so that a NULL column becomes null on the entity
        // rather than whatever getLong or getString returns for it.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPk(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUsername(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFullname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setProfilePicUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(Favorite entity, long rowId) {
        // For an INTEGER PRIMARY KEY column the rowid is the key itself; e.g. the first insert
        // into a new table gives id 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Favorite entity) {
        // Accepts a null entity and returns null, whereas hasKey dereferences its argument.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Favorite entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets the base class write the insert id back through updateKeyAfterInsert and run
        // updates on existing rows.
        return true;
    }
}
