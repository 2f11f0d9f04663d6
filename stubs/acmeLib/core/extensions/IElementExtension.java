// Stand-in for the host studio's model library (acmeLib), written for this plug-in's callers.
package acmeLib.core.extensions;

import acmeLib.elements.AcmeElement;

/** Data that a plug-in hangs on a model element. */
public interface IElementExtension {
    boolean isPersistent();

    void injectIntoElement(AcmeElement element);

    void extractFromElement(AcmeElement element);

    boolean isInjected(AcmeElement element);
}
