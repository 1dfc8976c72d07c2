/*
 * Replaces outside code that cannot be had: beldetia.core.calculations.DearomatizePlus.
 * Skeleton with the members the project calls; bodies are not written yet.
 */
package beldetia.core.calculations;

public class DearomatizePlus {
}
