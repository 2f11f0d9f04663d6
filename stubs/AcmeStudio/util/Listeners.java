// Stand-in for the host studio (AcmeStudio), which loads this plug-in; only the members it calls.
package AcmeStudio.util;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;

public class Listeners {
    /** Refuses an edit after which the target's text is not a decimal number being typed. */
    public static class DoubleValidator {
        private Text target;

        public void setTarget(Text t) {
            target = t;
        }

        public VerifyListener getValidator() {
            return new VerifyListener() {
                public void verifyText(VerifyEvent e) {
                    String old = target.getText();
                    String next = old.substring(0, e.start) + e.text + old.substring(e.end);
                    e.doit = next.matches("[-+]?[0-9]*\\.?[0-9]*");
                }
            };
        }
    }
}
