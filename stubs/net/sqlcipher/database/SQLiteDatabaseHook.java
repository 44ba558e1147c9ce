/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteDatabaseHook: called around
 * the keying of a database that SQLiteDatabase.openOrCreateDatabase opens. The stand-in opens
 * plain android.database.sqlite files, so the key step between the two calls does nothing.
 */
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {

    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
