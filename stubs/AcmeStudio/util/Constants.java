// Stand-in for the host studio (AcmeStudio), which loads this plug-in; only the members it calls.
package AcmeStudio.util;

public class Constants {
    public static final Object[] EMPTY_ELEMENTS = new Object[0];
}
