// Stand-in for the Eclipse platform, which runs only as the host with its workspace; only the members this plug-in calls.
package org.eclipse.core.runtime;

import java.io.IOException;
import java.net.URL;

public class Platform {
    /** A file: URL comes back as it is; there is no other store to resolve against. */
    public static URL asLocalURL(URL url) throws IOException {
        if (!"file".equals(url.getProtocol())) {
            throw new IOException("Not a local URL: " + url);
        }
        return url;
    }
}
