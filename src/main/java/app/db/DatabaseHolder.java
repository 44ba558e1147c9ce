package app.db;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * DatabaseHolder - Holds a shared SQLiteDatabase instance for the app.
 *
 * The database is opened through the configured factory on first access.
 */
public class DatabaseHolder {

    private static EncryptedDbHelper factory;
    private static SQLiteDatabase database;



    /*
     Sets the EncryptedDbHelper instance used to open the database.
     It must be called before getDatabase().
    */
    public static void setFactory(EncryptedDbHelper factory) {
        // Replacing the factory does not affect an already open database until clear() is called.
        DatabaseHolder.factory = factory;
    }

    /*
     Returns the shared SQLiteDatabase instance, opening it with version 1
     through the configured factory if it is not open yet.
     */
    public static SQLiteDatabase getDatabase() {
        if (database == null) {
            database = factory.openDatabase(1);
        }
        return database;
    }

    /**
     * Clears the stored SQLiteDatabase instance.
     */

    public static void clear() {

        // Only drops the reference without closing it. The next getDatabase() reopens through the
        // factory.
        database = null;

    }


}
