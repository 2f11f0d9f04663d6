// Stand-in for the Eclipse platform, which runs only as the host with its workspace; only the members this plug-in calls.
package org.eclipse.core.runtime;

import java.net.URL;

public interface IPluginDescriptor {
    /** The folder the plug-in is installed in. */
    URL getInstallURL();
}
