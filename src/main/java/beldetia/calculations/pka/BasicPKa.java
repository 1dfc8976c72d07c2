/*
 * Estimates how basic a single atom is (its basic pKa) from per-atom charges, the neighbour table
 * and integer type descriptors, all prepared by an IntrinsicIonization object. The constructor
 * takes that object's arrays by reference and caches pi charges. calculate then picks a handler by
 * atomic number, and the handler picks a formula from the descriptor codes. Each formula is linear
 * in charges, plus additive corrections, and most results are capped. Several helpers write state
 * on the ionization object, such as sphere lists, distances, the deprotonation flag and the two
 * ring counters. That state is read immediately afterwards, so the order of these calls matters.
 */
package beldetia.calculations.pka;

import beldetia.calculations.PolarGroups;
import beldetia.struc.Molecule;

/**
 * Instances never store a result. Every call recomputes from the arrays it shares with the
 * ionization object, and isValid reports whether those cached references still match it.
 */
class BasicPKa {

    // per-atom basic type descriptors: [0] main type, [1] subtype
    private int[][] pkaBasicType;
    /**
     * Per-atom additive increment shared with the ionization object; most nitrogen and guanidine
     * formulas add it just before their cap.
     */
    private double[] cyanoInc;
    /**
     * Per-atom charge array shared by reference with the ionization object. It is the main input
     * of almost every formula below and the array that isValid compares element by element.
     */
    double[] Qsum;
    private double[] Qpi; //pi charge
    /**
     * Neighbour indices at or above mol.getAtomCount() are counted as hydrogens by
     * getAliphaticPolInc, and most loops skip them before calling mol.getAtom.
     */
    private int[][] cHtab;           // for connection table
    private PolarGroups pg;
    /**
     * Set by getAvarageAliphaticSideRingCharge to the number of non-carbon atoms in the ring, then
     * read right away by getAliphaticImidepKa as a divisor.
     */
    int actXCount;
    private IntrinsicIonization pka;
    /**
     * Per atom, either another atom's index or -1. It is tested as a flag and also used to index
     * pkaBasicType, pg arrays and mol.
     */
    private int[] aza;
    protected Molecule mol;
    /**
     * Reset and filled by getAvarageAliphaticRingChargePlus; its value is only meaningful directly
     * after that call.
     */
    private int actHeteroCount;
    /**
     * Base for the exponential terms in the tertiary amine branch; it agrees with Math.E to six
     * decimals.
     */
    private static final double e = 2.718282;

    /** Creates a BasicPKa from the given ionization data.
     * @param p the ionization data
     */
    protected BasicPKa(IntrinsicIonization p) {
        // The source is stored first because every other field is read from it.
        pka = p;
        mol = pka.mol;
        pkaBasicType = pka.pkaBasicType;
        Qsum = pka.Qsum;
        cyanoInc = pka.cyanoInc;
        cHtab = pka.cHtab;
        aza = pka.getAza();
        pg = pka.getPolarGroups();
        // The length covers implicit hydrogens as well as heavy atoms, so any index taken from
        // cHtab can be looked up.
        Qpi = new double[mol.getAtomCount() + mol.getImplicitHcount()];

        for (int k = 0; k < Qpi.length; k++) {
            // Pi charges are copied once here, so later changes inside pka.charge do not reach
            // this instance.
            Qpi[k] = pka.charge.getPiCharge(k);
        }
    }

    /** Returns the basic pKa of the given atom, or NaN if it cannot be calculated. */
    protected double calculate(int atom) {
        // An atom passes if it is in range and neutral. A charged atom passes only when its
        // carboxy code is 1880 and its group property is 1900 or 4000. Anything else yields NaN.
        if (!((atom >= 0 && atom < mol.getAtomCount() && mol.getAtom(atom).getCharge() == 0)
                || (pg.getCarboxy()[atom] == 1880 && pg.getGroupProperty()[atom] == 1900)
                || (pg.getCarboxy()[atom] == 1880 && pg.getGroupProperty()[atom] == 4000))) {
            return Double.NaN;
        }

        // Dispatch by atomic number: N 7, O 8, S 16, C 6 and P 15 each have a handler, and every
        // other element gives NaN.
        switch (getAtno(atom)) {
            case 7:
                return getNitrogenBPKa(atom);
            case 8:
                return getOxigenBPka(atom);
            case 16:
                return getSulfurBPKa(atom);
            case 6:
                return getCarbonBPKa(atom);
            case 15:
                return getPhosphorBPKa(atom);
            default:
                return Double.NaN;
        }

    }

    /**
     * Slot 0 is the main type and picks the branch. Slot 1 (spec) and slot 7 (a ring index passed
     * on to isChargedNExist) refine it.
     */
    private double getNitrogenBPKa(int atom) {
        double BPKa = Double.NaN;
        int tip = pkaBasicType[atom][0];
        int spec = pkaBasicType[atom][1];
        int azsp1 = pkaBasicType[atom][7];

        if (tip == 200) {
            // This must run before the formula: it resets pka.deprotonation and sets it again from
            // charges in the largest ring containing the atom.
            setDeprotonationState(atom);
            // Example: Qsum = -0.2 and bond charge = -0.3 give 9.518 + 1.726 - 5.97 = 5.274,
            // before the H-bond term and the spec offsets.
            BPKa = -47.59 * Qsum[atom];
            BPKa += -17.26 * (getBondCharge2(atom) - Qsum[atom]);
            // getHBondCorrection is non-zero only when a neighbour is a three-connected nitrogen;
            // its value is subtracted here.
            BPKa += -1.0 * getHBondCorrection(atom);
            BPKa += -5.97;
            if (spec == 20) {
                BPKa += -1.9;
            } else if (spec == 10) {
                BPKa += 0.52;
            }
            BPKa += cyanoInc[atom];
            return BPKa;

        } else if (tip == 500 || tip == 600) {
            // The start value is the atom's own charge plus weighted charges of neighbouring
            // nitrogens (see getHeteroAtomCharge).
            double Qn = getHeteroAtomCharge(atom);
            // Subtype 125, or a +1 nitrogen neighbour, turns Qn into 0.6503*Qn - 0.1. For example,
            // -0.3 becomes about -0.295.
            if (pkaBasicType[atom][1] == 125) {
                Qn += -0.3497 * Qn - 0.1;
            } else if (isChargedNbExist(atom)) {
                Qn += -0.3497 * Qn - 0.1;
            }
            // Example: Qn = -0.25 gives 26.825 - 22.207 = 4.618, plus the getHBond3 term.
            BPKa = -107.30000000000001 * Qn - 22.207 + getHBond3(atom, Qn);
            // The subtracted term is zero at Qn = -0.2904, so the curve stays continuous while its
            // slope flattens. At Qn = -0.3 it removes 0.48.
            if (Qn < -0.2904) {
                BPKa -= -50 * Qn - 14.52;
            }
            if (tip == 600) {
                // Type 600 is a rescaling of the same value: 5.0 becomes 7.17.
                BPKa = BPKa * 0.83 + 3.02;
            }
            // Each subtype offset has two values, chosen by whether any heavy neighbour has a bond
            // charge above 0.13 (isOtherNChg).
            if (spec == 222) {
                BPKa += (!isOtherNChg(atom)) ? 1.8 : 0;
            } else if (spec == 322) {
                BPKa += (!isOtherNChg(atom)) ? -1.2 : -2.2;
            } else if (spec == 422) {
                BPKa += (!isOtherNChg(atom)) ? -1.2 : -2.2;
            } else if (spec == 522) {
                BPKa += (!isOtherNChg(atom)) ? 1.2 : -.5;
            } else if (spec == 822) {
                // The result encodes another ring nitrogen: 1 if it is charged, 2 for a neutral
                // 500/600 type, 3 for a neutral 200 type, 0 if there is none. Each code has its
                // own offset.
                int NA = isChargedNExist(azsp1, atom);
                if (NA == 1) {
                    BPKa += -5.75;
                } else if (NA == 2) {
                    BPKa += -1.25;
                } else if (NA == 3) {
                    BPKa += -4.25;
                }
            }
            BPKa += cyanoInc[atom];
            return BPKa;
        } else if (tip == 1) {
            // The last flag is true when the atom has exactly two entries in its neighbour list.
            return getHeteroAnilinepKa(atom, false, cHtab[atom].length == 2);
        } else if (tip == 0) {
            // Type 0 is a single linear bond-charge term. It is lowered by 5 when aza is set and
            // by 2.2 when the acid type is 22 or 23.
            BPKa = -14.227 * getBondCharge2(atom) - 0.3171 - 0.7;
            if (aza[atom] != -1) {
                BPKa -= +5;
            }
            int tpA = pka.pkaAcidType[atom][0];
            if (tpA == 22 || tpA == 23) {
                BPKa -= +2.2;
            }
            return BPKa;
        } else if (tip == 2) {
            return getNHCOBasicpKa(atom);
        } else if (tip == 3) {
            return getGuaAmidinepKa(atom);
        } else if (tip == 1000) {
            return getAliphaticBasicpKa(atom, false);
        } else if (tip == 5) {
            return getAliphaticImidepKa(atom);
        } else {
            return Double.NaN;
        }
    }

    /**
     * A missing mpk0 array counts as the condition failing, so callers need no null check of their
     * own.
     */
    private boolean ispKa0Cond(double th, int atom) {
        if (pka.mpk0 != null && pka.mpk0[atom] > th) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True as soon as one heavy neighbour is a nitrogen with formal charge +1. Hydrogen indices
     * are skipped first.
     */
    private boolean isChargedNbExist(int atom) {
        for (int j = 0; j < cHtab[atom].length; j++) {
            int a2 = cHtab[atom][j];
            if (a2 >= mol.getAtomCount()) {
                continue;
            }
            if (!(getAtno(a2) == 7 && (mol.getAtom(a2).getCharge() == 1))) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * When aromatic rings may vanish, the ring index passed in is replaced by the index of the
     * largest aromatic ring containing the atom. The first qualifying ring nitrogen decides the
     * result.
     */
    private int isChargedNExist(int ari, int atom) {
        if (pka.isAraRingCanDisappear()) {
            ari = pka.charge.getRings().getLargestAraRingIndex(atom);
        }
        if (ari == -1) {
            return 0;
        }

        for (int a2 = 0; a2 < pka.aAtoms[ari].length; a2++) {
            if (pka.aAtoms[ari][a2] == atom) {
                continue;
            }
            // Only other nitrogens whose mpk0 exceeds 1.0 are considered; the atom itself is
            // skipped by the check above.
            if (!(getAtno(pka.aAtoms[ari][a2]) == 7 && ispKa0Cond(1.0, pka.aAtoms[ari][a2]))) {
                continue;
            }
            int res = isPyrOrImidAzolRingN(pka.aAtoms[ari][a2]);
            if (res == 1) {
                if (mol.getAtom(pka.aAtoms[ari][a2]).getCharge() == 1) {
                    return 1;
                }
                return 2;
            } else if (res == 2) {
                if (mol.getAtom(pka.aAtoms[ari][a2]).getCharge() == 1) {
                    return 1;
                }
                return 3;
            }
        }
        return 0;
    }

    /**
     * Maps basic main types to a small code: 500 or 600 give 1, 200 gives 2, and everything else
     * gives 0.
     */
    private int isPyrOrImidAzolRingN(int atom) {
        int res = 0;
        if (pkaBasicType[atom][0] == 500 || pkaBasicType[atom][0] == 600) {
            res = 1;
        }
        if (res == 0) {
            res = pkaBasicType[atom][0] == 200 ? 2 : 0;
        }
        return res;
    }

    /**
     * True if any heavy neighbour's bond charge (from getBondCharge2) exceeds 0.13.
     */
    private boolean isOtherNChg(int atom) {
        for (int j = 0; j < cHtab[atom].length; j++) {
            int a2 = cHtab[atom][j];
            if (a2 >= mol.getAtomCount()) {
                continue;
            }
            if (getBondCharge2(a2) > 0.13) {
                return true;
            }
        }
        return false;
    }


    /**
     * Only type 101 carbons get a value; other carbon types return NaN.
     */
    private double getCarbonBPKa(int atom) {
        double BPKa = Double.NaN;
        int tip = pkaBasicType[atom][0];
        if (tip == 101) {
            // Example: Qsum = -0.045 gives 22.72 - 22.23 ≈ 0.49. Qsum = -0.05 would give about
            // 3.01, which the cap lowers to 0.6.
            BPKa = -504.88d * Qsum[atom] - 22.23d;
            if (BPKa > 0.6) {
                return 0.6;
            }
            return BPKa;
        }
        return Double.NaN;
    }

    /**
     * Slot 3 is read as an atom index here and passed to the bond-charge helpers. Slots 2 and 7
     * serve as ring or atom indices in some cases.
     */
    private double getOxigenBPka(int atom) {
        double BPKa = Double.NaN;
        int tip = pkaBasicType[atom][0];
        int spec = pkaBasicType[atom][1];
        int a_nC = pkaBasicType[atom][3];
        int azsp1 = pkaBasicType[atom][7];
        // Holds up to four atom indices, taken from slots 11 down to 8 in the Si-O branch.
        int[] nCs = new int[4];


        switch (tip) {
            case 2000: //Water
                BPKa = -114.3d * Qsum[atom] - 13.26d * getBondCharge2(a_nC) - 27.67d;
                break;
            case 2100: //Aliphatic Alcohol
                // Alcohols and aromatic OH use the same two formulas: one when the atom carries
                // -1, another otherwise.
                if (mol.getAtom(atom).getCharge() == -1) {
                    BPKa = -14.3d * Qsum[atom] - 13.26d * getBondCharge2(a_nC) - 4.67d;
                } else {
                    BPKa = -24.3d * Qsum[atom] - 8.26d * getBondCharge2(a_nC) + 1.66d;
                }
                break;
            case 2200: //Aromatic-O-H
                if (mol.getAtom(atom).getCharge() == -1) {
                    BPKa = -14.3d * Qsum[atom] - 13.26d * getBondCharge2(a_nC) - 4.67d;
                } else {
                    BPKa = -24.3d * Qsum[atom] - 8.26d * getBondCharge2(a_nC) + 1.66d;
                }
                break;
            case 2500: //ArilEther
                if (spec == 100) {
                    BPKa = -1.8;
                } else {
                    // A new AcidicPKa object is built here, and its alcoholic acidic pKa is
                    // scaled. An acidic value of 10 becomes 4.374 - 9.3598 ≈ -4.99.
                    BPKa = 0.4374 * (new AcidicPKa(pka)).getAlcoholicAcidicpKa(atom) - 9.3598;
                }
                break;
            case 2600: //EthereCHx2R2
                BPKa = -33.7d * Qsum[atom] - 15.6d;
                break;

            case 2700: //EtherCHx3R
                BPKa = -6.76 * Qsum[atom] - 6.7d;
                break;

            case 2800: //EtherCHx2RnO
                // The charge is measured from -0.37, so Qsum = -0.37 gives exactly -2.88.
                BPKa = -4.9 * (Qsum[atom] - -0.37) - 2.88d;
                break;
            case 2900: //EtherCHx2R2
                BPKa = -33.7 * Qsum[atom] - 15.6;
                break;
            case 3000: //SugarEther
                // The nitroso-type offset is looked up on the neighbour a_nC and excludes the
                // oxygen itself, so the oxygen's own group code is not counted.
                BPKa = -35.0d * (getBondCharge11(a_nC) - Qsum[atom]) + setNitrosoCorrection(a_nC, atom);
                break;
            case 3050: //OHx2
                // Charges other than 0 and -1 fall through with BPKa still NaN.
                if (mol.getAtom(atom).getCharge() == 0) {
                    BPKa = -114.3d * Qsum[atom] - 13.26d * getBondCharge2(a_nC) - 27.67d + -0.74d;
                } else if (mol.getAtom(atom).getCharge() == -1) {
                    BPKa = -11.3d * Qsum[atom] - 13.26d * getBondCharge2(a_nC) - 4.44d;
                }
                break;
            case 3060: //OHxR
                if (mol.getAtom(atom).getCharge() == -1) {
                    BPKa = -11.3d * Qsum[atom] - 13.26d * getBondCharge2(a_nC) - 4.44;
                } else if (mol.getAtom(atom).getCharge() == 0) {
                    BPKa = -114.3d * Qsum[atom] - 13.26d * getBondCharge2(a_nC) - 27.67d - 0.74d;
                }
                break;
            case 4000: //<COOH>
                if (spec == 100) {
                    BPKa = -114.3d * Qsum[atom] - 13.26d * getBondCharge2(a_nC) - 27.67d;
                } else {
                    BPKa = -35.0d * (getBondCharge11(a_nC) - Qsum[atom]);
                }
                break;
            case 4100: //<EsterCOOHx2>
                double Qo = getBondCharge11(a_nC);
                // The slope depends on the sign of Qo. Qo = 0.1 gives -9.895, and Qo = -0.1 gives
                // about -10.73.
                BPKa = (Qo > 0.0) ? (-2.95d * Qo - 9.6d) : -1.6817 * Qo - 10.9;
                break;
            case 4200: //<EnolOXf>
                // getDelIsland fills the shared sphere on pka; the getSphereSize call below reads
                // its size, so the two calls must stay in this order.
                double Qar = pka.getAvarageAromaticRingCharge(azsp1, pkaBasicType[atom][2]);
                getDelIsland(atom, 10);
                double Qatc = getSphereSize();

                Qo = Qsum[atom];
                BPKa = -10 - 12.5d * (Qar * 0.15 + Qo) - 0.2d * Qatc;
                break;
            case 4300: //<Si-O>
                double inc1 = 0.0;
                // Base line for Si-O. Below -0.31 a correction is added: Qsum = -0.35 gives
                // -4.4875 - 2.84 = -7.3275.
                double inc2 = -56.57d * Qsum[atom] - 24.287d;
                if (Qsum[atom] < -0.31d) {
                    inc1 = 35.5d * (Qsum[atom] + 0.27d);
                }
                BPKa = inc2 + inc1;

                // Spec 250 discards the base entirely. The new value is 0.52 times a second linear
                // estimate, plus a linear term used only outside the band [-0.33, -0.27], plus
                // cyano and ionized-side increments.
                if (spec == 250) {
                    inc1 = -47.59d * Qsum[atom] - 17.26d * getBondCharge2(atom) - 10.97d;
                    inc2 = 0.52d * inc1;
                    if (Qsum[atom] < -0.33d) {
                        inc2 += 39d * Qsum[atom] + 12.3d;
                    } else if (Qsum[atom] > -0.27d) {
                        inc2 += 39d * Qsum[atom] + 12.3d;
                    }
                    BPKa = inc2 + cyanoInc[atom] + getIonizedSideInc(pkaBasicType[atom][7], pkaBasicType[atom][2]);
                } else if (spec == 300 || spec == 415) {
                    inc1 = 0.0;
                    // Unused slots hold -1 and are skipped. Each listed atom adds its
                    // getBondCharge12 value minus its own charge, and the sum is scaled onto the
                    // base.
                    for (int k = 0; k < 4; k++) {
                        nCs[k] = pkaBasicType[atom][11 - k];
                        if (nCs[k] == -1) {
                            continue;
                        }
                        inc1 = inc1 + getBondCharge12(nCs[k]) + -Qsum[nCs[k]];
                    }
                    BPKa += -7.25 * inc1 + 2.75;
                }

                break;
            case 4350: //<S:HOx2>
                // Distances are measured from the first neighbour. getAtomDistances fills pka.dist
                // and the sphere that getPureCarbCountInc reads next, so both calls must stay
                // together and in this order.
                int nC1 = cHtab[atom][0];
                getAtomDistances(nC1, 4);
                inc1 = getPureCarbCountInc();

                if (spec == 100 || spec == 150) { //CS-OSO3H/CS-OSO3-
                    a_nC = pkaBasicType[atom][2];
                    int a_nO = pkaBasicType[atom][3];
                    int chg2 = mol.getAtom(a_nC).getCharge();
                    int chg3 = mol.getAtom(a_nO).getCharge();
                    inc2 = getBondCharge2(nC1) + Qsum[a_nC] + Qsum[a_nO];
                    // The offset depends on the formal charges of the two partner atoms: -25 when
                    // exactly one is negative, -56 when both are, and -4.5 when neither is.
                    if (chg2 < 0 && chg3 == 0) {
                        BPKa = -42.3d * inc2 - 6.667d - 25d + inc1;
                    } else if (chg3 < 0 && chg2 == 0) {
                        BPKa = -42.3d * inc2 - 6.667d - 25d + inc1;
                    } else if (chg2 < 0 && chg3 < 0) {
                        BPKa = -42.3d * inc2 - 6.667d - 56d + inc1;
                    } else {
                        BPKa = -42.3d * inc2 - 6.667d + inc1 + -4.5d;
                    }
                } else if (spec == 200 || spec == 220) { //CS-OSO2H/CS-OSO2-
                    // A negative alpha carbon is checked first; it makes the sum shrink six-fold
                    // in the neutral case below.
                    boolean bneg = isAlphaCNegative(nC1);
                    a_nC = pkaBasicType[atom][2];
                    int chg2 = mol.getAtom(a_nC).getCharge();
                    inc2 = getBondCharge24(nC1) + Qsum[a_nC];
                    if (chg2 < 0) {
                        BPKa = -42.3d * inc2 - 3.667d - 18d + inc1;
                    } else if (bneg) {
                        BPKa = -42.3d * inc2 / 6d - 3.667d + inc1;
                    } else {
                        // When the linear part is above -5, the carbon increment is scaled by f =
                        // -0.19*inc2 + 0.07. For example, inc2 = -2 gives f = 0.45.
                        inc2 = -42.3d * inc2 - 3.667d;
                        double f = 1d;
                        if (inc2 > -5) {
                            f = -0.19d * inc2 + 0.07d;
                        }

                        BPKa = inc2 + f * inc1;
                    }
                } else if (spec == 175) { //Ar-OSO3H/ Ar-OSO3-
                    int a_S = pkaBasicType[atom][2];
                    int chg2 = mol.getAtom(a_S).getCharge();
                    // Here the sulfur's own charge counts only at weight 0.25, unlike the full
                    // weight the other subtypes use.
                    inc2 = getBondCharge24(nC1) + 0.25d * Qsum[a_S];
                    if (chg2 < 0) {
                        BPKa = -32.3d * inc2 - 2.0d - 18.0d + inc1;
                    } else if (aza[a_S] != -1) {
                        BPKa = -42.3d * inc2 - 6.0d + inc1;
                    } else {
                        BPKa = -32.3d * inc2 - 2.0d + inc1;
                    }

                }

                // Group property 410 raises the value of every 4350 subtype by 3.
                if (pg.getGroupProperty()[atom] == 410) {
                    BPKa += 3.0;
                }

                break;
            default:
                return Double.NaN;
        }
        return BPKa;
    }

    /**
     * Each non-aromatic atom of the chosen ring adds 0.5 for every heavy neighbour with formal
     * charge -1. A neighbour shared by two ring atoms is counted twice. At its call site the
     * second argument is slot 2 of the oxygen's descriptor.
     */
    private double getIonizedSideInc(int ari, int atom) {
        double res = 0.0;
        if (pka.isAraRingCanDisappear()) {
            ari = pka.charge.getRings().getSmallestRingIndex(atom);
        }
        if (ari == -1) {
            return 0.0;
        }

        for (int a2 = 0; a2 < pka.nonAring[ari].length; a2++) {
            int a3 = pka.nonAring[ari][a2];
            for (int b = 0; b < cHtab[a3].length; b++) {
                int atom2 = cHtab[a3][b];
                if (atom2 >= mol.getAtomCount()) {
                    continue;
                }
                if (mol.getAtom(atom2).getCharge() != -1) {
                    continue;
                }
                res += 0.5;
            }
        }
        return res;
    }

    /**
     * Mirrors the oxygen table with fewer cases. All five ether types share one linear formula.
     */
    private double getSulfurBPKa(int atom) {
        double BPKa = Double.NaN;
        int tip = pkaBasicType[atom][0];
        int a_nC = pkaBasicType[atom][3];
        switch (tip) {
            case 2000: //Water
                BPKa = -114.3d * Qsum[atom] - 13.26d * getBondCharge2(a_nC) - 27.67d;
                break;
            case 2500: //ArilEther
            case 2600: //EthereCHx2R2
            case 2700: //EtherCHx3R
            case 2800: //EtherCHx2RnO
            case 2900: //EtherCHx2R2
                BPKa = -33.7d * Qsum[atom] - 15.6d;
                break;
            case 3000: //SugarEther
                BPKa = -35.0d * (getBondCharge11(a_nC) - Qsum[atom]);
                break;
            case 4000: //<COOH>
                // For <COOH> on sulfur, the branch depends on whether slot 3's atom has an aza
                // entry rather than on the spec.
                if (aza[a_nC] != -1) {
                    BPKa = -114.3d * Qsum[atom] - 13.26d * getBondCharge2(a_nC) - 27.67d;
                } else {
                    BPKa = -35.0d * (getBondCharge11(a_nC) - Qsum[atom]);
                }
                break;
            case 4350: //<S:HOx2>
                BPKa = -9.33d * Qsum[atom] - 5.33d;
                break;
            default:
                return Double.NaN;
        }
        return BPKa;
    }

    /**
     * Phosphorus reuses the nitrogen routines with the phosphorus flag set. Type 1 with spec 900
     * or above, and any other type, return NaN.
     */
    private double getPhosphorBPKa(int atom) {
        double BPKa = Double.NaN;
        int tip = pkaBasicType[atom][0];
        int spec = pkaBasicType[atom][1];
        if (tip == 2000) {
            return getAliphaticBasicpKa(atom, true);
        } else if (tip == 1 && spec < 900) {
            return getHeteroAnilinepKa(atom, true, false);
        }
        return BPKa;
    }

    private void setDeprotonationState(int atom) {
        // The flag is cleared first, so it stays false on every early return below.
        pka.deprotonation = false;
        int[] info = pka.charge.findLargestRing(atom);
        if (info[0] == -1 || info.length <= 0 || info[0] >= pka.aAtoms.length) {
            return;
        }
        // Any atom with charge -1 in that ring sets the flag, and the scan stops at the first one.
        int s1 = pka.aAtoms[info[0]].length;
        int ri = info[0];
        for (int i = 0; i < s1; i++) {
            if (mol.getAtom(pka.aAtoms[ri][i]).getCharge() == -1) {
                pka.deprotonation = true;
                break;
            }
        }
    }

    /**
     * Starts from the atom's own charge. Each nitrogen neighbour whose valence state is not 9 adds
     * charge: state 12 adds 0.4259*Qsum + 0.0747, others add 0.25*Qsum. Example: -0.2 with one
     * other-state nitrogen at -0.1 gives -0.225.
     */
    private double getHeteroAtomCharge(int atom) {
        double Qn = Qsum[atom];
        int valSt, a2;
        for (int j = 0; j < cHtab[atom].length; j++) {
            a2 = cHtab[atom][j];
            valSt = pka.getValenceState(a2);
            if (valSt == 9 || getAtno(a2) != 7) {
                continue;
            }
            if (valSt == 12) {
                Qn += 0.4259 * Qsum[a2] + 0.0747;
            } else {
                Qn += 0.25 * Qsum[a2];
            }
        }
        return Qn;
    }


    /**
     * The value depends only on the atom's own charge; qualifying neighbours only switch it on.
     * Qsum = -0.2 gives 3.192 + 1.0528 = 4.2448, and no qualifying neighbour gives 0.
     */
    private double getHBondCorrection(int atom) {
        double Qn = 0;
        for (int j = 0; j < cHtab[atom].length; j++) {
            int a2 = cHtab[atom][j];
            if (cHtab[a2].length != 3) {
                continue;
            } else if (getAtno(a2) != 7) {
                continue;
            }
            Qn = -15.96d * Qsum[atom] + 0.4528d + 0.6d;
        }
        return Qn;
    }


    /**
     * Uses the atom's HBT row. If slot 11 holds an atom, the sign of that partner's charge picks
     * the line. For Qn = -0.25, an anionic partner gives 0.4575 and any other partner gives 3.275.
     */
    private double getHBond3(int atom, double Qn) {
        int[][] HBT = pka.HBT;
        int[] hbtAIndex = pka.hbtAIndex;
        double res = 0.0;
        if (HBT != null && HBT[hbtAIndex[atom]][11] != -1) {
            if (mol.getAtom(HBT[hbtAIndex[atom]][11]).getCharge() == -1) {
                res = 10.65 * Qn + 3.12;
            } else {
                res = -5.38 * Qn + 1.93;
            }
        }
        return res;
    }

    /**
     * Handles aniline-like atoms by spec: 11, 901/244, 902 to 905, and everything else through
     * getAnilinepKa. Whatever the path, the result is capped at 15.
     */
    private double getHeteroAnilinepKa(int atom, boolean isPhosph, boolean isOnlyH) {
        double pKa = Double.NaN;
        int spec = pkaBasicType[atom][1];
        int azsp1 = pkaBasicType[atom][2];
        int a_nC = pkaBasicType[atom][3];
        double BcharN = getBondCharge2(atom);
        if (spec == 11) {
            // The two spec 11 formulas differ in the bond-charge slope (-61.05 against -51.05) and
            // in the sign of the constant 2.69601.
            if (!isOnlyH && !isPhosph && pg.getCarboxy()[atom] != 1820) {
                pKa = -61.05d * BcharN - 26.24d * Qpi[atom] + 59.61677d * Qsum[atom] + 2.69601d;
            } else {
                pKa = -51.05d * BcharN - 26.24d * Qpi[atom] + 59.61677d * Qsum[atom] - 2.69601d;
            }

            if (a_nC == 2) {
                if (isDiPhenyl(atom)) {
                    pKa += -1.50; //for PhN(Ph)2
                }
            }
        } else if (spec == 901 || spec == 244) {
            // The sphere sum is divided by the molecule's atom count, so this term is a
            // size-normalised fraction rather than an absolute count.
            pKa = -31.09d * getBondCharge2(atom) - 1.22d * Qsum[atom] + 2.99d * (setAtomSphere(azsp1, 4, 0.75d) / getAtomCount()) - 6.58d;
            // The aza corrections apply only when the aza atom has no carboxy code (-1). Then
            // aromatic or 901 neighbours lower the value by 2.9, and a spec of 1000 raises it by
            // 0.45.
            if (aza[atom] != -1 && pg.getCarboxy()[aza[atom]] == -1) {
                if (mol.getAtom(aza[atom]).hasAromaticBond()) {
                    pKa += -2.9d;
                } else if (pkaBasicType[aza[atom]][1] == 901) {
                    pKa += -2.9d;
                } else if (pkaBasicType[aza[atom]][1] == 1000) {
                    pKa += 0.45;
                }
            }
            if (spec == 244) {
                pKa += 1.5d;
            }
            if (a_nC == 2 && isDiPhenyl(atom)) {
                pKa += -1.50; //for PhN(Ph)2
            }

        } else if (spec == 902) { //b-Alanine
            // The arguments are (azsp1, atom): the sum is taken around azsp1 and excludes the atom
            // itself.
            pKa = -87.56 * Qsum[atom] - 22.28 * getBondCharge7(azsp1, atom) - 14.85;
        } else if (spec == 903) { //Aminoacid zwitter
            pKa = -107.30000000000001 * Qsum[atom] - 23.6 + 0.78 * getAliphaticPolInc(atom, 4, 0.75d);
        } else if (spec == 904) { //Aminoacid zwitter
            pKa = -107.30000000000001 * Qsum[atom] - 23.207 + 0.8d * getAliphaticPolInc(atom, 4, 0.75d);
        } else if (spec == 905) { //Ala
            pKa = -107.30000000000001 * Qsum[atom] - 23.207 + 0.8d * getAliphaticPolInc(atom, 4, 0.75d) + -2.8d;
        } else {
            pKa = getAnilinepKa(atom, isPhosph);
            if (a_nC == 2 && isDiPhenyl(atom)) {
                pKa += -1.50; //for PhN(Ph)2
            }
        }


        if (pKa > 15.0) {
            return 15.0;
        }
        return pKa;
    }

    /**
     * True only when exactly two heavy neighbours have an aromatic bond; three would give false.
     */
    private boolean isDiPhenyl(int atom) {
        int nCAmiar = 0;
        for (int a2 = 0; a2 < cHtab[atom].length; a2++) {
            int a3 = cHtab[atom][a2];
            if (a3 >= mol.getAtomCount()) {
                continue;
            }
            if (mol.getAtom(a3).hasAromaticBond()) {
                nCAmiar++;
            }
        }
        if (nCAmiar == 2) {
            return true;
        }
        return false;
    }

    /**
     * Starts from the first argument's own charge. Each heavy neighbour other than nN adds its
     * bond charge minus that same own charge.
     */
    private double getBondCharge7(int atom, int nN) {
        double Qn = Qsum[atom];
        for (int i = 0; i < cHtab[atom].length; i++) {
            int a2 = cHtab[atom][i];
            if (a2 == nN || a2 == atom) {
                continue;
            } else if (a2 >= mol.getAtomCount()) {
                continue;
            }
            Qn = Qn + getBondCharge2(a2) - Qsum[atom];
        }
        return Qn;
    }

    /**
     * Walks breadth-first from a1 up to depth bonds, never entering aromatic atoms. po stores each
     * reached atom's distance, lP is the queue (pP is its tail, tP its head), and hydrogens
     * contribute at once. The result is 4*(QM + res)^2 / (sN + hCount).
     */
    private double getAliphaticPolInc(int a1, int depth, double q) {
        AtomPolarizabilityPKa polab = new AtomPolarizabilityPKa(pka.charge);
        double res = 0;
        int A = a1;
        int cnt = 1, a3, a2, tol, pP = 0, tP = 0, a4;
        int hCount = 0;
        boolean ok = true;
        int acnt = mol.getAtomCount();
        int[] po = new int[acnt];
        int[] lP = new int[acnt];
        for (int i = 0; i < acnt; i++) {
            lP[i] = -1;
        }

        // breadth-first walk over non-aromatic atoms up to the given depth
        while (cnt < depth + 1 & ok) {
            if (A != -1) {
                tol = cHtab[A].length;
                for (int i = 0; i < tol; i++) {
                    a2 = cHtab[A][i];
                    if (a2 >= acnt) {
                        hCount++;
                        // Example with q = 0.75: a hydrogen found while expanding distance 1 adds
                        // 0.314, and one at distance 3 adds 0.314*0.5625 ≈ 0.177.
                        res += 0.314 * Math.pow(q, cnt - 1);
                    } else if (po[a2] != 0 | a2 == a1) {
                        continue;
                    } else if (mol.getAtom(a2).hasAromaticBond()) {
                        continue;
                    } else {
                        po[a2] = cnt;
                        lP[pP] = a2;
                        pP++;

                    }
                }
            }
            if (lP[tP] != -1) {
                A = lP[tP];
                cnt = po[A] + 1;
                ok = true;
            } else {
                ok = false;
            }
            tP++;
            if (tP == acnt) {
                ok = false;
            }
        }

        // The second pass weights each reached atom's first polarizability parameter by
        // q^(distance-1) and sums its second parameter unweighted.
        double QM = 0, sN = 0;
        double[] res1 = {0, 0, 0};
        for (int i = 0; i < pP; i++) {
            a4 = lP[i];
            a3 = po[a4]; //atom distance
            res1 = polab.getPolarizabilityParameter(a4);
            QM += Math.pow(q, a3 - 1) * res1[0];
            sN += res1[1];
        }

        res = 4d * Math.pow(QM + res, 2) / (sN + hCount);
        return res;
    }


    /**
     * Slot 3 is compared with 1, 2 or 3 and picks one of three families. Any other value leaves
     * NaN. The final value is capped at 17.
     */
    private double getAnilinepKa(int atom, boolean isPhosph) {
        double BPKa = Double.NaN;
        int spec = pkaBasicType[atom][1];
        int a_nC = pkaBasicType[atom][3];
        if (a_nC == 1) { //for BenzAmine
            BPKa = -98.068 * getBondCharge2(atom) + -306.723 * Qsum[atom] + 703.057 * Qpi[atom]
                    + 0.912 * (setAtomSphere(atom, 10, 1.000d) / getAtomCount()) + -166.930 + addsAminCorrection(atom, 1)
                    + cyanoInc[atom];
        } else if (a_nC == 2) {
            if (spec == 16 || spec == 17) {
                BPKa = -40.67 * getBondCharge2(atom) + 0.96 * setAtomSphere(atom, 4, 0.75) + -9.95 + ((spec == 16) ? 3.5 : 0.5);
            } else if (spec == 15) { //H-N(Me)H
                BPKa = -40.67 * getBondCharge2(atom) + 0.96 * setAtomSphere(atom, 4, 0.75) + -9.95 + -15.05 * Qpi[atom] + addsAminCorrection(atom, 2)
                        + cyanoInc[atom];
            } else {
                // This generic case mixes the getBondCharge6 value, a pi bond-charge sum and
                // polarizability. Phosphorus uses a smaller pi slope and shifts the total by -2.0
                // instead of +7.73.
                double myD = 0.0;
                if (isPhosph) {
                    myD = -3.34d * getBondCharge6(atom) + -25.64d * getAromaticPiBondCharge(atom) + 0.28 * getAliphaticPolInc(atom, 10, 0.75d);
                    myD -= 2.0;
                } else {
                    myD = -3.34d * getBondCharge6(atom) + -45.64d * getAromaticPiBondCharge(atom) + 0.28 * getAliphaticPolInc(atom, 10, 0.75d);
                    myD += 7.73;
                }

                BPKa = myD + getBetaCorrection(atom) + addsAminCorrection(atom, 2)
                        + cyanoInc[atom];

            }
        } else if (a_nC == 3) {
            if (spec == 16 || spec == 17) {
                BPKa = -40.67 * getBondCharge2(atom) + 0.96 * setAtomSphere(atom, 4, 0.75) + -9.95d;
                // Spec 16 adds 2.5 and spec 17 subtracts 0.5; an aza neighbour lowers the value by
                // a further 1.7.
                BPKa += (spec == 16) ? 2.5 : -0.5;
                if (aza[atom] != -1) {
                    BPKa -= 1.7;
                }
            } else if (spec == 15) {
                if (isPhosph) {
                    BPKa = -20.67 * getBondCharge2(atom) + 0.96 * setAtomSphere(atom, 4, 0.75) - 10.95;
                } else { //H-N(H)Ph
                    BPKa = -40.67 * getBondCharge2(atom) + 0.96 * setAtomSphere(atom, 4, 0.75) - 9.95 + -15.05 * Qpi[atom];
                }
                BPKa = BPKa + addsAminCorrection(atom, 3) + cyanoInc[atom];
            } else {
                double myD = 0.0;
                // Spec 155 and 144 use getBondCharge6 and pi charges, with a much steeper slope
                // for nitrogen (-88.8) than for phosphorus. Other specs fall back to the
                // bond-charge and sphere line.
                if (spec == 155) {
                    if (isPhosph) {
                        myD = -40.8 * getBondCharge6(atom) + 19.36 * getAromaticPiBondCharge(atom) + 0.76 * getAliphaticPolInc(atom, 10, 0.75d) - 9.3;
                    } else {
                        myD = -88.8 * getBondCharge6(atom) + 19.36 * getAromaticPiBondCharge(atom) + 0.76 * getAliphaticPolInc(atom, 10, 0.75d) - 9.3;
                    }
                } else if (spec == 144) {
                    if (isPhosph) {
                        myD = -30.8 * getBondCharge6(atom) + 19.36 * getAromaticPiBondCharge(atom) - 10.0d;
                    } else {
                        myD = -88.8 * getBondCharge6(atom) + 19.36 * getAromaticPiBondCharge(atom) - 10.0d;
                    }
                } else {
                    if (isPhosph) {
                        myD = -40.67 * getBondCharge2(atom) + 0.96 * setAtomSphere(atom, 4, 0.75) - 7.95;
                    } else {
                        myD = -40.67 * getBondCharge2(atom) + 0.96 * setAtomSphere(atom, 4, 0.75) - 9.95;
                    }
                }
                BPKa = myD + getBetaCorrection(atom) + addsAminCorrection(atom, 3) + cyanoInc[atom];
            }
        }
        if (BPKa > 17.0) {
            BPKa = 17.0;
        }
        return BPKa;
    }


    /**
     * Adds the alpha amine increment only when slot 5 of the atom's HBT row is set. The tp
     * argument does not affect the result.
     */
    private double addsAminCorrection(int atom, int tp) {
        int[][] HBT = pka.HBT;
        int[] hbtAIndex = pka.hbtAIndex;
        if (HBT != null && HBT[hbtAIndex[atom]][5] != -1) {
            return getAlphaAminInc(atom);
        }
        return 0.0;
    }

    /**
     * Integer division turns slot 5 into a level. For example, 99 gives 1 (+1.8), 199 gives 2
     * (+4.4), 299 gives 3 (+5.4), and -1 gives 0, so no increment.
     */
    private double getAlphaAminInc(int atom) {
        double res = 0.0;
        int[][] HBT = pka.HBT;
        int[] hbtAIndex = pka.hbtAIndex;
        if (HBT != null) {
            int al = (HBT[hbtAIndex[atom]][5] + 1) / 100;
            if (al == 1) {
                res = +1.8d;
            } else if (al == 2) {
                res = +4.4d;
            } else if (al == 3) {
                res = +5.4d;
            }
        }
        return res;
    }

    /**
     * Sums the atom's cached pi charge and those of its heavy neighbours that have an aromatic
     * bond. An aza entry adds a flat 0.2.
     */
    private double getAromaticPiBondCharge(int atom) {
        double Qp = Qpi[atom];
        for (int i = 0; i < cHtab[atom].length; i++) {
            if (cHtab[atom][i] >= mol.getAtomCount()) {
                continue;
            }
            if (!(mol.getAtom(cHtab[atom][i]).hasAromaticBond())) {
                continue;
            }
            Qp += Qpi[cHtab[atom][i]];
        }
        if (aza[atom] != -1) {
            Qp += 0.2d;
        }
        return Qp;
    }

    /**
     * Each heavy, non-aromatic neighbour with positive charge adds -36.5*Qsum + 0.125. For
     * example, Qsum = 0.05 contributes -1.7. Hydrogens and non-positive neighbours add nothing.
     */
    private double getBetaCorrection(int atom) {
        double Qn = 0;
        for (int j = 0; j < cHtab[atom].length; j++) {
            if (getAtno(cHtab[atom][j]) == 1) {
                continue;
            }
            if (!(Qsum[cHtab[atom][j]] > 0)) {
                continue;
            }
            if (mol.getAtom(cHtab[atom][j]).hasAromaticBond()) {
                continue;
            }

            Qn += -36.5d * Qsum[cHtab[atom][j]] + 0.125d;
        }
        return Qn;
    }


    /**
     * Chooses a form from the weighted bond charge: logarithmic above 0.009, quadratic in Qsum
     * when that is positive, otherwise linear. Spec 201 lowers the last two forms by 1.4, and all
     * forms are capped at 5.
     */
    private double getNHCOBasicpKa(int atom) {	//Amide
        double BPKa = Double.NaN;
        double BCH = getBondCharge10(atom);
        int spec = pkaBasicType[atom][1];
        if (BCH > 0.009) {
            // Example: BCH = 0.1 gives 1.4455*2.3026 - 8.27 ≈ -4.94. At the 0.009 threshold the
            // log form gives about -1.46.
            BPKa = -1.4455 * Math.log(BCH) -8.27;
        } else if (Qsum[atom] > 0) {
            BPKa = -543.48d * Qsum[atom] * Qsum[atom] - 38.08d * Qsum[atom] + 0.42d;
            if (spec == 201) {
                BPKa += -1.4d;
            }
        } else {
            BPKa = -5.38d * Qsum[atom] + 0.25d * setAtomSphere(atom, 4, 0.75d) - 2.26d;
            if (spec == 201) {
                BPKa += -1.4d;
            }
        }

        if (BPKa > 5.0) {
            return 5.0;
        }
        return BPKa;
    }


    /**
     * Non-anionic carbon neighbours count at full weight. Every other non-hydrogen neighbour
     * counts at half, anionic carbons included. The atom's own charge is the starting value.
     */
    private double getBondCharge10(int atom) {  //Amide
        double Qn = Qsum[atom];
        int a2;
        for (int j = 0; j < cHtab[atom].length; j++) {
            a2 = cHtab[atom][j];
            if (getAtno(a2) == 6 && mol.getAtom(a2).getCharge() != -1) {
                Qn += Qsum[a2];
            } else if (getAtno(a2) != 1) {
                Qn += 0.5d * Qsum[a2];
            }
        }
        return Qn;
    }


    /**
     * Every spec group uses the central atom from slot 2. A set slot 5 subtracts 3.26 in most
     * groups, cyanoInc is added in most, and all groups share the final cap of 15. A spec outside
     * every group returns NaN.
     */
    private double getGuaAmidinepKa(int atom){
        double BPKa = Double.NaN;
        int spec = pkaBasicType[atom][1];
        int a_nC = pkaBasicType[atom][2];
        int a_nX_prot = pkaBasicType[atom][5];
        if (spec == 1 || spec == 11 || spec == 51 || spec == 55) {
            // A large island (15) is built around the central atom; its size Qatc must be read
            // before any other sphere-filling call.
            getDelIsland(a_nC, 15);
            double Qatc = getSphereSize();
            BPKa = -11.162 * getBondCharge4(a_nC) +
                    0.372 * setAtomSphere(a_nC, 10, 0.75d) + -0.138 * Qatc + 3.71 + setGuanidinAzaCorrection(aza[atom]);
            if (a_nX_prot != -1) {
                // A non-carbon central atom adds a further -33.78*Qsum before the general 3.26
                // deduction.
                if (isCommonHetero(a_nC)) {
                    BPKa += -11.26 * Qsum[a_nC] * 3;
                }
                BPKa -= 3.26;
            }
            // An aza neighbour whose main type is 1 raises the value by 1.5.
            if (aza[atom] != -1 && pkaBasicType[aza[atom]][0] == 1) {
                BPKa += 1.5;
            }
            if (spec == 11) {
                BPKa += -3.5;
            } else if (spec == 51) {
                BPKa += -1.5;
            } else if (spec == 55) {
                BPKa += -2;
            } else {
                BPKa += cyanoInc[atom];
            }
        } else if (spec == 12 || spec == 14 || spec == 17 || spec == 18) {
            getDelIsland(a_nC, 15);
            double Qatc = getSphereSize();
            BPKa = -11.162 * getBondCharge4(a_nC) + 0.372 * setAtomSphere(a_nC, 10, 0.75d) -
                    0.138 * Qatc + 3.71 + setGuanidinAzaCorrection(aza[atom]);
            if (spec == 14) {
                BPKa += -1.2d;
            }
            if (spec == 17) {
                BPKa += -1.7d;
            }
            if (spec == 18) {
                BPKa += -4.0d;
            }
            if (a_nX_prot != -1) {
                BPKa -= 3.26;
            }
            BPKa += cyanoInc[atom];
        } else if (spec == 127 || spec == 128) {
            if (spec == 128) {
                getDelIsland(a_nC, 15);
                double Qatc = getSphereSize();
                BPKa = -11.162 * getBondCharge4(a_nC) + 0.372 * setAtomSphere(a_nC, 10, 0.75d)
                        - 0.138 * Qatc + 3.71 + -2.0d;
            } else if (spec == 127) {
                // This variant measures the bond charge on the atom itself and on slot 11's atom,
                // and it normalises the sphere sum by the atom count.
                BPKa = -38.52 * getBondCharge2(atom) + 9.5d * (setAtomSphere(a_nC, 4, 0.75d) / getAtomCount()) +
                        3.2 * getBondCharge2(pkaBasicType[atom][11]) - 7.6d + -2.0d;
            }

            BPKa += setAmidinAzaCorrection(aza[atom]);
            if (a_nX_prot != -1) {
                BPKa -= 3.26;
            }
            BPKa += cyanoInc[atom];
        } else if (spec == 125 || spec == 126) {
            if (spec == 126) {
                getDelIsland(a_nC, 15);
                double Qatc = getSphereSize();
                BPKa = -11.162 * getBondCharge4(a_nC) + 0.372 * setAtomSphere(a_nC, 10, 0.75d) - 0.138 * Qatc + 3.71 + -5.5d;
            } else if (spec == 125) {
                BPKa = -38.52 * getBondCharge2(atom) + 9.5d * (setAtomSphere(a_nC, 4, 0.75d) / getAtomCount()) +
                        3.2 * getBondCharge2(pkaBasicType[atom][11]) - 7.6d + -5.5d;
            }

            BPKa += setAmidinAzaCorrection(aza[atom]);
            if (a_nX_prot != -1) {
                BPKa -= 3.26;
            }
            BPKa += cyanoInc[atom];
        } else if (spec == 72 || spec == 75) {
            double delta = -31.09 * getBondCharge2(atom) - 1.22d * Qsum[atom] + 2.99 * (setAtomSphere(atom, 10, 1.000d) / getAtomCount()) - 5.18;
            if (spec == 75) {
                delta += -4.7;
            }
            delta += setAmidinAzaCorrection(aza[atom]);
            if (a_nX_prot != -1) {
                delta -= 3.26;
            }
            BPKa = delta + cyanoInc[atom];
        } else if (spec == 130 || spec == 22 || spec == 2) {
            // A small island (2) is used here, unlike the 15 of the other branches, with its own
            // coefficients.
            getDelIsland(a_nC, 2);
            double Qatc = getSphereSize();
            double BPKa0 = -22.08d * getBondCharge4(a_nC) + 0.625d * setAtomSphere(a_nC, 2, 0.75d) + -0.49 * Qatc - 0.068;
            // Codes 2 and -1 from isAmidinImide match no case, so they leave BPKa0 unchanged.
            int nte = isAmidinImide(a_nC, atom);
            if (nte != -1) {
                switch (nte) {
                    case 1:		//R-NH-C=N-CNH2 -like
                        BPKa0 += -3.5d;

                        break;
                    case 3:		//R-NH-C=N-C=NH  -like
                        BPKa0 += -1.5d;

                        break;
                    case 4:		//R-N=C-N-CNH2 -like
                        if (spec == 2) {
                            BPKa0 += 0.0;
                        } else {
                            BPKa0 += 2.4d;
                        }

                        break;
                    case 5:		//R-N=C-N-C=NH  -like
                        BPKa0 += 0.0d;
                        break;
                }
            }
            // Spec 22 is lowered by 1.5 unless slot 4 equals 1.
            if (spec == 22 && pkaBasicType[atom][4] != 1) {
                BPKa0 += -1.50;
            }
            if (spec == 130) {
                BPKa0 += -2.0;
            }

            BPKa0 += setAmidinAzaCorrection(aza[atom]);
            if (a_nX_prot != -1) {
                BPKa0 -= 3.26;
            }
            BPKa = BPKa0 + cyanoInc[atom];
        } else if (spec == 121 || spec == 120 || spec == 122 ||
                spec == 135 || spec == 136) {
            if (spec == 120 || spec == 121) {
                BPKa = -38.52 * getBondCharge2(atom) + 9.5d * (setAtomSphere(a_nC, 4, 0.75d) / getAtomCount()) +
                        3.2 * getBondCharge2(pkaBasicType[atom][11]) - 7.6d;
                if (spec == 121) {
                    BPKa += -1.5d;
                }

            } else if (spec == 136 || spec == 135) {
                BPKa = -38.52 * getBondCharge2(atom) + 9.5d * (setAtomSphere(a_nC, 4, 0.75d) / getAtomCount()) +
                        3.2 * getBondCharge2(pkaBasicType[atom][11]) - 7.6d;
                if (spec == 136) {
                    BPKa += -2;
                }
                else if (spec == 135) {
                    BPKa += -3.5;
                }
            } else if (spec == 122) {
                getDelIsland(a_nC, 15);
                double Qatc = getSphereSize();
                BPKa = -11.162d * getBondCharge4(a_nC) + 0.372 * setAtomSphere(a_nC, 10, 0.75d) + -0.138d * Qatc + 3.71;
            }

            BPKa += setAmidinAzaCorrection(aza[atom]);
            if (a_nX_prot != -1) {
                BPKa -= 3.26;
            }

            BPKa += cyanoInc[atom];
        }

        if (BPKa > 15.0) {
            BPKa = 15.0;
        }
        return BPKa;
    }




    /**
     * Non-anionic nitrogen neighbours add their bond charge minus the central atom's charge.
     * Non-anionic carbons add their own charge. Anionic carbons add 0.35 only when acid-type slot
     * 5 is 4. The central charge is added last.
     */
    private double getBondCharge4(int atom) {
        double Qn = 0.0;
        int a2;
        for (int j = 0; j < cHtab[atom].length; j++) {
            a2 = cHtab[atom][j];
            if (getAtno(a2) == 7 && mol.getAtom(a2).getCharge() != -1) {
                Qn += getBondCharge2(a2) - Qsum[atom]; //only the bond charge not the own charge
            } else if (getAtno(a2) == 6) {
                if (mol.getAtom(a2).getCharge() != -1) {
                    Qn += Qsum[a2];
                } else if (pka.pkaAcidType[a2][5] == 4) {
                    Qn += 0.35d;
                }

            }
        }
        Qn += Qsum[atom];
        return Qn;
    }


    /**
     * With no aza atom (-1) the result is 0. Otherwise group types 10 and 12 give -4, carboxy
     * codes 200 and 600 give -7, and everything else gives -2.
     */
    private double setGuanidinAzaCorrection(int atom) {
        if (atom == -1) {
            return 0.0;
        }
        int A = pg.getGroupType(atom);
        if (A == 10) {
            return -4.0;
        } else if (A == 12) {
            return -4.0;
        } else {
            switch (pg.getCarboxy()[atom]) {
                case 200:
                case 600:
                    return -7.0;
                default:
                    return -2.0;
            }
        }
    }

    private boolean isCommonHetero(int atom) {
        return !(getAtno(atom) == 6);
    }

    /**
     * Carboxy codes 200, 600 and 500 give -6.5, and any other code gives -3. A missing aza atom
     * gives 0.
     */
    private double setAmidinAzaCorrection(int atom) {
        if (atom == -1) {
            return 0.0;
        }
        switch (pg.getCarboxy()[atom]) {
            case 200:
            case 600:
            case 500:
                return -6.5;
            default:
                return -3.0;
        }
    }


    /**
     * The first pass checks the central atom's heavy neighbours other than eA: type 3 returns 1
     * for spec 1/12/14 and 2 otherwise, and type 5 returns 5 for spec 40 and 3 otherwise. The
     * second pass looks two bonds out from eA for a type 5 atom and returns 4. If nothing matches,
     * it returns -1.
     */
    private int isAmidinImide(int atom, int eA) {
        for (int j = 0; j < cHtab[atom].length; j++) {
            int a2 = cHtab[atom][j];
            if (a2 < mol.getAtomCount()) {
                if (pkaBasicType[a2][0] == 3 && a2 != eA) {
                    int spec = pkaBasicType[a2][1];
                    if (spec == 1 || spec == 12 || spec == 14) {
                        return 1;
                    } else {
                        return 2;
                    }
                } else if (pkaBasicType[a2][0] == 5 && a2 != eA) {
                    if (pkaBasicType[a2][1] == 40) {
                        return 5;
                    }
                    return 3;
                }
            }
        }
        int nDept, a2;
        for (int j = 0; j < cHtab[eA].length; j++) {
            nDept = cHtab[eA][j];
            if (nDept >= mol.getAtomCount() || nDept == atom) {
                continue;
            }
            for (int k = 0; k < cHtab[nDept].length; k++) {
                a2 = cHtab[nDept][k];
                if (a2 >= mol.getAtomCount()) {
                    continue;
                } else if (pkaBasicType[a2][0] != 5) {
                    continue;
                } else if (a2 == eA) {
                    continue;
                }
                return 4;
            }
        }
        return -1;
    }


    // Imide Bases
    protected double getAliphaticImidepKa(int atom) {
        // Starts from bond charge, charge and normalised sphere terms. Ring, aza, spec and slot 5
        // corrections are then added, and the result is capped at 15.
        double pKa = Double.NaN;
        int spec = pkaBasicType[atom][1];
        int azsp1 = pkaBasicType[atom][2];
        int a_nX_prot = pkaBasicType[atom][5];
        double BcharN = getBondCharge2(atom);
        double myD = 0.0;
        // This term is non-zero only for strongly negative bond charge. For example, -0.35 gives
        // -7.042 + 5.79 = -1.252.
        if (BcharN < -0.288d) {
            myD = 20.12d * BcharN + 5.79d;
        }

        // Carboxy code 1800 returns early, so the aza, spec, slot 5 and cyano corrections and the
        // 15 cap below never apply to it.
        if (pg.getCarboxy()[atom] == 1800) {
            double Qar = 0;
            if (pka.isInRing[azsp1]) {
                Qar = getAvarageAliphaticRingCharge(pkaBasicType[atom][5], atom);
                // The ring term is a ratio whose denominator is floored at 1, so it cannot be
                // divided by a small or negative number.
                Qar = (-112.9d * Qar - 0.92) / (-74.26d * Qar + 2.03d < 1 ? 1 : -74.26d * Qar + 2.03d);
            }
            // Like the ring denominator, this divisor is floored at 1 in the next statement.
            double myDOx = 2.58d * (-1d * BcharN - Qsum[atom]) + 0.019;
            pKa = (-31.09 * BcharN - 1.22 * Qsum[atom]) / (myDOx < 1 ? 1 : myDOx) +
                    2.99d * (setAtomSphere(atom, 10, 1.000d) / getAtomCount()) - 7.18d + Qar;
            return pKa;
        } else {
            pKa = -31.09 * BcharN - 1.22 * Qsum[atom] +
                    2.99d * (setAtomSphere(atom, 10, 1.000d) / getAtomCount()) - 5.18;
        }

        // isOnlyCarbon depends only on pka state, not on this atom.
        if (isOnlyCarbon(atom)) {
            myD += 1.5;
        }
        pKa += myD;

        if (pka.sAra[atom] == 1) {
            // This call sets actXCount, which is read on the next line, so the call has to come
            // first. With no heteroatoms the term is applied undivided.
            double AQAr = getAvarageAliphaticSideRingCharge(pkaBasicType[atom][5], atom);

            if (actXCount != 0) {
                pKa += (-115.65 * AQAr + 0.9035) / actXCount;
            } else {
                pKa += (-115.65 * AQAr + 0.9035);
            }

        } else if (spec == -1 && pka.isInRing[atom]) {
            // This call resets and fills actHeteroCount. The correction applies only when at least
            // two double-bonded heteroatoms were counted.
            double AQAr = getAvarageAliphaticRingChargePlus(pkaBasicType[atom][5], atom);
            if (actHeteroCount >= 2) {
                pKa += -30.6 * AQAr + 3.2;
            }
        }

        //Aza-effects
        if (aza[atom] != -1) {
            // The aza neighbour's main type sets the size of the drop: 3.0 for type 1, 5.0 for
            // type 1000, and 5.55 for any other.
            if (pkaBasicType[aza[atom]][0] == 1) {
                pKa += -3.0;
            }
            else if (pkaBasicType[aza[atom]][0] == 1000) {
                pKa += -5.0;
            }
            else {
                pKa += -5.55;
            }
        }
        // Vinylogous specs (40, 402) take a path-based increment; the other listed specs have
        // fixed offsets.
        if (spec == 40) { //Vinylog
            pKa += getVinilPathIncrement(atom);
        } else if (spec == 402) {
            pKa += getVinilPathBreakIncrement(atom);
        } else if (spec == 45) {
            pKa += 1.3;
        } else if (spec == 50) {
            pKa += 1.1;
        } else if (spec == 51) {
            pKa += -2.1;
        } else if (spec == 60) {
            pKa += 0.0;
        } else if (spec == 11) {
            pKa += -4.5;
        }

        // Slot 5 equal to 10 costs 2.2. Below a bond charge of -0.17, a further -40*B - 6.8 is
        // subtracted; B = -0.2 removes 1.2 more.
        if (a_nX_prot == 10) {
            pKa += -2.2;
            if (BcharN < -0.17) {
                pKa -= -40d * BcharN - 6.8d;
            }
        } else if (a_nX_prot == 20) {
            pKa += -1.0;
        }


        pKa += cyanoInc[atom];
        if (pKa > 15.0) {
            return 15.0;
        }
        return pKa;
    }

    /**
     * Averages ring charge. Carbons and +1 atoms count fully, other heteroatoms at 0.35.
     * Heteroatoms that are double-bonded are tallied in actHeteroCount. The counter is reset
     * before the early return, so it also reads 0 when no ring is found.
     */
    private double getAvarageAliphaticRingChargePlus(int ari, int atom) {
        double QA = 0.0;
        actHeteroCount = 0;
        if (pka.isAraRingCanDisappear()) {
            ari = pka.charge.getRings().getSmallestRingIndex(atom);
        }
        if (ari == -1) {
            return 0.0;
        }

        int NNR = pka.nonAring[ari].length;
        int atoA2;
        for (int a2 = 0; a2 < NNR; a2++) {
            atoA2 = pka.nonAring[ari][a2];
            if (getAtno(atoA2) == 6) {
                QA += Qsum[atoA2];
            } else if (mol.getAtom(atoA2).getCharge() == 1) {
                QA += Qsum[atoA2];
                if (pka.isDBonded(atoA2)) {
                    actHeteroCount++;
                }
            } else {
                QA += 0.35d * Qsum[atoA2];
                if (pka.isDBonded(atoA2)) {
                    actHeteroCount++;
                }
            }
        }

        return 1 * QA / (NNR);
    }


    /**
     * Same average as getAvarageAliphaticRingChargePlus, minus the counter: carbons at full weight
     * and every other ring atom at 0.35, divided by the ring size.
     */
    private double getAvarageAliphaticRingCharge(int ari, int atom) {
        double QA = 0.0;
        if (pka.isAraRingCanDisappear()) {
            ari = pka.charge.getRings().getSmallestRingIndex(atom);
        }

        if (ari == -1) {
            return 0.0;
        }

        int NNR = pka.nonAring[ari].length, atoA2 = -1;
        for (int a2 = 0; a2 < NNR; a2++) {
            atoA2 = pka.nonAring[ari][a2];
            QA += (getAtno(atoA2) == 6) ? Qsum[atoA2] : 0.35d * Qsum[atoA2];
        }
        return QA / ((NNR));
    }

    /**
     * Besides the ring atoms, each carbon neighbour outside the ring adds its full charge and
     * enlarges the divisor. Six ring atoms with two outside carbons divide by 8. actXCount counts
     * non-carbon ring atoms.
     */
    private double getAvarageAliphaticSideRingCharge(int ari, int atom) {
        int XC = 0;
        actXCount = 0;
        double QA = 0.0;

        if (pka.isAraRingCanDisappear()) {
            ari = pka.charge.getRings().getSmallestRingIndex(atom);
        }

        if (ari == -1) {
            return 0.0;
        }

        int NNR = pka.nonAring[ari].length, atoA2;

        for (int a2 = 0; a2 < pka.nonAring[ari].length; a2++) {
            atoA2 = pka.nonAring[ari][a2];
            QA += (getAtno(atoA2) == 6) ? Qsum[atoA2] : 0.35 * Qsum[atoA2];
            if (getAtno(atoA2) != 6) {
                actXCount++;
            }
            for (int j = 0; j < cHtab[atoA2].length; j++) {
                int a4 = cHtab[atoA2][j];
                if (getAtno(a4) != 6 || pka.isTheSameRing(ari, a4)) {
                    continue;
                }
                QA += Qsum[a4];
                XC++;
            }
        }
        return QA / (NNR + XC);
    }


    /**
     * Scans up to 12 slots of the atom's vinyl path, skipping -1 entries and untyped atoms.
     * Charged atoms lower the value by 1.5, or by 2.5 when mpk0 exceeds 3. hasAlk lets only the
     * first donor-type atom add its positive increment.
     */
    private double getVinilPathIncrement(int atom) {
        double inc = 0.0;
        int nY = pka.getNind(atom);
        if (nY == -1) {
            return 0.0;
        }
        int a2;
        boolean hasAlk = false;
        for (int k = 0; k < 12; k++) {
            a2 = pka.vinilPath[nY][k];
            if (a2 != -1 && pkaBasicType[a2][0] != -1) {
                if (mol.getAtom(a2).getCharge() == 1) {
                    if (pka.mpk0 != null && pka.mpk0[a2] > 3.0) {
                        inc += -2.5;
                    } else {
                        inc += -1.5;
                    }
                } else if (pkaBasicType[a2][0] == 3) {
                    inc += -2.5;
                } else if (pkaBasicType[a2][0] == 1000) {
                    if (pkaBasicType[a2][10] != 31 && pkaBasicType[a2][10] != 32 && !hasAlk) {
                        if (pka.sAra[atom] != 1) {
                            inc += +3.0;
                        } else {
                            inc += +1.0;
                        }
                        hasAlk = true;
                    }
                } else if (pkaBasicType[a2][0] == 1 && !hasAlk) {
                    if (pkaBasicType[a2][1] == 15) {
                        inc += +4.0;
                        hasAlk = true;
                    } else if (pkaBasicType[a2][1] == 155) {
                        inc += +2.0;
                        hasAlk = true;
                    } else {
                        if (pka.sAra[atom] != 1) {
                            inc += +4.0;
                        } else {
                            inc += +1.0;
                        }
                        hasAlk = true;
                    }
                }
            }
        }
        return inc;
    }

    /**
     * Sums the breaker increments along the vinyl path and maps them through a cubic. A sum of -2
     * becomes about -2.086, and a sum of 0 stays 0.
     */
    private double getVinilPathBreakIncrement(int atom) {
        int nY = pka.getNind(atom);
        if (nY == -1) {
            return 0.0;
        }
        int a2;
        double inc = 0;
        for (int j = 0; j < 12; j++) {
            a2 = pka.vinilPath[nY][j];
            if (a2 != -1) {
                inc += pka.getVinilBreakerInc(a2);
            }
        }

        if (inc != 0) {
            inc = 0.00022d * Math.pow(inc, 3) + 0.02598d * Math.pow(inc, 2) + 1.04816d * inc + -0.09189d;
        }

        return inc;
    }


    /**
     * Sums the atom's charge with its heavy neighbours' charges. As soon as one heavy neighbour
     * carries any formal charge, the atom's bare charge is returned instead.
     */
    private double getBondCharge11(int atom) { //for Sugar O,Ester
        double Qn = Qsum[atom];
        int a2;
        for (int j = 0; j < cHtab[atom].length; j++) {
            a2 = cHtab[atom][j];
            if (getAtno(a2) == 1) {
                continue;
            }
            if (mol.getAtom(a2).getCharge() != 0) {
                return Qsum[atom];
            }
            Qn += Qsum[a2];
        }
        return Qn;
    }

    /**
     * The first heavy neighbour of atom, other than artifAtom1, with a listed carboxy code decides
     * the offset. If no neighbour has such a code the result is 0.
     */
    private double setNitrosoCorrection(int atom, int artifAtom1) {
        int myG, x;
        for (x = 0; x < cHtab[atom].length; x++) {
            myG = cHtab[atom][x];
            if (myG >= mol.getAtomCount() || myG == artifAtom1) {
                continue;
            }
            switch (pg.getCarboxy()[myG]) {
                case 1:
                case 200:
                case 800:
                    return -2.5;
                case 2:
                case 300:
                    return -1.5;
                case 1300:
                case 400:
                case 100:
                    return -3.5;
                case 500:
                case 600:
                case 700:
                case 1200:
                    return -2.0;

            }
        }
        return 0.0;
    }

    /**
     * Starts at -0.4 and reads the sphere and pka.dist left by the latest getAtomDistances. Only
     * carbons without a carboxy code count, and each adds by distance and aromaticity. One
     * aliphatic and one aromatic carbon at distance 1 give -1.4.
     */
    private double getPureCarbCountInc() { //for sulfonic acid
        double inc = -0.4;
        int atom, dI;
        for (int j = 0; j < getSphereSize(); j++) {
            atom = getSphere(j);
            dI = pka.dist[atom];
            if (getAtno(atom) != 6 || pg.getCarboxy()[atom] != -1) {
                continue;
            }
            if (!mol.getAtom(atom).hasAromaticBond()) {
                switch (dI) {
                    case 1:
                        inc += 0.6d;
                        break;
                    case 2:
                        inc += 0.7d;
                        break;
                    case 3:
                        inc += 0.3d;
                        break;
                    case 4:
                        inc += 0.3d;
                        break;
                }
            } else {
                switch (dI) {
                    case 1:
                        inc += -1.6d;
                        break;
                    case 2:
                        inc += 0.3d;
                        break;
                    case 3:
                        inc += 0.2d;
                        break;
                }
            }

        }
        return inc;
    }

    /**
     * True when any carbon neighbour carries formal charge -1.
     */
    private boolean isAlphaCNegative(int atom) {
        for (int j = 0; j < cHtab[atom].length; j++) {
            int a2 = cHtab[atom][j];
            if (getAtno(a2) != 6) {
                continue;
            }
            if (mol.getAtom(a2).getCharge() != -1) {
                continue;
            }
            return true;
        }
        return false;
    }


    /**
     * Only carbon neighbours with exactly four neighbour entries count. An anionic one adds a flat
     * 0.25 instead of its charge.
     */
    private double getBondCharge24(int atom) {
        double Qn = Qsum[atom];
        int a2;
        for (int j = 0; j < cHtab[atom].length; j++) {
            a2 = cHtab[atom][j];
            if (getAtno(a2) != 6) {
                continue;
            }
            if (cHtab[a2].length != 4) {
                continue;
            } else if (mol.getAtom(a2).getCharge() == -1) {
                Qn += 0.25d;
            }
            else {
                Qn += Qsum[a2];
            }
        }

        return Qn;
    }

    /**
     * Branches on slot 3 (1, 2 or 3), and any other value leaves NaN. All branches compress
     * strongly negative bond charge and share the cap of 15.
     */
    protected double getAliphaticBasicpKa(int atom, boolean phosphorPresent) { // for Aliphatic Amines
        double pKa = Double.NaN;
        int spec = pkaBasicType[atom][1];
        int a_nC = pkaBasicType[atom][3];
        int a_nX = pkaBasicType[atom][5];
        int my4 = pkaBasicType[atom][7];
        int a_nO = pkaBasicType[atom][9];
        int ind_aza = pkaBasicType[atom][10];
        double pow = 0.72;

        double Qn = 0;
        double myD = 0.0;
        if (a_nC == 1) {
            Qn = getBondCharge2_0(atom);
            double myD1 = 0.0;
            if (Qn <= -.4) {
                // Compression for Qn ≤ -0.4: -0.5 becomes about -0.333. The tertiary branch
                // divides by 1.45 - Qn, giving about -0.256.
                Qn = Qn / (1d - Qn);
            }
            myD = pow * setAtomSphere(atom, 3, .75d) - 2.30d;
            if (spec == 20 || spec == 25 || spec == 250) {
                myD1 = -26.42d * Qpi[atom] + 3 * getAlphaAminInc(atom);
                if (phosphorPresent) {
                    myD1 += -4.5;
                }
            }

            if (phosphorPresent) {
                pKa = -9.98d * Qn + myD + myD1 + -5.6d;
            } else {
                // Example without phosphorus: Qn = -0.3 contributes 8.994, before the sphere term
                // and the corrections.
                pKa = -29.98d * Qn + myD + myD1;
            }

            if (spec == 44) {
                pKa += -2.0;
            } else {
                pKa += addsAmineAzaCorrection(atom);
            }

            pKa = pKa + cyanoInc[atom] + addsGammaAmineCorrection(atom);
            if (ind_aza == 31 || ind_aza == 32) {
                pKa += -3;
            }

            if (my4 == 100) {
                pKa += -2;
            }

            if (spec == 250) {
                pKa += -8.6;
            }
        } else if (a_nC == 2) { //for Sec Amine
            double myD1 = 0.0;
            int dim = 0;
            if (spec == 20 || spec == 25 || spec == 250) {
                myD = 0;
                if (!phosphorPresent) {
                    int a2;
                    // Reads six vinyl slots; the count of filled ones (dim) is used below as
                    // another way to pick the 20-like or 25-like formula.
                    int[] nind = getnVinilInfo(atom);
                    for (int i = 0; i < 6; i++) {
                        a2 = nind[i];

                        if (a2 != -1) {
                            dim++;
                            myD = myD + getBondCharge12(a2) + -Qsum[a2];
                        }
                    }
                }
            }

            if (spec == 20 || dim == 2) {
                if (!phosphorPresent) {
                    myD1 = -9.25 * myD - 6.22;
                } else {
                    myD1 = -2.31;
                }

                if (my4 == 100) {
                    myD1 += -1.5;
                }

            } else if (spec == 25 || dim == 4) {
                if (!phosphorPresent) {
                    myD1 = -7.26 * myD - 8.31;
                } else {
                    myD1 = -4.31;
                }

                if (my4 == 100) {
                    myD1 += -2.5;
                }
            }
            if (phosphorPresent) {
                Qn = getBondCharge2_0(atom);
                if (Qn <= -.4) {
                    Qn = Qn / (1d - Qn);
                }
                pKa = -41.44 * Qn + 20.98d * Qsum[atom] + 0.64 * setAtomSphere(atom, 4, 0.75) + 0.03 + myD1 + -5.5;
            } else {
                Qn = getBondCharge2_0(atom);
                if (Qn <= -.4) {
                    Qn = Qn / (1d - Qn);
                }

                pKa = -41.44 * Qn + 20.98d * Qsum[atom] + 0.64 * setAtomSphere(atom, 4, 0.75) + 0.03 + myD1;
            }

            if ((my4 == 200 || my4 == 300)) {

                // For ring types 200 and 300 the ring index comes from slot 8, and a positive
                // average ring charge adds 2.5.
                int groupTop1 = pkaBasicType[atom][8];
                double Qar = getAvarageAliphaticRingCharge(groupTop1, atom);
                if (Qar > 0.0) {
                    pKa += 2.50;
                }

            }

            pKa += 0.95 * getAlphaAminInc(atom);

            if (my4 != 300 && my4 != 200) {
                if (spec == 44) {
                    pKa += -2.0;
                } else if (spec == 444) {
                    pKa += -5.5;
                } else {
                    pKa += addsAmineAzaCorrection(atom);
                }

            }
            pKa = pKa + cyanoInc[atom] + addsGammaAmineCorrection(atom);
            if (ind_aza == 31 || ind_aza == 32 || pg.getCarboxy()[atom] == 1500 ||
                    pg.getCarboxy()[atom] == 1600) {
                pKa += -3;
            }

            if (spec == 250) {
                pKa += -8.6;
            }

        } else
        if (a_nC == 3) {
            Qn = getBondCharge2_0(atom);
            myD = 0.0;
            if (Qn <= -.4) {
                Qn = Qn / (1.45d - Qn);
            }
            // The first tertiary variant needs slot 9 set, no aza neighbour and a zero cyano
            // increment. After that come phosphorus, in-ring and open-chain variants.
            if (a_nO != -1 && aza[atom] == -1 && cyanoInc[atom] == 0) {
                myD = -24.36 * Qn + 2.38d * setAtomSphere(atom, 6, 0.75d) / getAtomCount() + 0.87d;
            } else if (phosphorPresent) {
                myD = -40.67 * Qn + 0.96d * setAtomSphere(atom, 4, 0.75d) -  6.95d;
            } else if (pka.isInRing[atom]) {
                myD = -40.67 * Qn + 0.96d * setAtomSphere(atom, 6, 0.75d) - 9.95d;
            } else {
                myD = -40.67 * Qn + 0.96d * setAtomSphere(atom, 4, 0.75d) - 9.95d;
            }
            if (spec == 20 || spec == 25 || spec == 250) { //Allyl amines
                myD += -15.05d * Qpi[atom] + 1.6d;
                if (phosphorPresent) {
                    myD = myD + -1.9d;
                }
                if (spec == 250) {
                    myD += -6.5d;
                }
            }
            if (a_nX != -1) {
                // The exponential boost depends on the atom's charge: -0.05 gives about 2.63, and
                // -0.12 gives about 0.90. At -0.16 or below nothing is added.
                if (Qsum[atom] > -0.1d) {
                    myD += 2.5 * Math.pow(e, -Qsum[atom]);
                } else if (Qsum[atom] > -0.16d) {
                    myD += 0.0013 * Math.pow(e, -54.497 * Qsum[atom]);
                }
            }
            pKa = myD + getAlphaAminInc(atom);
            if (my4 != 300 && my4 != 200) {
                if (spec == 44) {
                    pKa += -1.0;
                } else {
                    pKa += addsAmineAzaCorrection(atom);
                }

            }
            pKa += cyanoInc[atom];
            if (ind_aza == 31 || ind_aza == 32 || pg.getCarboxy()[atom] == 1500 ||
                    pg.getCarboxy()[atom] == 1600) {
                pKa += -3;
            }

            if (my4 == 100 && pKa > 4.0) {
                // Values above 4 for slot 7 = 100 become 0.1472*pKa + 3.698; for example, 10
                // becomes 5.17.
                pKa += -0.8528 * pKa + 3.698;
            }
            pKa += addsGammaAmineCorrection(atom);
            pKa += addsBetaAmineCorrection(atom);
        }

        if (pKa > 15.0) {
            return 15.0;
        }

        return pKa;
    }

    /**
     * If the atom has an aza neighbour, the offset depends on isAzaAza and slot 3. Without one, it
     * depends on the neighbour's own type, spec and formal charge. No aza neighbour gives 0.
     */
    private double addsAmineAzaCorrection(int atom) {
        if (aza[atom] != -1) {
            int atZ = aza[atom];
            int te = isAzaAza(atom);
            if (te != -1) {
                if (pkaBasicType[atom][3] == 3) {
                    if (te == 500) {
                        return 0.0;
                    }
                    return -1.8;
                } else if (pkaBasicType[atom][3] == 2) {
                    if (te == 500) {
                        return -4.3;
                    }
                }
                return -3.3;
            } else if (pkaBasicType[atZ][0] == 1000 && pkaBasicType[atZ][3] < 4) {
                if (pkaBasicType[atZ][10] == 31 || pkaBasicType[atZ][10] == 32) {
                    return -1.2;
                }
                if (isAzaAza(atZ) != -1) {
                    return -2.5;
                } else {
                    return -2.5;
                }
            } else if (pkaBasicType[atZ][0] >= 0) {
                if (pkaBasicType[atZ][1] == 11) {
                    return -2.5;
                }
                if (mol.getAtom(atZ).getCharge() != 1) {
                    return -2.0;
                }
                return -1.00;
            }
        }
        return 0.0;
    }

    /**
     * Returns the carboxy code of the first heavy neighbour whose code is 200, 600, 700, 800 or
     * 500, or -1 if there is none.
     */
    private int isAzaAza(int atom) {
        for (int j = 0; j < cHtab[atom].length; j++) {
            int a2 = cHtab[atom][j];
            if (a2 >= mol.getAtomCount()) {
                continue;
            }
            switch (pg.getCarboxy()[a2]) {
                case 200:
                case 600:
                case 700:
                case 800:
                case 500:
                    return pg.getCarboxy()[a2];
            }
        }
        return -1;
    }

    private double addsGammaAmineCorrection(int atom) {
        double delta = 0.0;
        int is;
        // Applies only when slot 23 of the HBT row is set. Amine-type atoms four bonds away lower
        // the value by 1.0 if charged. At three bonds away they lower it by 0.6 if charged, or 0.4
        // if not.
        if (pka.HBT != null && pka.HBT[pka.hbtAIndex[atom]][23] != -1) {
            getAtomDistances(atom, 4);
            for (int j = 0; j < getSphereSize(); j++) {
                is = getSphere(j);
                if (pka.dist[is] == 4 && (pkaBasicType[is][0] == 1000 || pkaBasicType[is][0] == 5)) {
                    if (mol.getAtom(is).getCharge() == 1) {
                        delta -= 1.0;
                    }
                } else if (pka.dist[is] == 3 && (pkaBasicType[is][0] == 1000 || pkaBasicType[is][0] == 5)) {
                    if (mol.getAtom(is).getCharge() == 1) {
                        delta -= 0.6;
                    } else {
                        delta -= 0.4;
                    }
                }
            }
        }
        return delta;
    }

    private double addsBetaAmineCorrection(int atom) {
        double delta = 0.0;
        int is;
        // Applies only when slot 27 of the HBT row is set: each charged type 1000 atom exactly
        // three bonds away subtracts 1.0.
        if (pka.HBT != null && pka.HBT[pka.hbtAIndex[atom]][27] != -1) {
            getAtomDistances(atom, 3);
            for (int j = 0; j < getSphereSize(); j++) {
                is = getSphere(j);
                if (pka.dist[is] == 3 && pkaBasicType[is][0] == 1000) {
                    if (mol.getAtom(is).getCharge() == 1) {
                        delta += -1.0;
                    }
                }
            }
        }
        return delta;
    }

    /**
     * Fails when the source is gone or its molecule has changed. It also fails if the charge array
     * is no longer the same, or differs element by element, or only one side is null.
     */
    protected boolean isValid() {
        if (pka == null || pka.mol != mol) {
            return false;
        }
        if (Qsum == null) {
            return pka.Qsum == null;
        }
        if (pka.Qsum == null) {
            return false;
        }

        for (int i = 0; i < Qsum.length; i++) {
            if (pka.Qsum[i] != Qsum[i]) {
                return false;
            }
        }
        return true;
    }

    private boolean isOnlyCarbon(int atom) {
        return pka.isOnlyCarbon();
    }

    private double getBondCharge2(int atom) {
        return pka.getBondCharge2(atom);
    }

    private double getBondCharge6(int atom) {
        return pka.getBondCharge6(atom);
    }

    private double getBondCharge12(int atom) {
        return pka.getBondCharge12(atom);
    }

    private int getAtno(int atom) {
        return pka.getAtno(atom);
    }

    private double setAtomSphere(int atom, int limit, double pow) {
        return pka.setAtomSphere(atom, limit, pow);
    }

    /**
     * Used as the divisor that normalises sphere sums in several formulas.
     */
    private int getAtomCount() {
        return pka.atomCount;
    }

    private void getDelIsland(int atom, int spec) {
        pka.getDelIsland(atom, spec);
    }

    /**
     * Reports the sphere left by the most recent getDelIsland or getAtomDistances call on pka, not
     * one tied to a particular atom.
     */
    private int getSphereSize() {
        return pka.sphereSize;
    }

    private int getSphere(int i) {
        return pka.sphere[i];
    }

    private void getAtomDistances(int a, int g) {
        pka.getAtomDistances(a, g);
    }

    private double getBondCharge2_0(int atom) {
        return pka.getBondCharge2_0(atom);
    }

    private int[] getnVinilInfo(int atom) {
        return pka.getnVinilInfo(atom);
    }
}
