/*
 * Groups the requests of one Acme element by name and belongs to a QNSystem. A request is stored
 * under the name it has when added, so renaming it afterwards leaves it under its old key, and
 * deleteRequest looks it up by its current name. processDestinations resolves the destinations of
 * every request and registers each request with the system. sumVisits recomputes the server's
 * visit total from the visits of its requests.
 */
package GarleRia.model;

import acmeLib.elements.AcmeElement;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/* Model object for servers: group of multiple requests */

public class Server {
	private AcmeElement parent;
	private QNSystem system;
	/**
	 * Keyed by request name; adding a second request with the same name replaces the first.
	 */
	private Map/*Request*/ m_requests = new HashMap();
	private double visit;
	
	public Server(AcmeElement p, QNSystem s) {
		parent = p;
		system = s;
	}
	
	public void deleteRequest(Request r) {
		m_requests.remove(r.getName());
	}
	
	public AcmeElement getParent() {
		return parent;
	}
	
	public QNSystem getSystem() {
		return system;
	}
	
	public Map getRequests() {
		return m_requests;
	}
	
	public void incrVisit(double d) {
		visit += d;
	}
	
	public double getVisit() {
		return visit;
	}
	
	public void addRequest(Request r) {
		m_requests.put(r.getName(), r);
	}
	
	public Request addOrGetRequest(String name) {
		// A new request is created and stored only when none has this name.
		Request r = (Request)m_requests.get(name);
		if (r != null)
			return r;
		else {
			r = new Request(this, name);
			m_requests.put(name, r);
			return r;
		}
	}
	
	public Request getRequest(String name) {
		return (Request)m_requests.get(name);
	}
	
	/** Set up destinations along the request */
	public boolean processDestinations() {
		boolean flag = true;
		for (Iterator i=m_requests.values().iterator(); i.hasNext();) {
			Request r = (Request)i.next();
			// Each request is processed even after an earlier one fails.
			if (r.processDestinations())
				flag &= true;
			else
				flag &= false;
			// Each request is indexed whether or not its destinations resolved.
			getSystem().indexRequest(r);
		}
		return flag;
	}
	
	public void sumVisits() {
		// Reset first so that repeated calls do not add to the total, unlike incrVisit.
		this.visit = 0;
		for (Iterator i = m_requests.values().iterator(); i.hasNext();) {
			Request r = (Request)i.next();
			this.visit += r.getVisit();
		}
	}
}
