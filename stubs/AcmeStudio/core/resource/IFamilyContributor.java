// Stand-in for the host studio (AcmeStudio), which loads this plug-in; only the members it calls.
package AcmeStudio.core.resource;

/** A plug-in that adds folders to the host's family search path. */
public interface IFamilyContributor {
    String[] getPathContributions();
}
