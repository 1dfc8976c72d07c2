/*
 * Builds a standardized copy of a molecule for pKa work. It clones the input, can keep only the
 * largest fragment, and neutralizes qualifying S+ and O- pairs between dearomatize and aromatize.
 * It then removes hydrogen atoms and can swap the result for the first tautomer from a plugin.
 * calculate caches the result per input reference and records in indexMap where each original atom
 * ended up, which getModifiedIndex exposes.
 */
package beldetia.calculations.pka;

import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.calculator.Calculator;
import beldetia.calculator.CalculatorFormatter;
import beldetia.calculator.CalculatorInputValidator;
import beldetia.marvin.calculations.TautomerizationPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import java.util.ArrayList;
import java.util.List;

public class StandardMoleculeCalculator implements Calculator<Molecule, Molecule> {

    private Molecule original;
    private Molecule result = null;
    private int[] indexMap;
    private final boolean isMultiFragmentAllowed;
    private final boolean implicitizeHs;
    private final TautomerizationPlugin stPlugin;

    static Builder getBuilder() {
        return new Builder();
    }

    private StandardMoleculeCalculator(TautomerizationPlugin plugin, boolean multiFrag, boolean implicitizeHs) {
        this.isMultiFragmentAllowed = multiFrag;
        this.implicitizeHs = implicitizeHs;
        this.stPlugin = plugin;
    }

    @Override
    public Molecule calculate(Molecule mol) {
        // The input is compared by identity, so edits made to the same molecule object after a
        // first call still return the cached result.
        if (result == null || mol != original) { // check the reference
            original = mol;
            setMolecule(true, isMultiFragmentAllowed, stPlugin, implicitizeHs);
        }
        return result;
    }

    public Molecule getStandardizedMolecule() {
        return result;
    }

    public int getModifiedIndex(int origIndex) {
        // Gives -1 before any calculation and for indices outside the original atom range.
        return indexMap != null && origIndex >= 0 && origIndex < indexMap.length ? indexMap[origIndex] : -1;
    }

    public int getModifiedIndex(Molecule mol, int origIndex) {
        // Also stores the result; it recomputes only when mol is a different reference from the
        // last one.
        result = calculate(mol);
        return getModifiedIndex(origIndex);
    }

    protected void setMolecule(boolean standardize, boolean multiFrag, TautomerizationPlugin stPlugin, boolean implicitizeHs) {
        // Working on a clone leaves the caller's molecule unchanged.
        Molecule stMol = original.cloneMoleculeWithDocument();
        stMol.ungroupSgroups();

        // Atom objects are captured before standardization so that their new positions can be
        // found by identity after fragment selection and hydrogen removal.
        List<MolAtom> origAtoms = new ArrayList<MolAtom>();
        for (int i = 0; i < stMol.getAtomCount(); i++) {
            origAtoms.add(stMol.getAtom(i));
        }

        if (standardize) {
            stMol = createStandardizedMolecule(stMol, multiFrag);
            stMol.clearExtraLabels();
            stMol.setAtomSetSeqs(0); // clear ID's
            stMol.setBondSetSeqs(0);
        }
        if (implicitizeHs) {
            Hydrogenize.removeHAtoms(stMol, MolAtom.ALL_H);
        }
        // maps original atom indices to their indices in the standardized molecule
        indexMap = new int[origAtoms.size()];
        // The map is built before the tautomer step, so its indices refer to the standardized,
        // hydrogen-stripped molecule and not necessarily to a plugin's tautomer. Atoms dropped
        // with other fragments or as hydrogens get whatever indexOf reports for them.
        for (int i = 0; i < indexMap.length; i++) {
            indexMap[i] = stMol.indexOf(origAtoms.get(i));
        }

        if (stPlugin != null) {
            try {
                // A PluginException is swallowed, and the molecule from before this step becomes
                // the result.
                stMol = takeMajorTautomer(stMol, stPlugin);
            } catch (PluginException ex) {
            }
        }

        setResultMolecule(stMol);
    }

    protected void setResultMolecule(Molecule mol) {
        this.result = mol;
    }

    protected Molecule getOriginal() {
        return original;
    }

    protected Molecule createStandardizedMolecule(Molecule molecule, boolean multiFrag) {
        Molecule stMol = molecule;
        // Fragments are compared by atom count, and on a tie the earlier fragment from findFrags
        // wins.
        if (!multiFrag && molecule.getFragCount(1) > 1) {
            // takes the largest fragment
            MoleculeGraph[] frags = molecule.findFrags(molecule.getClass(), 1);
            MoleculeGraph largestFrag = frags[0];
            int mSize = largestFrag.getAtomCount();
            for (int i = 1; i < frags.length; i++) {
                MoleculeGraph frag = frags[i];
                int fSize = frag.getAtomCount();
                if (fSize > mSize) {
                    largestFrag = frag;
                    mSize = fSize;
                }
            }
            stMol = (Molecule) largestFrag;
        }
        standardize(stMol);
        return stMol;
    }

    protected void standardize(Molecule mol) {
        // The ionic pass tests bond types for single bonds, so it runs on the dearomatized form
        // before aromaticity is restored.
        mol.dearomatize();
        standardizeIonicGroups(mol);
        mol.aromatize(1);
    }

    protected static void standardizeIonicGroups(Molecule mol) {
        for (int i = mol.getAtomCount() - 1; i >= 0; i--) {
            MolAtom atom = mol.getAtom(i);
            if (atom.getAtno() == 7 && atom.getCharge() == 1) {
                int radical = atom.getRadical();
                if (radical != 2 && radical != 6 && radical != 10) {
                    for (int j = atom.getBondCount() - 1; j >= 0; j--) {
                        MolAtom a = atom.getLigand(j);
                        if (a.getAtno() == 8) {
                            if (atom.getBond(j).getType() == 1 && a.getCharge() == -1) {
                                break;
                            }
                        }
                    }
                }
            } else if (atom.getAtno() == 16 && atom.getCharge() == 1) {
                // For a positively charged sulfur, records a single-bonded O- ligand and counts
                // single-bonded neutral carbons; because the loop runs downward, the
                // lowest-indexed O- is the one kept.
                int atno6Count = 0;
                MolBond bond = null;
                MolAtom o = null;
                for (int j = atom.getBondCount() - 1; j >= 0; j--) {
                    MolAtom a = atom.getLigand(j);
                    if (a.getAtno() == 8) {
                        MolBond b = atom.getBond(j);
                        if (b.getType() == 1 && a.getCharge() == -1) {
                            bond = b;
                            o = a;
                        }
                    } else if (a.getAtno() == 6 && atom.getBond(j).getType() == 1 && a.getCharge() == 0) {
                        atno6Count++;
                    }
                }
                // Example: a sulfur with charge +1, single-bonded to two neutral carbons and one
                // O-, qualifies; with only one such carbon it is left unchanged.
                if (bond != null && atno6Count >= 2) {
                    transformIonic(mol, atom, o, bond);
                }
            }
        }
    }

    private static void transformIonic(Molecule mol, MolAtom atom, MolAtom o, MolBond bond) {
        // Always the sulfur here, since this is only called with a positive atom.
        MolAtom toRemove = atom.getCharge() > 0 ? atom : o;
        int toReplace = 2;
        // The bond becomes double only when the sulfur has no implicit hydrogen and no explicit
        // hydrogen that can be made implicit. When such an explicit hydrogen exists it is removed
        // and the bond stays single, and an implicit hydrogen likewise keeps the bond single.
        if (toRemove.getImplicitHcount() <= 0) {
            for (int j = toRemove.getBondCount() - 1; j >= 0; j--) {
                MolAtom a = toRemove.getLigand(j);
                if (a.isImplicitizableH(0)) {
                    mol.removeAtom(a);
                    toReplace = 1;
                    break;
                }
            }
        } else {
            toReplace = 1;
        }
        bond.setType(toReplace);
        atom.setCharge(0);
        o.setCharge(0);
        // Charges are cleared before the valence checks, so both atoms are checked in their
        // neutral state.
        atom.valenceCheck();
        o.valenceCheck();
    }

    /**
     * The first structure the plugin returns is standardized again before use.
     */
    protected Molecule takeMajorTautomer(Molecule stMol, final TautomerizationPlugin stPlugin) throws PluginException {
        stPlugin.setMolecule(stMol);
        stPlugin.run();
        Molecule result = stPlugin.getStructure(0);
        standardize(result);
        return result;
    }

    public CalculatorFormatter getFormatter() {
        return new CalculatorFormatter();
    }

    @Override
    public List<CalculatorInputValidator.CalculatorError> check(Molecule input) {
        // Performs no validation: every input gets an empty error list.
        return new ArrayList<CalculatorInputValidator.CalculatorError>();
    }

    public static class Builder {

        /**
         * By default only the largest fragment is kept, hydrogens are removed and no tautomer
         * plugin runs.
         */
        private boolean isMultiFragmentAllowed = false;
        private TautomerizationPlugin standardizationPlugin;
        private boolean implicitizeHs = true;

        public Builder setMultiFragmentAllowed(boolean multiFrags) {
            this.isMultiFragmentAllowed = multiFrags;
            return this;
        }

        public Builder setStandardizationPlugin(TautomerizationPlugin stPlugin) {
            this.standardizationPlugin = stPlugin;
            return this;
        }

        public Builder setImplicitizeHs(boolean implicitizeHs) {
            this.implicitizeHs = implicitizeHs;
            return this;
        }

        public StandardMoleculeCalculator build() {
            return new StandardMoleculeCalculator(standardizationPlugin, isMultiFragmentAllowed, implicitizeHs);
        }
    }
}
