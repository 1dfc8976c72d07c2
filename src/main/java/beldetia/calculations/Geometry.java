package beldetia.calculations;

import beldetia.calculations.clean.Cleaner;
import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.common.util.GeomCalc;
import beldetia.common.util.MProgressMonitor;
import beldetia.marvin.modelling.linalg.GradientOptimization;
import beldetia.marvin.modelling.mm.mmff94.MMFF94;
import beldetia.marvin.modelling.mm.mmff94.MMFF94Exception;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;
import beldetia.util.DDistanceMatrix;

/**
 * <p>Geometrical calculations on a molecule with 3D coordinates. This class supports the
 * calculation of projected surface area and van der Waals volume. These definitions are described
 * in a much detailed form in the documentation of ProjectedSurfaceArea and VanDerWaalsVolume
 * classes.</p>
 */
public class Geometry {

    private Molecule mol;
    /**
     * This is true only if the cleaned 3D conformer calculation was successful.
     */
    private boolean lecc = false;
    private double conformerEnergy = Double.NEGATIVE_INFINITY;
    private beldetia.marvin.modelling.mm.mmff94.MMFF94 mmff;
    private double mmff94Energy;
    private int inputMolDim;
    private beldetia.util.DDistanceMatrix dtab;
    private String optlimit = "1";
    private beldetia.calculations.ProjectedSurfaceArea proj;
    private beldetia.common.util.MProgressMonitor progressMonitor = null;
    /**
     * vdW Volume
     */
    private beldetia.calculations.VanDerWaalsVolume volume;
    /**
     * true if accurate mode is toggled
     */
    private boolean accuratemode = false;
    private String licenseEnvironment;

    private boolean displayCirclesAndVectors = true;

    /**
     * Set the molecule to the start from.
     * @param m the input molecule
     */
    public void setMolecule(beldetia.struc.Molecule m) {
        inputMolDim = m.getDim();
        // The input is cloned so that adding hydrogens and later coordinate changes never alter
        // the caller's molecule. The cached distance matrix is dropped because it belongs to the
        // old structure.
        mol = m.cloneMolecule();
        beldetia.calculations.hydrogenize.Hydrogenize.addHAtoms(mol);
        dtab = null;
    }

    /**
     * Set progress monitor used by the conformer calculation.
     * @param progressMonitor specify your implementation of the progress monitor
     */
    public void setProgressMonitor(beldetia.common.util.MProgressMonitor progressMonitor) {
        this.progressMonitor = progressMonitor;
    }

    /**
     * Return the calculated 3D conformer (if calculation was successful).
     * @return original molecule adorned with coordinates
     */
    public beldetia.struc.Molecule get3DMolecule() {
        return ((mol != null) && (mol.getDim() == 3)) ? mol : null;
    }

    /**
     * This method will return dim field of the original input structure.
     * @return dimension of input molecule
     */
    public int getInputMolDim() {
        return inputMolDim;
    }

    /**
     * This will specify the optimization limit used in the 3D coordinate calculation.
     * @param opt the optimization limit
     */
    public void setOptimization(int opt) {
        optlimit = Integer.toString(opt);
    }

    /**
     * Calculates and saves the lowest energy 3D conformation. The calculation uses the
     * Clean function of the Marvin Beans API. Calculation energy field of the molecule
     * will be set accordingly. Call getLowestEnergyConformer() to access this lowest energy
     * conformer. If the returned molecule is null, then the conformer generation was
     * unsuccessful.
     * @return true if the calculation was successful
     */
    public boolean calculateLowestEnergyConformer() {
        // Clean writes its outcome to the "Energy" property. The two marker strings mean an abort
        // or a failure, and in those cases the molecule is cleared, so later getters return null.
        boolean res = Cleaner.clean(mol, 3, "c3S{fine}L{" + optlimit + "}E", progressMonitor);
        dtab = null;
        lecc = res;
        String energy = mol.getProperty("Energy");
        if (energy != null) {
            if (energy.equals("CLEAN3D_ABORTED")) {
                conformerEnergy = Double.NaN;
                mol = null;
                return false;
            } else if (energy.equals("CLEAN3D_FAILED")) {
                conformerEnergy = Double.POSITIVE_INFINITY;
                mol = null;
                return false;
            } else {
                // Any other value is parsed as a number. A non-numeric string would throw
                // NumberFormatException.
                conformerEnergy = Double.parseDouble(energy);
            }
        }
        return res;
    }

    /**
     * @see #calculateLowestEnergyConformer()
     * @return the molecule bearing lowest energy conformer
     */
    public Molecule getLowestEnergyConformer() {
        return lecc ? mol : null;
    }

    /**
     * Run the calculation of Dreiding energy for the 3D molecule.
     * The 3D coordinates of the molecule are recalculated with at most "optlimit" iterations.
     */
    public void calculateDreidingEnergy() {
        String energy;
        // Unlike the lowest-energy run, a failure here keeps the molecule and records only NaN or
        // +infinity as the energy.
        Cleaner.clean(mol, 3, "c2L{" + optlimit + "}E");
        dtab = null;
        energy = mol.getProperty("Energy");
        if (energy != null) {
            if (energy.equals("CLEAN3D_ABORTED")) {
                conformerEnergy = Double.NaN;
            } else if (energy.equals("CLEAN3D_FAILED")) {
                conformerEnergy = Double.POSITIVE_INFINITY;
            } else {
                conformerEnergy = Double.parseDouble(energy);
            }
        }
    }

    /**
     * @see Geometry#calculateDreidingEnergy()
     * @return  the last calculated Dreiding-energy value
     */
    public double dreidingEnergy() {
        return conformerEnergy;
    }

    /**
     * Calculate the MMFF94 energy of the molecule, optionally optimizing the structure by
     * minimizing its energy. If successful, the energy value can be read with getMMFF94Energy().
     * @param optimize true, if minimization should take place, false otherwise
     * @return true if the calculation was successful
     * @exception GradientOptimization.GradientOptimizationException thrown by the optimization
     * @exception MMFF94Exception thrown by MMFF94 calculation algorithm
      */
    public boolean calculateMMFF94Energy(boolean optimize) throws GradientOptimization.GradientOptimizationException, MMFF94Exception {
        // The MMFF94 instance is reused across calls. init is repeated every time, so it always
        // sees the current molecule.
        if (mmff == null) {
            mmff = new MMFF94();
        }
        if (!mmff.init(mol)) {
            return false;
        }
        if (optimize) {
            dtab = null;
            if (!mmff.optimize()) {
                return false;
            }
        }
        mmff94Energy = mmff.getEnergy();
        // A NaN energy counts as failure, but mmff94Energy still keeps that NaN.
        if (Double.isNaN(mmff94Energy)) {
            return false;
        }
        return true;
    }

    /**
     * This is the method to be used after calling calculateMMFF94Energy().
     * @see Geometry#calculateMMFF94Energy(boolean)
     * @return  the MMFF94 calculation result
     */
    public double getMMFF94Energy() {
        return mmff94Energy;
    }

    /**
     * Returns the maximum z coordinate of the molecule.
     * @return the upmost extent along the Z-axis
     */
    public double getMaxZ() {
        if (proj != null) {
            return proj.getMaxZ();
        }
        return Double.NaN;
    }

    /**
     * Returns the minimum z coordinate of the molecule.
     * @return the downmost extent along the Z-axis
     */
    public double getMinZ() {
        if (proj != null) {
            return proj.getMinZ();
        }
        return Double.NaN;
    }

    private void initializeDistanceMatrix() {
        int i, j, n;
        n = mol.getAtomCount();
        dtab = new DDistanceMatrix(n);
        // Only pairs with j < i are stored. The matrix is assumed to serve both index orders.
        for (i = 0; i < n; ++i) {
            for (j = 0; j < i; ++j) {
                dtab.setDistance(i, j, mol.getAtom(i).getLocation().distance(mol.getAtom(j).getLocation()));
            }
        }
    }

    /**
     * Returns the Euclidean distance between two atoms. Distances are calculated in the 3D space within the the molecule structure is given.
     * Distances can be queried using atom indices between 0 and the atom count - 1.
     * @param i index number of the first atom
     * @param j index number of the second atom
     * @return distance between two atoms in the current molecule
     */
    public double distance(int i, int j) {
        // The cached matrix, once built, is used here too. Every call that changes the coordinates
        // drops it.
        if (dtab == null) {
            return GeomCalc.distance(new double[]{mol.getAtom(i).getX(), mol.getAtom(i).getY(), mol.getAtom(i).getZ()},
                    new double[]{mol.getAtom(j).getX(), mol.getAtom(j).getY(), mol.getAtom(j).getZ()});
        } else {
            return dtab.getDistance(i, j);
        }
    }

    /**
     * Calculate and return the bond angle between three atoms in the 3D conformer molecule.
     * @param i first atom of the angle
     * @param j middle atom of the angle
     * @param k last atom of the angle
     * @return bond angle between the three atoms
     */
    public double angle(int i, int j, int k) {
        return GeomCalc.angle(new double[]{mol.getAtom(i).getX(), mol.getAtom(i).getY(), mol.getAtom(i).getZ()},
                new double[]{mol.getAtom(j).getX(), mol.getAtom(j).getY(), mol.getAtom(j).getZ()},
                new double[]{mol.getAtom(k).getX(), mol.getAtom(k).getY(), mol.getAtom(k).getZ()});
    }

    /**
     * Calculate and return the dihedral angle between four atoms in the 3D conformer molecule.
     * @param i first atom of the dihedral
     * @param j second atom of the dihedral
     * @param k third atom of the dihedral
     * @param l last atom of the dihedral
     * @return dihedral angle between the four atoms
     */
    public double dihedral(int i, int j, int k, int l) {
        return GeomCalc.dihedral(new double[]{mol.getAtom(i).getX(), mol.getAtom(i).getY(), mol.getAtom(i).getZ()},
                new double[]{mol.getAtom(j).getX(), mol.getAtom(j).getY(), mol.getAtom(j).getZ()},
                new double[]{mol.getAtom(k).getX(), mol.getAtom(k).getY(), mol.getAtom(k).getZ()},
                new double[]{mol.getAtom(l).getX(), mol.getAtom(l).getY(), mol.getAtom(l).getZ()});
    }

    /**
     * Return the maximum distance between any two atoms of the molecule. This is the length of the longest "as the crow-flies" distance and does not mean the length of the conformer.
     * @return maximum distance in Angstrom
     */
    public double longestAtomDistance() {
        if (dtab == null) {
            initializeDistanceMatrix();
        }
        return dtab.getMaxDistance();
    }

    /**
     * Calculate and return the steric hindrance of the specified atom. This is a simple calculation for the i-th atom of a molecule using the following formula: sum((PeriodicSystem.getCovalentRadius(atno(j)) / PeriodicSystem.getCovalentRadius(carbon))^3 / (d(i,j))^3). For a given atom i the value of this contribution is high if the other atoms j are of high atomic number, and the distance (d(i,j)) between the two atoms is low.
     * @param index atom index number from zero to the atom count - 1
     * @return steric hindrance value
     */
    public double stericHindrance(int index) {
        if (dtab == null) {
            initializeDistanceMatrix();
        }
        int j;
        double res, r0 = PeriodicSystem.getCovalentRadius(6); // carbon
        res = 0;
        // Atoms at zero distance, and the atom itself, are skipped to avoid dividing by zero. With
        // two carbons 1.5 apart the contribution is 1 / 3.375, about 0.296.
        for (j = 0; j < dtab.length(); ++j) {
            if (j != index) {
                if (dtab.getDistance(index, j) != 0.0) {
                    double r = PeriodicSystem.getCovalentRadius(mol.getAtom(j).getAtno()) / r0;
                    res += (r * r * r) / (dtab.getDistance(index, j) * dtab.getDistance(index, j) * dtab.getDistance(index, j));
                }
            }
        }
        return res;
    }

    /**
     * Set license environment.
     * @param env  environment variable
     */
    public void setLicenseEnvironment(String env) {
        licenseEnvironment = env;
    }

    /**
     * Calculate and collect the projected surface area properties of the molecule.
     */
    public void calculateMoleculeProjection() {
        if (proj == null) {
            proj = new ProjectedSurfaceArea();
        }
        // The same ProjectedSurfaceArea instance is reused. Settings are pushed before setMolecule
        // and run, so every run uses the current mode.
        proj.setLicenseEnvironment(licenseEnvironment);
        proj.setAccurateMode(accuratemode);
        proj.setMolecule(mol);
        proj.run();
        // This replaces mol with the decorated molecule, so later calculations run on that copy.
        if (displayCirclesAndVectors) {
            mol = proj.getMoleculeWithCirclesAndVectors();
            dtab = null;
        }
    }


    public void setDisplayCirclesAndVectors(boolean b) {
        displayCirclesAndVectors = b;
    }


    /**
     * Get minimum area of projected surface. Once repeated calculation is used this method must be called again.
     * @return minimum area of projected surface
     */
    public double getMinimalArea() {
        if (proj != null) {
            return proj.getMinArea();
        }

        return Double.NaN;
    }

    /**
     * Get maximum area of projected surface. Once repeated calculation is used this method must be called again.
     * @return maximum area of projected surface
     */
    public double getMaximalArea() {
        if (proj != null) {
            return proj.getMaxArea();
        }

        return Double.NaN;
    }

    /**
     * Get minimum "length" of molecule. Once repeated calculation is used this method must be called again.
     * @return minimum "length" of molecule
     */
    public double getMinimalRadius() {
        if (proj != null) {
            return proj.getMinRadius();
        }

        return Double.NaN;
    }

    /**
     * Get maximum "length" of molecule. Once repeated calculation is used this method must be called again.
     * @return maximum "length" of molecule
     */
    public double getMaximalRadius() {
        if (proj != null) {
            return proj.getMaxRadius();
        }

        return Double.NaN;
    }

    /**
     * Sets accurate mode.
     * @param accurateMode if true, accurate mode is used.
     */
    public void setAccurateMode(boolean accurateMode) {
        accuratemode = accurateMode;
    }

    /**
     * Run the calculation. Get the volume of molecule. Only the volume property is updated, the molecule is not adorned with coordinates.
     */
    public void volume() {
        if (volume == null) {
            volume = new VanDerWaalsVolume();
        }
        volume.setLicenseEnvironment(licenseEnvironment);
        volume.setMolecule(mol);

        volume.run();

    }

    /**
     * This method will return volume of molecule. Once repeated calculation is used this method must be called again.
     * @see Geometry#volume()
     * @return van der Waals volume of the molecule in A^3
     */
    public double getVolume() {
        // Throws NullPointerException if volume() was never called.
        return volume.getVolume();
    }

    public Molecule getMoleculeWithCirclesAndVectors() {
        // Throws NullPointerException before calculateMoleculeProjection has run.
        return proj.getMoleculeWithCirclesAndVectors();
    }

}
