// Stand-in for the host studio (AcmeStudio), which loads this plug-in; only the members it calls.
package AcmeStudio.ui.views.parts;

import acmeLib.armaniParser.ParseException;
import acmeLib.properties.AcmeBoolean;
import acmeLib.properties.AcmeFloat;
import acmeLib.properties.AcmeInt;
import acmeLib.properties.AcmePropertyValue;
import acmeLib.properties.AcmeString;

/** Reads the literal typed into a property field. */
public class PropertyValueInspector {
    /**
     * true or false an AcmeBoolean, a whole number an AcmeInt, a number with a point or an
     * exponent an AcmeFloat, text in double quotes an AcmeString; anything else throws.
     */
    public static AcmePropertyValue getPropertyValue(String text) throws ParseException {
        String t = text.trim();
        if (t.equals("true") || t.equals("false")) {
            return new AcmeBoolean(t.equals("true"));
        }
        if (t.length() >= 2 && t.startsWith("\"") && t.endsWith("\"")) {
            return new AcmeString(t.substring(1, t.length() - 1));
        }
        if (t.matches("[-+]?[0-9]+")) {
            return new AcmeInt(Integer.parseInt(t));
        }
        if (t.matches("[-+]?([0-9]+\\.?[0-9]*|\\.[0-9]+)([eE][-+]?[0-9]+)?")) {
            return new AcmeFloat(Float.parseFloat(t));
        }
        throw new ParseException("Not a property value: " + text);
    }
}
