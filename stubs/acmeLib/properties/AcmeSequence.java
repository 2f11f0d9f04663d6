// Stand-in for the host studio's model library (acmeLib), written for this plug-in's callers.
package acmeLib.properties;

import acmeLib.core.container.AcmeEnumeration;

import java.util.ArrayList;
import java.util.List;

/** A sequence value: values in the order they were added. */
public class AcmeSequence extends AcmePropertyValue {
    private List values = new ArrayList();

    public void addValue(AcmePropertyValue value) {
        values.add(value);
    }

    public AcmeEnumeration getValues() {
        return new AcmeEnumeration(values);
    }
}
