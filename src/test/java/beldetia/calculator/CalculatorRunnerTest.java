package beldetia.calculator;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import beldetia.calculations.Fsp3Calculator;
import java.util.List;
import org.junit.jupiter.api.Test;

class CalculatorRunnerTest {

    @Command(name = "fsp3")
    static void command() {
    }

    @Test
    void noArgumentsOrUnknownCommandExitNonZero() {
        assertEquals(1, CalculatorRunner.run(new String[0]));
        assertEquals(1, CalculatorRunner.run(new String[] {"nosuchcommand", "CC"}));
    }

    @Test
    void optionsUnknownToTheBuilderAreRefusedAndInputsKept() throws Exception {
        // Fsp3Calculator.Builder has no @Parameter field: every option is unknown to it.
        Command command = getClass().getDeclaredMethod("command").getAnnotation(Command.class);
        Fsp3Calculator.Builder builder = new Fsp3Calculator.Builder();
        assertEquals(List.of("CC", "in.sdf", "-"),
                CalculatorRunner.setOptions(builder, command, new String[] {"fsp3", "CC", "in.sdf", "-"}));
        assertThrows(IllegalArgumentException.class,
                () -> CalculatorRunner.setOptions(builder, command, new String[] {"fsp3", "-i", "CC"}));
        assertThrows(IllegalArgumentException.class,
                () -> CalculatorRunner.setOptions(builder, command, new String[] {"fsp3", "--increments", "CC"}));
    }

    @Test
    void valuesAreReadByTheFieldType() {
        assertEquals(true, CalculatorRunner.parse(boolean.class, "true"));
        assertNull(CalculatorRunner.parse(boolean.class, "yes"));
        assertEquals(3, CalculatorRunner.parse(int.class, "3"));
        assertNull(CalculatorRunner.parse(int.class, "2.5"));
        assertEquals(-15.0, CalculatorRunner.parse(double.class, "-15"));
        assertArrayEquals(new double[] {1, 0, 0.5, 0}, (double[]) CalculatorRunner.parse(double[].class, "1:0:0.5:0"));
        assertEquals(CalculatorLogger.Level.OFF, CalculatorRunner.parse(CalculatorLogger.Level.class, "off"));
        assertNull(CalculatorRunner.parse(CalculatorLogger.Level.class, "loud"));
        assertEquals("sdf:-a", CalculatorRunner.parse(String.class, "sdf:-a"));
    }
}
