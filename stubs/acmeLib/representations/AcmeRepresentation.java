// Stand-in for the host studio's model library (acmeLib), written for this plug-in's callers.
package acmeLib.representations;

import acmeLib.AcmeObject;
import acmeLib.elements.AcmeSystem;

/** A component's or connector's inner design: a nested system. */
public class AcmeRepresentation extends AcmeObject {
    private AcmeSystem system;

    public AcmeRepresentation(AcmeSystem system) {
        this.system = system;
    }

    public AcmeSystem getSystem() {
        return system;
    }
}
