// Stand-in for the host studio's model library (acmeLib), written for this plug-in's callers.
package acmeLib.elements;

import acmeLib.core.container.AcmeEnumeration;

import java.util.ArrayList;

public class AcmeConnector extends AcmeElement {
    AcmeConnector(String name, AcmeSystem parent) {
        super(name, parent);
    }

    public AcmeRole addRole(String name) {
        return new AcmeRole(name, this);
    }

    /** Representations are only built on components here, so a connector's list is empty. */
    public AcmeEnumeration getRepresentations() {
        return new AcmeEnumeration(new ArrayList());
    }
}
