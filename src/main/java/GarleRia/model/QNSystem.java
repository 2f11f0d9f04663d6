package GarleRia.model;

import AcmeStudio.util.AcmeStudioChangeManager;

import GarleRia.GarleRiaPlugin;
import GarleRia.util.PerformanceException;
import GarleRia.util.Solver;

import acmeLib.core.container.AcmeEnumeration;
import acmeLib.core.exceptions.AcmeIllegalNameException;
import acmeLib.core.extensions.IElementExtension;
import acmeLib.elements.AcmeComponent;
import acmeLib.elements.AcmeConnector;
import acmeLib.elements.AcmeElement;
import acmeLib.elements.AcmeSystem;
import acmeLib.properties.AcmeBoolean;
import acmeLib.properties.AcmeFloat;
import acmeLib.properties.AcmeProperty;
import acmeLib.properties.AcmeRecord;
import acmeLib.properties.AcmeSequence;
import acmeLib.properties.BooleanType;
import acmeLib.properties.FloatType;
import acmeLib.representations.AcmeRepresentation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

//
// this object is attached to the AcmeSystem as its user data, keyed by the
// plugin class.
//
// Note system-level property list also includes set of requests.
//
public class QNSystem implements IElementExtension {
    private AcmeSystem acmeSystem = null;
    protected int requestCount;
    protected double genRate;
    protected double arrivalRate;
    protected double networkResponse;
    protected double networkPop;
    protected boolean overloaded;
    /**
     * requests read from this system's own property are held by server. allRequests holds every
     * indexed request and genRequests only the generated ones.
     */
    List requests;
    List allRequests;
    List genRequests;
    Server server;

    public AcmeSystem getAcmeSystem() {
        return acmeSystem;
    }

    /**
     * Solves for the visit count of every indexed request as a linear system A x = b, where row j
     * reads x_j = sum over i of p(i to j) x_i, plus the external share entering j. Visits come out
     * relative to the total rate R. indexRequest must have run for every request, and
     * processRequests must have created server.
     */
    protected void computeVisitsFromRequests() throws PerformanceException {
        double[] b = new double[this.allRequests.size()];
        double[] x = new double[this.allRequests.size()];
        double[][] A = new double[this.allRequests.size()][this.allRequests.size()];
        for (int i = 0; i < this.allRequests.size(); ++i) {
            // The -1 diagonal moves x_j to the left side of its own equation.
            A[i][i] = -1.0;
        }
        //
        // 1. visits set by internal requests
        // 1.1 fill in -p's, -1
        //
        Iterator e = this.allRequests.iterator();
        while (e.hasNext()) {
            Request r = (Request) e.next();
            // Generated requests get no column. Their flow enters as a constant in b, weighted by
            // their rate share, not through the matrix.
            if (!r.isGenerated()) {
                int i = r.getIndex();
                Iterator f = r.getDestinations().iterator();
                while (f.hasNext()) {
                    Destination d = (Destination) f.next();
                    int j = d.getTo().getIndex();
                    // Column i, row j holds the probability that request i continues to request j.
                    A[j][i] = A[j][i] + d.getProb(); // j to i
                }
            }
        }
        //
        // done with filling matrix; now break it into terms
        //
        double R = this.arrivalRate + this.genRate;
        // With no external or generated traffic there is nothing to solve. Visits stay as read
        // from the properties, and the zero rate later turns the run off.
        if (R <= 0.0) {
            this.arrivalRate = 0.0;
            return;
        }
        //
        // 2. contributions from generated requests: destination
        // probabilities times their share of the total rate
        //
        Iterator i = this.genRequests.iterator();
        while (i.hasNext()) {
            Request req = (Request) i.next();
            Iterator f = req.getDestinations().iterator();
            // This is each generator's share of the total rate. For example, genRate 1 of R 4
            // gives 0.25, which scales each of its destination probabilities.
            double fraction = req.getGenRate() / R;
            while (f.hasNext()) {
                Destination des = (Destination) f.next();
                int j = des.getTo().getIndex();
                b[j] -= des.getProb() * fraction;
            }
        }
        //
        // 3. contributions from system-level requests, weighted by the
        // share of external arrivals
        //
        i = this.server.getRequests().values().iterator();
        // External arrivals enter through system-level requests with their own share. For example,
        // arrivalRate 3 of R 4 gives 0.75.
        double fraction = this.arrivalRate / R;
        while (i.hasNext()) {
            Request req = (Request) i.next();
            Iterator f = req.getDestinations().iterator();
            while (f.hasNext()) {
                Destination des = (Destination) f.next();
                int j = des.getTo().getIndex();
                b[j] -= des.getProb() * fraction;
            }
        }
        //
        // solve it
        Solver.solve(A, x, b);
        //
        // update visits and arrivalRate
        i = this.allRequests.iterator();
        while (i.hasNext()) {
            Request req = (Request) i.next();
            int index = req.getIndex();
            req.setVisit(x[index]);
            // Each solved visit is also added to the server that owns the request; sumVisits below
            // turns those into per-element totals.
            req.getParent().incrVisit(x[index]);
        }
        // done with requests, on to rest of system
        this.arrivalRate = R;
        AcmeEnumeration comps = this.acmeSystem.getComponents();
        while (comps.moreItems()) {
            AcmeComponent comp = (AcmeComponent) comps.getNextItem();
            //
            // get our userData
            // Every component and connector must already carry its plugin object and a server,
            // made by checkProps and processRequests.
            QNComponent qncomp = (QNComponent) comp.getUserData(GarleRiaPlugin.class);
            // get the server object attached to it
            Server ss = qncomp.getServer();
            // ask it for the sum of its visits and
            // give THAT data to this component
            ss.sumVisits();
            qncomp.setVisits(ss.getVisit());
        }
        AcmeEnumeration conns = this.acmeSystem.getConnectors();
        while (conns.moreItems()) {
            AcmeConnector conn = (AcmeConnector) conns.getNextItem();
            //
            // get our userData
            QNConnector qnconn = (QNConnector) conn.getUserData(GarleRiaPlugin.class);
            // get the server object attached to it
            Server ss = qnconn.getServer();
            // ask it for the sum of its visits and
            // give THAT data to this connector
            ss.sumVisits();
            qnconn.setVisits(ss.getVisit());
        }
    }

    /**
     * Requires checkProps to have added the three output properties. Values are narrowed to float,
     * and each change is reported with this object as its source.
     */
    protected void dumpProps() {
        // get current properties
        AcmeProperty networkResponseProperty = this.acmeSystem.getProperty("perf-networkResponse");
        AcmeProperty networkPopProp = this.acmeSystem.getProperty("perf-networkPop");
        AcmeProperty overloadedProp = this.acmeSystem.getProperty("perf-overloaded");
        // write values
        AcmeFloat nrVal = new AcmeFloat((float) this.networkResponse);
        AcmeFloat npVal = new AcmeFloat((float) this.networkPop);
        AcmeBoolean oVal = new AcmeBoolean(this.overloaded);
        networkResponseProperty.setValue(nrVal);
        AcmeStudioChangeManager.globalChangeManager.onSetProperty(this.acmeSystem, networkResponseProperty,
                nrVal, this);
        networkPopProp.setValue(npVal);
        AcmeStudioChangeManager.globalChangeManager.onSetProperty(this.acmeSystem, networkPopProp, npVal,
                this);
        overloadedProp.setValue(oVal);
        AcmeStudioChangeManager.globalChangeManager.onSetProperty(this.acmeSystem, overloadedProp, oVal,
                this);
    }

    // remove plugin data from all elements, recursing into representations
    public void clearQnData() {
        AcmeEnumeration comps = this.acmeSystem.getComponents();
        while (comps.moreItems()) {
            AcmeComponent comp = (AcmeComponent) comps.getNextItem();
            comp.setUserData(GarleRiaPlugin.class, null);
            AcmeEnumeration reps = comp.getRepresentations();
            while (reps.moreItems()) {
                AcmeRepresentation rep = (AcmeRepresentation) reps.getNextItem();
                AcmeSystem system = rep.getSystem();
                // Each nested system must have its own QNSystem attached, since it is cleared
                // recursively.
                QNSystem sys = (QNSystem) system.getUserData(GarleRiaPlugin.class);
                sys.clearQnData();
            }
        }
        AcmeEnumeration conns = this.acmeSystem.getConnectors();
        while (conns.moreItems()) {
            AcmeConnector conn = (AcmeConnector) conns.getNextItem();
            conn.setUserData(GarleRiaPlugin.class, null);
            AcmeEnumeration reps = conn.getRepresentations();
            while (reps.moreItems()) {
                AcmeRepresentation rep = (AcmeRepresentation) reps.getNextItem();
                AcmeSystem system = rep.getSystem();
                QNSystem sys = (QNSystem) system.getUserData(GarleRiaPlugin.class);
                sys.clearQnData();
            }
        }
        // This system's own data is removed last, after all nested data is gone.
        this.acmeSystem.setUserData(GarleRiaPlugin.class, null);
    }

    // Constructor
    public QNSystem(AcmeSystem s) {
        this.requestCount = 0;
        this.genRate = 0.0;
        this.arrivalRate = 0.0;
        this.networkResponse = 0.0;
        this.networkPop = 0.0;
        this.overloaded = false;
        this.requests = new ArrayList();
        this.allRequests = new ArrayList();
        this.genRequests = new ArrayList();
        this.server = null;
        this.acmeSystem = s;
        // Attaching here is what lets components and connectors find this system through their
        // parent's user data.
        this.acmeSystem.setUserData(GarleRiaPlugin.class, this);
    }

    // Check for standard properties and set up their defaults
    public void checkProps() {
        AcmeProperty arrivalRateProp = this.acmeSystem.getProperty("perf-arrivalRate");
        if (arrivalRateProp == null) {
            try {
                arrivalRateProp = new AcmeProperty("perf-arrivalRate", new FloatType("float"), null);
                this.acmeSystem.addProperty(arrivalRateProp);
            } catch (AcmeIllegalNameException e) {
                e.printStackTrace();
            }
        }
        if (arrivalRateProp.getValue() == null) {
            arrivalRateProp.setValue(new AcmeFloat(0.0f));
            this.arrivalRate = 0.0;
        } else {
            // The stored rate is divided by 1000 before use; a property value of 500 gives 0.5.
            this.arrivalRate = ((AcmeFloat) arrivalRateProp.getValue()).getValue() / 1000.0f;
        }
        //
        // others, & their defaults
        // networkResponse 0
        // networkPop 0
        // overloaded no
        //
        AcmeProperty networkResponseProp = this.acmeSystem.getProperty("perf-networkResponse");
        if (networkResponseProp == null) {
            try {
                networkResponseProp = new AcmeProperty("perf-networkResponse", new FloatType("float"),
                        new AcmeFloat(0.0f));
                this.acmeSystem.addProperty(networkResponseProp);
            } catch (AcmeIllegalNameException e) {
                e.printStackTrace();
            }
        }
        if (this.acmeSystem.getProperty("perf-networkPop") == null) {
            try {
                this.acmeSystem.addProperty("perf-networkPop", new FloatType("float"), new AcmeFloat(0.0f));
            } catch (AcmeIllegalNameException e) {
                e.printStackTrace();
            }
        }
        if (this.acmeSystem.getProperty("perf-overloaded") == null) {
            try {
                this.acmeSystem.addProperty("perf-overloaded", new BooleanType("boolean"),
                        new AcmeBoolean(false));
            } catch (AcmeIllegalNameException e) {
                e.printStackTrace();
            }
        }
        //
        this.networkResponse = 0.0;
        this.networkPop = 0.0;
        this.overloaded = false;
        // get list of components and for each, create a QNComponent
        // and hook it to them. This is the root so this is a top-down
        // construction.
        AcmeEnumeration comps = this.acmeSystem.getComponents();
        while (comps.moreItems()) {
            AcmeComponent comp = (AcmeComponent) comps.getNextItem();
            QNComponent qncomp = new QNComponent(comp);
            qncomp.checkProps();
        }
        // get list of connectors and for each, create a QNConnector
        // and check its standard properties
        AcmeEnumeration conns = this.acmeSystem.getConnectors();
        while (conns.moreItems()) {
            AcmeConnector conn = (AcmeConnector) conns.getNextItem();
            // The QNConnector constructor attaches itself to conn, so it need not be kept here.
            QNConnector qnconn = new QNConnector(conn);
            qnconn.checkProps();
        }
    }

    // execute solution
    // write solution data to system-level rep & all represented
    // components and connectors
    public boolean calculatePerformance() throws PerformanceException {
        // Both flags start true only if the system has at least one component. With none, ok is
        // false and no requests are processed.
        boolean visitsp = false;
        boolean requestsp = false;
        AcmeEnumeration comps = this.acmeSystem.getComponents();
        if (comps.moreItems()) {
            requestsp = true;
            visitsp = true;
        }
        while (comps.moreItems()) {
            AcmeComponent nextItem = (AcmeComponent) comps.getNextItem();
            QNComponent comp = (QNComponent) nextItem.getUserData(GarleRiaPlugin.class);
            // visitsp stays true only while every component reports a visit count of its own.
            visitsp &= comp.getVisitsp();
            // requestsp likewise stays true only while every component has requests of its own.
            requestsp &= comp.getRequestsp();
            if (!visitsp && !requestsp) {
                break;
            }
        }
        // ok gates all population and output work below.
        boolean ok = visitsp | requestsp;
        // The result can only become true when destination processing succeeded. It then stays
        // true only if every component and connector also reports success.
        boolean flag = false;
        if (requestsp) {
            // Order matters here. Servers and requests come first, destinations next, then the
            // solve that reads both.
            this.processRequests();
            if (this.processDestinations()) {
                flag = true;
            }
            // resets all component & connector visits if possible
            this.computeVisitsFromRequests();
        }
        // A zero rate, whether read from the property or left by the solve, turns off population
        // work and output.
        if (this.arrivalRate == 0.0) {
            ok = false;
        }
        // loop over components
        comps = this.acmeSystem.getComponents();
        while (comps.moreItems()) {
            AcmeComponent nextItem = (AcmeComponent) comps.getNextItem();
            QNComponent comp = (QNComponent) nextItem.getUserData(GarleRiaPlugin.class);
            // Components and connectors both add to networkPop, so both loops must finish before
            // the response time is computed.
            if (comp.calculatePerformance(ok)) {
                flag &= true;
            } else {
                flag &= false;
            }
        }
        // loop over connectors (find delays in network)
        AcmeEnumeration conns = this.acmeSystem.getConnectors();
        while (conns.moreItems()) {
            AcmeConnector nextItem = (AcmeConnector) conns.getNextItem();
            QNConnector conn = (QNConnector) nextItem.getUserData(GarleRiaPlugin.class);
            if (conn.calculatePerformance(ok)) {
                flag &= true;
            } else {
                flag &= false;
            }
        }
        // interpret all this on the system: response time
        if (ok) {
            if (this.arrivalRate == 0.0) {
                this.networkResponse = 0.0;
            } else {
                // This is the mean response time from population and rate. For example, population
                // 2.0 at rate 0.5 gives 4.0. Output properties are written only on this path.
                this.networkResponse = this.networkPop / this.arrivalRate;
                this.dumpProps();
            }
        }
        return flag;
    }

    // return server object associated with this system
    public Server getServer() {
        return this.server;
    }

    public double getArrivalRate() {
        return this.arrivalRate;
    }

    // methods the callers (namely QNComponent & QNConnector) will use to affect
    // the QNSystem data
    public void incrPop(double p) {
        // This accumulates across all elements in one run; only checkProps resets it.
        this.networkPop += p;
    }

    public void overload() {
        this.overloaded = true;
    }

    /**
     * The index is the request's position in allRequests and also its row and column in the visit
     * matrix. Each request must be indexed once, and the list must keep its order.
     */
    public void indexRequest(Request r) {
        if (r.isGenerated()) {
            this.genRequests.add(r);
            // genRate sums the rates of all generated requests, which feeds the total R.
            this.genRate += r.getGenRate();
        }
        this.allRequests.add(r);
        r.setIndex(this.allRequests.size() - 1);
    }

    // Process requests - this must be called before processDestinations.
    // For each request listed on the system, call Request.processDestinations.
    public void processRequests() throws PerformanceException {
        // tell connectors to make a server for themselves
        AcmeEnumeration conns = this.acmeSystem.getConnectors();
        while (conns.moreItems()) {
            AcmeConnector nextItem = (AcmeConnector) conns.getNextItem();
            QNConnector conn = (QNConnector) nextItem.getUserData(GarleRiaPlugin.class);
            conn.addServer();
        }
        // tell components to do the same
        AcmeEnumeration comps = this.acmeSystem.getComponents();
        while (comps.moreItems()) {
            AcmeComponent nextItem = (AcmeComponent) comps.getNextItem();
            QNComponent comp = (QNComponent) nextItem.getUserData(GarleRiaPlugin.class);
            comp.addServer();
        }
        // now tell components to process their requests
        comps = this.acmeSystem.getComponents();
        while (comps.moreItems()) {
            AcmeComponent nextItem = (AcmeComponent) comps.getNextItem();
            QNComponent comp = (QNComponent) nextItem.getUserData(GarleRiaPlugin.class);
            comp.processRequests();
        }
        // create system-level server for this system
        this.server = new Server(this.acmeSystem, this);
        //
        // read requests from system-level property & construct Requests for
        // them within Server. Skip this if there are no requests.
        if (this.acmeSystem.getProperty("perf-requests") == null) {
            return;
        }
        // The property value must be a sequence of records. Each record becomes one request, whose
        // destinations are processed before it is added.
        AcmeSequence myRequestSeq = (AcmeSequence) this.acmeSystem.getProperty("perf-requests").getValue();
        AcmeEnumeration pve = myRequestSeq.getValues();
        while (pve.moreItems()) {
            AcmeRecord rec = (AcmeRecord) pve.getNextItem();
            Request r = new Request(rec, this.server);
            r.processDestinations();
            this.server.addRequest(r);
        }
    }

    // Second stage after requests have been processed.
    public boolean processDestinations() {
        // tell components to process their destinations
        AcmeEnumeration comps = this.acmeSystem.getComponents();
        // True only if every component and connector server resolves its destinations. All are
        // still processed after a failure.
        boolean flag = true;
        while (comps.moreItems()) {
            AcmeComponent nextItem = (AcmeComponent) comps.getNextItem();
            QNComponent comp = (QNComponent) nextItem.getUserData(GarleRiaPlugin.class);
            Server server = comp.getServer();
            if (server.processDestinations()) {
                flag &= true;
            } else {
                flag &= false;
            }
        }
        // tell connectors to process their destinations
        AcmeEnumeration conns = this.acmeSystem.getConnectors();
        while (conns.moreItems()) {
            AcmeConnector nextItem = (AcmeConnector) conns.getNextItem();
            QNConnector conn = (QNConnector) nextItem.getUserData(GarleRiaPlugin.class);
            Server server = conn.getServer();
            if (server.processDestinations()) {
                flag &= true;
            } else {
                flag &= false;
            }
        }
        return flag;
    }

    public boolean isPersistent() {
        return false;
    }

    public void injectIntoElement(AcmeElement element) {
    }

    public void extractFromElement(AcmeElement element) {
    }

    public boolean isInjected(AcmeElement element) {
        return false;
    }
}
