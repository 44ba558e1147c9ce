package app.crash;

/**
 * The crash handler handed to a kit initializer (app.init.KitInitializer).
 */
public class CrashHandler {
}
