// Stand-in for the host studio's model library (acmeLib), written for this plug-in's callers.
package acmeLib.elements;

import acmeLib.AcmeObject;

/** The base of the named types that elements declare. */
public class AcmeElementType extends AcmeObject {
    private String name;

    public AcmeElementType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
