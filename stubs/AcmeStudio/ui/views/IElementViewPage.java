// Stand-in for the host studio (AcmeStudio), which loads this plug-in; only the members it calls.
package AcmeStudio.ui.views;

/** The page of the host's element view that holds a part. */
public interface IElementViewPage {
}
