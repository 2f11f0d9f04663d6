// Stand-in for the host studio: it activates the plug-in, opens a sample model, shows its elements
// beside the Performance view and runs the performance analysis action, as the host would.
package example;

import AcmeStudio.ui.views.IElementViewPage;
import AcmeStudio.util.Helper;

import GarleRia.FamilyContributor;
import GarleRia.GarleRiaPlugin;
import GarleRia.actions.PerformanceAnalysisAction;
import GarleRia.parts.PerformanceViewPart;

import acmeLib.core.exceptions.AcmeIllegalNameException;
import acmeLib.elements.AcmeComponent;
import acmeLib.elements.AcmeComponentType;
import acmeLib.elements.AcmeConnector;
import acmeLib.elements.AcmeConnectorType;
import acmeLib.elements.AcmeElement;
import acmeLib.elements.AcmeFamily;
import acmeLib.elements.AcmeSystem;
import acmeLib.properties.AcmeFloat;
import acmeLib.properties.AcmeInt;
import acmeLib.properties.AcmeRecord;
import acmeLib.properties.AcmeSequence;
import acmeLib.properties.AcmeString;
import acmeLib.properties.BooleanType;
import acmeLib.properties.FloatType;
import acmeLib.properties.IntType;
import acmeLib.properties.RecordType;
import acmeLib.properties.SequenceType;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class Example {
    /**
     * The plug-in is constructed first because its constructor sets the static instance that
     * getDefault returns, and only then is the family contributor asked for its search paths.
     */
    public static void main(String[] args) throws Exception {
        new GarleRiaPlugin();
        String[] paths = new FamilyContributor().getPathContributions();
        for (int i = 0; i < paths.length; i++) {
            System.out.println("Family search path: " + paths[i]);
        }

        // The list holds the system, then its components, then its connectors, and each outline
        // row is added in that order, so a row index is also an index into this list; both
        // selection listeners rely on that.
        AcmeSystem system = buildSystem();
        final List elements = new ArrayList();
        elements.add(system);
        elements.addAll(Helper.convertAcmeEnumerationToList(system.getComponents()));
        elements.addAll(Helper.convertAcmeEnumerationToList(system.getConnectors()));

        Display display = new Display();
        final PerformanceViewPart view = new PerformanceViewPart();
        Shell shell = new Shell(display);
        shell.setText(view.getTitle());
        shell.setLayout(new GridLayout(2, false));

        // SWT.SINGLE keeps at most one row selected, so getSelectionIndex names the one element
        // the listeners look up.
        final org.eclipse.swt.widgets.List outline = new org.eclipse.swt.widgets.List(shell, SWT.BORDER | SWT.SINGLE);
        for (int i = 0; i < elements.size(); i++) {
            outline.add(((AcmeElement) elements.get(i)).getName());
        }
        outline.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));

        view.createControl(shell, SWT.NONE, new IElementViewPage() {
        });
        // The shell's grid has two columns: the outline takes the first cell and the view the
        // second. The view spans two rows so that the button falls into the first column, under
        // the outline.
        GridData viewData = new GridData(SWT.FILL, SWT.FILL, true, true);
        viewData.verticalSpan = 2;
        view.getComposite().setLayoutData(viewData);

        final Button analyze = new Button(shell, SWT.PUSH);
        analyze.setText("Analyze Performance");
        // The button starts disabled and only follows action.isEnabled once a row has been
        // selected.
        analyze.setEnabled(false);

        final PerformanceAnalysisAction delegate = new PerformanceAnalysisAction();
        // The delegate gets this same Action in both selectionChanged and run, so the enabled
        // state it set is on the action it is later asked to run.
        final Action action = new Action() {
            public void run() {
                delegate.run(this);
            }
        };
        outline.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The row index maps straight into elements because both were filled in the same
                // order.
                AcmeElement selected = (AcmeElement) elements.get(outline.getSelectionIndex());
                delegate.selectionChanged(action, new StructuredSelection(selected));
                // The action decides whether analysis applies to the selected element, for example
                // it stays off for a system that does not declare the family, and the button
                // copies that decision.
                analyze.setEnabled(action.isEnabled());
                // An element the view refuses is passed as null, which hides every page, as the
                // host does.
                view.setInput(view.isValidFor(selected) ? selected : null);
            }
        });
        analyze.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                action.run();
                // Setting the input again makes the view show the properties the analysis has just
                // written, which were empty before.
                view.setInput((AcmeElement) elements.get(outline.getSelectionIndex()));
            }
        });

        shell.setSize(900, 520);
        shell.open();
        // This is the usual SWT event loop. It sleeps when no event is waiting and ends once the
        // user closes the shell, after which the Display is released.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        display.dispose();
    }

    /** The sample model that the host would read from a file. */
    public static AcmeSystem buildSystem() throws AcmeIllegalNameException {
        AcmeFamily fam = new AcmeFamily("PerformanceFam");
        AcmeComponentType compType = new AcmeComponentType("PerformanceComponent");
        AcmeConnectorType connType = new AcmeConnectorType("PerformanceConnector");
        fam.addType(compType);
        fam.addType(connType);

        AcmeSystem sys = new AcmeSystem("WebShop");
        // Declaring the family is what lets the action enable for this system; the action test
        // shows that an undeclared system leaves it off.
        sys.declareType(fam);
        // The rate is 10 requests per second, which the tests read as 0.01 per ms against service
        // times in ms. For db that gives utilization 0.01 x 0.5 visits x 50 ms = 0.25.
        sys.addProperty("perf-arrivalRate", new FloatType("float"), new AcmeFloat(10.0f));
        sys.addProperty("perf-requests", requestsType(),
                sequence(request("browse", destination("browse", "web", null, 1.0f))));
        addOutputs(sys, new String[] { "perf-networkPop", "perf-networkResponse" });

        // For web the offered load is 0.01 x 1 x 20 = 0.2. Its browse request goes on to db's
        // query through jdbc half the time, which is where db's 0.5 visits come from.
        AcmeComponent web = sys.addComponent("web");
        web.declareType(compType);
        web.addProperty("perf-serviceTime", new FloatType("float"), new AcmeFloat(20.0f));
        web.addProperty("perf-replication", new IntType("int"), new AcmeInt(1));
        web.addProperty("perf-visits", new FloatType("float"), new AcmeFloat(1.0f));
        web.addProperty("perf-requests", requestsType(),
                sequence(request("browse", destination("query", "db", "jdbc", 0.5f))));
        addOutputs(web, COMPONENT_OUTPUTS);

        // db's query has no destinations, so requests end there. As M/M/1 at 0.25, its length is
        // 0.25 / 0.75 = 1/3 and its response is (1/3) / (0.01 x 0.5) = 200/3 ms.
        AcmeComponent db = sys.addComponent("db");
        db.declareType(compType);
        db.addProperty("perf-serviceTime", new FloatType("float"), new AcmeFloat(50.0f));
        db.addProperty("perf-replication", new IntType("int"), new AcmeInt(1));
        db.addProperty("perf-visits", new FloatType("float"), new AcmeFloat(0.5f));
        db.addProperty("perf-requests", requestsType(), sequence(request("query", null)));
        addOutputs(db, COMPONENT_OUTPUTS);

        AcmeConnector jdbc = sys.addConnector("jdbc");
        jdbc.declareType(connType);
        // Delay 2 ms at 0.5 visits adds 0.01 x 0.5 x 2 = 0.01 to the network population. With
        // web's 0.25 and db's 1/3 that totals 0.5933, and dividing by 0.01 per ms gives a network
        // response of 59.33 ms.
        jdbc.addProperty("perf-delayTime", new FloatType("float"), new AcmeFloat(2.0f));
        jdbc.addProperty("perf-visits", new FloatType("float"), new AcmeFloat(0.5f));

        // These attachments join web and db through jdbc, the connector that web's destination
        // names as via.
        sys.addAttachment(web.addPort("p"), jdbc.addRole("caller"));
        sys.addAttachment(db.addPort("p"), jdbc.addRole("callee"));
        return sys;
    }

    /**
     * Both components share this one array of calculated float properties.
     */
    static final String[] COMPONENT_OUTPUTS = { "perf-utilization", "perf-length", "perf-responseTime" };

    /** The calculated properties that the type declares, as the host gives them: with no value. */
    static void addOutputs(AcmeElement e, String[] floats) throws AcmeIllegalNameException {
        // Each output is declared as a float with no value, so before any analysis the view shows
        // an empty field and the system's perf-networkPop reads null.
        for (int i = 0; i < floats.length; i++) {
            e.addProperty(floats[i], new FloatType("float"), null);
        }
        e.addProperty("perf-overloaded", new BooleanType("boolean"), null);
    }

    /**
     * A new type object is built on each call, so every perf-requests property gets its own.
     */
    public static SequenceType requestsType() {
        return new SequenceType("Sequence", new RecordType("Record"));
    }

    public static AcmeSequence sequence(AcmeRecord rec) {
        AcmeSequence seq = new AcmeSequence();
        seq.addValue(rec);
        return seq;
    }

    /** A request record; dest null gives a request with no dest field. */
    public static AcmeRecord request(String name, AcmeRecord dest) {
        AcmeRecord rec = new AcmeRecord();
        rec.addField("name", new AcmeString(name));
        if (dest != null) {
            // The dest field is always a sequence, here holding just the one destination record.
            rec.addField("dest", sequence(dest));
        }
        return rec;
    }

    public static AcmeRecord destination(String name, String parent, String via, float prob) {
        AcmeRecord rec = new AcmeRecord();
        rec.addField("name", new AcmeString(name));
        rec.addField("parent", new AcmeString(parent));
        // A null via leaves the field out, as for the system's browse, which reaches web without a
        // connector.
        if (via != null) {
            rec.addField("via", new AcmeString(via));
        }
        rec.addField("prob", new AcmeFloat(prob));
        return rec;
    }
}
