/*
 * Workbench action that runs queueing-network performance analysis on an Acme system and tells the
 * user whether the system is overloaded. selectionChanged must run first: it resolves the selected
 * element's system and the PerformanceFam family into shared fields, and it enables the action
 * only when the system declares that family. run then checks that the system satisfies the family
 * and clears any QNSystem already attached to it. It builds a fresh QNSystem, checks properties,
 * computes performance, and reads the system's perf-overloaded property to choose the message.
 */
package GarleRia.actions;

import AcmeStudio.util.Helper;

import GarleRia.GarleRiaPlugin;
import GarleRia.model.QNSystem;
import GarleRia.util.PerformanceException;

import acmeLib.elements.AcmeElement;
import acmeLib.elements.AcmeFamily;
import acmeLib.elements.AcmeSystem;
import acmeLib.properties.AcmeBoolean;
import acmeLib.properties.AcmeProperty;
import acmeLib.typeManagement.AcmeTypeManager;

import org.eclipse.gef.EditPart;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class PerformanceAnalysisAction implements IWorkbenchWindowActionDelegate  {

    /**
     * Both fields are set by selectionChanged and read by run; the action is enabled only after
     * both have been assigned.
     */
    protected AcmeSystem      _system;
    protected AcmeFamily _perfFam;

    public void run(IAction action) {
        if (!AcmeTypeManager.satisfiesFamily(_perfFam,
                                            _system)) {
            MessageDialog.openError(Display.getCurrent().getActiveShell(),
                    "Performance error",
                    "The system does not satisfy the type PerformanceFam."+
                    " Performance analysis not done."
            );
            return;
        }

        // Any QNSystem already attached to the system as user data has its QN data cleared before
        // a new model is built.
        if(_system.getUserData(GarleRiaPlugin.class) != null) {
            Object sys = _system.getUserData(GarleRiaPlugin.class);
            if(sys instanceof QNSystem)
                ((QNSystem)sys).clearQnData();
        }

        try {
            QNSystem sys = new QNSystem(_system);
            sys.checkProps();
            sys.calculatePerformance();

            // Defaults to overloaded when the system has no perf-overloaded property at all.
            boolean overloaded = true;

            AcmeProperty overloadedProp =
                _system.getProperty("perf-overloaded");
            if (overloadedProp != null) {
                if(overloadedProp.getValue() != null)
                    overloaded = ((AcmeBoolean)overloadedProp.getValue()).getValue();
                else {
                    // A property with no value means no result was produced, so no overload
                    // message follows this one.
                    overloaded = false;
                    MessageDialog.openInformation(Display.getCurrent().getActiveShell(), "Performance result",
                    "The performance could not be calculated."
                    );
                    return;
                }
            }
            if(overloaded) {
                MessageDialog.openInformation(Display.getCurrent().getActiveShell(), "Performance result",
                    "The system is overloaded."
                );

            }
            else {
                MessageDialog.openInformation(Display.getCurrent().getActiveShell(), "Performance result",
                    "The system is not overloaded."
                );

            }
        }
        catch(PerformanceException e) {
            // A failure in checkProps or calculatePerformance ends the run with an error dialog,
            // and no result message is shown.
            MessageDialog.openError(Display.getCurrent().getActiveShell(),"Error", "Performance calculation could not complete. An exception was raised");
            e.printStackTrace();
        }
    }

    /**
     * Enables the action only when the selected element belongs to a system
     *  that declares PerformanceFam.
     */
    public void selectionChanged(IAction action,ISelection selection) {

        // Disabled up front so that every early return, including one for a selection that is not
        // structured, leaves the action off.
        action.setEnabled(false);

        if (selection instanceof IStructuredSelection) {
            IStructuredSelection iSel = (IStructuredSelection) selection;

            //-- Find the selected Acme element.
            Object model = null;

            // An edit part is unwrapped to its model, and an Acme element is used as it is;
            // anything else leaves model null and the action disabled.
            if (iSel.getFirstElement() instanceof EditPart) {
                model = ((EditPart) iSel.getFirstElement()).getModel();
            }
            else if(iSel.getFirstElement() instanceof AcmeElement) {
                model = iSel.getFirstElement();
            }

            if(model == null || !(model instanceof AcmeElement))
                return;

            _system = Helper.getAcmeSystem((AcmeElement)model);
            if (_system == null) {
                action.setEnabled(false);
                return;
            }

            // The enabled state depends on whether the system declares the family found by name;
            // the family is kept for the satisfaction check in run.
            Object fam = _system.lookupName("PerformanceFam",true);
            if(fam != null && fam instanceof AcmeFamily) {
                action.setEnabled(_system.declaresType((AcmeFamily)fam));
                _perfFam = (AcmeFamily)fam;
            }
            else {
                action.setEnabled(false);
            }
        }
    }

    /**
     * No resources are held, so dispose and init do nothing.
     */
    public void dispose() {
    }


    public void init(IWorkbenchWindow window) {

    }
}
