// Stand-in for the Eclipse platform, which runs only as the host with its workspace; only the members this plug-in calls.
package org.eclipse.ui.actions;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/** An operation that changes the workspace; here it runs on the caller's thread. */
public abstract class WorkspaceModifyOperation implements IRunnableWithProgress {
    protected abstract void execute(IProgressMonitor monitor)
            throws CoreException, InvocationTargetException, InterruptedException;

    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        try {
            execute(monitor);
        } catch (CoreException e) {
            throw new InvocationTargetException(e);
        }
    }
}
