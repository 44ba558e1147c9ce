package app.db;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;

public class CipherKeyHook implements SQLiteDatabaseHook {

    @Override
    public void preKey(SQLiteDatabase database) {

    }

    @Override
    public void postKey(SQLiteDatabase database) {
        // cipher_migrate needs the key applied first, so it runs here.
        database.rawExecSQL("PRAGMA cipher_migrate");
    }
}
