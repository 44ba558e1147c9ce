/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteStatement: a compiled
 * statement of the stand-in SQLiteDatabase, handing every call on to Android's
 * android.database.sqlite.SQLiteStatement (no encryption, see SQLiteDatabase).
 */
package net.sqlcipher.database;

public class SQLiteStatement {

    private final android.database.sqlite.SQLiteStatement delegate;

    SQLiteStatement(android.database.sqlite.SQLiteStatement delegate) {
        this.delegate = delegate;
    }

    public void bindString(int index, String value) {
        delegate.bindString(index, value);
    }

    public void bindLong(int index, long value) {
        delegate.bindLong(index, value);
    }

    public void bindNull(int index) {
        delegate.bindNull(index);
    }

    public void execute() {
        try {
            delegate.execute();
        } catch (android.database.SQLException e) {
            throw SQLiteDatabase.wrap(e);
        }
    }

    /** Returns the row id of the inserted row, or -1 when nothing was inserted. */
    public long executeInsert() {
        try {
            return delegate.executeInsert();
        } catch (android.database.SQLException e) {
            throw SQLiteDatabase.wrap(e);
        }
    }

    public void close() {
        delegate.close();
    }
}
