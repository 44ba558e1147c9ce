/*
 * Creates a BaseKitInitializer with its constructor flag set to true and adds nothing else.
 */
package app.init;

class DefaultKitInitializer extends BaseKitInitializer {

    public DefaultKitInitializer() {
        super(true);
    }
}
