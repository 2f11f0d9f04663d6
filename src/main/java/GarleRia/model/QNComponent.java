/*
 * Attaches queueing-network state to an Acme component as its plugin user data and computes the
 * component's utilization, queue length and response time. checkProps runs first: it creates
 * missing perf- properties, reads the inputs, and recurses into each representation's system.
 * addServer and processRequests build the component's Server and its Requests.
 * calculatePerformance uses an M/M/1 formula, or M/M/c when replication exceeds 1. It writes the
 * results back through dumpProps and adds the length to the parent system's population. These
 * steps need the parent system's QNSystem to be attached as its user data.
 */
package GarleRia.model;

import AcmeStudio.util.AcmeStudioChangeManager;

import GarleRia.GarleRiaPlugin;
import GarleRia.util.PerformanceException;

import acmeLib.core.container.AcmeEnumeration;
import acmeLib.core.exceptions.AcmeIllegalNameException;
import acmeLib.core.extensions.IElementExtension;
import acmeLib.elements.AcmeComponent;
import acmeLib.elements.AcmeElement;
import acmeLib.properties.AcmeBoolean;
import acmeLib.properties.AcmeFloat;
import acmeLib.properties.AcmeInt;
import acmeLib.properties.AcmeProperty;
import acmeLib.properties.AcmeRecord;
import acmeLib.properties.AcmeSequence;
import acmeLib.properties.BooleanType;
import acmeLib.properties.FloatType;
import acmeLib.properties.IntType;
import acmeLib.properties.RecordType;
import acmeLib.properties.SequenceType;
import acmeLib.representations.AcmeRepresentation;

public class QNComponent implements IElementExtension {
    static private final FloatType FLOAT_TYPE = new FloatType("float");

    protected AcmeComponent component;
    protected Server server;
    /**
     * Input flags: servicetimep and visitsp are false when the value was missing, replicationp is
     * true only for replication above 1, and requestsp is true only for a non-empty request
     * sequence.
     */
    protected boolean servicetimep;
    protected boolean visitsp;
    protected boolean replicationp;
    protected boolean requestsp;
    protected double serviceTime;
    protected double visits;
    protected int replication;
    /**
     * Outputs that dumpProps writes back; checkProps resets them to 0 and overloaded to false.
     */
    protected double utilization;
    protected double length;
    protected double responseTime;
    protected boolean overloaded;

    /**
     * The element extension hooks are empty, so this object is neither persisted nor injected into
     * the element.
     */
    public void extractFromElement(AcmeElement e) {}
    public void injectIntoElement(AcmeElement e) {}
    public boolean isInjected(AcmeElement e) {return false;}
    public boolean isPersistent() {return false;}

    /**
     * Single-server case. Example: arrival rate 2, visits 1 and service time 0.25 give utilization
     * 0.5, length 0.5/0.5 = 1 and response time 1/(2*1) = 0.5. When visits is 0 or negative the
     * outputs are left unchanged.
     */
    protected void doUnreplicated () {
        AcmeElement parent = component.getParent();
        QNSystem mom = (QNSystem)parent.getUserData(GarleRiaPlugin.class);
        double arrivalRate = mom.getArrivalRate();
        if (visits > 0) {
            utilization = arrivalRate * visits * serviceTime;
            // At saturation utilization is stored as 0, so the length and response time below also
            // come out as 0.
            if (utilization >= 1) {
                utilization = 0;
                overload();
                mom.overload();
            }
            length = utilization / (1 - utilization);
            // A zero arrival rate gives no meaningful response time
            if ((arrivalRate == 0) || (visits == 0)) {
                responseTime = 0;
            }
            else {
                responseTime = length / (arrivalRate * visits);
            }
        }
    }

    /**
     * Multi-server case with replication servers and offered load rs. prob0, the probability of an
     * empty system, comes from the sum of rs^i/i! for i below replication plus a queueing term.
     */
    protected void doReplicated (int m) throws PerformanceException {
        /*
         * This is a calculation for the M/M/c model
         */
        AcmeElement parent = component.getParent();
        QNSystem mom = (QNSystem)parent.getUserData(GarleRiaPlugin.class);
        double relArrival = visits * mom.getArrivalRate();

        // With no traffic the outputs are zeroed and the component is not overloaded; utilization
        // keeps its previous value.
        if (relArrival == 0) {
            length = 0;
            responseTime = 0;
            overloaded = false;
            return;
            }

        double rs = relArrival * serviceTime;
        double probI;
        double prob0Inv, prob0;
        double term = 1;

        prob0Inv = 0;

        // Sums rs^i/i! for i from 0 to c-1, with c = replication; afterwards term holds rs^c/c!.
        // Example: c = 2 and rs = 1 add 1 + 1 and leave term at 0.5.
        for (int i = 0; i < replication; i++) {
            prob0Inv += term;
            term *= rs;
            term /= i + 1;
        }
        // Adding term here, plus term*rs/(c-rs) below, equals term/(1 - rs/c); with c = 2 and rs =
        // 1 this gives 2 + 0.5 + 0.5 = 3, so prob0 = 1/3.
        prob0Inv += term;
        
        // More load than the replicas can serve: as in doUnreplicated, the outputs stay 0 and the
        // component and its system are marked overloaded.
        if (rs > replication) {
            overload();
            mom.overload();
            return;
        }
        // An rs equal to replication would make the next divisor zero.
        if (replication == rs) {
        	throw new PerformanceException("Division by zero");
        }
        
        prob0Inv += term * rs / (replication - rs);

        if (prob0Inv == 0) {
        	throw new PerformanceException("Division by zero");
        }
        
        prob0 = 1 / prob0Inv;

        // Now we can calculate the utilization
        probI = prob0;
        // Utilization is one minus the expected share of idle servers, the sum of P_i*(c-i)/c;
        // with P0 = P1 = 1/3 and c = 2 this is 1 - 1/3 - 1/6 = 0.5, which equals rs/c.
        utilization = 1;
        for (int i = 0; i < replication; i++) {
            utilization -= probI * (replication - i) / replication;
            probI *= rs / (i + 1);
        }
        if (utilization < 0) {
            utilization = 0;
        }

        // The loop adds P_i*i below c and leaves probI equal to P_c; the closed form then adds the
        // queue. Example: c = 2, rs = 1 gives 1/3 + (1/6)*(1.5/0.25) = 4/3, and with relArrival 2
        // the response time is 2/3.
        length = 0;
        probI = prob0;
        for (int i = 0; i < replication; i++) {
            length += probI * i;
            probI *= rs / (i + 1);
        }
        double rs_m = rs / replication;
        length += probI * (replication + (1 - replication) * rs_m) / ((rs_m - 1) * (rs_m - 1));

        // and the length tells us this
        responseTime = length / relArrival;
    }

    protected void overload () {
        overloaded = true;
    }

    /**
     * Registers itself as the component's user data under the plugin class, which is how
     * Destination finds it; server stays null until addServer runs.
     */
    public QNComponent (AcmeComponent comp) {
        super();
        component = comp;
        visitsp = true; // Now, this will always be true
        comp.setUserData(
            GarleRiaPlugin.class,
            this
        );
    }

    /**
     * Makes sure every perf- property exists. A missing input is added with a null value and then
     * given a default: service time 0, visits 0, an empty request sequence or replication 1, and
     * its flag is cleared. A missing output is added with 0 or false. Each representation's system
     * is then checked the same way.
     */
    public void checkProps () {
        AcmeProperty serviceTimeProp = component.getProperty("perf-serviceTime");
        AcmeProperty visitsProp = component.getProperty("perf-visits");
        AcmeProperty requestsProp = component.getProperty("perf-requests");
        AcmeProperty replicationProp = component.getProperty("perf-replication");
        AcmeProperty utilizationProp = component.getProperty("perf-utilization");
        AcmeProperty lengthProp = component.getProperty("perf-length");
        AcmeProperty responseTimeProp = component.getProperty("perf-responseTime");
        AcmeProperty overloadedProp = component.getProperty("perf-overloaded");

        if (serviceTimeProp == null) { // Property not defined
            serviceTimeProp =
                new AcmeProperty(
                    "perf-serviceTime",
                    FLOAT_TYPE,
                    null);
            try {
                component.addProperty(serviceTimeProp);
            } catch (AcmeIllegalNameException e1) {
                e1.printStackTrace();
            }
        }
        if (serviceTimeProp.getValue() == null) { // Property value not instantiated properly
            serviceTimeProp.setValue(new AcmeFloat(0F));
            servicetimep = false;
            serviceTime = 0;
        }
        else {
            // Negative service times are clamped to 0, but visits are used as given.
            serviceTime = ((AcmeFloat) serviceTimeProp.getValue()).getValue();
            if (serviceTime < 0) {
                serviceTime = 0;
            }
            servicetimep = true;
        }

        if (visitsProp == null) { // Visits must be defined
            visitsProp =
                new AcmeProperty(
                    "perf-visits",
                    FLOAT_TYPE,
                    null);
            try {
                component.addProperty(visitsProp);
            } catch (AcmeIllegalNameException e) {
                e.printStackTrace();
            }
        }
        if (visitsProp.getValue() == null) { // Again, the value must be initiatialized
            visitsProp.setValue(new AcmeFloat(0F));
            visitsp = false;
            visits = 0;
        }
        else {
            visits = ((AcmeFloat) visitsProp.getValue()).getValue();
        }

        if (requestsProp == null) { // Requests must also be there
            requestsProp =
                new AcmeProperty(
                    "perf-requests",
                    new SequenceType(
                        "Sequence",
                        new RecordType("Record")
                    ),
                    null
                );
            try {
                component.addProperty(requestsProp);
            } catch (AcmeIllegalNameException e) {
                e.printStackTrace();
            }
        }
        if (requestsProp.getValue() == null) {
            requestsProp.setValue(new AcmeSequence());
            requestsp = false;
        }
        else {
            AcmeSequence seq = (AcmeSequence) requestsProp.getValue();
            if (seq == null) {
                requestsp = false;
            }
            else {
                AcmeEnumeration values = seq.getValues();
                if (values.getSize() == 0) {
                    requestsp = false;
                }
                else {
                    requestsp = true;
                }
            }
        }

        if (replicationProp == null) { // Need to have replication
            replicationProp =
                new AcmeProperty(
                    "perf-replication",
                    new IntType("int"),
                    null
                );
            replicationp = false;
            try {
                component.addProperty(replicationProp);
            } catch (AcmeIllegalNameException e1) {
                e1.printStackTrace();
            }
        }
        if (replicationProp.getValue() == null) {
            replicationProp.setValue(new AcmeInt(1));
            replication = 1;
        }
        else {
            replication = ((AcmeInt) replicationProp.getValue()).getValue();
            // Replication of 1 or less, including 0 or a negative value, selects the single-server
            // formula.
            if (replication > 1) {
                replicationp = true;
            }
            else {
                replicationp = false;
            }
        }

        // Now, we must find the utilization, length and response time
        // all
        utilization = 0;
        if (utilizationProp == null) {
            utilizationProp =
                new AcmeProperty(
                    "perf-utilization",
                    FLOAT_TYPE,
                    new AcmeFloat((float) utilization)
                );
            try {
                component.addProperty(utilizationProp);
            } catch (AcmeIllegalNameException e1) {
                e1.printStackTrace();
            }
        }
        length = 0;
        if (lengthProp == null) {
            lengthProp =
                new AcmeProperty(
                    "perf-length",
                    FLOAT_TYPE,
                    new AcmeFloat((float) length)
                );
            try {
                component.addProperty(lengthProp);
            } catch (AcmeIllegalNameException e2) {
                e2.printStackTrace();
            }
        }
        responseTime = 0;
        if (responseTimeProp == null) {
            responseTimeProp =
                new AcmeProperty(
                    "perf-responseTime",
                    FLOAT_TYPE,
                    new AcmeFloat((float) responseTime)
                );
            try {
                component.addProperty(responseTimeProp);
            } catch (AcmeIllegalNameException e3) {
                e3.printStackTrace();
            }
        }
        overloaded = false;
        if (overloadedProp == null) {
            overloadedProp =
                new AcmeProperty(
                    "perf-overloaded",
                    new BooleanType("boolean"),
                    new AcmeBoolean(overloaded)
                );
            try {
                component.addProperty(overloadedProp);
            } catch (AcmeIllegalNameException e4) {
                e4.printStackTrace();
            }
        }
        // Check representations...
        AcmeEnumeration reps = component.getRepresentations();
        while (reps.moreItems()) {
            AcmeRepresentation rep = (AcmeRepresentation) reps.getNextItem();
            // Each nested system is wrapped in a new QNSystem and checked recursively.
            QNSystem sys = new QNSystem(rep.getSystem());
            sys.checkProps();
        }
    }

    /**
     * ok controls only this component's own calculation. Representations are always evaluated, and
     * the result is true only if every nested calculatePerformance returns true, which includes
     * the case of no representations.
     */
    public boolean calculatePerformance (boolean ok) throws PerformanceException {
        if (ok) {
            if (replicationp) {
                doReplicated(replication);
            }
            else {
                doUnreplicated();
            }
            dumpProps();
            AcmeElement parent = component.getParent();
            QNSystem mom = (QNSystem)parent.getUserData(GarleRiaPlugin.class);
            mom.incrPop(length);
        }
        AcmeEnumeration reps = component.getRepresentations();
        boolean flag = true;
        while (reps.moreItems()) {
            AcmeRepresentation rep = (AcmeRepresentation) reps.getNextItem();
            QNSystem sys = new QNSystem(rep.getSystem());
            if (sys.calculatePerformance()) {
                flag &= true;
            }
            else {
                flag &= false;
            }
        }

        return flag;
    }

    /**
     * Turns each perf-requests record into a Request on this component's server, so addServer must
     * have run first. With replication above 1, mulGenRate is called with the replica count before
     * splitDestinations and addRequest.
     */
    public void processRequests () throws PerformanceException {
        AcmeProperty r = component.getProperty("perf-requests");
        AcmeSequence seq = (AcmeSequence) r.getValue();
        AcmeEnumeration values = seq.getValues();

        while (values.moreItems()) {
            AcmeRecord rec = (AcmeRecord)values.getNextItem();

            Request req = new Request(rec, server);
            if (replicationp) {
                req.mulGenRate(replication);
            }
            req.splitDestinations();
            server.addRequest(req);
        }
    }

    /**
     * Creates this component's Server from the parent system's QNSystem, replacing any earlier
     * one.
     */
    public void addServer () {
        AcmeElement parent = component.getParent();
        QNSystem mom = (QNSystem)parent.getUserData(GarleRiaPlugin.class);
        server = new Server(component, mom);
    }

    public boolean getVisitsp () {
        return visitsp;
    }

    public void setVisitsp (boolean t) {
        visitsp = t;
    }

    public boolean getRequestsp () {
        return requestsp;
    }

    public Server getServer () {
        return server;
    }

    /**
     * Writes the computed values, narrowed to float, into the perf- properties and reports each
     * change to the global change manager with this object as the source. Every property must
     * already exist, so checkProps must have run.
     */
    public void dumpProps () {
        AcmeFloat uVal = new AcmeFloat((float) utilization);
        AcmeFloat lVal = new AcmeFloat((float) length);
        AcmeFloat rVal = new AcmeFloat((float) responseTime);
        AcmeFloat vVal = new AcmeFloat((float) visits);
        AcmeBoolean oVal = new AcmeBoolean(overloaded);
        AcmeProperty uProp = component.getProperty("perf-utilization");
        AcmeProperty lProp = component.getProperty("perf-length");
        AcmeProperty rProp = component.getProperty("perf-responseTime");
        AcmeProperty vProp = component.getProperty("perf-visits");
        AcmeProperty oProp = component.getProperty("perf-overloaded");

        uProp.setValue(uVal);
        AcmeStudioChangeManager.globalChangeManager.onSetProperty(component, uProp, uVal, this);
        lProp.setValue(lVal);
        AcmeStudioChangeManager.globalChangeManager.onSetProperty(component, lProp, lVal, this);
        rProp.setValue(rVal);
        AcmeStudioChangeManager.globalChangeManager.onSetProperty(component, rProp, rVal, this);
        vProp.setValue(vVal); // useless, but still...
        AcmeStudioChangeManager.globalChangeManager.onSetProperty(component, vProp, vVal, this);
        oProp.setValue(oVal);
        AcmeStudioChangeManager.globalChangeManager.onSetProperty(component, oProp, oVal, this);
    }

    public AcmeComponent getAcmeComponent () {
        return component;
    }

    /**
     * These setters change only the in-memory fields, and checkProps overwrites those fields from
     * the model properties.
     */
    public void setReplication (int rep) {
        replication = rep;
    }

    public void setServiceTime (double st) {
        serviceTime = st;
    }

    public void setVisits (double v) {
        visits = v;
    }
}
