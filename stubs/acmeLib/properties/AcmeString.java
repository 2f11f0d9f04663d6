// Stand-in for the host studio's model library (acmeLib), written for this plug-in's callers.
package acmeLib.properties;

public class AcmeString extends AcmePropertyValue {
    private String value;

    public AcmeString(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String toString() {
        return "\"" + value + "\"";
    }
}
