package GarleRia;

import org.eclipse.core.runtime.Plugin;

/**
 * The plug-in class. The platform creates the one instance when it activates the plug-in; the
 * class itself is also the key under which the queueing model is kept as user data on elements.
 */
public class GarleRiaPlugin extends Plugin {
    private static GarleRiaPlugin plugin;

    public GarleRiaPlugin() {
        super();
        plugin = this;
    }

    public static GarleRiaPlugin getDefault() {
        return plugin;
    }
}
