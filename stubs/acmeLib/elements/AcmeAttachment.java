// Stand-in for the host studio's model library (acmeLib), written for this plug-in's callers.
package acmeLib.elements;

import acmeLib.AcmeObject;

/** Joins a component's port to a connector's role. */
public class AcmeAttachment extends AcmeObject {
    private AcmePort port;
    private AcmeRole role;

    AcmeAttachment(AcmePort port, AcmeRole role) {
        this.port = port;
        this.role = role;
    }

    public AcmePort getPort() {
        return port;
    }

    public AcmeRole getRole() {
        return role;
    }
}
