// Stand-in for the host studio's model library (acmeLib), written for this plug-in's callers.
package acmeLib.elements;

public class AcmeRole extends AcmeElement {
    AcmeRole(String name, AcmeConnector parent) {
        super(name, parent);
    }
}
