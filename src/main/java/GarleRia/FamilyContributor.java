/*
 * Supplies the folder that holds family definitions: it turns the plugin's install URL into a
 * local file path and appends "families/", returning that single path, or an empty array with a
 * warning when the install URL is null.
 */
package GarleRia;

import AcmeStudio.core.resource.IFamilyContributor;
import AcmeStudio.util.Debug;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

public class FamilyContributor implements IFamilyContributor {
    public String[] getPathContributions() {
        String[] contribution = new String[1];
        URL url = GarleRiaPlugin.getDefault().getDescriptor().getInstallURL();
        if (url != null) {
            try {
                // If conversion to a local URL fails, the stack trace is printed and the path of
                // the unconverted URL is used anyway.
                url = Platform.asLocalURL(url);
            } catch (IOException e) {
                e.printStackTrace();
            }
            final String path = url.getPath();

            final File f = new File(path);
            Path familiesPath = new Path(f.getAbsolutePath());
            familiesPath = (Path) familiesPath.append("families/");

            contribution[0] = familiesPath.toString();
        }
        else {
            Debug.warnln(
                "GarleRia.FamilyContributor.getPathContributions (): Unable to find plugin " +
                "install path!");
            return new String[0];
        }
    return contribution;
  }
}
