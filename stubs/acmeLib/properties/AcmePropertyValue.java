// Stand-in for the host studio's model library (acmeLib), written for this plug-in's callers.
package acmeLib.properties;

import acmeLib.AcmeObject;

/** The base of property values; toString gives the value's literal. */
public abstract class AcmePropertyValue extends AcmeObject {
}
