// Stand-in for the host studio's model library (acmeLib), written for this plug-in's callers.
package acmeLib.properties;

public class AcmeRecordField {
    private AcmePropertyValue value;

    public AcmeRecordField(AcmePropertyValue value) {
        this.value = value;
    }

    public AcmePropertyValue getValue() {
        return value;
    }
}
