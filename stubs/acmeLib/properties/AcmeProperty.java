// Stand-in for the host studio's model library (acmeLib), written for this plug-in's callers.
package acmeLib.properties;

import acmeLib.AcmeObject;

/** A named, typed property of an element; its value may be null. */
public class AcmeProperty extends AcmeObject {
    private String name;
    private AcmePropertyType type;
    private AcmePropertyValue value;

    public AcmeProperty(String name, AcmePropertyType type, AcmePropertyValue value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public AcmePropertyType getType() {
        return type;
    }

    public AcmePropertyValue getValue() {
        return value;
    }

    public void setValue(AcmePropertyValue value) {
        this.value = value;
    }
}
