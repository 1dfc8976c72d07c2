/*
 * Replaces outside code that cannot be had: beldetia.struc.MolAtom, an atom of the own molecule
 * model (element, charge, isotope, radical, stored implicit H count, coordinates, parity flags and
 * its bonds in the order they were added). The valence rules (allowed valences by element and
 * charge, an MDL-like valence model) are own data here; Kekulé bond orders for atoms with aromatic
 * bonds, element data, masses and electronegativities are handed on to CDK.
 */
package beldetia.struc;

import java.io.IOException;
import java.util.ArrayList;
import org.openscience.cdk.config.Elements;
import org.openscience.cdk.config.Isotopes;
import org.openscience.cdk.interfaces.IIsotope;

public class MolAtom {
    /** Every kind of hydrogen for isImplicitizableH: isotopes (1), charged (2), radical (4), wedged (8). */
    public static final int ALL_H = 0xff;

    int atno;
    String specSymbol;            // "D" or "T", or the label of an atom of no element ("R1", "*"), else null
    int massno;
    int charge;
    int radical;
    int implicitH;
    double x, y, z;
    int flags;                    // bits 0-2: parity
    int stereoGroupType;
    int valenceProp = -1;
    boolean valenceError;
    int hybridization;
    int chirality;
    int setSeq;
    final ArrayList<MolBond> bonds = new ArrayList<>();

    public MolAtom(int atno) {
        this.atno = atno;
    }

    /** Copy of the atom's own data, without bonds. */
    MolAtom copy() {
        MolAtom a = new MolAtom(atno);
        a.specSymbol = specSymbol; a.massno = massno; a.charge = charge; a.radical = radical;
        a.implicitH = implicitH; a.x = x; a.y = y; a.z = z; a.flags = flags;
        a.stereoGroupType = stereoGroupType; a.valenceProp = valenceProp; a.valenceError = valenceError;
        a.hybridization = hybridization; a.chirality = chirality; a.setSeq = setSeq;
        return a;
    }

    /** Pauling electronegativity times 10, truncated; 0 where CDK has no value. */
    public static int electronegOf(int atno) {
        Double en = atno > 0 && atno < 119 ? Elements.ofNumber(atno).electronegativity() : null;
        return en == null ? 0 : (int) Math.floor(en * 10 + 1e-9);
    }

    public int getAtno() {
        return atno;
    }

    public String getSymbol() {
        return specSymbol != null ? specSymbol : elementSymbol(atno);
    }

    static String elementSymbol(int atno) {
        return atno > 0 && atno < 119 ? Elements.ofNumber(atno).symbol() : "*";
    }

    /** "H", "D" or "T" (or any element symbol). */
    public void setForSpecIsotopeSymbol(String s) {
        if ("D".equals(s) || "T".equals(s)) {
            atno = 1;
            massno = s.equals("D") ? 2 : 3;
            specSymbol = s;
        } else {
            atno = Elements.ofString(s).number();
            massno = 0;
            specSymbol = null;
        }
    }

    public int getMassno() {
        return massno;
    }

    public void setMassno(int m) {
        massno = m;
        if (atno == 1 && specSymbol != null && m != (specSymbol.equals("D") ? 2 : 3)) {
            specSymbol = null;
        }
    }

    /** The isotope's exact mass when a mass number is set, else the standard atomic weight. */
    public double getMass() {
        Isotopes iso = isotopes();
        if (massno > 0) {
            IIsotope i = iso.getIsotope(elementSymbol(atno), massno);
            return i != null && i.getExactMass() != null ? i.getExactMass() : massno;
        }
        return atno > 0 ? iso.getNaturalMass(atno) : 0;
    }

    static Isotopes isotopes() {
        try {
            return Isotopes.getInstance();
        } catch (IOException e) {
            throw new IllegalStateException("CDK isotope table cannot be read", e);
        }
    }

    public int getCharge() {
        return charge;
    }

    /** Sets the formal charge; the implicit H count stays as stored. */
    public void setCharge(int c) {
        charge = c;
    }

    /** Radical code: 0 none, 1 monovalent, 2 divalent, 3 trivalent, 6/10 divalent singlet/triplet, 7/11 trivalent doublet/quartet. */
    public int getRadical() {
        return radical;
    }

    public void setRadical(int r) {
        radical = r;
    }

    /** Number of radical electrons (the low two bits of the radical code). */
    public int getRadicalCount() {
        return radical & 3;
    }

    public int getImplicitHcount() {
        return implicitH;
    }

    public void setImplicitHcount(int h) {
        implicitH = h;
    }

    /** Number of bonded hydrogen atoms. */
    public int getExplicitHcount() {
        int n = 0;
        for (MolBond b : bonds) {
            if (b.getOtherAtom(this).atno == 1) {
                n++;
            }
        }
        return n;
    }

    public int getBondCount() {
        return bonds.size();
    }

    /** The model has no bonds to lone pairs or pseudo atoms and no coordinate bonds. */
    public int getRealBondCount() {
        return bonds.size();
    }

    public MolBond getBond(int i) {
        return bonds.get(i);
    }

    public MolAtom getLigand(int i) {
        return bonds.get(i).getOtherAtom(this);
    }

    public MolBond getBondTo(MolAtom other) {
        for (MolBond b : bonds) {
            if (b.getOtherAtom(this) == other) {
                return b;
            }
        }
        return null;
    }

    public boolean hasAromaticBond() {
        for (MolBond b : bonds) {
            if (b.getType() == MolBond.AROMATIC) {
                return true;
            }
        }
        return false;
    }

    /** Sum of bond orders plus implicit H; aromatic bonds count with their Kekulé order. */
    public int getValence() {
        return bondOrderSum() + implicitH;
    }

    /** Sum of bond orders: type 0 ("any") counts 1, aromatic bonds their order in a Kekulé form. */
    int bondOrderSum() {
        int s = 0;
        boolean arom = false;
        for (MolBond b : bonds) {
            int t = b.getType();
            if (t == MolBond.AROMATIC) {
                arom = true;
            } else {
                s += t == 0 ? 1 : t;
            }
        }
        return arom ? s + CdkBridge.kekuleAromaticOrderSum(this) : s;
    }

    /** Fixes the valence used by valenceCheck; -1 = none. */
    public void setValenceProp(int v) {
        valenceProp = v;
    }

    /** Recomputes the implicit H count from the valence rules and sets or clears the valence error. */
    public void valenceCheck() {
        int s = bondOrderSum() + getRadicalCount();
        if (valenceProp >= 0) {
            implicitH = Math.max(0, valenceProp - s);
            valenceError = s > valenceProp;
            return;
        }
        int[] vs = allowedValences(atno, charge);
        if (vs == null) {
            valenceError = false;
            return;
        }
        implicitH = 0;
        valenceError = true;
        for (int v : vs) {
            if (v >= s) {
                implicitH = v - s;
                valenceError = false;
                break;
            }
        }
    }

    /** Sets the valence error flag only (as importers do): bonds, radicals and stored H above every allowed valence. */
    void checkValence(int bondOrderSum) {
        int[] vs = valenceProp >= 0 ? new int[] {valenceProp} : allowedValences(atno, charge);
        valenceError = vs != null && bondOrderSum + getRadicalCount() + implicitH > vs[vs.length - 1];
    }

    /**
     * Allowed valences by element and charge, ascending; null where the model has none (metals of
     * the d and f block, noble gases). A charged main-group atom is treated as its isoelectronic
     * neighbour (N+ as C, O- as F); from the third period on, the hypervalent states are allowed.
     */
    static int[] allowedValences(int atno, int charge) {
        if (atno < 1 || atno > 118) {
            return null;
        }
        Elements el = Elements.ofNumber(atno);
        int g = atno == 1 ? 1 : el.group();
        if (g == 1 || g == 2) {
            int e = g - charge;
            return e < 0 || e > 2 ? null : new int[] {atno == 1 && e == 2 ? 0 : e};
        }
        if (g < 13 || g > 17) {
            return null;
        }
        int e = g - 10 - charge;
        if (e < 1 || e > 8) {
            return null;
        }
        if (e <= 4) {
            return new int[] {e};
        }
        int base = 8 - e;
        int n = el.period() > 2 ? (e - base) / 2 + 1 : 1;
        int[] vs = new int[n];
        for (int i = 0; i < n; i++) {
            vs[i] = base + 2 * i;
        }
        return vs;
    }

    public boolean hasValenceError() {
        return valenceError;
    }

    /**
     * True for a hydrogen atom that could become implicit: one single bond to a non-H atom, and,
     * unless allowed by the flag bits (see ALL_H), no isotope, charge, radical or wedge.
     */
    public boolean isImplicitizableH(int flags) {
        if (atno != 1 || bonds.size() != 1) {
            return false;
        }
        MolBond b = bonds.get(0);
        if (b.getType() != 1 || b.getOtherAtom(this).atno == 1) {
            return false;
        }
        return ((flags & 1) != 0 || (massno == 0 && specSymbol == null))
                && ((flags & 2) != 0 || charge == 0)
                && ((flags & 4) != 0 || radical == 0)
                && ((flags & 8) != 0 || (b.getFlags() & 0x30) == 0);
    }

    /** 0 unknown, 1 s, 2 sp, 3 sp2, 4 sp3; set by MoleculeGraph.calcHybridization. */
    public int getHybridizationState() {
        return hybridization;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }

    public void setZ(double z) {
        this.z = z;
    }

    public MPoint getLocation() {
        return new MPoint(x, y, z);
    }

    /** Writes the masked bits of the atom flags (bits 0-2 are the parity). */
    public void setFlags(int value, int mask) {
        flags = (flags & ~mask) | (value & mask);
    }

    public int getStereoGroupType() {
        return stereoGroupType;
    }

    public void setStereoGroupType(int t) {
        stereoGroupType = t;
    }

    /** The model keeps no atom properties. */
    public void clearProperties() {
    }
}
