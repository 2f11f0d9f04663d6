// Stand-in for the host studio's model library (acmeLib), written for this plug-in's callers.
package acmeLib.elements;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** A family: a named style holding component and connector types. */
public class AcmeFamily extends AcmeElementType {
    private List types = new ArrayList();

    public AcmeFamily(String name) {
        super(name);
    }

    public void addType(AcmeElementType type) {
        types.add(type);
    }

    /** This family or one of its types, by name; else null. */
    AcmeElementType lookupName(String name) {
        if (getName().equals(name)) {
            return this;
        }
        for (Iterator i = types.iterator(); i.hasNext();) {
            AcmeElementType t = (AcmeElementType) i.next();
            if (t.getName().equals(name)) {
                return t;
            }
        }
        return null;
    }
}
