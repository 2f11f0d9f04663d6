/*
 * Tests the queueing model directly, without the action or any dialog. Each case builds a QNSystem
 * on a system, checks its properties, calculates, then reads the float properties written back.
 * The cases cover the M/M/c and delay arithmetic when visits are typed, visits derived from
 * requests through a connector and a generated request, and the solver rejecting singular
 * matrices.
 */
package GarleRia.model;

import static GarleRia.SwtSupport.floatProp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import GarleRia.util.PerformanceException;
import GarleRia.util.Solver;

import acmeLib.elements.AcmeComponent;
import acmeLib.elements.AcmeConnector;
import acmeLib.elements.AcmeSystem;
import acmeLib.properties.AcmeBoolean;
import acmeLib.properties.AcmeFloat;
import acmeLib.properties.AcmeInt;
import acmeLib.properties.AcmeRecord;
import acmeLib.properties.AcmeSequence;
import acmeLib.properties.FloatType;
import acmeLib.properties.IntType;

import example.Example;

import org.junit.Test;

public class QNSystemTest {

    /**
     * checkProps runs before calculatePerformance, the same order the view test uses.
     */
    static void calculate(AcmeSystem sys) throws PerformanceException {
        QNSystem q = new QNSystem(sys);
        q.checkProps();
        q.calculatePerformance();
    }

    @Test
    public void typedVisitsWithoutRequestsGiveMMcAndDelayPopulation() throws Exception {
        // One request per ms, no requests anywhere: the typed visits are used.
        AcmeSystem sys = new AcmeSystem("S");
        sys.addProperty("perf-arrivalRate", new FloatType("float"), new AcmeFloat(1000.0f));
        AcmeComponent c = sys.addComponent("c");
        c.addProperty("perf-serviceTime", new FloatType("float"), new AcmeFloat(1.5f));
        c.addProperty("perf-replication", new IntType("int"), new AcmeInt(2));
        c.addProperty("perf-visits", new FloatType("float"), new AcmeFloat(1.0f));
        AcmeConnector k = sys.addConnector("k");
        k.addProperty("perf-delayTime", new FloatType("float"), new AcmeFloat(2.0f));
        k.addProperty("perf-visits", new FloatType("float"), new AcmeFloat(0.5f));
        calculate(sys);

        // Two replicas at an offered load of 1.5.
        assertEquals(0.75, floatProp(c, "perf-utilization"), 1e-6);
        // For c = 2 and a = 1.5: P0 = 1 / (1 + 1.5 + 2.25 / 0.5) = 1/7 and Lq = (1/7) x 2.25 x
        // 0.75 / (2 x 0.0625) = 13.5/7. Adding a gives L = 24/7.
        assertEquals(24 / 7.0, floatProp(c, "perf-length"), 1e-5);
        // The response is the length divided by the throughput of 1 x 1 per ms.
        assertEquals(24 / 7.0, floatProp(c, "perf-responseTime"), 1e-5);
        // The connector adds 1 x 0.5 x 2 to the population.
        assertEquals(24 / 7.0 + 1, floatProp(sys, "perf-networkPop"), 1e-5);
        // Dividing the population by 1 per ms leaves the same number.
        assertEquals(24 / 7.0 + 1, floatProp(sys, "perf-networkResponse"), 1e-5);
    }

    @Test
    public void visitsFollowRequestsThroughConnectorsAndGenerators() throws Exception {
        AcmeSystem sys = Example.buildSystem();
        AcmeComponent web = sys.getComponent("web");
        AcmeComponent db = sys.getComponent("db");
        AcmeConnector jdbc = sys.getConnector("jdbc");
        // The typed visits are set to 9 so the test can show they are replaced by the values
        // derived from requests.
        db.getProperty("perf-visits").setValue(new AcmeFloat(9.0f));
        jdbc.getProperty("perf-visits").setValue(new AcmeFloat(9.0f));
        calculate(sys);
        // browse continues to db's query through jdbc half of the time.
        assertEquals(1.0, floatProp(web, "perf-visits"), 1e-6);
        assertEquals(0.5, floatProp(db, "perf-visits"), 1e-6);
        assertEquals(0.5, floatProp(jdbc, "perf-visits"), 1e-6);

        // 5 requests per second generated on web, all going on to db's query.
        AcmeRecord load = new AcmeRecord();
        load.addField("name", new acmeLib.properties.AcmeString("load"));
        load.addField("start", new AcmeBoolean(true));
        load.addField("rate", new AcmeFloat(5.0f));
        AcmeSequence dests = new AcmeSequence();
        dests.addValue(Example.destination("query", "db", "jdbc", 1.0f));
        load.addField("dest", dests);
        ((AcmeSequence) web.getProperty("perf-requests").getValue()).addValue(load);
        calculate(sys);
        assertEquals(0.2, floatProp(web, "perf-utilization"), 1e-6);
        assertEquals(0.5, floatProp(db, "perf-utilization"), 1e-6);
    }

    @Test
    public void zeroPivotThrows() {
        // A zero pivot in a lower row, then one left in the top-left entry.
        double[][][] singular = { { { 1, 0 }, { 0, 0 } }, { { 0, 0 }, { 0, 1 } } };
        for (int i = 0; i < singular.length; i++) {
            try {
                Solver.solve(singular[i], new double[2], new double[] { 1, 1 });
                fail();
            } catch (PerformanceException e) {
                assertEquals("Zero pivot encountered", e.getMessage());
            }
        }
    }
}
