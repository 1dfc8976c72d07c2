/*
 * Replaces outside code that cannot be had: beldetia.marvin.io.MPropHandler, reading a molecule
 * property (an SDF data field) as text. Hands on to nothing.
 */
package beldetia.marvin.io;

import java.util.Map;

public class MPropHandler {
    /** @return the raw text of the property, null when the key is absent */
    public static String convertToString(Map<String, String> props, String key) {
        return props.get(key);
    }
}
