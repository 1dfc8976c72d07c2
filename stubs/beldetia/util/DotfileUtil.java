/*
 * Replaces outside code that cannot be had: beldetia.util.DotfileUtil, files in the per-user
 * folder ~/.beldetia (user.home). Hands on to nothing.
 */
package beldetia.util;

import java.io.File;

public class DotfileUtil {
    /**
     * @param relPath path inside the folder; a name ending in "/" asks for a folder, which is
     *                created when missing
     * @return the file in the per-user folder
     */
    public static File getDotFile(String relPath) {
        File f = new File(new File(System.getProperty("user.home"), ".beldetia"), relPath);
        if (relPath.endsWith("/")) {
            f.mkdirs();
        }
        return f;
    }
}
