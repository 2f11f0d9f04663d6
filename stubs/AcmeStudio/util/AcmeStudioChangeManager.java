// Stand-in for the host studio (AcmeStudio), which loads this plug-in; only the members it calls.
package AcmeStudio.util;

import acmeLib.elements.AcmeElement;
import acmeLib.properties.AcmeProperty;
import acmeLib.properties.AcmePropertyValue;

/** The host's undo and notification hook; here it only lets the change through. */
public class AcmeStudioChangeManager {
    public static AcmeStudioChangeManager globalChangeManager = new AcmeStudioChangeManager();

    public void onSetProperty(AcmeElement element, AcmeProperty property, AcmePropertyValue value,
            Object source) {
    }
}
