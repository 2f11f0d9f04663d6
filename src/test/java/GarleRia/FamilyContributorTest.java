/*
 * Checks that, once the plug-in exists, the contributor offers exactly one search path: the
 * families folder beside the plug-in's code location, which must hold PerformanceFam.acme.
 */
package GarleRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class FamilyContributorTest {
    @Test
    public void contributesTheInstallFoldersFamilies() throws Exception {
        new GarleRiaPlugin();
        String[] paths = new FamilyContributor().getPathContributions();
        assertEquals(1, paths.length);
        File installed = new File(GarleRiaPlugin.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        assertEquals(new File(installed, "families"), new File(paths[0]));
        assertTrue(new File(paths[0], "PerformanceFam.acme").isFile());
    }
}
