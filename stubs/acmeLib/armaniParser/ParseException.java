// Stand-in for the host studio's model library (acmeLib), written for this plug-in's callers.
package acmeLib.armaniParser;

public class ParseException extends Exception {
    public ParseException(String msg) {
        super(msg);
    }
}
