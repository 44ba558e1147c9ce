/*
 * Stand-in for Cloudant sync's com.cloudant.sync.datastore.encryption.KeyProvider (Cloudant sync
 * isn't served): gives the key a DocumentStore is opened with. The stand-in store is not
 * encrypted (see DocumentStore), so no key is taken from it.
 */
package com.cloudant.sync.datastore.encryption;

public interface KeyProvider {
}
