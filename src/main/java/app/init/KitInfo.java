package app.init;

/**
 * The description of the kit being initialized.
 */
class KitInfo {
}
