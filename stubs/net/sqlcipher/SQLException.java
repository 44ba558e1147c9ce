/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.SQLException (the error its database calls
 * raise). SQLCipher's native code is built for Android devices, not for this JVM; the stand-in
 * database in net.sqlcipher.database hands every call on to android.database.sqlite and raises
 * this type where that fails, so the callers' "catch (SQLException e)" blocks still see it.
 */
package net.sqlcipher;

public class SQLException extends RuntimeException {

    public SQLException() {
        super();
    }

    public SQLException(String error) {
        super(error);
    }

    public SQLException(String error, Throwable cause) {
        super(error, cause);
    }
}
