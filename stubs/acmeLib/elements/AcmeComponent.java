// Stand-in for the host studio's model library (acmeLib), written for this plug-in's callers.
package acmeLib.elements;

import acmeLib.core.container.AcmeEnumeration;
import acmeLib.representations.AcmeRepresentation;

import java.util.ArrayList;
import java.util.List;

public class AcmeComponent extends AcmeElement {
    private List representations = new ArrayList();

    AcmeComponent(String name, AcmeSystem parent) {
        super(name, parent);
    }

    public AcmePort addPort(String name) {
        return new AcmePort(name, this);
    }

    /** Nests the system inside this component. */
    public void addRepresentation(AcmeSystem system) {
        system.setParent(this);
        representations.add(new AcmeRepresentation(system));
    }

    public AcmeEnumeration getRepresentations() {
        return new AcmeEnumeration(representations);
    }
}
