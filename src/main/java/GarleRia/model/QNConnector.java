package GarleRia.model;

import AcmeStudio.util.AcmeStudioChangeManager;

import GarleRia.GarleRiaPlugin;

import acmeLib.core.exceptions.AcmeIllegalNameException;
import acmeLib.core.extensions.IElementExtension;
import acmeLib.elements.AcmeConnector;
import acmeLib.elements.AcmeElement;
import acmeLib.properties.AcmeFloat;
import acmeLib.properties.AcmeProperty;
import acmeLib.properties.FloatType;

//
// this object is attached to every Connector as its user data, keyed by the
// plugin class.
//
public class QNConnector implements IElementExtension {
    protected AcmeConnector connector;
    protected Server server;
    protected double delayTime;
    protected double visits;
    protected boolean visitsp;

    public AcmeConnector getConnector() {
        return connector;
    }

    public void setConnector(AcmeConnector connector) {
        this.connector = connector;
    }

    /**
     * Writes the current visits back to the model as a float and reports the change with this
     * object as its source. Creates the property if missing, so it works even before checkProps.
     */
    protected void dumpProps() {
        AcmeProperty visitsProp = connector.getProperty("perf-visits");
        if (visitsProp == null) {
            visitsProp = new AcmeProperty("perf-visits", new FloatType("float"), null);
            try {
                connector.addProperty(visitsProp);
            } catch (AcmeIllegalNameException e1) {
                e1.printStackTrace();
            }
        }
        AcmeFloat vVal = new AcmeFloat((float) visits);
        visitsProp.setValue(vVal);
        AcmeStudioChangeManager.globalChangeManager.onSetProperty(connector, visitsProp, vVal, this);
    }

    // Constructor
    public QNConnector(AcmeConnector conn) {
        this.connector = conn;
        // Visits are assumed given until checkProps finds the property without a value.
        this.visitsp = true;
        // get reference to our data & set it
        conn.setUserData(GarleRiaPlugin.class, this);
    }

    // Check for standard properties and set up their defaults
    public void checkProps() {
        AcmeProperty delayTimeProp = this.connector.getProperty("perf-delayTime");
        if (delayTimeProp == null) {
            try {
                delayTimeProp = new AcmeProperty("perf-delayTime", new FloatType("float"), null);
                this.connector.addProperty(delayTimeProp);
            } catch (AcmeIllegalNameException e) {
                e.printStackTrace();
            }
        }
        if (delayTimeProp.getValue() == null) {
            delayTimeProp.setValue(new AcmeFloat(0.0f));
            this.delayTime = 0.0;
        } else {
            this.delayTime = ((AcmeFloat) delayTimeProp.getValue()).getValue();
            // Negative delays are clamped to zero, so they add no population.
            if (this.delayTime < 0.0) {
                this.delayTime = 0.0;
            }
        }
        // read relative frequency of arrivals to this connector from its
        // parent component(s)
        AcmeProperty visitsProp = this.connector.getProperty("perf-visits");
        if (visitsProp == null) {
            try {
                visitsProp = new AcmeProperty("perf-visits", new FloatType("float"), null);
                this.connector.addProperty(visitsProp);
            } catch (AcmeIllegalNameException e) {
                e.printStackTrace();
            }
        }
        if (visitsProp.getValue() == null) {
            visitsProp.setValue(new AcmeFloat(0.0f));
            this.visits = 0.0;
            // An unset visits value marks this connector as having no visit count of its own.
            this.visitsp = false;
        } else {
            this.visits = ((AcmeFloat) visitsProp.getValue()).getValue();
            if (this.visits < 0.0) {
                this.visits = 0.0;
            }
        }
    }

    // Given calculations from system, add this connector's contribution
    public boolean calculatePerformance(boolean ok) {
        // get object representing component system (QNSystem)
        AcmeElement parent = this.connector.getParent();
        // The parent system must already carry its QNSystem, or mom is null.
        QNSystem mom = (QNSystem) parent.getUserData(GarleRiaPlugin.class);
        // if delay, increment network population
        if (ok && this.delayTime > 0.0) {
            if (this.visits > 0.0) {
                double pop = mom.getArrivalRate() * this.visits * this.delayTime;
                mom.incrPop(pop);
            }
        }
        // Visits are written back on every run, even when no population was added.
        dumpProps();
        // Return SUCCESS
        return true;
    }

    // Create the server and initialize it
    public void addServer() {
        // get object representing component system (QNSystem)
        AcmeElement parent = this.connector.getParent();
        QNSystem mom = (QNSystem) parent.getUserData(GarleRiaPlugin.class);
        // create the server object for this connector
        this.server = new Server(this.connector, mom);
    }

    // return server object associated with this connector
    public Server getServer() {
        return this.server;
    }

    public boolean getVisitsp() {
        return this.visitsp;
    }

    public void setVisitsp(boolean b) {
        this.visitsp = b;
    }

    public void setVisits(double v) {
        // Called by QNSystem after solving, replacing the visits read from the property.
        this.visits = v;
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
