// Stand-in for the host studio (AcmeStudio), which loads this plug-in; only the members it calls.
package AcmeStudio.util;

import acmeLib.core.container.AcmeEnumeration;
import acmeLib.elements.AcmeElement;
import acmeLib.elements.AcmeSystem;

import java.util.ArrayList;
import java.util.List;

public class Helper {
    /** The element itself when it is a system, else its nearest enclosing system; null if none. */
    public static AcmeSystem getAcmeSystem(AcmeElement e) {
        while (e != null && !(e instanceof AcmeSystem)) {
            e = e.getParent();
        }
        return (AcmeSystem) e;
    }

    public static List convertAcmeEnumerationToList(AcmeEnumeration en) {
        List l = new ArrayList();
        while (en.moreItems()) {
            l.add(en.getNextItem());
        }
        return l;
    }
}
