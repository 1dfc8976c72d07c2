/*
 * Replaces outside code that cannot be had: beldetia.marvin.plugin.PluginException, the checked
 * exception of the plug-in fronts. Hands on to nothing.
 */
package beldetia.marvin.plugin;

public class PluginException extends Exception {
    public PluginException(String message) {
        super(message);
    }

    public PluginException(Throwable cause) {
        super(cause);
    }

    public PluginException(String message, Throwable cause) {
        super(message, cause);
    }
}
