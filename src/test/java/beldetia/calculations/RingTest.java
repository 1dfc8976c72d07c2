package beldetia.calculations;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import beldetia.formats.MolImporter;
import beldetia.license.LicenseException;
import org.junit.jupiter.api.Test;

class RingTest {

    @Test
    void licensedJobIsRefused() throws Exception {
        Ring ring = new Ring();
        ring.setLicenseEnvironment("any");
        assertFalse(ring.isLicensed());
        assertThrows(LicenseException.class, () -> ring.setMolecule(MolImporter.importMol("c1ccccc1", "smiles")));
    }
}
