// Stand-in for the host studio's model library (acmeLib), written for this plug-in's callers.
package acmeLib.typeManagement;

import acmeLib.core.container.AcmeEnumeration;
import acmeLib.elements.AcmeElement;
import acmeLib.elements.AcmeFamily;
import acmeLib.elements.AcmeSystem;
import acmeLib.properties.AcmeProperty;

import java.util.Iterator;

/** Checks a system against a family. */
public class AcmeTypeManager {
    /**
     * True when the system declares the family and every property of the system, its components
     * and its connectors holds no value or a value of the property's own type.
     */
    public static boolean satisfiesFamily(AcmeFamily family, AcmeSystem system) {
        if (family == null || !system.declaresType(family) || !typesHold(system)) {
            return false;
        }
        AcmeEnumeration[] parts = { system.getComponents(), system.getConnectors() };
        for (int k = 0; k < parts.length; k++) {
            while (parts[k].moreItems()) {
                if (!typesHold((AcmeElement) parts[k].getNextItem())) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean typesHold(AcmeElement e) {
        for (Iterator i = e.getProperties().iterator(); i.hasNext();) {
            AcmeProperty p = (AcmeProperty) i.next();
            if (p.getValue() != null && !p.getType().accepts(p.getValue())) {
                return false;
            }
        }
        return true;
    }
}
