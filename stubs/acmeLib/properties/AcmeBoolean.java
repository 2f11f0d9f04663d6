// Stand-in for the host studio's model library (acmeLib), written for this plug-in's callers.
package acmeLib.properties;

public class AcmeBoolean extends AcmePropertyValue {
    private boolean value;

    public AcmeBoolean(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }

    public String toString() {
        return Boolean.toString(value);
    }
}
