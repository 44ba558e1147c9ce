/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteDatabase. SQLCipher's native
 * code is built for Android devices, not for this JVM, so every call is handed on to Android's own
 * android.database.sqlite.SQLiteDatabase: the database really stores and queries (under
 * Robolectric, through its SQLite). The password arguments are accepted and NOT used for
 * encryption: the files written are plain SQLite. Failures of the Android calls are raised as
 * net.sqlcipher.database.SQLiteException, the SQLException type the callers catch.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.CursorWrapper;

import java.io.File;

import net.sqlcipher.Cursor;

public class SQLiteDatabase {

    /** Makes the cursors of a query; handed on to Android's cursor factory. */
    public interface CursorFactory extends android.database.sqlite.SQLiteDatabase.CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase delegate;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase delegate) {
        this.delegate = delegate;
    }

    android.database.sqlite.SQLiteDatabase getDelegate() {
        return delegate;
    }

    /**
     * SQLCipher loads its native libraries here. The stand-in has none: Android's SQLite is
     * already there, so this does nothing.
     */
    public static void loadLibs(Context context) {
    }

    /** Opens or creates the file as a plain SQLite database; the password is not used. */
    public static SQLiteDatabase openOrCreateDatabase(File file, String password, CursorFactory factory) {
        return openOrCreateDatabase(file, password, factory, null);
    }

    /**
     * Opens or creates the file as a plain SQLite database; the password is not used. The hook's
     * preKey and postKey are called on the open database, in that order, where SQLCipher would
     * key it between them.
     */
    public static SQLiteDatabase openOrCreateDatabase(File file, String password, CursorFactory factory,
                                                      SQLiteDatabaseHook hook) {
        SQLiteDatabase database;
        try {
            database = new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, factory));
        } catch (android.database.SQLException e) {
            throw wrap(e);
        }
        if (hook != null) {
            hook.preKey(database);
            hook.postKey(database);
        }
        return database;
    }

    /** Runs SQL that SQLCipher takes as it is (PRAGMA, ATTACH, ...). */
    public void rawExecSQL(String sql) {
        try {
            delegate.execSQL(sql);
        } catch (android.database.SQLException e) {
            throw wrap(e);
        }
    }

    public void execSQL(String sql) {
        try {
            delegate.execSQL(sql);
        } catch (android.database.SQLException e) {
            throw wrap(e);
        }
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        try {
            return new SQLiteCursor(delegate.rawQuery(sql, selectionArgs));
        } catch (android.database.SQLException e) {
            throw wrap(e);
        }
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        try {
            return new SQLiteCursor(delegate.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
        } catch (android.database.SQLException e) {
            throw wrap(e);
        }
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            return delegate.update(table, values, whereClause, whereArgs);
        } catch (android.database.SQLException e) {
            throw wrap(e);
        }
    }

    public SQLiteStatement compileStatement(String sql) {
        try {
            return new SQLiteStatement(delegate.compileStatement(sql));
        } catch (android.database.SQLException e) {
            throw wrap(e);
        }
    }

    public void close() {
        delegate.close();
    }

    static SQLiteException wrap(android.database.SQLException e) {
        return new SQLiteException(e.getMessage(), e);
    }

    /** An Android cursor, as the net.sqlcipher.Cursor type the callers hold. */
    private static final class SQLiteCursor extends CursorWrapper implements Cursor {

        SQLiteCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
