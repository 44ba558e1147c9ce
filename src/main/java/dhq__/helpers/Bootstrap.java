package dhq__.helpers;

/**
 * Flag set once by the static blocks of the first screens when their classes load.
 */
public class Bootstrap {
    public static boolean initialized;
}
