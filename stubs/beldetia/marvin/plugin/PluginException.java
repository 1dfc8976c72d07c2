/*
 * Replaces outside code that cannot be had: beldetia.marvin.plugin.PluginException.
 * Skeleton with the members the project calls; bodies are not written yet.
 */
package beldetia.marvin.plugin;

public class PluginException extends Exception {
    public PluginException(String message) {
        throw new UnsupportedOperationException("not written yet");
    }

    public PluginException(Throwable cause) {
        throw new UnsupportedOperationException("not written yet");
    }

    public PluginException(String message, Throwable cause) {
        throw new UnsupportedOperationException("not written yet");
    }
}
