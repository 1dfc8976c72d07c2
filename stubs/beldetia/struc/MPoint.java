/*
 * Replaces outside code that cannot be had: beldetia.struc.MPoint, a point in space (Å). Plain
 * data; nothing is handed on.
 */
package beldetia.struc;

public class MPoint {
    private final double x, y, z;

    public MPoint(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double distance(MPoint p) {
        double dx = x - p.x, dy = y - p.y, dz = z - p.z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
