/*
 * Models one routing edge from a Request to a named request on a target Server, with a branching
 * probability and an optional connector to route through. An edge is built from an Acme record or
 * directly, can be written back as a record with the same fields, and finds its target Request
 * lazily through setPointer. split reroutes the edge through its connector's server by inserting
 * an intermediate request that forwards with probability 1 to the old target.
 */
package GarleRia.model;

import GarleRia.GarleRiaPlugin;
import GarleRia.util.PerformanceException;

import acmeLib.elements.AcmeComponent;
import acmeLib.elements.AcmeConnector;
import acmeLib.properties.AcmeFloat;
import acmeLib.properties.AcmeRecord;
import acmeLib.properties.AcmeRecordField;
import acmeLib.properties.AcmeString;

public class Destination {

    private Request from;
    private double prob;
    /**
     * to_name names the target request; to stays null until setPointer or split resolves it.
     */
    private String to_name;
    private Server to_server;
    private QNConnector to_conn;
    private Request to;

    /**
     * Reads "name", "parent" and "prob" and an optional "via". The named component and connector
     * must exist and already carry their QN objects as user data, or a PerformanceException is
     * thrown.
     */
    public Destination (AcmeRecord rec, Request from) throws PerformanceException {
        super();

        AcmeRecordField field = null;
        AcmeString acmeString;

        String tmp;

        field = rec.getField("name");

        this.from = from;
        to = null;
        QNSystem system = from.getParent().getSystem();

        acmeString = (AcmeString)(field.getValue());
        to_name = acmeString.getValue();

        field = rec.getField("parent");
        acmeString = (AcmeString)(field.getValue());
        tmp = acmeString.getValue();
        AcmeComponent component =
            system.getAcmeSystem().getComponent(tmp);
        QNComponent comp = (component == null) ? null :
            (QNComponent)component.getUserData(GarleRiaPlugin.class);
        if (comp == null) {
            throw new PerformanceException("Cannot find referenced component " + tmp);
        }
        to_server = comp.getServer();
        to_conn = null;

        field = rec.getField("via");
        if (field != null) { // The via field is optional
            acmeString = (AcmeString)field.getValue();
            tmp = acmeString.getValue();
            AcmeConnector connector =
                system.getAcmeSystem().getConnector(tmp);
            to_conn = (connector == null) ? null :
                (QNConnector)connector.getUserData(GarleRiaPlugin.class);
            if (to_conn == null) {
                throw new PerformanceException("Cannot find referenced connector " + tmp);
            }
        }

        field = rec.getField("prob");
        AcmeFloat probFloat = (AcmeFloat)(field.getValue());
        prob = probFloat.getValue();
        // Example: a prob of 1.2 or -0.1 is stored as 0, while exactly 0 and 1 are kept.
        if ((prob < 0) || (prob > 1)) {// Incorrect probability
            // Out-of-range probabilities are treated as zero
            prob = 0;
        }
    }

    public AcmeRecord toAcme () {
        AcmeRecord rec = new AcmeRecord();

        rec.addField("name", new AcmeString(to_name));
        // The parent name comes from the owner of the target server, and prob is narrowed to
        // float, so precision can be lost on a round trip.
        rec.addField("parent", new AcmeString(to_server.getParent().getName()));
        if (to_conn != null) {
            rec.addField("via", new AcmeString(to_conn.connector.getName()));
        }
        rec.addField("prob", new AcmeFloat((float) prob));
        return rec;
    }

    /**
     * Builds an edge with a given probability and no connector; split uses it with p = 1 for the
     * forwarding hop.
     */
    public Destination (String name, Server server, Request request, double p) {
        super();
        to_name = name;
        to_server = server;
        to = null;
        from = request;
        prob = p;
    }

    /**
     * Builds an edge through the given connector, with probability 0 until setProb changes it.
     */
    public Destination (String name, Server server, QNConnector conn, Request request) {
        super();
        to_name = name;
        to_server = server;
        to = null;
        to_conn = conn;
        from = request;
        prob = 0F;
    }

    public String getName () {
        return to_name;
    }

    public Request getFrom () {
        return from;
    }

    public Request getTo () {
        return to;
    }

    public double getProb () {
        return prob;
    }

    public void setProb (double p) {
        prob = p;
    }

    /**
     * Needs to_conn to be set. Example: for request R on a server owned by C, targeting T on
     * server X, this edge is renamed R_C. It now points at that request on the connector's server,
     * fetched or created there, and that request gains an edge to T on X with probability 1. This
     * edge keeps its own probability.
     */
    public void split () {
        // First change the pointers
        String tmp = to_name;
        Server to_s = to_server;

        to_name = strmunge(from.getName(), from.getParent().getParent().getName());
        to_server = to_conn.getServer();
        to = to_server.addOrGetRequest(to_name);
        Destination middle_dest = new Destination(tmp, to_s, to, 1);
        to.addDestination(middle_dest);
    }

    private String strmunge (String first, String second) {
        return first + "_" + second;
    }

    /**
     * Resolves the target by name on the target server and caches it; it returns false while no
     * request of that name exists there, so a later call tries again.
     */
    public boolean setPointer () {
        if (to != null) {
            return true;
        }

        to = to_server.getRequest(to_name);
        if (to == null) {
            return false;
        }
        return true;
    }

    public QNConnector getToConn () {
        return to_conn;
    }

    public Server getToServer () {
        return to_server;
    }
}
