/*
 * Part of the replacement of the outside chemistry core (beldetia.struc): maps the own molecule
 * model to and from a CDK IAtomContainer, index for index (atom i is atom i, bond j is bond j), so
 * that CDK can do the chemistry (SMILES, MOL/SDF, aromaticity, Kekulé forms, rings, stereo,
 * coordinates) and the results can be copied back without reordering anything. Public for the
 * other stubs (formats, hydrogen adding, coordinates, stereo, force field).
 */
package beldetia.struc;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import org.openscience.cdk.aromaticity.Kekulization;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IChemObjectBuilder;
import org.openscience.cdk.interfaces.IDoubleBondStereochemistry;
import org.openscience.cdk.interfaces.IPseudoAtom;
import org.openscience.cdk.interfaces.IStereoElement;
import org.openscience.cdk.interfaces.ITetrahedralChirality;
import org.openscience.cdk.silent.Atom;
import org.openscience.cdk.silent.PseudoAtom;
import org.openscience.cdk.sgroup.Sgroup;
import org.openscience.cdk.sgroup.SgroupType;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.stereo.DoubleBondStereochemistry;
import org.openscience.cdk.stereo.TetrahedralChirality;

public final class CdkBridge {
    public static final IChemObjectBuilder BUILDER = SilentChemObjectBuilder.getInstance();

    private CdkBridge() {
    }

    /**
     * The graph as a new CDK container: elements, charges, mass numbers, implicit H counts, radical
     * electrons, coordinates (2D or 3D by getDim()), bond orders (type 4 as aromatic flags on the
     * bond and its atoms with order UNSET, type 0 as UNSET), wedges, and tetrahedral and cis/trans
     * stereo elements from the parity and cis/trans flags.
     */
    public static IAtomContainer toCdk(MoleculeGraph g) {
        return toCdk(g.atoms, g.bonds, g.dim);
    }

    static IAtomContainer toCdk(List<MolAtom> atoms, List<MolBond> bonds, int dim) {
        IAtomContainer c = BUILDER.newAtomContainer();
        IdentityHashMap<MolAtom, Integer> idx = new IdentityHashMap<>();
        for (MolAtom a : atoms) {
            IAtom x = a.atno > 0 ? new Atom(a.atno) : new PseudoAtom(a.getSymbol());
            x.setFormalCharge(a.charge);
            x.setImplicitHydrogenCount(a.implicitH);
            if (a.massno > 0) {
                x.setMassNumber(a.massno);
            }
            if (dim == 2) {
                x.setPoint2d(new Point2d(a.x, a.y));
            } else if (dim == 3) {
                x.setPoint3d(new Point3d(a.x, a.y, a.z));
            }
            idx.put(a, c.getAtomCount());
            c.addAtom(x);
            for (int k = a.getRadicalCount(); k > 0; k--) {
                c.addSingleElectron(c.getAtomCount() - 1);
            }
        }
        for (MolBond b : bonds) {
            int t = b.getType();
            IBond.Order o = t == 1 ? IBond.Order.SINGLE : t == 2 ? IBond.Order.DOUBLE
                    : t == 3 ? IBond.Order.TRIPLE : IBond.Order.UNSET;
            c.addBond(idx.get(b.a1), idx.get(b.a2), o);
            IBond y = c.getBond(c.getBondCount() - 1);
            if (t == MolBond.AROMATIC) {
                y.setIsAromatic(true);
                y.getBegin().setIsAromatic(true);
                y.getEnd().setIsAromatic(true);
            }
            int w = b.flags & 0x30;
            y.setStereo(w == 16 ? IBond.Stereo.UP : w == 32 ? IBond.Stereo.DOWN : w == 48 ? IBond.Stereo.UP_OR_DOWN
                    : (b.flags & 0x1c0) == 192 ? IBond.Stereo.E_OR_Z : IBond.Stereo.NONE);
        }
        for (MolAtom a : atoms) {
            int p = a.flags & 7;
            int k = a.bonds.size();
            if ((p == 1 || p == 2) && k >= 3 && k + a.implicitH <= 4) {
                int[] nb = new int[k];
                for (int j = 0; j < k; j++) {
                    Integer n = idx.get(a.bonds.get(j).getOtherAtom(a));
                    nb[j] = n == null ? -1 : n;
                }
                java.util.Arrays.sort(nb);
                if (nb[0] < 0) {
                    continue;
                }
                IAtom focus = c.getAtom(idx.get(a));
                IAtom[] lig = new IAtom[4];
                for (int j = 0; j < 4; j++) {
                    lig[j] = j < k ? c.getAtom(nb[j]) : focus;   // implicit H or lone pair last
                }
                c.addStereoElement(new TetrahedralChirality(focus, lig, p == 1
                        ? ITetrahedralChirality.Stereo.CLOCKWISE : ITetrahedralChirality.Stereo.ANTI_CLOCKWISE));
            }
        }
        for (int j = 0; j < bonds.size(); j++) {
            MolBond b = bonds.get(j);
            int s2 = b.flags & 0x1c0;
            MolAtom x1 = b.getCTAtom1(), x4 = b.getCTAtom4();
            if (b.getType() == 2 && (s2 == 64 || s2 == 128) && idx.get(x1) != null && idx.get(x4) != null) {
                IBond y = c.getBond(j);
                IBond[] lig = {c.getBond(c.getAtom(idx.get(x1)), y.getBegin()), c.getBond(y.getEnd(), c.getAtom(idx.get(x4)))};
                if (lig[0] != null && lig[1] != null) {
                    c.addStereoElement(new DoubleBondStereochemistry(y, lig, s2 == 128
                            ? IDoubleBondStereochemistry.Conformation.TOGETHER : IDoubleBondStereochemistry.Conformation.OPPOSITE));
                }
            }
        }
        return c;
    }

    /**
     * Appends the container's atoms and bonds to m as new model objects (in CDK order, without the
     * implicit-H rule of MoleculeGraph.add(MolBond)), with parity and cis/trans flags from CDK's
     * stereo elements and valence error flags set from the stored H counts. Raises m's dimension
     * to that of the coordinates and sets its input format.
     */
    public static void fill(Molecule m, IAtomContainer c, String inputFormat) {
        int base = m.atoms.size();
        int dim = 0;
        for (IAtom x : c.atoms()) {
            if (x.getImplicitHydrogenCount() == null) {
                // the MDL reader leaves atoms with aromatic (query) bonds without a count: an
                // aromatic atom is taken to have one double bond, and the first allowed valence
                int s = 0, arom = 0;
                for (IBond y : c.getConnectedBondsList(x)) {
                    arom += y.isAromatic() ? 1 : 0;
                    s += y.isAromatic() ? 1 : Math.max(1, orderOf(y));
                }
                int[] vs = MolAtom.allowedValences(x.getAtomicNumber() == null ? 0 : x.getAtomicNumber(),
                        x.getFormalCharge() == null ? 0 : x.getFormalCharge());
                x.setImplicitHydrogenCount(vs == null ? 0 : Math.max(0, vs[0] - s - (arom > 0 ? 1 : 0)));
            }
        }
        for (IAtom x : c.atoms()) {
            Integer z = x.getAtomicNumber();
            MolAtom a = new MolAtom(z == null ? 0 : z);
            a.charge = x.getFormalCharge() == null ? 0 : x.getFormalCharge();
            a.implicitH = x.getImplicitHydrogenCount() == null ? 0 : x.getImplicitHydrogenCount();
            a.massno = x.getMassNumber() == null ? 0 : x.getMassNumber();
            a.radical = Math.min(3, c.getConnectedSingleElectronsCount(x));
            if (x instanceof IPseudoAtom) {
                a.specSymbol = ((IPseudoAtom) x).getLabel();
            }
            if (x.getPoint3d() != null) {
                a.x = x.getPoint3d().x;
                a.y = x.getPoint3d().y;
                a.z = x.getPoint3d().z;
            } else if (x.getPoint2d() != null) {
                a.x = x.getPoint2d().x;
                a.y = x.getPoint2d().y;
            }
            dim = Math.max(dim, a.z != 0 ? 3 : a.x != 0 || a.y != 0 ? 2 : 0);
            m.atoms.add(a);
        }
        for (IBond y : c.bonds()) {
            IBond.Stereo st = y.getStereo() == null ? IBond.Stereo.NONE : y.getStereo();
            boolean inv = st == IBond.Stereo.UP_INVERTED || st == IBond.Stereo.DOWN_INVERTED
                    || st == IBond.Stereo.UP_OR_DOWN_INVERTED;
            MolAtom a1 = m.atoms.get(base + c.indexOf(y.getBegin())), a2 = m.atoms.get(base + c.indexOf(y.getEnd()));
            MolBond b = inv ? new MolBond(a2, a1) : new MolBond(a1, a2);
            b.flags = y.isAromatic() ? MolBond.AROMATIC : orderOf(y);
            if (st == IBond.Stereo.UP || st == IBond.Stereo.UP_INVERTED) {
                b.flags |= 16;
            } else if (st == IBond.Stereo.DOWN || st == IBond.Stereo.DOWN_INVERTED) {
                b.flags |= 32;
            } else if (st == IBond.Stereo.UP_OR_DOWN || st == IBond.Stereo.UP_OR_DOWN_INVERTED) {
                b.flags |= 48;
            } else if (st == IBond.Stereo.E_OR_Z) {
                b.flags |= 192;
            }
            m.addRaw(b);
        }
        java.util.List<Sgroup> sgroups = c.getProperty(org.openscience.cdk.CDKConstants.CTAB_SGROUPS);
        if (sgroups != null) {
            for (Sgroup sg : sgroups) {
                m.sruSgroupCount += sg.getType() == SgroupType.CtabStructureRepeatUnit ? 1 : 0;
            }
        }
        int[] order = kekuleOrders(c);
        for (int i = 0; i < c.getAtomCount(); i++) {
            int s = 0;
            for (IBond y : c.getConnectedBondsList(c.getAtom(i))) {
                s += order[c.indexOf(y)];
            }
            m.atoms.get(base + i).checkValence(s);
        }
        for (IStereoElement<?, ?> se : c.stereoElements()) {
            if (se instanceof ITetrahedralChirality) {
                ITetrahedralChirality t = (ITetrahedralChirality) se;
                IAtom[] lig = t.getLigands();
                int[] key = new int[4];
                for (int j = 0; j < 4; j++) {
                    key[j] = c.indexOf(lig[j]) == c.indexOf(t.getChiralAtom()) ? Integer.MAX_VALUE : c.indexOf(lig[j]);
                }
                boolean cw = t.getStereo() == ITetrahedralChirality.Stereo.CLOCKWISE;
                for (int i = 0; i < 4; i++) {
                    for (int j = i + 1; j < 4; j++) {
                        if (key[i] > key[j]) {
                            cw = !cw;
                        }
                    }
                }
                m.atoms.get(base + c.indexOf(t.getChiralAtom())).flags = cw ? 1 : 2;
            } else if (se instanceof IDoubleBondStereochemistry) {
                IDoubleBondStereochemistry d = (IDoubleBondStereochemistry) se;
                IBond sb = d.getStereoBond();
                MolBond b = m.bonds.get(m.bonds.size() - c.getBondCount() + c.indexOf(sb));
                IAtom[] other = new IAtom[2];
                for (IBond l : d.getBonds()) {
                    IAtom shared = l.contains(sb.getBegin()) ? sb.getBegin() : sb.getEnd();
                    other[m.atoms.get(base + c.indexOf(shared)) == b.a1 ? 0 : 1] = l.getOther(shared);
                }
                boolean cis = d.getStereo() == IDoubleBondStereochemistry.Conformation.TOGETHER;
                if (other[0] == null || other[1] == null) {
                    continue;
                }
                cis ^= m.atoms.get(base + c.indexOf(other[0])) != b.getCTAtom1();
                cis ^= m.atoms.get(base + c.indexOf(other[1])) != b.getCTAtom4();
                b.flags = (b.flags & ~0x1c0) | (cis ? 128 : 64);
            }
        }
        m.dim = Math.max(m.dim, dim);
        m.inputFormat = inputFormat;
    }

    private static int orderOf(IBond y) {
        IBond.Order o = y.getOrder();
        return o == null || o == IBond.Order.UNSET ? 0 : Math.min(3, o.numeric());
    }

    /** Bond orders of a Kekulé form (aromatic bonds without an order are kekulized on a copy); 1 where that fails. */
    static int[] kekuleOrders(IAtomContainer c) {
        int[] order = new int[c.getBondCount()];
        boolean unset = false;
        for (int j = 0; j < order.length; j++) {
            IBond y = c.getBond(j);
            order[j] = orderOf(y);
            unset |= y.isAromatic() && order[j] == 0;
        }
        if (unset) {
            try {
                IAtomContainer k = c.clone();
                Kekulization.kekulize(k);
                for (int j = 0; j < order.length; j++) {
                    order[j] = orderOf(k.getBond(j));
                }
            } catch (CloneNotSupportedException | CDKException e) {
                // leaves the aromatic bonds without order
            }
        }
        for (int j = 0; j < order.length; j++) {
            order[j] = Math.max(order[j], 1);
        }
        return order;
    }

    /** The order sum of a's aromatic bonds in a Kekulé form of a's connected component. */
    static int kekuleAromaticOrderSum(MolAtom a) {
        List<MolAtom> atoms = new ArrayList<>();
        List<MolBond> bonds = new ArrayList<>();
        IdentityHashMap<Object, Boolean> seen = new IdentityHashMap<>();
        ArrayDeque<MolAtom> queue = new ArrayDeque<>();
        queue.add(a);
        seen.put(a, true);
        while (!queue.isEmpty()) {
            MolAtom x = queue.poll();
            atoms.add(x);
            for (MolBond b : x.bonds) {
                if (seen.put(b, true) == null) {
                    bonds.add(b);
                }
                MolAtom o = b.getOtherAtom(x);
                if (seen.put(o, true) == null) {
                    queue.add(o);
                }
            }
        }
        int[] order = kekuleOrders(toCdk(atoms, bonds, 0));
        int s = 0;
        for (int j = 0; j < bonds.size(); j++) {
            MolBond b = bonds.get(j);
            if ((b.a1 == a || b.a2 == a) && b.getType() == MolBond.AROMATIC) {
                s += order[j];
            }
        }
        return s;
    }

    /** Copies the container's coordinates onto the graph's atoms (same index) and sets its dimension to 3 or 2. */
    public static void copyCoordinates(IAtomContainer c, MoleculeGraph g) {
        boolean d3 = false;
        for (int i = 0; i < c.getAtomCount(); i++) {
            IAtom x = c.getAtom(i);
            MolAtom a = g.atoms.get(i);
            if (x.getPoint3d() != null) {
                a.x = x.getPoint3d().x;
                a.y = x.getPoint3d().y;
                a.z = x.getPoint3d().z;
                d3 = true;
            } else if (x.getPoint2d() != null) {
                a.x = x.getPoint2d().x;
                a.y = x.getPoint2d().y;
                a.z = 0;
            }
        }
        g.dim = d3 ? 3 : 2;
    }

    /** Copies bond orders back (same index): aromatic bonds become type 4, the others their order (UNSET = 0). */
    public static void copyBondOrders(IAtomContainer c, MoleculeGraph g) {
        for (int j = 0; j < c.getBondCount(); j++) {
            IBond y = c.getBond(j);
            g.bonds.get(j).setType(y.isAromatic() ? MolBond.AROMATIC : orderOf(y));
        }
    }
}
