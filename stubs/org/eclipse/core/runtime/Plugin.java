// Stand-in for the Eclipse platform, which runs only as the host with its workspace; only the members this plug-in calls.
package org.eclipse.core.runtime;

import java.net.URL;

/** The base of a plug-in class; its install folder is where its classes were loaded from. */
public abstract class Plugin {
    public IPluginDescriptor getDescriptor() {
        return new IPluginDescriptor() {
            public URL getInstallURL() {
                return Plugin.this.getClass().getProtectionDomain().getCodeSource().getLocation();
            }
        };
    }
}
