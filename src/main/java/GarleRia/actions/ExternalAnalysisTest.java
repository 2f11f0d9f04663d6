/*
 * Reports whether external analysis is possible; it always answers true.
 */
package GarleRia.actions;

public class ExternalAnalysisTest {
    static synchronized public boolean analysisTest() {
        return true;
    }
}
