/*
 * Replaces outside code that cannot be had: beldetia.license.LicenseHandler. This stand-in
 * grants no licence at all: checkLicense always throws LicenseException and isLicensed is
 * always false, whatever the product or environment (null accepted). Hands on to nothing.
 */
package beldetia.license;

public final class LicenseHandler {
    private static final LicenseHandler INSTANCE = new LicenseHandler();

    private LicenseHandler() {
    }

    public static LicenseHandler getInstance() {
        return INSTANCE;
    }

    public void checkLicense(String product, String env) throws LicenseException {
        throw new LicenseException(product + " is not licensed");
    }

    public boolean isLicensed(String product, String env) {
        return false;
    }
}
