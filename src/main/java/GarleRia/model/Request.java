/*
 * Holds one request of a server: its name, a flag saying whether it is generated there, a
 * generation rate, an index, a visit value and an ordered list of destinations. A request is built
 * either empty from a server and name, or from an Acme record whose optional fields are name,
 * start, rate and dest; toAcme writes the same fields back. After loading, processDestinations
 * resolves every destination whose target is still null, and splitDestinations calls split on
 * those still null. The parent server is set at construction and has no setter.
 */
package GarleRia.model;

import GarleRia.util.PerformanceException;

import acmeLib.core.container.AcmeEnumeration;
import acmeLib.properties.AcmeBoolean;
import acmeLib.properties.AcmeFloat;
import acmeLib.properties.AcmeRecord;
import acmeLib.properties.AcmeRecordField;
import acmeLib.properties.AcmeSequence;
import acmeLib.properties.AcmeString;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/* Model object for requests, with multiple destinations */
public class Request {
	protected String name;
	protected Server parent;
	protected List/*Destination*/ destinations;
	protected boolean generated;
	/**
	 * Held as the Acme rate divided by 1000; for example, an Acme rate of 5 is held as 0.005.
	 */
	protected double genRate;
	/**
	 * Part of equals, so two requests with the same name but different indices are not equal.
	 */
	protected int index;
	/**
	 * Added into the parent server's total by Server.sumVisits.
	 */
	protected double visit;
	
	public Request(AcmeRecord rec, Server s) throws PerformanceException {
		// Defaults are set before convertFromAcme so that any field missing from the record keeps
		// them; a missing name leaves name null.
		generated = false; genRate = 0; index = 0; visit = 0;
		destinations = new ArrayList();
		parent = s;
		convertFromAcme(rec);
	}
	
	/**
	 * Each cast below throws ClassCastException if a field holds a value of another Acme type.
	 */
	private void convertFromAcme(AcmeRecord rec) throws PerformanceException {
		AcmeRecordField name_field = rec.getField("name");
		AcmeRecordField rate_field = rec.getField("rate");
		AcmeRecordField dest_field = rec.getField("dest");
		AcmeRecordField start_field = rec.getField("start");
		
		if (name_field != null)
			name = ((AcmeString)name_field.getValue()).getValue();
		if (start_field != null)
			generated = ((AcmeBoolean)start_field.getValue()).getValue();
		// For example, a stored rate of 2.0 becomes 0.002 here.
		if (rate_field != null)
			genRate = (((AcmeFloat)rate_field.getValue()).getValue() / 1000.0);
		// Without a dest field the destination list stays empty.
		if (dest_field == null)
			return;
		
		AcmeSequence dests = (AcmeSequence)dest_field.getValue();
		AcmeEnumeration elems = dests.getValues();
		// Destinations are added in sequence order, each built from a record element and given
		// this request.
		while (elems.moreItems()) {
			Destination dest = new Destination((AcmeRecord)elems.getNextItem(), this);
			destinations.add(dest);
		}
	}
	
	public AcmeRecord toAcme() {
		AcmeRecord rec = new AcmeRecord();
		rec.addField("name", new AcmeString(name));
		// Written per second, the unit convertFromAcme reads and divides by 1000.
		rec.addField("rate", new AcmeFloat((float)(genRate * 1000)));
		rec.addField("start", new AcmeBoolean(generated));
		// Destinations are written in list order, each through its own toAcme.
		AcmeSequence seq = new AcmeSequence();
		Iterator iter = destinations.iterator();
		while (iter.hasNext()) {
			Destination dest = (Destination)iter.next();
			seq.addValue(dest.toAcme());
		}
		rec.addField("dest", seq);
		return rec;
	}
	
	/**
	 * Starts not generated, at rate zero and with no destinations, as Server.addOrGetRequest and
	 * the dialog need.
	 */
	public Request(Server s, String name) {
		this.generated = false;
		this.genRate = 0;
		this.name = name;
		this.index = 0;
		this.visit = 0;
		this.destinations = new ArrayList();
		this.parent = s;
	}
	
	public boolean isGenerated() {
		return generated;
	}
	
	public void setGenerated(boolean generated) {
		this.generated = generated;
	}
	
	public double getGenRate() {
		return genRate;
	}
	
	public void setGenRate(double rate) {
		this.genRate = rate;
	}
	
	public int getIndex() {
		return index;
	}
	
	public void setIndex(int i) {
		index = i;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String n) {
		name = n;
	}
	
	public double getVisit() {
		return visit;
	}
	
	public void setVisit(double d) {
		visit = d;
	}
	
	public Server getParent() {
		return parent;
	}
	
	public void mulGenRate(double r) {
		// For example, a rate of 0.002 multiplied by 3 becomes 0.006.
		genRate = genRate * r;
	}
	
	public List/*Destination*/ getDestinations() {
		// Returns the list itself, so callers that add to it or remove from it change this
		// request.
		return this.destinations;
	}
	
	public void addDestination(Destination d) {
		destinations.add(d);
	}
	
	/** setup the unresolved destinations; false if any could not be resolved */
	public boolean processDestinations() {
		// Only a failed setPointer turns the flag false, and the loop still tries every remaining
		// unresolved destination; destinations already resolved are skipped.
		boolean flag = true;
		for (Iterator i = this.getDestinations().iterator(); i.hasNext();) {
			Destination d = (Destination)i.next();
			if (d.getTo() == null) {
				if (d.setPointer())
					flag &= true;
				else
					flag &= false;
			}
		}
		return flag;		
	}
	
	/** split every destination whose target request is not yet resolved */
	public void splitDestinations() {
		for (Iterator i = this.getDestinations().iterator(); i.hasNext();) {
			Destination d = (Destination)i.next();
			// Destinations that already have a target are left alone.
			if (d.getTo() == null) {
				d.split();
			}
		}
	}
	
	public boolean containsDestination(Destination d) {
		// Matches through Destination.equals.
		return destinations.contains(d);
	}
	
	public void deleteDestination(Destination d) {
		// Removes only the first destination that equals d.
		destinations.remove(d);
	}
	
	/**
	 * Compares the generated flag, rate, name and index; destinations, parent and visit are
	 * ignored. A null name on the other request throws NullPointerException.
	 */
	public boolean equals(Object other) {
		if (!(other instanceof Request))
			return false;
		Request req = (Request)other;
		if (req.generated != generated
				|| req.genRate != genRate
				|| !req.name.equals(name)
				|| req.index != index)
			return false;
		return true;
	}
}
