package GarleRia;

import acmeLib.core.container.AcmeEnumeration;
import acmeLib.elements.AcmeElement;
import acmeLib.properties.AcmeFloat;
import acmeLib.properties.AcmeRecord;
import acmeLib.properties.AcmeSequence;
import acmeLib.properties.AcmeString;

import java.util.TreeSet;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/** Helpers for the tests: answering modal dialogs through the Display and reading the model. */
public class SwtSupport {
    /** The text of the last message dialog answered by closeMessage. */
    public static String lastMessage;

    public static Display display() {
        return Display.getDefault();
    }

    /**
     * Once a shell whose window is of the given class is open, hands it to answer; polls the
     * Display from inside the dialog's own event loop, for five seconds at most.
     */
    public static void onDialog(final Class windowClass, final Consumer<Shell> answer) {
        final int[] tries = { 100 };
        display().timerExec(50, new Runnable() {
            public void run() {
                Shell[] shells = display().getShells();
                for (int i = shells.length - 1; i >= 0; i--) {
                    if (windowClass.isInstance(shells[i].getData()) && shells[i].isVisible()) {
                        answer.accept(shells[i]);
                        return;
                    }
                }
                if (--tries[0] > 0) {
                    display().timerExec(50, this);
                }
            }
        });
    }

    /** Answers the next message dialog by closing it, keeping its labels' text in lastMessage. */
    public static void closeMessage() {
        lastMessage = null;
        onDialog(org.eclipse.jface.dialogs.MessageDialog.class, shell -> {
            lastMessage = labels(shell);
            shell.close();
        });
    }

    static String labels(Composite c) {
        StringBuilder b = new StringBuilder();
        Control[] children = c.getChildren();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof Label) {
                b.append(((Label) children[i]).getText()).append('\n');
            } else if (children[i] instanceof Composite) {
                b.append(labels((Composite) children[i]));
            }
        }
        return b.toString();
    }

    /** The first widget of that class under c whose text is text, or the first of the class for null. */
    public static Widget find(Composite c, Class cls, String text) {
        Control[] children = c.getChildren();
        for (int i = 0; i < children.length; i++) {
            Control w = children[i];
            if (cls.isInstance(w) && (text == null || text.equals(w instanceof Text ? ((Text) w).getText()
                    : w instanceof Button ? ((Button) w).getText() : null))) {
                return w;
            }
            if (w instanceof Composite) {
                Widget found = find((Composite) w, cls, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void click(Button b) {
        b.notifyListeners(SWT.Selection, new Event());
    }

    /** Types text into a field and leaves it. */
    public static void type(Text t, String text) {
        t.setText(text);
        t.notifyListeners(SWT.FocusOut, new Event());
    }

    public static float floatProp(AcmeElement e, String name) {
        return ((AcmeFloat) e.getProperty(name).getValue()).getValue();
    }

    /** The names of the records in an element's perf-requests, sorted. */
    public static String requestNames(AcmeElement e) {
        TreeSet names = new TreeSet();
        AcmeEnumeration en = ((AcmeSequence) e.getProperty("perf-requests").getValue()).getValues();
        while (en.moreItems()) {
            AcmeRecord rec = (AcmeRecord) en.getNextItem();
            names.add(((AcmeString) rec.getField("name").getValue()).getValue());
        }
        return names.toString();
    }
}
