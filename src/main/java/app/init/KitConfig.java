package app.init;

/**
 * The configuration handed to a kit initializer.
 */
class KitConfig {
}
