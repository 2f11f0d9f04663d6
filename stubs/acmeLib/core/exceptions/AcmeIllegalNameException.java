// Stand-in for the host studio's model library (acmeLib), written for this plug-in's callers.
package acmeLib.core.exceptions;

public class AcmeIllegalNameException extends Exception {
    public AcmeIllegalNameException(String msg) {
        super(msg);
    }
}
