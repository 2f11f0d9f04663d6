// Stand-in for the host studio's model library (acmeLib), written for this plug-in's callers.
package acmeLib.elements;

public class AcmeComponentType extends AcmeElementType {
    public AcmeComponentType(String name) {
        super(name);
    }
}
