// Stand-in for the host studio's model library (acmeLib), written for this plug-in's callers.
package acmeLib.properties;

public class AcmeInt extends AcmePropertyValue {
    private int value;

    public AcmeInt(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public String toString() {
        return Integer.toString(value);
    }
}
