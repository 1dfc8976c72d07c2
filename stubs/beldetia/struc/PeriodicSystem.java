/*
 * Replaces outside code that cannot be had: beldetia.struc.PeriodicSystem.
 * Skeleton with the members the project calls; bodies are not written yet.
 */
package beldetia.struc;

public class PeriodicSystem {
    public static double getCovalentRadius(int z) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static double getVanDerWaalsRadius(int z) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static boolean isMetal(int z) {
        throw new UnsupportedOperationException("not written yet");
    }
}
