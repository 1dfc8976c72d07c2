/*
 * Replaces outside code that cannot be had: beldetia.license.LicenseHandler.
 * Skeleton with the members the project calls; bodies are not written yet.
 */
package beldetia.license;

public class LicenseHandler {
    public static LicenseHandler getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void checkLicense(String product, String env) throws LicenseException {
        throw new UnsupportedOperationException("not written yet");
    }

    public boolean isLicensed(String product, String env) {
        throw new UnsupportedOperationException("not written yet");
    }
}
