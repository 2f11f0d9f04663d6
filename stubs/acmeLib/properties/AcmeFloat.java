// Stand-in for the host studio's model library (acmeLib), written for this plug-in's callers.
package acmeLib.properties;

public class AcmeFloat extends AcmePropertyValue {
    private float value;

    public AcmeFloat(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }

    public String toString() {
        return Float.toString(value);
    }
}
