/*
 * Runs the performance analysis action the way the host does: select an element through
 * selectionChanged, check the enabled state, arm the message dialog to be closed, then call run.
 * Each test builds the sample system and changes a few properties to reach a case. It then checks
 * the message text and the properties the analysis wrote. The cases cover a normal result, an
 * element outside the family, a type mismatch, failing M/M/c formulas, missing destinations and
 * overloaded components.
 */
package GarleRia.actions;

import static GarleRia.SwtSupport.closeMessage;
import static GarleRia.SwtSupport.floatProp;
import static GarleRia.SwtSupport.lastMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import GarleRia.SwtSupport;

import acmeLib.elements.AcmeComponent;
import acmeLib.elements.AcmeElement;
import acmeLib.elements.AcmeSystem;
import acmeLib.properties.AcmeBoolean;
import acmeLib.properties.AcmeFloat;
import acmeLib.properties.AcmeInt;

import example.Example;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.Test;

public class PerformanceAnalysisActionTest {
    /**
     * One delegate and one wrapping Action per test instance, so selectionChanged and run always
     * see the same action object.
     */
    final PerformanceAnalysisAction delegate = new PerformanceAnalysisAction();
    final Action action = new Action() {
        public void run() {
            delegate.run(this);
        }
    };

    /** Selects the element as the host does, then runs the action and returns its message. */
    String analyze(AcmeElement selected) {
        // This makes sure a Display exists, since closeMessage schedules its timers on it.
        SwtSupport.display();
        delegate.selectionChanged(action, new StructuredSelection(selected));
        assertTrue(action.isEnabled());
        // The closer must be armed before run, because the message dialog is modal and run does
        // not return until the dialog is closed from inside its own event loop.
        closeMessage();
        action.run();
        return lastMessage;
    }

    @Test
    public void analysisWritesResultsAndReportsNotOverloaded() throws Exception {
        AcmeSystem sys = Example.buildSystem();
        AcmeComponent db = sys.getComponent("db");
        assertTrue(analyze(db).contains("The system is not overloaded."));
        // db carries 0.01 per ms x 0.5 visits x 50 ms = 0.25. As M/M/1 its length is 0.25 / 0.75 =
        // 1/3, and its response is that divided by 0.005 per ms.
        assertEquals(0.25, floatProp(db, "perf-utilization"), 1e-4);
        assertEquals(1 / 3.0, floatProp(db, "perf-length"), 1e-4);
        assertEquals(200 / 3.0, floatProp(db, "perf-responseTime"), 1e-2);
        // The population adds web 0.25, db 1/3 and jdbc 0.01, and the response is that population
        // over 0.01 per ms.
        assertEquals(0.5933, floatProp(sys, "perf-networkPop"), 1e-4);
        assertEquals(59.33, floatProp(sys, "perf-networkResponse"), 1e-2);
        assertFalse(((AcmeBoolean) sys.getProperty("perf-overloaded").getValue()).getValue());

        // A system that does not declare the family leaves the action off.
        AcmeSystem plain = new AcmeSystem("Plain");
        // This component's system does not declare the family.
        delegate.selectionChanged(action, new StructuredSelection(plain.addComponent("c")));
        assertFalse(action.isEnabled());
    }

    @Test
    public void externalAnalysisTestAnswersTrue() {
        assertTrue(ExternalAnalysisTest.analysisTest());
    }

    @Test
    public void errorPathsShowTheirMessages() throws Exception {
        // An int typed where a float is declared: the system does not satisfy the family.
        AcmeSystem sys = Example.buildSystem();
        // An AcmeInt replaces the declared float.
        sys.getComponent("web").getProperty("perf-serviceTime").setValue(new AcmeInt(10));
        assertTrue(analyze(sys).contains(
                "The system does not satisfy the type PerformanceFam. Performance analysis not done."));
        // When the type check fails, the output stays without a value.
        assertEquals(null, sys.getProperty("perf-networkPop").getValue());

        // Two replicas at an offered load of exactly 2 (1 per ms x 0.5 visits x 4 ms) throw in the
        // M/M/c formulas.
        sys = Example.buildSystem();
        sys.getProperty("perf-arrivalRate").setValue(new AcmeFloat(1000.0f));
        // Web's service time drops to 0.5 ms so web stays at 1 x 1 x 0.5 = 0.5, and only db
        // reaches the limit.
        sys.getComponent("web").getProperty("perf-serviceTime").setValue(new AcmeFloat(0.5f));
        AcmeComponent db = sys.getComponent("db");
        db.getProperty("perf-replication").setValue(new AcmeInt(2));
        db.getProperty("perf-serviceTime").setValue(new AcmeFloat(4.0f));
        assertTrue(analyze(sys).contains("Performance calculation could not complete. An exception was raised"));

        // A destination naming a component, then a connector, that the system does not have.
        String[][] missing = { { "nosuch", "jdbc" }, { "db", "nosuch" } };
        // The first pair names a parent that is missing and the second a via connector that is
        // missing. Both end in the exception message rather than the type message.
        for (int i = 0; i < missing.length; i++) {
            sys = Example.buildSystem();
            sys.getComponent("web").getProperty("perf-requests").setValue(Example.sequence(
                    Example.request("browse", Example.destination("query", missing[i][0], missing[i][1], 0.5f))));
            assertTrue(analyze(sys).contains("Performance calculation could not complete. An exception was raised"));
        }
    }

    @Test
    public void saturatedComponentOverloadsTheSystem() throws Exception {
        AcmeSystem sys = Example.buildSystem();
        AcmeComponent db = sys.getComponent("db");
        // 0.01 x 0.5 x 250 = 1.25, above one replica's capacity, while web stays at 0.2 and is not
        // flagged.
        db.getProperty("perf-serviceTime").setValue(new AcmeFloat(250.0f));
        assertTrue(analyze(sys).contains("The system is overloaded."));
        assertTrue(((AcmeBoolean) db.getProperty("perf-overloaded").getValue()).getValue());
        assertFalse(((AcmeBoolean) sys.getComponent("web").getProperty("perf-overloaded").getValue()).getValue());

        // Two replicas at an offered load of 2.5 (0.01 per ms x 0.5 visits x 500 ms).
        sys = Example.buildSystem();
        db = sys.getComponent("db");
        db.getProperty("perf-replication").setValue(new AcmeInt(2));
        db.getProperty("perf-serviceTime").setValue(new AcmeFloat(500.0f));
        assertTrue(analyze(sys).contains("The system is overloaded."));
        assertTrue(((AcmeBoolean) db.getProperty("perf-overloaded").getValue()).getValue());
        // An overloaded component is expected to report a length of exactly 0.
        assertEquals(0.0, floatProp(db, "perf-length"), 0);
    }
}
