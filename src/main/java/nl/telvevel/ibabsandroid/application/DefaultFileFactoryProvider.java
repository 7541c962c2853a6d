/*
 * Builds the DefaultFileFactory for AbstractAppConfig. A failure during construction is logged,
 * and null is returned.
 */
package nl.telvevel.ibabsandroid.application;


public class DefaultFileFactoryProvider extends AbstractAppConfig{



    @Override
    public FileFactory createFileFactory() {
        FileFactory factory = null;
        try {
            factory = new DefaultFileFactory();
        } catch (Exception e) {
            AppLogger.logException(e, e.getMessage());
        }
        return factory;
    }
}
