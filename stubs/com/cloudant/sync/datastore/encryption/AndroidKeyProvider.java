/*
 * Stand-in for Cloudant sync's com.cloudant.sync.datastore.encryption.AndroidKeyProvider (Cloudant
 * sync isn't served): the key provider made from a password and an identifier. The password is
 * accepted and NOT used for encryption: the stand-in DocumentStore keeps plain SQLite.
 */
package com.cloudant.sync.datastore.encryption;

import android.content.Context;

public class AndroidKeyProvider implements KeyProvider {

    private final String identifier;

    public AndroidKeyProvider(Context context, String password, String identifier) {
        this.identifier = identifier;
    }
}
