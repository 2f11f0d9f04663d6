// Stand-in for the host studio's model library (acmeLib), written for this plug-in's callers.
package acmeLib.elements;

public class AcmePort extends AcmeElement {
    AcmePort(String name, AcmeComponent parent) {
        super(name, parent);
    }
}
