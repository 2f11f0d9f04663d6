/*
 * Drives the performance view in a real shell against the sample system. It sets an element as
 * input, reads and types into the view's fields, and answers the request dialog through timers
 * armed before the click that opens it. Each test gets a fresh shell, view and system from setUp,
 * and tearDown disposes the shell. The checks cover which page shows for a system, component or
 * connector, write-back when a field loses focus, the visits radios before and after an analysis,
 * adding, editing and removing requests, and the dialog's validation.
 */
package GarleRia.parts;

import static GarleRia.SwtSupport.click;
import static GarleRia.SwtSupport.closeMessage;
import static GarleRia.SwtSupport.find;
import static GarleRia.SwtSupport.floatProp;
import static GarleRia.SwtSupport.lastMessage;
import static GarleRia.SwtSupport.onDialog;
import static GarleRia.SwtSupport.requestNames;
import static GarleRia.SwtSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import AcmeStudio.ui.views.IElementViewPage;

import GarleRia.SwtSupport;
import GarleRia.model.QNSystem;

import acmeLib.core.container.AcmeEnumeration;
import acmeLib.elements.AcmeComponent;
import acmeLib.elements.AcmeConnector;
import acmeLib.elements.AcmeSystem;
import acmeLib.properties.AcmeFloat;
import acmeLib.properties.AcmeInt;
import acmeLib.properties.AcmeRecord;
import acmeLib.properties.AcmeSequence;

import example.Example;

import java.util.Locale;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PerformanceViewPartTest {
    Shell shell;
    PerformanceViewPart view;
    AcmeSystem sys;
    AcmeComponent web;
    AcmeComponent db;

    /**
     * Each test gets a new shell, view and sample system, so edits made by one test never reach
     * another.
     */
    @Before
    public void setUp() throws Exception {
        shell = new Shell(SwtSupport.display());
        view = new PerformanceViewPart();
        view.createControl(shell, SWT.NONE, new IElementViewPage() {
        });
        sys = Example.buildSystem();
        web = sys.getComponent("web");
        db = sys.getComponent("db");
    }

    /**
     * Disposing the shell also disposes the view's controls inside it.
     */
    @After
    public void tearDown() {
        shell.dispose();
    }

    /**
     * The button is found by its label anywhere under the view's composite.
     */
    Button button(String text) {
        return (Button) find(view.getComposite(), Button.class, text);
    }

    /** Answers the next request dialog: names the request, then lets more run, then presses OK. */
    void answerRequestDialog(final String name, final DialogStep more) {
        // This only arms a timer; the click that opens the dialog must come after it, and the
        // answer then runs inside the dialog's event loop.
        onDialog(RequestDialog.class, s -> {
            // The dialog is recognized, and reached here, through the window object kept as its
            // shell's data.
            RequestDialog d = (RequestDialog) s.getData();
            // With no text given, find returns the first Text in the dialog, which is taken to be
            // the name field.
            Text txtName = (Text) find(s, Text.class, null);
            txtName.setText(name);
            if (more != null) {
                more.run(d, s);
            }
            // A user cannot press a disabled OK, so the dialog is then closed unanswered.
            Button ok = (Button) find(s, Button.class, IDialogConstants.OK_LABEL);
            if (ok.getEnabled()) {
                click(ok);
            } else {
                s.close();
            }
        });
    }

    /**
     * Runs inside the open dialog after the name is set and before OK is tried.
     */
    interface DialogStep {
        void run(RequestDialog d, Shell s);
    }

    @Test
    public void pagesShowAndWriteBackProperties() {
        // The sample as the host opens it, before any analysis.
        view.setInput(web);
        // Floats show as "20.0" and ints as "1"; utilization is empty because it has no value
        // before analysis.
        assertTrue(view._componentControl.getVisible());
        assertEquals("20.0", view._txtServiceTime.getText());
        assertEquals("1", view._txtReplication.getText());
        assertEquals("1.0", view._txtCompVisits.getText());
        assertEquals("browse", view._lstRequests.getList().getItem(0));
        assertEquals("", view._txtUtilization.getText());
        // type sends FocusOut after setting the text, and that is when the view writes the value
        // back.
        type(view._txtServiceTime, "30.0");
        assertEquals(30.0, floatProp(web, "perf-serviceTime"), 0);
        // A service time with no value shows an empty field, not web's.
        db.getProperty("perf-serviceTime").setValue(null);
        view.setInput(db);
        assertEquals("", view._txtServiceTime.getText());

        view.setInput(sys);
        assertTrue(view._systemControl.getVisible());
        assertEquals("10.0", view._txtArrivalRate.getText());
        type(view._txtArrivalRate, "12.5");
        assertEquals(12.5, floatProp(sys, "perf-arrivalRate"), 0);

        view.setInput(sys.getConnector("jdbc"));
        assertTrue(view._connectorControl.getVisible());
        type(view._txtDelayTime, "3.0");
        assertEquals(3.0, floatProp(sys.getConnector("jdbc"), "perf-delayTime"), 0);

        // An element that the view refuses is shown as the host does: with no input.
        AcmeComponent other = new AcmeSystem("Other").addComponent("x");
        assertFalse(view.isValidFor(other));
        view.setInput(null);
        assertFalse(view._componentControl.getVisible() || view._systemControl.getVisible()
                || view._connectorControl.getVisible());
    }

    @Test
    public void oneVisitsRadioIsSelectedBeforeAndAfterAnAnalysis() throws Exception {
        AcmeConnector jdbc = sys.getConnector("jdbc");
        // Before an analysis, the visits fields of both pages start disabled.
        view.setInput(web);
        assertFalse(view._txtCompVisits.getEnabled());
        view.setInput(jdbc);
        assertFalse(view._txtConnVisits.getEnabled());
        // Calculating straight through QNSystem writes the results without any message dialog.
        QNSystem q = new QNSystem(sys);
        q.checkProps();
        q.calculatePerformance();

        view.setInput(web);
        // web's utilization of 0.2 is shown as 20.0.
        assertEquals(20.0, Float.parseFloat(view._txtUtilization.getText()), 1e-4);
        assertTrue(view._btnSpecifyCompVisits.getSelection());
        assertFalse(view._btnCalculateCompVisits.getSelection());
        assertTrue(view._txtCompVisits.getEnabled());
        view.setInput(jdbc);
        assertTrue(view._btnSpecifyConnVisits.getSelection());
        assertFalse(view._btnCalculateConnVisits.getSelection());
        assertTrue(view._txtConnVisits.getEnabled());
    }

    @Test
    public void addEditAndRemoveChangeTheRequests() {
        view.setInput(web);
        answerRequestDialog("load", (d, s) -> {
            // setSelection sends no event in SWT, so the click that follows is what tells the
            // dialog the radio changed.
            d._btnGenerated.setSelection(true);
            d._btnContinuation.setSelection(false);
            click(d._btnGenerated);
            d._txtGenRate.setText("2.5");
        });
        click(button("Add..."));
        assertEquals("[browse, load]", requestNames(web));

        // The generated rate reads back as it was typed, with a point in any locale.
        final String[] shownRate = new String[1];
        // Selecting the row by text is what Edit and Remove then act on.
        view._lstRequests.getList().setSelection(new String[] { "load" });
        answerRequestDialog("load2", (d, s) -> shownRate[0] = d._txtGenRate.getText());
        Locale locale = Locale.getDefault();
        // The default locale is changed only around the click that opens the dialog, and is
        // restored in finally so other tests keep theirs.
        Locale.setDefault(Locale.GERMANY);
        try {
            click(button("Edit..."));
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("2.5", shownRate[0]);
        assertEquals("[browse, load2]", requestNames(web));

        view._lstRequests.getList().setSelection(new String[] { "load2" });
        click(button("Remove"));
        assertEquals("[browse]", requestNames(web));

        // A rate written as an int stops db's model from being built; Remove then does nothing,
        // rather than work on the model built for web.
        AcmeRecord query = (AcmeRecord) ((AcmeSequence) db.getProperty("perf-requests").getValue()).getValues().getNextItem();
        query.addField("rate", new AcmeInt(5));
        view.setInput(db);
        view._lstRequests.getList().setSelection(new String[] { "query" });
        click(button("Remove"));
        assertEquals("[query]", requestNames(db));
    }

    @Test
    public void removeRefusesARequestThatADestinationPointsTo() {
        // db's query is the target of web's browse destination, which is why Remove must refuse
        // it.
        view.setInput(db);
        view._lstRequests.getList().setSelection(new String[] { "query" });
        // The message closer is armed before the click, because the refusal is shown in a modal
        // dialog.
        closeMessage();
        click(button("Remove"));
        assertTrue(lastMessage.contains("Delete the destinations involving this request first"));
        assertEquals("[query]", requestNames(db));
    }

    @Test
    public void requestDialogChecksTheNameAndTakesProbabilities() {
        view.setInput(web);
        // One-element arrays carry values out of the lambda: slot 0 for the empty name, slot 1 for
        // the missing rate.
        final String[] error = new String[2];
        final boolean[] okEnabled = new boolean[2];
        answerRequestDialog("", (d, s) -> {
            error[0] = d.getErrorMessage();
            okEnabled[0] = ((Button) find(s, Button.class, IDialogConstants.OK_LABEL)).getEnabled();
            ((Text) find(s, Text.class, null)).setText("check");
            // A generated request keeps its destinations too.
            d._btnGenerated.setSelection(true);
            d._btnContinuation.setSelection(false);
            click(d._btnGenerated);
            // An empty rate is entered with a valid name, so only the rate check can fail here.
            d._txtGenRate.setText("");
            error[1] = d.getErrorMessage();
            okEnabled[1] = ((Button) find(s, Button.class, IDialogConstants.OK_LABEL)).getEnabled();
            d._txtGenRate.setText("5");
            // Type 1.0 in the probability cell of db's query and press Enter.
            d._tblProbabilities.editElement(d._tblProbabilities.getElementAt(0), 3);
            // The cell editor's Text lives inside the table, so find searches there.
            Text cell = (Text) find(d._tblProbabilities.getTable(), Text.class, null);
            cell.setText("1.0");
            // DefaultSelection stands for pressing Enter, which applies the typed value.
            cell.notifyListeners(SWT.DefaultSelection, new Event());
        });
        click(button("Add..."));
        assertEquals("Enter a name for the request", error[0]);
        assertFalse(okEnabled[0]);
        // A generated request needs a rate.
        assertEquals("Enter a number for the generation rate", error[1]);
        assertFalse(okEnabled[1]);

        AcmeEnumeration reqs = ((AcmeSequence) web.getProperty("perf-requests").getValue()).getValues();
        AcmeRecord check = null;
        while (reqs.moreItems()) {
            AcmeRecord rec = (AcmeRecord) reqs.getNextItem();
            // toString of the name value includes the quotes, so the comparison includes them as
            // well.
            if (rec.getField("name").getValue().toString().equals("\"check\"")) {
                check = rec;
            }
        }
        // The first destination of the new request is expected to be db's query, with the
        // probability typed in.
        AcmeRecord dest = (AcmeRecord) ((AcmeSequence) check.getField("dest").getValue()).getValues().getNextItem();
        assertEquals("\"query\"", dest.getField("name").getValue().toString());
        assertEquals(1.0f, ((AcmeFloat) dest.getField("prob").getValue()).getValue(), 0);
    }
}
