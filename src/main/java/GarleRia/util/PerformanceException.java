package GarleRia.util;

/**
 * PerformanceException is a simple exception class that may
 * be thrown when encountering a problem in evaluating a
 * performance model.
 */
public class PerformanceException extends Exception {
    
    /**
     * msg becomes the detail message, as in Solver's "Zero pivot encountered".
     */
    public PerformanceException(String msg) {
        super(msg);
    }
}
