// Stand-in for the host studio's model library (acmeLib), written for this plug-in's callers.
package acmeLib.elements;

import acmeLib.AcmeObject;
import acmeLib.core.exceptions.AcmeIllegalNameException;
import acmeLib.properties.AcmeProperty;
import acmeLib.properties.AcmePropertyType;
import acmeLib.properties.AcmePropertyValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A named model element with properties, declared types and user data. */
public class AcmeElement extends AcmeObject {
    private String name;
    private AcmeElement parent;
    private Map properties = new LinkedHashMap();
    private Map userData = new HashMap();
    private List declaredTypes = new ArrayList();

    public AcmeElement(String name, AcmeElement parent) {
        this.name = name;
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    /** The element that holds this one; null for a top system. */
    public AcmeElement getParent() {
        return parent;
    }

    void setParent(AcmeElement parent) {
        this.parent = parent;
    }

    /** Null when the element has no property of that name. */
    public AcmeProperty getProperty(String name) {
        return (AcmeProperty) properties.get(name);
    }

    public Collection getProperties() {
        return properties.values();
    }

    public void addProperty(AcmeProperty p) throws AcmeIllegalNameException {
        if (properties.containsKey(p.getName())) {
            throw new AcmeIllegalNameException("Property " + p.getName() + " already exists in " + name);
        }
        properties.put(p.getName(), p);
    }

    public void addProperty(String name, AcmePropertyType type, AcmePropertyValue value)
            throws AcmeIllegalNameException {
        addProperty(new AcmeProperty(name, type, value));
    }

    public Object getUserData(Object key) {
        return userData.get(key);
    }

    public void setUserData(Object key, Object value) {
        userData.put(key, value);
    }

    public void declareType(AcmeElementType type) {
        declaredTypes.add(type);
    }

    public boolean declaresType(AcmeElementType type) {
        return declaredTypes.contains(type);
    }

    /**
     * The family or type of that name in scope: a family that this element's system declares, or
     * a component or connector type of such a family; else null.
     */
    public Object lookupName(String name, boolean inScope) {
        AcmeElement sys = this;
        while (sys != null && !(sys instanceof AcmeSystem)) {
            sys = sys.getParent();
        }
        if (sys == null) {
            return null;
        }
        for (Iterator i = sys.declaredTypes.iterator(); i.hasNext();) {
            Object t = i.next();
            if (t instanceof AcmeFamily) {
                Object found = ((AcmeFamily) t).lookupName(name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
