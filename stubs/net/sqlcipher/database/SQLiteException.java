/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteException: raised by the
 * stand-in database classes of this package when the android.database.sqlite call they hand on
 * to fails (the Android exception is kept as the cause).
 */
package net.sqlcipher.database;

import net.sqlcipher.SQLException;

public class SQLiteException extends SQLException {

    public SQLiteException(String error) {
        super(error);
    }

    public SQLiteException(String error, Throwable cause) {
        super(error, cause);
    }
}
