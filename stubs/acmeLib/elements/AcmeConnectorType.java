// Stand-in for the host studio's model library (acmeLib), written for this plug-in's callers.
package acmeLib.elements;

public class AcmeConnectorType extends AcmeElementType {
    public AcmeConnectorType(String name) {
        super(name);
    }
}
