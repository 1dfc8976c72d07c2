package beldetia.calculations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.calculations.stereo.Stereochemistry;
import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import org.junit.jupiter.api.Test;

class GeometryTest {

    @Test
    void lowestEnergyConformerHasBondGeometryAndMmff94EnergyThatMinimisationLowers() throws Exception {
        Geometry g = new Geometry();
        g.setMolecule(MolImporter.importMol("CCCO", "smiles"));
        assertTrue(g.calculateLowestEnergyConformer());
        Molecule conf = g.getLowestEnergyConformer();
        assertEquals(3, conf.getDim());
        assertEquals(12, conf.getAtomCount()); // C3H8O with every H explicit
        assertTrue(g.distance(0, 1) > 1.45 && g.distance(0, 1) < 1.60, "C-C " + g.distance(0, 1));
        assertTrue(g.angle(0, 1, 2) > 105 && g.angle(0, 1, 2) < 118, "C-C-C " + g.angle(0, 1, 2));
        // the stored energy is that of MMFF94, which minimised the conformer
        double e = g.dreidingEnergy();
        assertTrue(Double.isFinite(e));
        assertTrue(g.calculateMMFF94Energy(false));
        assertEquals(e, g.getMMFF94Energy(), 1e-6);

        MolAtom a = g.get3DMolecule().getAtom(0);
        a.setX(a.getX() + 0.3);
        assertTrue(g.calculateMMFF94Energy(false));
        double before = g.getMMFF94Energy();
        assertTrue(before > e);
        assertTrue(g.calculateMMFF94Energy(true));
        assertTrue(g.getMMFF94Energy() < before);
    }

    @Test
    void conformerKeepsTheConfigurationOfTheInput() throws Exception {
        for (String smiles : new String[] {"C[C@@H](O)CC", "C[C@H](O)CC", "F/C=C/CC", "F/C=C\\CC"}) {
            Molecule m = MolImporter.importMol(smiles, "smiles");
            Stereochemistry st = new Stereochemistry();
            st.setMolecule(m);
            String label = st.stereo(1);
            Geometry g = new Geometry();
            g.setMolecule(m);
            assertTrue(g.calculateLowestEnergyConformer());
            // read back from the 3D coordinates alone
            st.setMolecule(MolImporter.importMol(MolExporter.exportToFormat(g.getLowestEnergyConformer(), "mol"), "mol"));
            assertTrue(!label.isEmpty() && label.equals(st.stereo(1)), smiles + ": " + label + " -> " + st.stereo(1));
        }
    }
}
