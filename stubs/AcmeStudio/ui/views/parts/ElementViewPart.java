// Stand-in for the host studio (AcmeStudio), which loads this plug-in; only the members it calls.
package AcmeStudio.ui.views.parts;

import AcmeStudio.ui.views.IElementViewPage;

import acmeLib.AcmeObject;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.widgets.Composite;

/** A part of the host's element view, showing the selected model object. */
public abstract class ElementViewPart {
    protected Composite _composite;
    protected IElementViewPage _page;
    private AcmeObject _input;

    public Composite getComposite() {
        return _composite;
    }

    public IElementViewPage getPage() {
        return _page;
    }

    public void setInput(AcmeObject o) {
        _input = o;
    }

    public abstract IContributionItem[] getContributions();

    public abstract boolean isValidFor(AcmeObject o);

    public abstract void createControl(Composite parent, int style, IElementViewPage vp);

    public abstract String getTitle();
}
