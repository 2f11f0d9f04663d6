/*
 * Declares the string keys that name performance properties, from response time and queue length
 * to utilization, arrival rate and the overloaded flag, all sharing the perf- prefix; the
 * interface holds only these constants.
 */
package GarleRia.util;

/** Define the names of performance properties in models and other
  * performance related constants
  */
public interface PropertyConstants {

    /**
     * Every key below is a distinct literal, so no two properties share a name when looked up with
     * equals.
     */
    static public final String PROP_RESPONSETIME = "perf-responseTime";
    static public final String PROP_LENGTH = "perf-length";
    static public final String PROP_UTILIZATION = "perf-utilization";
    static public final String PROP_REPLICATION = "perf-replication";
    static public final String PROP_SERVICETIME = "perf-serviceTime";
    static public final String PROP_VISITS = "perf-visits";
    static public final String PROP_DELAYTIME = "perf-delayTime";
    static public final String PROP_REQUESTS = "perf-requests";
    static public final String PROP_ARRIVALRATE = "perf-arrivalRate";
    static public final String PROP_NETWORKRESPONSE = "perf-networkResponse";
    static public final String PROP_NETWORKPOP = "perf-networkPop";
    static public final String PROP_OVERLOADED = "perf-overloaded";
}
