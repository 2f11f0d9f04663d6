// Stand-in for the host studio's model library (acmeLib), written for this plug-in's callers.
package acmeLib.properties;

import java.util.HashMap;
import java.util.Map;

/** A record value: named fields. */
public class AcmeRecord extends AcmePropertyValue {
    private Map fields = new HashMap();

    public void addField(String name, AcmePropertyValue value) {
        fields.put(name, new AcmeRecordField(value));
    }

    /** Null when the record has no field of that name. */
    public AcmeRecordField getField(String name) {
        return (AcmeRecordField) fields.get(name);
    }
}
