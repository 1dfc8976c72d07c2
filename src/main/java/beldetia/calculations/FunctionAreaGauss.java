/*
 * Estimates the area a molecule covers when projected onto the plane perpendicular to the
 * direction held in variables. Each atom becomes a 2D Gaussian whose integral equals its van der
 * Waals disc area. setVariables projects the atoms and builds atomlist by inclusion-exclusion:
 * negative pair products stand for overlaps, and products with earlier products form higher
 * orders. getFunctionValue sums these integrals, and the gradient is numerical. The remaining
 * methods measure and draw the projected outline.
 */
package beldetia.calculations;

import beldetia.marvin.modelling.struc.MolGeom;
import beldetia.struc.MDocument;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;
import beldetia.struc.graphics.MPolyline;

import java.awt.Color;
import java.util.Vector;

class FunctionAreaGauss extends FunctionArea {
    /**
     * Kept in molecule index order, which decides which atom counts as covered by the ones before
     * it.
     */
    private Atom[] atoms;

    /**
     * Kept atoms and overlap products for the current direction, rebuilt on each setVariables.
     */
    private Vector<Node> atomlist;

    Molecule m;
    /**
     * True selects the weighted add; false selects the hard-cutoff addSimple.
     */
    boolean opt = true;
    int tot = 0;

    private double distanceLimit = 2.9;

    private double distanceLimitThr = 0.1;

    private double ratioLimit = 0.89;

    private double ratioLimitThr = 0.02;
    int step = 0;

    public FunctionAreaGauss(Molecule m, double distanceLimit, double distanceLimitThr, double ratioLimit, double ratioLimitThr) {
        this.m = m;
        atoms = new Atom[m.getAtomCount()];
        atomlist = new Vector<Node>();

        for (int i = 0; i < m.getAtomCount(); ++i) {
            MolAtom atom = m.getAtom(i);
            double vdWradius = PeriodicSystem.getVanDerWaalsRadius(atom.getAtno());
            atoms[i] = new Atom(new double[]{atom.getX(), atom.getY(), atom.getZ()}, vdWradius);
        }

        this.distanceLimit = distanceLimit;
        this.distanceLimitThr = distanceLimitThr;
        this.ratioLimit = ratioLimit;
        this.ratioLimitThr = ratioLimitThr;
    }

    public boolean setVariables(double[] vec) {
        // vec may be variables itself, as in getNumericDerivate. Atoms are reset first because add
        // scales an atom's p.
        MolGeom.arrayCopy(vec, variables);

        atomlist.clear();
        for (int i = 0; i < atoms.length; ++i) {
            atoms[i].resetParameters();
            atoms[i].projectOnPlane();
            if (opt) {
                add(atoms[i]);
            } else {
                addSimple(atoms[i]);
            }
        }
        return true;
    }

    /**
     * Adds an arrow from the point in variables to the origin to a new document built on m, and
     * returns m.
     */
    public Molecule outputAsMol() {

        MPoint first = new MPoint(0, 0, 0);
        MPoint second = new MPoint(variables[0], variables[1], variables[2]);

        MPolyline mpl = new MPolyline(second, first);
        mpl.setArrow(true);
        mpl.setArrowLength(1, 0.8);
        mpl.setArrowWidth(1, 0.5);

        MDocument doc = m.getDocument();
        doc = new MDocument(m);
        doc.addObject(mpl);
        return m;
    }


    /**
     * Pairs the atom with each node listed before this call and weights each overlap by the gap
     * between projected centers. Products appended here are skipped because sz stays fixed. If the
     * overlaps cover too much of the atom's own disc, everything added here is dropped.
     */
    private void add(Atom atom) {
        int i = 0, sz = atomlist.size();
        double area = 0.0;
        double distSQ;

        while (i < sz) {
            Node nodeI = atomlist.get(i++);
            distSQ = atom.getDistSQ(nodeI);

            double s = Math.sqrt(distSQ);
            // Gap beyond distanceLimit times the summed radii; scale gives full weight for ss <= 0
            // and none from distanceLimitThr on.
            double ss = s - (atom.radius + nodeI.radius) * distanceLimit;

            double s2 = scale(ss, distanceLimitThr);

            if (s2 > 0.0) {
                Product nodeIJ = new Product(atom, nodeI, distSQ);
                nodeIJ.p *= s2;
                area += nodeIJ.integral2D();
                atomlist.add(nodeIJ);
            }

        }

        if (sz > 0) {
            // Covered fraction of the atom's disc: with ratioLimit 0.89 and ratioLimitThr 0.02, a
            // fraction of 0.90 gives x = 0.01 and cutoff 0.5, while 0.91 or more gives 0.
            double cutoff = scale(Math.abs(area / atom.integral2D()) - ratioLimit, ratioLimitThr);
            if (cutoff == 0) {
                atomlist.setSize(sz);
                return;
            } else if (cutoff != 1)
                for (int z = sz; z < atomlist.size(); ++z) {
                    Product pp = (Product) atomlist.elementAt(z);
                    pp.p *= cutoff;
                }
            // The scaled p lasts only until the next resetParameters.
            atom.p *= cutoff;

        }
        atomlist.add(atom);
    }

    /**
     * Hard-threshold form of add: a pair counts only below (r1 + r2) * distanceLimit +
     * distanceLimitThr, and the atom is dropped when its covered fraction exceeds ratioLimit +
     * ratioLimitThr.
     */
    private void addSimple(Atom atom) {

        double cutoffDist, maxArea;
        int i = 0, s = atomlist.size();
        double area = 0.0;
        double distSQ;
        while (i < s) {
            Node nodeI = atomlist.get(i++);
            distSQ = atom.getDistSQ(nodeI);
            cutoffDist = (atom.radius + nodeI.radius) * distanceLimit + distanceLimitThr;

            if (distSQ < cutoffDist * cutoffDist) {
                Product nodeIJ = new Product(atom, nodeI, distSQ);
                area += nodeIJ.integral2D();
                atomlist.add(nodeIJ);
            }
        }

        maxArea = ratioLimit + ratioLimitThr;
        if (Math.abs(area / atom.integral2D()) > maxArea) {
            atomlist.setSize(s);
            return;
        }
        atomlist.add(atom);
    }

    /**
     * For two atoms too far apart to pair, the result is sign * (pi*r1^2 + pi*r2^2).
     */
    public double getFunctionValue() {
        double result = 0;
        for (Node n : atomlist) {
            result += n.integral2D() * sign;
        }

        return result;
    }

    /**
     * Returns the shared gradient array, so the next call overwrites what an earlier caller holds.
     */
    public double[] getFunctionGradient() {
        step++;
        getNumericDerivate(gradient);

        return gradient;
    }

    /**
     * Half of the largest pair span in the projection (center distance plus both radii); -1 with
     * fewer than two atoms.
     */
    double maxRadius() {
        double maxRadius = -1, radius;
        for (int i = 0; i < atoms.length - 1; ++i)
            for (int j = i + 1; j < atoms.length; ++j) {
                radius = (Math.sqrt(atoms[i].getDistSQ(atoms[j])) + atoms[i].radius + atoms[j].radius) / 2;
                if (maxRadius == -1 || radius > maxRadius)
                    maxRadius = radius;
            }
        return maxRadius;
    }

    /**
     * Largest pair extent along the direction, using the 3D coordinates plus both radii; variables
     * is normalized in place first.
     */
    double maxZ() {
        MolGeom.normalize(variables);
        double z, maxZ = -1;
        double[] p = new double[3];
        for (int i = 0; i < atoms.length - 1; ++i)
            for (int j = i + 1; j < atoms.length; ++j) {
                MolGeom.minusVec(atoms[i].xyz, atoms[j].xyz, p);
                z = Math.abs(MolGeom.dot3D(p, variables)) + atoms[i].radius + atoms[j].radius;
                if (z > maxZ)
                    maxZ = z;
            }

        return maxZ;
    }

    /**
     * Draws, as short segments in doc, the circle around the pair of atoms whose projected span is
     * widest.
     */
    void addCirclePointCoordinates(MDocument doc, Color color) {
        double radius;
        int maxi = 0, maxj = 0;
        double maxRadius = -1;
        int pointFactor = 40;
        for (int i = 0; i < atoms.length - 1; ++i)
            for (int j = i + 1; j < atoms.length; ++j) {
                radius = (Math.sqrt(atoms[i].getDistSQ(atoms[j])) + atoms[i].radius + atoms[j].radius) / 2;
                if (radius > maxRadius) {
                    maxRadius = radius;
                    maxi = i;
                    maxj = j;
                }
            }

        double atomradius1 = atoms[maxi].radius;
        double atomradius2 = atoms[maxj].radius;


        double[] vec = new double[3];
        double[] p = new double[3];
        double[] center = new double[3];
        double[] normal = new double[3];

        //sugár - palav vektor
        MolGeom.minusVec(atoms[maxi].pxyz, atoms[maxj].pxyz, vec);
        double ra = MolGeom.getLength(vec);


        MolGeom.arrayCopy(vec, p);
        //kör
        MolGeom.mul(vec, (ra + atomradius1) / ra);
        MolGeom.mul(p, (-atomradius2) / ra);
        MolGeom.plusVec(p, atoms[maxj].pxyz, p);
        MolGeom.plusVec(vec, atoms[maxj].pxyz, vec);
        // Center is the midpoint between the outer edge of atom maxi's disc (vec) and that of atom
        // maxj (p).
        MolGeom.plusVec(vec, p, center);
        MolGeom.mul(center, 0.5);

        MolGeom.arrayCopy(variables, normal);
        MolGeom.normalize(normal);
        MolGeom.arrayCopy(vec, p);
        double[][] x = new double[1][];
        x[0] = MolGeom.arrayCopy(vec);
        // About 40 points per unit of radius: for maxRadius 5 the step is 2*pi/200, giving 199
        // rotated segments plus the closing one.
        double pn = pointFactor * maxRadius;
        double rad = 2 * Math.PI / pn;

        for (int i = 1; i < pn; ++i) {
            x = MolGeom.rot(x, rad, center[0], center[1], center[2], normal[0], normal[1], normal[2]);

            MPoint a = new MPoint(p[0], p[1], p[2]);
            MPoint b = new MPoint(x[0][0], x[0][1], x[0][2]);

            MPolyline polyline = new MPolyline(a, b, color, color);
            doc.addObject(polyline);
            MolGeom.arrayCopy(x[0], p);
        }
        MPoint a = new MPoint(p[0], p[1], p[2]);
        MPoint b = new MPoint(vec[0], vec[1], vec[2]);
        MPolyline polyline = new MPolyline(a, b, color, color);
        doc.addObject(polyline);
        MolGeom.arrayCopy(x[0], p);
    }


    /**
     * Gaussian product: exponents add, the center is the exponent-weighted mean, and p is the
     * negated product of the prefactors times the overlap decay. The negation makes pair overlaps
     * subtract and a product of a product add back.
     */
    private class Product extends Node {
        Product(Node node1, Node node2, double distSquared) {
            a = node1.getA() + node2.getA();
            p = -1 * node1.getP() * node2.getP() * Math.exp(-1 * node1.getA() * node2.getA() * distSquared / a);
            pxyz[0] = (node1.getA() * node1.pxyz[0] + node2.getA() * node2.pxyz[0]) / a;
            pxyz[1] = (node1.getA() * node1.pxyz[1] + node2.getA() * node2.pxyz[1]) / a;
            pxyz[2] = (node1.getA() * node1.pxyz[2] + node2.getA() * node2.pxyz[2]) / a;
            radius = Math.sqrt(Math.abs(p / a));
        }
    }


    /**
     * 2D Gaussian p*exp(-a*r^2) centered at the projected point pxyz; its integral over the plane
     * is p*pi/a.
     */
    private class Node {

        public Node() {
        }

        double[] pxyz = new double[3];

        double a;

        double p;

        double radius;

        public double integral2D() {
            return p * Math.PI / a;
        }

        public double getA() {
            return a;
        }

        public double getP() {
            return p;
        }

        public double getDistSQ(Node nodeI) {
            double x = pxyz[0] - nodeI.pxyz[0];
            double y = pxyz[1] - nodeI.pxyz[1];
            double z = pxyz[2] - nodeI.pxyz[2];
            double ls = x * x + y * y + z * z;

            return ls;
        }

        public double getRadius() {
            return radius;
        }
    }

    /**
     * Fixed prefactor 2.05477 with a = p / r^2 makes the integral pi*r^2; for r = 1.7 that is
     * about 9.08.
     */
    class Atom extends Node {
        /* [0 = x, 1 = y, 2 = z] */
        double[] xyz;

        double pOrig;

        double aOrig;

        public Atom(double[] xyz, double vdWrad) {
            this.xyz = xyz;
            p = 2.05477;
            a = p / vdWrad / vdWrad;
            pOrig = p;
            aOrig = a;
            radius = vdWrad;
        }

        public void resetParameters() {
            p = pOrig;
            a = aOrig;

        }

        /* project atom to plane */
        public void projectOnPlane() {
            MolGeom.parallelToPlaneUnnormalized(xyz, pxyz, variables);

        }

        public double integral2D() {
            return super.integral2D();
        }
    }

}
