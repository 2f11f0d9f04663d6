// Stand-in for the host studio (AcmeStudio), which loads this plug-in; only the members it calls.
package AcmeStudio.util;

public class Debug {
    public static void warnln(String msg) {
        System.err.println(msg);
    }

    public static void errorln(Object o) {
        System.err.println(o);
    }
}
