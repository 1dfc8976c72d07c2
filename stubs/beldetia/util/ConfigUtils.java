/*
 * Replaces outside code that cannot be had: beldetia.util.ConfigUtils, finding configuration
 * files in the per-user folder (the one of DotfileUtil) and in the installation folder (the
 * folder that holds the jar or class folder this class was loaded from). Hands on to nothing.
 */
package beldetia.util;

import java.io.File;

public class ConfigUtils {
    /** @return the absolute path of the file in the per-user folder, null if it does not exist */
    public static String getFilePathFromUserHomeDir(String relPath) {
        return existing(DotfileUtil.getDotFile(relPath));
    }

    /** @return the absolute path of the file in the installation folder, null if it does not exist */
    public static String searchFileInMarvinPackageDir(String relPath) {
        try {
            File code = new File(ConfigUtils.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            return existing(new File(code.getParentFile(), relPath));
        } catch (Exception e) {
            return null;
        }
    }

    private static String existing(File f) {
        return f.exists() ? f.getAbsolutePath() : null;
    }
}
