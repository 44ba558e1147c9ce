/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.Cursor: the cursor type its queries return.
 * It is Android's own Cursor; the stand-in database (net.sqlcipher.database.SQLiteDatabase) wraps
 * the cursors of android.database.sqlite in it.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
