/*
 * Shows and edits the performance properties of Acme systems, components and connectors in one
 * property view. createControl builds four pages in a PageBook, and it must run before setInput.
 * setInput picks the page by element kind, stores the element in _selectedElement and copies its
 * perf- properties into the fields. When a field loses focus, an export method writes every field
 * of that page back to the element and reports each change to the global change manager. The
 * request buttons first rebuild a queueing model of the whole parent system with
 * initializeQNComponent. They then change the selected component's Server, regenerate
 * _requestSequence from it, export that sequence and reload the list.
 */
package GarleRia.parts;

import AcmeStudio.ui.views.IElementViewPage;
import AcmeStudio.ui.views.parts.ElementViewPart;
import AcmeStudio.ui.views.parts.PropertyValueInspector;
import AcmeStudio.util.AcmeStudioChangeManager;
import AcmeStudio.util.Constants;
import AcmeStudio.util.Debug;
import AcmeStudio.util.Helper;
import AcmeStudio.util.Listeners;

import GarleRia.GarleRiaPlugin;
import GarleRia.model.Destination;
import GarleRia.model.QNComponent;
import GarleRia.model.QNConnector;
import GarleRia.model.QNSystem;
import GarleRia.model.Request;
import GarleRia.model.Server;
import GarleRia.util.PerformanceException;

import acmeLib.AcmeObject;
import acmeLib.armaniParser.ParseException;
import acmeLib.core.container.AcmeEnumeration;
import acmeLib.elements.AcmeComponent;
import acmeLib.elements.AcmeComponentType;
import acmeLib.elements.AcmeConnector;
import acmeLib.elements.AcmeConnectorType;
import acmeLib.elements.AcmeElement;
import acmeLib.elements.AcmeFamily;
import acmeLib.elements.AcmeSystem;
import acmeLib.properties.AcmeBoolean;
import acmeLib.properties.AcmeFloat;
import acmeLib.properties.AcmeProperty;
import acmeLib.properties.AcmePropertyValue;
import acmeLib.properties.AcmeRecord;
import acmeLib.properties.AcmeSequence;
import acmeLib.properties.AcmeString;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.part.PageBook;

public class PerformanceViewPart extends ElementViewPart {

	/**
	 * Key under which queueing-model objects (QNSystem, QNComponent, QNConnector) are stored as
	 * user data on Acme elements; the import methods, initializeQNComponent and the Remove handler
	 * all read it.
	 */
	protected static final Class DATA_KEY = GarleRiaPlugin.class;
	/**
	 * Width hint in pixels for the read-only calculated fields on the component page.
	 */
	private final static int TEXT_FIELD_WIDTH = 60;
	
	/**
	 * Radio pair that decides whether connector visits are typed in or calculated;
	 * importConnectorProperty sets them from the connector's QNConnector, and selecting one only
	 * enables or disables _txtConnVisits without writing any property.
	 */
	Button _btnCalculateConnVisits, _btnSpecifyConnVisits;
	Button _btnCalculateCompVisits, _btnSpecifyCompVisits;
	
	/**
	 * A borderless, non-editable Text used as a status line on the system page;
	 * importSystemProperties changes its text only when perf-overloaded has a value.
	 */
	private Text _overloadedSystemLabel;
	private Label _overloadedComponentLabel;
	/**
	 * Page shown at start-up and whenever the input is not a system, component or connector.
	 */
	private Composite _blankControl;

	/**
	 * Displays each request record by its "name" field; Edit and Remove pass these displayed
	 * strings to Server.getRequest, so the shown name also serves as the lookup key.
	 */
	public static class RequestLabelProvider extends LabelProvider {
		final PerformanceViewPart part;
		
		public RequestLabelProvider(PerformanceViewPart part) {
			super();
			this.part = part;
		}
		@Override
		public String getText(Object element) {
			// A non-record element, or a record whose name value is null, is shown as an empty
			// string.
			if(element instanceof AcmeRecord) {
				AcmeRecord rec = (AcmeRecord)element;
				if(rec.getField("name").getValue() != null){
					String name = ((AcmeString)rec.getField("name").getValue()).getValue();
					return name;
				}
			}
			return "";
		}
	}
	
	/**
	 * Flattens an AcmeSequence into an array with Helper; any other input, including null, yields
	 * Constants.EMPTY_ELEMENTS, so the list is emptied.
	 */
	public class RequestContentProvider implements IStructuredContentProvider {

		public void dispose() {	}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {	}

		public Object[] getElements(Object inputElement) {
			if(inputElement instanceof AcmeSequence){
				AcmeSequence seq = (AcmeSequence)inputElement;
				return Helper.convertAcmeEnumerationToList(seq.getValues()).toArray();
			} else {
				return Constants.EMPTY_ELEMENTS;
			}
		}
	}
	
	
	/**
	 * Roots of the system, component and connector pages, each a ScrolledComposite inside the
	 * PageBook; they are null until createControl runs.
	 */
	Composite _connectorControl = null;
	Composite _componentControl = null;
	Composite _systemControl = null;

	// Controls for elements of connectors.
	Text _txtDelayTime;

	
	// Controls for elements of components
		Text _txtServiceTime; // user property
		Text _txtReplication; // user property
		
		Text _txtSysResponseTime;
		Text _txtCompResponseTime;
		Text _txtLength;
		/**
		 * Shows perf-utilization scaled to a percentage; see importComponentProperties.
		 */
		Text _txtUtilization;

		/**
		 * Editable only while the "Specified" radio is selected; importComponentProperties and the
		 * radio listeners keep the enabled state in step with the radios.
		 */
		Text _txtCompVisits;

	
	Text _txtConnVisits;
	

	// controls for elements of systems
		Text _txtArrivalRate;
		Text _txtOverloaded;
		
		Text _txtNetworkPop;		// not enable edits
		Text _txtNetworkResponse;	// not enable edits


	// Maintain an instance field to the selected element.
	AcmeElement _selectedElement;



	/**
	 * Every editable field on the component page shares this listener, so leaving any one of them
	 * rewrites all component perf- properties, the request sequence included.
	 */
	public FocusAdapter _exportComponentOnFocus = new FocusAdapter() {
		@Override
		public void focusLost(FocusEvent evt) {
			exportComponentProperties();
		}
	};

	/**
	 * Shared by the delay-time and visits fields, so leaving either one writes both connector
	 * properties.
	 */
	public FocusAdapter _exportConnectorOnFocus = new FocusAdapter() {
		@Override
		public void focusLost(FocusEvent evt) {
			exportConnectorProperties();
		}
	};

	/**
	 * Attached only to the arrival-rate field.
	 */
	public FocusAdapter _exportSystemOnFocus = new FocusAdapter() {
		@Override
		public void focusLost(FocusEvent evt) {
			exportSystemProperties();
		}
	};

	/**
	 * Lists the request records of _requestSequence by name; its input is replaced after every
	 * add, edit or remove.
	 */
	ListViewer _lstRequests;
	private Button _btnAddRequest;
	private Button _btnEditRequest;
	private Button _btnRemoveRequest;
	/**
	 * Queueing model of the selected component, rebuilt by initializeQNComponent before each
	 * request-button action; it stays null when that rebuild fails, and the handlers then return
	 * at once.
	 */
	QNComponent _qnComponent;
	
	/**
	 * Request records for the selected component; importComponentProperties reads them from
	 * perf-requests, updateRequestSequence replaces them, and exportComponentProperties writes
	 * them back.
	 */
	AcmeSequence _requestSequence;


	/**
	 * Takes values from the right-hand form and writes them to the selected
	 * system's perf-arrivalRate property.
	 */
	protected void exportSystemProperties() {

		// The text is parsed before setValue, so a ParseException is printed and leaves the
		// property unchanged; a selection that is not a system makes this a no-op.
		try {
			if (_selectedElement instanceof AcmeSystem) {
				AcmeSystem sys = (AcmeSystem) _selectedElement;
				AcmeProperty arrRateProp = sys.getProperty("perf-arrivalRate");

				AcmePropertyValue newARVal;
				newARVal = PropertyValueInspector.getPropertyValue(_txtArrivalRate.getText());
				arrRateProp.setValue(newARVal);
				// Setting the value on the property and notifying the change manager are separate
				// steps, and the notification follows the change.
				AcmeStudioChangeManager.globalChangeManager.onSetProperty(sys, arrRateProp, newARVal, getPage());
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes values from the right-hand form and writes them to the selected
	 * connectors' perf- properties.
	 */
	protected void exportConnectorProperties() {
		// Both fields are parsed before either property is set, so a parse error in either field
		// leaves both properties unchanged.
		try {
			if (_selectedElement instanceof AcmeConnector) {
				AcmeConnector conn = (AcmeConnector) _selectedElement;
				AcmeProperty delayTimeProp = conn.getProperty("perf-delayTime");
				AcmeProperty visitsProp = conn.getProperty("perf-visits");

				AcmePropertyValue newDTVal, newVVal;
				newDTVal = PropertyValueInspector.getPropertyValue(_txtDelayTime.getText());
				newVVal = PropertyValueInspector.getPropertyValue(_txtConnVisits.getText());
				
				delayTimeProp.setValue(newDTVal);
				AcmeStudioChangeManager.globalChangeManager.onSetProperty(conn, delayTimeProp, newDTVal, getPage());
					
				visitsProp.setValue(newVVal);
				AcmeStudioChangeManager.globalChangeManager.onSetProperty(conn, visitsProp, newVVal, getPage());
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes values from the right-hand form and writes them to the selected
	 * components' perf- properties.
	 */
	protected void exportComponentProperties() {
		// All three text fields are parsed before any property is set, so one bad entry leaves
		// every property as it was, including the requests.
		try {
			if (_selectedElement instanceof AcmeComponent) {
				AcmeComponent comp = (AcmeComponent) _selectedElement;

				AcmeProperty serviceTimeProperty = comp.getProperty("perf-serviceTime");
				AcmeProperty replicationProperty = comp.getProperty("perf-replication");
				AcmeProperty visitsProperty = comp.getProperty("perf-visits");
				
				/*
				 * Requests property.
				 */
				AcmeProperty requestsProperty = comp.getProperty("perf-requests");
				
				AcmePropertyValue newSTVal, newRVal, newVVal;
				newSTVal = PropertyValueInspector.getPropertyValue(_txtServiceTime.getText());
				newRVal = PropertyValueInspector.getPropertyValue(_txtReplication.getText());
				newVVal = PropertyValueInspector.getPropertyValue(_txtCompVisits.getText());
				
				serviceTimeProperty.setValue(newSTVal);
				AcmeStudioChangeManager.globalChangeManager.onSetProperty(comp, serviceTimeProperty, newSTVal, getPage());	
				
				replicationProperty.setValue(newRVal);
				AcmeStudioChangeManager.globalChangeManager.onSetProperty(comp, replicationProperty, newRVal, getPage());
				
				visitsProperty.setValue(newVVal);
				AcmeStudioChangeManager.globalChangeManager.onSetProperty(comp, visitsProperty, newVVal, getPage());
				
				// The request sequence is assigned as held, without parsing; it comes from the
				// last import or the last updateRequestSequence call.
				requestsProperty.setValue(_requestSequence);
				AcmeStudioChangeManager.globalChangeManager.onSetProperty(comp, requestsProperty, _requestSequence, getPage());
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}




	@Override
	public IContributionItem[] getContributions() {
		// This view adds no toolbar or menu items.
		return new IContributionItem[0];
	}

	/**
	 * Accepts a system that declares the family named "PerformanceFam", or a component or
	 * connector that declares the performance type of its kind; a name that is not found, or that
	 * resolves to a different kind of object, gives false, as does any other object.
	 */
	@Override
	public boolean isValidFor(AcmeObject o) {
		if (o instanceof AcmeSystem) {
			AcmeSystem sys = (AcmeSystem) o;
			Object fam = sys.lookupName("PerformanceFam", true);
			if (fam != null && fam instanceof AcmeFamily)
				return sys.declaresType((AcmeFamily) fam);
		} else if (o instanceof AcmeComponent) {
			AcmeComponent comp = (AcmeComponent) o;
			Object type = comp.lookupName("PerformanceComponent", true);
			if (type != null && type instanceof AcmeComponentType)
				return comp.declaresType((AcmeComponentType) type);
		} else if (o instanceof AcmeConnector) {
			AcmeConnector conn = (AcmeConnector) o;
			Object type = conn.lookupName("PerformanceConnector", true);
			if (type != null && type instanceof AcmeConnectorType)
				return conn.declaresType((AcmeConnectorType) type);
		}
		return false;
	}

	@Override
	public void createControl(Composite parent, int style, IElementViewPage vp) {

		// All four pages share this PageBook, and showPage decides which one is visible, so the
		// order in which they are created does not affect what is shown.
		_composite = new PageBook(parent,style);
		_page = vp;

		createSystemPage();
		createComponentPage();
		createConnectorPage();
		createBlankPage();

        // No element is selected yet, so the placeholder page is shown until setInput is called.
        showPage(_blankControl);
	}

	/**
	 * Casts _composite to PageBook, so it is valid only after createControl has replaced
	 * _composite.
	 */
	private void showPage(Composite control) {
		((PageBook) _composite).showPage(control);
	}

	private void createBlankPage() {
		_blankControl =  new Composite(getComposite(), SWT.NONE);
         _blankControl.setLayout(new FillLayout());
         Label l = new Label(_blankControl, SWT.NONE);
         l.setText("There is no performance data for the current selection.");
	}

	private void createConnectorPage() {
		// Three-column grid: label, field and unit per row.
		_connectorControl = new ScrolledComposite(getComposite(), SWT.H_SCROLL | SWT.V_SCROLL);
		Composite connCon = new Composite(_connectorControl, SWT.NONE);
		connCon.setLayout(new GridLayout(3, false));

		// Delay time row.
		Label dtLabel = new Label(connCon, SWT.NONE);
		dtLabel.setText("Delay Time:");
		_txtDelayTime = new Text(connCon, SWT.BORDER);
		_txtDelayTime.addFocusListener(_exportConnectorOnFocus);
		Label msLabel = new Label(connCon, SWT.NONE);
		msLabel.setText("ms");

		// Visits row
		Label vptLabel = new Label(connCon, SWT.NONE);
		vptLabel.setText("Visits per task:");
		GridData vptgd = new GridData();
		vptgd.horizontalSpan = 4;
		vptLabel.setLayoutData(vptgd);
		
		// Both radios share connCon as their parent, so SWT lets only one of them be selected at a
		// time.
		_btnSpecifyConnVisits = new Button(connCon, SWT.RADIO);
		_btnSpecifyConnVisits.setText("Specified");
		_btnSpecifyConnVisits.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				if (_btnSpecifyConnVisits.getSelection()) _txtConnVisits.setEnabled(true);
			}
		});
		_txtConnVisits = new Text(connCon, SWT.BORDER);
		_txtConnVisits.addFocusListener(_exportConnectorOnFocus);
		
		_btnCalculateConnVisits = new Button(connCon, SWT.RADIO);
		_btnCalculateConnVisits.setText("Calculate from requests");
		_btnCalculateConnVisits.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				if (_btnCalculateConnVisits.getSelection()) _txtConnVisits.setEnabled(false);
			}
		});
	

		((ScrolledComposite) _connectorControl).setContent(connCon);
		// A ScrolledComposite does not size its content by itself; without this call the content
		// would keep a zero size and nothing would be visible.
		connCon.setSize(connCon.computeSize(SWT.DEFAULT, SWT.DEFAULT));

	}


	/**
	 * Two groups side by side: the left group holds the editable arrival rate and the right group
	 * holds the read-only calculated values.
	 */
	public void createSystemPage() {
		_systemControl = new ScrolledComposite(getComposite(), SWT.H_SCROLL | SWT.V_SCROLL);
		Composite sysCon = new Composite(_systemControl, SWT.NONE);
		((ScrolledComposite) _systemControl).setContent(sysCon);

		sysCon.setLayout(new GridLayout(2, false));
		
		// "Specified Property" Group 
		Group userSetGroup = new Group(sysCon, SWT.NONE);
		userSetGroup.setText("Specified Property:");
		userSetGroup.setLayout(new GridLayout(3, false));
		
		// Arrival Rate Row
		Label aRLabel = new Label(userSetGroup, SWT.NONE);
		aRLabel.setText("Arrival Rate");
		_txtArrivalRate = new Text(userSetGroup, SWT.BORDER);
		// The validator is hooked in as a verify listener, so each edit is checked before it
		// reaches the field.
		Listeners.DoubleValidator dValid = new Listeners.DoubleValidator();
		dValid.setTarget(this._txtArrivalRate);
		this._txtArrivalRate.addVerifyListener(dValid.getValidator());
		_txtArrivalRate.addFocusListener(_exportSystemOnFocus);
		Label rsL = new Label(userSetGroup, SWT.NONE);
		rsL.setText("requests/sec");
		
	
		Group calcGroup = new Group(sysCon, SWT.NONE);
		calcGroup.setText("Calculated Properties:");
		calcGroup.setLayout(new GridLayout(3, false));
		
		// System response time row. 
		Label rtLabel = new Label(calcGroup, SWT.NONE);
		rtLabel.setText("Network Response:");
		_txtNetworkResponse = new Text(calcGroup, SWT.BORDER);
		// Calculated values are displayed but not editable, and this page never exports them.
		_txtNetworkResponse.setEditable(false);
		Label msL = new Label(calcGroup, SWT.NONE);
		msL.setText("ms");
		
		Label popLabel = new Label(calcGroup, SWT.NONE);
		popLabel.setText("Population:");
		_txtNetworkPop = new Text(calcGroup, SWT.BORDER);
		_txtNetworkPop.setEditable(false);
		GridData npgd = new GridData(GridData.FILL_HORIZONTAL);
		npgd.horizontalSpan = 2;
		_txtNetworkPop.setLayoutData(npgd);
		
		// Spans all three columns so it sits on its own row below the calculated values.
		_overloadedSystemLabel = new Text(calcGroup, SWT.NONE);
		_overloadedSystemLabel.setText("Not Overloaded");
		_overloadedSystemLabel.setEditable(false);
		GridData osgd = new GridData(GridData.FILL_HORIZONTAL);
		osgd.horizontalSpan = 3;
		_overloadedSystemLabel.setLayoutData(osgd);
		
		
		// Same explicit sizing as the connector page, needed for the ScrolledComposite to show its
		// content.
		sysCon.setSize(sysCon.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}


	/**
	 * Three groups in a three-column grid: specified inputs, calculated outputs, and the request
	 * list with its buttons.
	 */
	public void createComponentPage() {

		_componentControl = new ScrolledComposite(getComposite(), SWT.H_SCROLL | SWT.V_SCROLL);
		Composite compCon = new Composite(_componentControl, SWT.NONE);
		((ScrolledComposite) _componentControl).setContent(compCon);
		
		GridLayout gridLayout;

		gridLayout = new GridLayout(3, false);
		gridLayout.numColumns = 3;
		compCon.setLayout(gridLayout);
		
		Group specGroup = new Group(compCon, SWT.V_SCROLL);
		GridData gd = new GridData(GridData.FILL_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL);
		specGroup.setLayoutData(gd);
		specGroup.setText("Specified Properties:");
		gridLayout = new GridLayout(3, false);
		gridLayout.numColumns = 3;
		specGroup.setLayout(gridLayout);

		// Service time row. 
		Label stL = new Label(specGroup, SWT.NONE);
		stL.setText("Service Time:");
		this._txtServiceTime = new Text(specGroup, SWT.BORDER);
		
		// Only service time gets a numeric verify listener; replication and visits text is checked
		// only when exportComponentProperties parses it.
		Listeners.DoubleValidator dValid = new Listeners.DoubleValidator();
		dValid.setTarget(this._txtServiceTime);
		this._txtServiceTime.addVerifyListener(dValid.getValidator());
		
		_txtServiceTime.addFocusListener(_exportComponentOnFocus);
		GridData stgd = new GridData();
		stgd.horizontalAlignment = GridData.FILL;
		stgd.grabExcessHorizontalSpace = true;
		_txtServiceTime.setLayoutData(stgd);
		Label msLabel = new Label(specGroup, SWT.NONE);
		msLabel.setText("ms");

		// Replication row
		Label repLabel = new Label(specGroup, SWT.NONE);
		repLabel.setText("Degree of Replication:");
		_txtReplication = new Text(specGroup, SWT.BORDER);
		_txtReplication.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		_txtReplication.addFocusListener(_exportComponentOnFocus);
		// Empty filler cell so the next row starts in the first column.
		new Label(specGroup, SWT.NONE);
		
// Visits
		
		Label vLabel = new Label(specGroup, SWT.NONE);
		vLabel.setText("Visits per Task:");
		// Spans all three columns, so the radio buttons start on the next row.
		GridData vgd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		vgd.horizontalSpan = 3;
		vLabel.setLayoutData(vgd);
		
		_btnSpecifyCompVisits = new Button(specGroup, SWT.RADIO);
		_btnSpecifyCompVisits.setText("Specified");
		_btnSpecifyCompVisits.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				if (_btnSpecifyCompVisits.getSelection()) _txtCompVisits.setEnabled(true);
			}
		});
		_txtCompVisits = new Text(specGroup, SWT.BORDER);
		_txtCompVisits.addFocusListener(_exportComponentOnFocus);
		GridData cvgd = new GridData();
		// Spans two columns so that the radio and this field together fill the three-column row.
		cvgd.horizontalSpan = 2;
		_txtCompVisits.setLayoutData(cvgd);
		
		_btnCalculateCompVisits = new Button(specGroup, SWT.RADIO);
		_btnCalculateCompVisits.setText("Calculate from requests");
		_btnCalculateCompVisits.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				if (_btnCalculateCompVisits.getSelection()) _txtCompVisits.setEnabled(false);
			}
		});
	
// End visits
		
// Calculated properties group
		Group calcGroup = new Group(compCon, SWT.NONE);
		gd = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL);
		calcGroup.setLayoutData(gd);
		calcGroup.setText("Calculated Properties:");
		gridLayout = new GridLayout(3, false);
		gridLayout.numColumns = 3;
		calcGroup.setLayout(gridLayout);

		
// Utilization		
		Label uLabel = new Label(calcGroup, SWT.NONE);
		uLabel.setText("Avg. Utilization:");
		// Filled by importComponentProperties only; the value shown is a percentage.
		_txtUtilization = new Text(calcGroup, SWT.NONE);
		_txtUtilization.setEditable(false);
		GridData utgd = new GridData(GridData.HORIZONTAL_ALIGN_END);
		utgd.widthHint = TEXT_FIELD_WIDTH;
		_txtUtilization.setLayoutData(utgd);
		Label pLabel = new Label(calcGroup, SWT.NONE);
		pLabel.setText("%");
		
// Queue length
		Label qLabel = new Label(calcGroup, SWT.NONE);
		qLabel.setText("Avg. Queue Length:");
		this._txtLength = new Text(calcGroup, SWT.NONE);
		_txtLength.setEditable(false);
		GridData lngd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		lngd.widthHint = TEXT_FIELD_WIDTH;
		_txtLength.setLayoutData(lngd);
		// Filler for the unit column, since queue length has no unit.
		new Label(calcGroup, SWT.NONE);
		
// Response Time		
		Label rLabel = new Label(calcGroup, SWT.NONE);
		rLabel.setText("Avg. Response Time:");
		this._txtCompResponseTime = new Text(calcGroup, SWT.NONE);
		_txtCompResponseTime.setEditable(false);
		GridData argd = new GridData(GridData.HORIZONTAL_ALIGN_END);
		argd.widthHint = TEXT_FIELD_WIDTH;
		_txtCompResponseTime.setLayoutData(argd);
		msLabel = new Label(calcGroup, SWT.NONE);
		msLabel.setText("ms");
		
		// Overloaded
		this._overloadedComponentLabel = new Label(calcGroup, SWT.NONE);
		this._overloadedComponentLabel.setText("Not overloaded");
		GridData ocgd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		ocgd.horizontalSpan = 3;
		this._overloadedComponentLabel.setLayoutData(ocgd);
// End Calculated properties 

		final Group requestGroup = new Group(compCon, SWT.NONE);
		gd = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL);
		requestGroup.setLayoutData(gd);
		requestGroup.setText("Requests:");
		gridLayout = new GridLayout(2, false);
		gridLayout.numColumns = 4;
		requestGroup.setLayout(gridLayout);

		_lstRequests = new ListViewer(requestGroup, SWT.V_SCROLL);
		_lstRequests.setContentProvider(new RequestContentProvider());
		_lstRequests.setLabelProvider(new RequestLabelProvider(this));
		GridData lrgd = new GridData();
		lrgd.verticalSpan = 3;
		lrgd.verticalAlignment = GridData.VERTICAL_ALIGN_FILL;
		lrgd.horizontalAlignment = GridData.HORIZONTAL_ALIGN_FILL;

		// The list control gets its own fill GridData.
		_lstRequests.getControl().setLayoutData(
				new GridData(GridData.VERTICAL_ALIGN_FILL
						| GridData.HORIZONTAL_ALIGN_FILL));

		Composite composite = new Composite(requestGroup, SWT.NONE);
		composite.setLayout(new GridLayout());

		_btnAddRequest = new Button(composite, SWT.PUSH);
		_btnAddRequest.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		_btnAddRequest.setText("Add...");

		// updateRequestSequence must run before exportComponentProperties; otherwise the export
		// would write the old sequence and drop the new request.
		_btnAddRequest.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				initializeQNComponent();
				if (_qnComponent == null) return;
				RequestDialog d = new RequestDialog(Display.getCurrent()
						.getActiveShell(), _qnComponent);
				if (d.open() == Window.OK) {
					_qnComponent.getServer().addRequest(d.getNewRequest());
					updateRequestSequence();

					exportComponentProperties();

					_lstRequests.setInput(_requestSequence);
				}
			}
		});

		_btnEditRequest = new Button(composite, SWT.PUSH);
		_btnEditRequest.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		_btnEditRequest.setText("Edit...");
		_btnEditRequest.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				initializeQNComponent();
				if (_qnComponent == null) return;
				// Edits only the first selected name, and an empty selection does nothing.
				String[] selection = _lstRequests.getList().getSelection();
				if (selection.length > 0) {
					Request rd = _qnComponent.getServer().getRequest(
							selection[0]);
					RequestDialog d;
					d = new RequestDialog(Display.getCurrent().getActiveShell(), _qnComponent, rd);
					if (d.open() == Window.OK) {
						// An edit is a delete followed by an add of the dialog's new Request, so
						// the server ends up holding a different Request object under the edited
						// entry.
						_qnComponent.getServer().deleteRequest(rd);
						_qnComponent.getServer().addRequest(d.getNewRequest());
						updateRequestSequence(); // model to Acme sequence
						exportComponentProperties();

						_lstRequests.setInput(_requestSequence);
					}
				}

			}
		});

		_btnRemoveRequest = new Button(composite, SWT.PUSH);
		_btnRemoveRequest.setText("Remove");
		_btnRemoveRequest.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				initializeQNComponent();
				if (_qnComponent == null) return;
				// Each selected request is checked against the destinations of every request on
				// every component in the parent system; a request that any destination targets is
				// kept, and the rest are deleted.
				String[] selection = _lstRequests.getList().getSelection();
				for (int i = 0; i < selection.length; i++) {
					Request rd = _qnComponent.getServer().getRequest(
							selection[i]);
					// Refuse to delete a request that is still the target of a destination.
					boolean referenced = false;
					// Reads the QNSystem held by the component's parent under DATA_KEY;
					// initializeQNComponent has just rebuilt it.
					QNSystem qnS = (QNSystem)_qnComponent.getAcmeComponent().getParent().getUserData(DATA_KEY); 
					AcmeEnumeration components = qnS.getAcmeSystem().getComponents();
					while(components.moreItems()){
						AcmeComponent comp = (AcmeComponent) components.getNextItem();
						QNComponent qnComp = (QNComponent) comp.getUserData(DATA_KEY);
						Server qnServer = qnComp.getServer();
						Iterator iter = qnServer.getRequests().keySet().iterator();
						while(iter.hasNext()){
							String reqKey = (String) iter.next();
							Request req = qnServer.getRequest(reqKey);
							
							Iterator destIter = req.getDestinations().iterator();
							while(destIter.hasNext()){
								Destination dest = (Destination)destIter.next();
								if(rd.equals(dest.getTo())) {
									// The referenced flag allows one error dialog per request. For
									// example, if A is targeted by three destinations and B by
									// none, selecting both shows a single dialog, keeps A and
									// deletes B.
									if (!referenced) MessageDialog.openError(Display.getCurrent().getActiveShell(), "Request delete error", "Delete the destinations involving this request first");
									referenced = true;
								}
							}
						}
					}
					if (referenced) {
						continue;
					}
					
					// Each deletion rebuilds the sequence, exports it and resets the list, so
					// removing N requests triggers N exports.
					_qnComponent.getServer().deleteRequest(rd);
					updateRequestSequence();
					exportComponentProperties();

					_lstRequests.setInput(_requestSequence);

					
				}
			}
		});
		
		compCon.setSize(compCon.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}


	/**
	 * Rebuilds the queueing model for the whole parent system of the selected component, and sets
	 * _qnComponent once the rebuild succeeds. It requires _selectedElement to be an AcmeComponent
	 * whose parent is an AcmeSystem, because both are cast without a check.
	 */
	protected void initializeQNComponent() {
		_qnComponent = null;
		WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
			public void execute(IProgressMonitor monitor)
					throws CoreException {
				try{
					// Three work units, one for each monitor.worked(1) call below.
					monitor.beginTask("Calculating performance properties: ", 3);
					
					monitor.subTask("Calculating System Properties");
					AcmeComponent comp = (AcmeComponent)_selectedElement;
					AcmeSystem sys = (AcmeSystem)comp.getParent();
					// Clear any existing queueing data before rebuilding the system model.
					if(sys.getUserData(DATA_KEY) != null){
						QNSystem oldQNSys = (QNSystem) sys.getUserData(DATA_KEY);
						oldQNSys.clearQnData();
					}
					QNSystem qnSys = new QNSystem(sys);
					// After this step, each component of the system must hold a QNComponent under
					// DATA_KEY, because the loops below cast that user data and call it without a
					// null check.
					qnSys.checkProps();
					monitor.worked(1);
						monitor.subTask("Establishing component network");
						AcmeEnumeration components = sys.getComponents();
						while (components.moreItems()) {
							AcmeComponent cmp = (AcmeComponent) components.getNextItem();
							QNComponent qnComp= (QNComponent) cmp.getUserData(DATA_KEY);
							// A server is added only where none exists yet, so running this again
							// keeps existing servers.
							if(qnComp.getServer() == null){
								qnComp.addServer();
							}
						}components.reset();
					monitor.worked(1);
						
						monitor.subTask("Extracting requests and destinations");
						while (components.moreItems()) {
							AcmeComponent cmp = (AcmeComponent) components.getNextItem();
							QNComponent qnComp= (QNComponent) cmp.getUserData(DATA_KEY);
							AcmeSequence seq = (AcmeSequence) cmp.getProperty("perf-requests").getValue();
							AcmeEnumeration values = seq.getValues();
							// A PerformanceException while reading one component's records is
							// printed, skips that component's remaining records and moves on to
							// the next component.
							try{
							while(values.moreItems()){
								AcmeRecord rec = (AcmeRecord) values.getNextItem();
								Request r = new Request(rec, qnComp.getServer());
								qnComp.getServer().addRequest(r);
							}
							} catch (PerformanceException e) {
								e.printStackTrace();
							}
						}
						// Destinations are resolved once every component's requests are read, so
						// one to a request of a component read later is found too.
						components.reset();
						while (components.moreItems()) {
							QNComponent qnComp = (QNComponent) ((AcmeComponent) components.getNextItem()).getUserData(DATA_KEY);
							Iterator reqs = qnComp.getServer().getRequests().values().iterator();
							while (reqs.hasNext()) {
								((Request) reqs.next()).processDestinations();
							}
						}
						monitor.worked(1);
						// Assigned last, so if any earlier step throws, _qnComponent stays null
						// and the request buttons do nothing.
						_qnComponent = (QNComponent)comp.getUserData(DATA_KEY);
				} finally{
					// Marks the monitor cancelled and done on both normal and exceptional exit.
					monitor.setCanceled(true);
					monitor.done();
				}
			}
		};
		try 
		{
			// Fork false runs the operation in the UI thread, where it can read _selectedElement
			// and open dialogs; true makes it cancelable. An exception thrown in execute arrives
			// wrapped in an InvocationTargetException and is logged, and _qnComponent then stays
			// null.
			new ProgressMonitorDialog(Display.getCurrent().getActiveShell()).run(false, true, op);
		} catch (InterruptedException e) {
			// ignore 
		} catch (InvocationTargetException e) {
			Debug.errorln(e);
		}
	}

	/**
	 * Builds a new sequence from the values _lstRequests.getData returns for each displayed item
	 * string, in list order, and sets that sequence as the list's input.
	 */
	protected void refreshRequestsFromList() {
		_requestSequence = new AcmeSequence();
		String[] items = _lstRequests.getList().getItems();

		for (int i = 0; i < items.length; i++)
			_requestSequence.addValue((AcmePropertyValue) _lstRequests.getData(items[i]));

		_lstRequests.setInput(_requestSequence);
	}


	/**
	 * _selectedElement is set before the import call because every import method reads it rather
	 * than its argument.
	 */
	@Override
	public void setInput(AcmeObject obj){
		super.setInput(obj);
		
		if (obj instanceof AcmeComponent) {
			AcmeComponent comp = (AcmeComponent)obj;
			_selectedElement = comp;
			importComponentProperties();
			showPage(_componentControl);
		} else if (obj instanceof AcmeConnector) {
			_selectedElement = (AcmeConnector)obj;
			importConnectorProperty();
			showPage(_connectorControl);
		} else if (obj instanceof AcmeSystem) {
			_selectedElement = (AcmeSystem)obj;
			importSystemProperties();
			showPage(_systemControl);
		} else {
			_selectedElement = null;
			showPage(_blankControl);
		}
	}


	/**
	 * Fills the fields only when all four system properties exist; otherwise it returns false and
	 * the fields keep whatever the previous element left, and setInput does not use the result. A
	 * property without a value shows an empty field.
	 */
	private boolean importSystemProperties() {
		if (_selectedElement instanceof AcmeSystem) {
			AcmeSystem sys = (AcmeSystem) _selectedElement;

			AcmeProperty arrivalRateProp = sys.getProperty("perf-arrivalRate");
			AcmeProperty networkPopProp = sys.getProperty("perf-networkPop");
			AcmeProperty overloadedProp = sys.getProperty("perf-overloaded");
			AcmeProperty networkResponse = sys.getProperty("perf-networkResponse");
			if (arrivalRateProp != null && networkPopProp != null && overloadedProp != null &&
					networkResponse != null) {
				if (arrivalRateProp.getValue() != null)
					_txtArrivalRate.setText(arrivalRateProp.getValue().toString());
				else
					_txtArrivalRate.setText("");
				if (networkPopProp.getValue() != null)
					_txtNetworkPop.setText(networkPopProp.getValue().toString());
				else
					_txtNetworkPop.setText("");
				if (networkResponse.getValue() != null)
					_txtNetworkResponse.setText(networkResponse.getValue().toString());
				else
					_txtNetworkResponse.setText("");
				// A null overloaded value leaves the status line with its previous text.
				if (overloadedProp.getValue() != null) {
					boolean overloaded = ((AcmeBoolean) overloadedProp.getValue()).getValue();
					_overloadedSystemLabel.setText(overloaded ? "System is overloaded" : "System is not overloaded");
				}
				return true;
			}
			return false;
		} else {
			return false;
		}
	}


	private boolean importConnectorProperty() {
		if (_selectedElement instanceof AcmeConnector) {
			AcmeConnector conn = (AcmeConnector) _selectedElement;

			AcmeProperty delayTimeProp = conn.getProperty("perf-delayTime");
			AcmeProperty visitsProp = conn.getProperty("perf-visits");
			
			if (visitsProp != null && delayTimeProp != null) {
				// Without a QNConnector, or when getVisitsp is false, the connector defaults to
				// "Calculate from requests", and the visits field is then disabled.
				QNConnector qConn = (QNConnector)conn.getUserData(DATA_KEY);
				if(qConn != null && qConn.getVisitsp())
				{
					_btnSpecifyConnVisits.setSelection(true);
					_btnCalculateConnVisits.setSelection(false);
				} else {
					_btnCalculateConnVisits.setSelection(true);
					_btnSpecifyConnVisits.setSelection(false);
				}
				_txtConnVisits.setEnabled(_btnSpecifyConnVisits.getSelection());

				if (delayTimeProp.getValue() != null)
					_txtDelayTime.setText(delayTimeProp.getValue().toString());
				else
					_txtDelayTime.setText("");
				if (visitsProp.getValue() != null) {
					_txtConnVisits.setText(visitsProp.getValue().toString());
				}
				else
					_txtConnVisits.setText("");
				return true;
			}

			return false;
		} else {
			return false;
		}
	}


	/**
	 * Requires all seven numeric and boolean properties; perf-requests is optional, and when it is
	 * missing the list and _requestSequence are left as they were.
	 */
	private boolean importComponentProperties() {
		if (_selectedElement instanceof AcmeComponent) {
			AcmeComponent comp = (AcmeComponent) _selectedElement;

			AcmeProperty serviceTimeProp = comp.getProperty("perf-serviceTime");
			AcmeProperty replicationProp = comp.getProperty("perf-replication");
			AcmeProperty visitsProp = comp.getProperty("perf-visits");
			AcmeProperty utilizationProp = comp.getProperty("perf-utilization");
			AcmeProperty lengthProp = comp.getProperty("perf-length");
			AcmeProperty responseTimeProp = comp.getProperty("perf-responseTime");
			AcmeProperty overloadedProp = comp.getProperty("perf-overloaded");

			// Requests property
			AcmeProperty requests = comp.getProperty("perf-requests");

			if (serviceTimeProp != null && replicationProp != null
					&& visitsProp != null && utilizationProp != null
					&& lengthProp != null && responseTimeProp != null
					&& overloadedProp != null) {

				QNComponent qC = (QNComponent) comp.getUserData(DATA_KEY);
				// Same radio rule as for connectors: "Specified" is selected only when the
				// QNComponent exists and getVisitsp is true.
				if(qC != null && qC.getVisitsp())
				{
					_btnSpecifyCompVisits.setSelection(true);
					_btnCalculateCompVisits.setSelection(false);
				} else {
					_btnCalculateCompVisits.setSelection(true);
					_btnSpecifyCompVisits.setSelection(false);
				}
				_txtCompVisits.setEnabled(_btnSpecifyCompVisits.getSelection());

				if (serviceTimeProp.getValue() != null)
					_txtServiceTime.setText(serviceTimeProp.getValue().toString());
				else
					_txtServiceTime.setText("");
				if (replicationProp.getValue() != null)
					_txtReplication.setText(replicationProp.getValue().toString());
				else
					_txtReplication.setText("");
				if (visitsProp.getValue() != null)
					_txtCompVisits.setText(visitsProp.getValue().toString());
				else
					_txtCompVisits.setText("");

				// Stored as a fraction and shown as a percentage; for example 0.25 becomes 25.0 as
				// a Float and is displayed as "25.0".
				if (utilizationProp.getValue() != null) {
					_txtUtilization.setText(new Float(
							((AcmeFloat) utilizationProp.getValue()).getValue()
							* 100).toString());
				}
				else
					_txtUtilization.setText("");

				if (lengthProp.getValue() != null)
					_txtLength.setText(lengthProp.getValue().toString());
				else
					_txtLength.setText("");
				if (responseTimeProp.getValue() != null)
					_txtCompResponseTime.setText(responseTimeProp.getValue().toString());
				else
					_txtCompResponseTime.setText("");
				if (overloadedProp.getValue() != null) {
					boolean overloaded = ((AcmeBoolean) overloadedProp.getValue()).getValue();
					_overloadedComponentLabel.setText(overloaded ? "Component is overloaded" : "Component is not overloaded");
					// Red marks an overloaded component and black a component that is not
					// overloaded.
					_overloadedComponentLabel.setForeground(overloaded ? ColorConstants.red : ColorConstants.black);
				}

				if (requests != null) {
					_requestSequence = (AcmeSequence) requests.getValue();
					_lstRequests.setInput(_requestSequence);
				}
				return true;
			}
			return false;
		} else {
			return false;
		}

	}

	@Override
	public String getTitle() {
		return "Performance";
	}
	
	
	/**
	 * Converts every request in the server's map to an Acme record, in map-iteration order. The
	 * result is a new sequence that replaces the old reference instead of changing it, so the
	 * previously exported sequence is not modified. It requires _qnComponent and its server to be
	 * non-null.
	 */
	final void updateRequestSequence(){
		AcmeSequence seq = new AcmeSequence();
		Iterator iter = _qnComponent.getServer().getRequests().entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			Request r = (Request) entry.getValue();
			seq.addValue(r.toAcme());
		}	
		_requestSequence = seq;
	}
}
