package app.provider;

import app.model.Bundle2;

/**
 * Source of bundle snapshots.
 */
public interface DataProvider {

    /**
     * @return current bundle snapshot
     */
    Bundle2 getSnapshot();
}
