/*
 * Replaces outside code that cannot be had: beldetia.calculations.hydrogenize.Hydrogenize, the
 * hydrogen engine. Own code on the beldetia.struc model: implicit H become explicit H atoms
 * appended at the end (the model's add(MolBond) uses up the implicit H), placed in the
 * molecule's dimension by simple VSEPR geometry (tetrahedral, trigonal or linear after the
 * parent's bonds) at the sum of the covalent radii; and back. Hands on to nothing.
 */
package beldetia.calculations.hydrogenize;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.PeriodicSystem;

import java.util.ArrayList;
import java.util.List;

public class Hydrogenize {
    /** Makes every implicit H explicit. */
    public static boolean addHAtoms(MoleculeGraph m) {
        return addHAtoms(m, null, 0);
    }

    /**
     * Makes the implicit H of the given atoms (null: of all atoms) explicit atoms, appended after
     * the existing atoms; the order and identity of the existing atoms are kept.
     * @param flags not used
     */
    public static boolean addHAtoms(MoleculeGraph m, MolAtom[] atoms, int flags) {
        MolAtom[] parents = atoms != null ? atoms : m.getAtomArray();
        int dim = m.getDim();
        for (MolAtom a : parents) {
            int n = a.getImplicitHcount();
            double len = PeriodicSystem.getCovalentRadius(a.getAtno()) + PeriodicSystem.getCovalentRadius(1);
            for (int k = 0; k < n; k++) {
                MolAtom h = new MolAtom(1);
                double[] d = dim == 3 ? direction3D(a) : dim == 2 ? direction2D(a) : new double[3];
                h.setX(a.getX() + len * d[0]);
                h.setY(a.getY() + len * d[1]);
                h.setZ(a.getZ() + len * d[2]);
                m.add(h);
                m.add(new MolBond(a, h));
            }
            a.setImplicitHcount(0);
        }
        return true;
    }

    /**
     * Removes the explicit H atoms that can be implicit (MolAtom.isImplicitizableH) and adds one
     * implicit H to the neighbour per H removed; the other atoms keep their order.
     * @return true (no critical error arises here)
     */
    public static boolean convertExplicitHToImplicit(MoleculeGraph m, int flags) {
        List<MolAtom> hs = new ArrayList<>();
        for (MolAtom a : m.getAtomArray()) {
            if (a.isImplicitizableH(flags)) {
                hs.add(a);
            }
        }
        for (MolAtom h : hs) {
            MolAtom parent = h.getLigand(0);
            parent.setImplicitHcount(parent.getImplicitHcount() + 1);
            m.removeAtom(h);
        }
        return true;
    }

    /** The same as convertExplicitHToImplicit. */
    public static boolean removeHAtoms(MoleculeGraph m, int flags) {
        return convertExplicitHToImplicit(m, flags);
    }

    /** @return the unit vectors from a to its neighbours */
    private static List<double[]> neighbourVectors(MolAtom a, boolean planar) {
        List<double[]> us = new ArrayList<>();
        for (int i = 0; i < a.getBondCount(); i++) {
            MolAtom b = a.getLigand(i);
            double[] u = {b.getX() - a.getX(), b.getY() - a.getY(), planar ? 0 : b.getZ() - a.getZ()};
            if (norm(u) > 1e-6) {
                us.add(scale(u, 1 / norm(u)));
            }
        }
        return us;
    }

    /** @return the unit vector to the next H of a in 2D: the middle of the widest free angle */
    private static double[] direction2D(MolAtom a) {
        List<double[]> us = neighbourVectors(a, true);
        if (us.isEmpty()) {
            return new double[]{1, 0, 0};
        }
        double[] ang = us.stream().mapToDouble(u -> Math.atan2(u[1], u[0])).sorted().toArray();
        double best = -1, at = 0;
        for (int i = 0; i < ang.length; i++) {
            double gap = (i + 1 < ang.length ? ang[i + 1] : ang[0] + 2 * Math.PI) - ang[i];
            if (gap > best) {
                best = gap;
                at = ang[i] + gap / 2;
            }
        }
        return new double[]{Math.cos(at), Math.sin(at), 0};
    }

    /** @return the unit vector to the next H of a in 3D */
    private static double[] direction3D(MolAtom a) {
        int multiple = 0;
        for (int i = 0; i < a.getBondCount(); i++) {
            int t = a.getBond(i).getType();
            multiple += t == 3 ? 2 : t == 2 || t == MolBond.AROMATIC ? 1 : 0;
        }
        // the angle between bonds: linear, trigonal or tetrahedral
        double theta = Math.toRadians(multiple >= 2 ? 180 : multiple == 1 ? 120 : 109.47);
        List<double[]> us = neighbourVectors(a, false);
        if (us.isEmpty()) {
            return new double[]{1, 0, 0};
        }
        if (us.size() == 1) {
            double[] u = us.get(0);
            double[] p = perpendicular(u, a.getLigand(0), a);
            return add(scale(u, Math.cos(theta)), scale(p, Math.sin(theta)));
        }
        double[] sum = new double[3];
        for (double[] u : us) {
            sum = add(sum, u);
        }
        double[] b = scale(sum, -1);
        double[] n = cross(us.get(0), us.get(1));
        if (us.size() == 2 && multiple == 0 && norm(n) > 1e-6) {
            // the two remaining tetrahedral places lie on both sides of the plane of the neighbours
            double half = Math.toRadians(109.47 / 2);
            return add(scale(b, Math.cos(half) / Math.max(norm(b), 1e-6)), scale(n, Math.sin(half) / norm(n)));
        }
        if (norm(b) < 1e-6) {
            b = norm(n) > 1e-6 ? n : perpendicular(us.get(0), null, a);
        }
        return scale(b, 1 / norm(b));
    }

    /**
     * @return a unit vector perpendicular to u; in the plane of the neighbour's other ligands
     *         when it has one, so that an H on a double bond stays in the plane
     */
    private static double[] perpendicular(double[] u, MolAtom nb, MolAtom a) {
        double[] r = {1, 0, 0};
        if (Math.abs(u[0]) > 0.9) {
            r = new double[]{0, 1, 0};
        }
        for (int i = 0; nb != null && i < nb.getBondCount(); i++) {
            MolAtom w = nb.getLigand(i);
            if (w != a) {
                r = new double[]{w.getX() - nb.getX(), w.getY() - nb.getY(), w.getZ() - nb.getZ()};
                break;
            }
        }
        double[] p = add(r, scale(u, -(r[0] * u[0] + r[1] * u[1] + r[2] * u[2])));
        if (norm(p) < 1e-6) {
            return perpendicular(u, null, a);
        }
        return scale(p, 1 / norm(p));
    }

    private static double[] add(double[] a, double[] b) {
        return new double[]{a[0] + b[0], a[1] + b[1], a[2] + b[2]};
    }

    private static double[] scale(double[] a, double s) {
        return new double[]{a[0] * s, a[1] * s, a[2] * s};
    }

    private static double[] cross(double[] a, double[] b) {
        return new double[]{a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
    }

    private static double norm(double[] a) {
        return Math.sqrt(a[0] * a[0] + a[1] * a[1] + a[2] * a[2]);
    }
}
