// Stand-in for the host studio's model library (acmeLib), written for this plug-in's callers.
package acmeLib.properties;

public class SequenceType extends AcmePropertyType {
    private AcmePropertyType elementType;

    public SequenceType(String name, AcmePropertyType elementType) {
        super(name);
        this.elementType = elementType;
    }

    public boolean accepts(AcmePropertyValue v) {
        return v instanceof AcmeSequence;
    }
}
