package beldetia.calculations;

import static org.junit.jupiter.api.Assertions.assertEquals;

import beldetia.calculator.CalculatorFormatter;
import beldetia.formats.MolImporter;
import java.io.IOException;
import org.junit.jupiter.api.Test;

class LogDCalculatorTest {

    @Test
    void emptyPHRangeGivesEmptyHeaderAndRow() throws IOException {
        // lower above upper and no reference pH: no pH, and a result without values
        CalculatorFormatter f = new LogDCalculator.Builder().setPHLower(2).setPHUpper(1).build().getFormatter();
        assertEquals("", f.getHeader("logdcalculator"));
        assertEquals("", f.convert(new LogDResult(MolImporter.importMol("CC"))).getText());
    }
}
