package app.init;

/**
 * Base of the kit initializers; the flag says whether the kit is initialized at all.
 */
abstract class BaseKitInitializer {

    protected final boolean enabled;

    BaseKitInitializer(boolean enabled) {
        this.enabled = enabled;
    }
}
