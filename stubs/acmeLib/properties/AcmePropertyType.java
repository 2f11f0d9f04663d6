// Stand-in for the host studio's model library (acmeLib), written for this plug-in's callers.
package acmeLib.properties;

/** The base of the property types; each says which values it takes. */
public abstract class AcmePropertyType {
    private String name;

    protected AcmePropertyType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** True when v is a value of this type. */
    public abstract boolean accepts(AcmePropertyValue v);
}
