// Stand-in for the host studio's model library (acmeLib), written for this plug-in's callers.
package acmeLib.elements;

import acmeLib.core.container.AcmeEnumeration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** A system: components, connectors and the attachments between their ports and roles. */
public class AcmeSystem extends AcmeElement {
    private List components = new ArrayList();
    private List connectors = new ArrayList();
    private List attachments = new ArrayList();

    public AcmeSystem(String name) {
        super(name, null);
    }

    public AcmeComponent addComponent(String name) {
        AcmeComponent c = new AcmeComponent(name, this);
        components.add(c);
        return c;
    }

    public AcmeConnector addConnector(String name) {
        AcmeConnector c = new AcmeConnector(name, this);
        connectors.add(c);
        return c;
    }

    public void addAttachment(AcmePort port, AcmeRole role) {
        attachments.add(new AcmeAttachment(port, role));
    }

    public AcmeEnumeration getComponents() {
        return new AcmeEnumeration(components);
    }

    public AcmeEnumeration getConnectors() {
        return new AcmeEnumeration(connectors);
    }

    public AcmeEnumeration getAttachments() {
        return new AcmeEnumeration(attachments);
    }

    public AcmeComponent getComponent(String name) {
        return (AcmeComponent) find(components, name);
    }

    public AcmeConnector getConnector(String name) {
        return (AcmeConnector) find(connectors, name);
    }

    private static AcmeElement find(List elements, String name) {
        for (Iterator i = elements.iterator(); i.hasNext();) {
            AcmeElement e = (AcmeElement) i.next();
            if (e.getName().equals(name)) {
                return e;
            }
        }
        return null;
    }
}
