// Stand-in for the host studio's model library (acmeLib), written for this plug-in's callers.
package acmeLib;

/** The base of every model object. */
public abstract class AcmeObject {
}
