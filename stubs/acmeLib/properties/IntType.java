// Stand-in for the host studio's model library (acmeLib), written for this plug-in's callers.
package acmeLib.properties;

public class IntType extends AcmePropertyType {
    public IntType(String name) {
        super(name);
    }

    public boolean accepts(AcmePropertyValue v) {
        return v instanceof AcmeInt;
    }
}
