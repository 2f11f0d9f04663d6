/*
 * Shows a dialog that creates or edits one request of a component: its name, a choice between
 * Generated Here and A Continuation, a rate in requests per millisecond, and a table of
 * destination probabilities. createDialogArea builds the widgets, then importRequest fills them
 * from the request and fillTable builds candidate destinations from the Acme attachments.
 * validateRequest runs on each edit and enables OK only for a non-empty name and, for a generated
 * request, a rate that parses. On OK, exportRequest builds a new Request from the widgets, which
 * getNewRequest then returns.
 */
package GarleRia.parts;

import AcmeStudio.util.Utils;

import GarleRia.GarleRiaPlugin;
import GarleRia.model.Destination;
import GarleRia.model.QNComponent;
import GarleRia.model.QNConnector;
import GarleRia.model.Request;
import GarleRia.model.Server;

import acmeLib.core.container.AcmeEnumeration;
import acmeLib.elements.AcmeAttachment;
import acmeLib.elements.AcmeElement;
import acmeLib.elements.AcmeSystem;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/** Dialog for editing a request and the probabilities of its destinations */

public class RequestDialog extends TitleAreaDialog {
	private Text _txtRequestName;
	
	Button _btnGenerated;
	protected TableViewer _tblProbabilities;
	protected Button _btnContinuation;
	protected Text _txtGenRate;
	
	protected boolean _generated;
	private QNComponent _comp;
	private Request _newRequest;
	/**
	 * Candidate destinations last built by fillTable; the same collection is the table's input.
	 */
	private Collection _destinations;
	
	/**
	 * Column properties in table column order; index 3 is the only column ProbCellModifier lets
	 * the user edit.
	 */
	static final String[] PROPERTIES = new String[] { "component", "connector", "request", "prob" };
	
	public RequestDialog(Shell parentShell, QNComponent comp) {
		super(parentShell);
		_comp = comp;
		/* create a new request for the component to fill up */
		_newRequest = new Request(_comp.getServer(), "unknown");
	}
	
	public RequestDialog(Shell parentShell,QNComponent comp, Request r) {
		super(parentShell);
		_comp = comp;
		/* return this request from the dialog */
		_newRequest = r;
	}
	
	protected Control createDialogArea(Composite parent) {
		/* Set up the dialog area we have to work within */
		Composite top = (Composite)super.createDialogArea(parent);
		top.setLayout(new GridLayout());
		Composite area = new Composite(top, SWT.NONE);
		area.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL));
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		area.setLayout(gridLayout);
		
		/** Add the request name text field to the group body */
		Label label = new Label(area, SWT.NONE);
		label.setText("Request Name:");
		
		_txtRequestName = new Text(area, SWT.BORDER);
		_txtRequestName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validateRequest();
			}
		});
		_txtRequestName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Group reqGroup = new Group(area, SWT.NONE);
		reqGroup.setLayout(new FillLayout(SWT.VERTICAL));
		reqGroup.setText("Requests:");
		GridData group_layout = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		group_layout.horizontalSpan = 2;
		reqGroup.setLayoutData(group_layout);
		
		// Generated: a button
		_btnGenerated = new Button(reqGroup, SWT.RADIO);
		// The two radio buttons share one group, so SWT sends this listener an event both when the
		// button is selected and when A Continuation takes the selection, which disables the rate
		// field again.
		_btnGenerated.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				_txtGenRate.setEnabled(_btnGenerated.getSelection());
				_generated = _btnGenerated.getSelection();
				validateRequest();
			}
		});
		_btnGenerated.setText("Generated Here");
		
		// Generated Rate: a text field
		Composite composite = new Composite(reqGroup, SWT.NONE);
		composite.setLayout(new FillLayout(SWT.HORIZONTAL));
		Label label1 = new Label(composite, SWT.RIGHT);
		label1.setText("Generation Rate:");
		_txtGenRate = new Text(composite, SWT.NONE);
		// Rate edits are checked on each keystroke so OK follows whether the text parses.
		_txtGenRate.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validateRequest();
			}
		});
		Label label2 = new Label(composite, SWT.NONE);
		label2.setText("request/ms");
		
		_btnContinuation = new Button(reqGroup, SWT.RADIO);
		_btnContinuation.setText("A Continuation");
		
		Group group = new Group(area, SWT.NONE);
		group.setLayout(new FillLayout());
		group.setText("Transition Probabilities:");
		GridData datex = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_VERTICAL);
		datex.horizontalSpan = 2;
		group.setLayoutData(datex);
		_tblProbabilities = new TableViewer(group, SWT.FULL_SELECTION | SWT.BORDER);
		_tblProbabilities.setContentProvider(new DestinationContentProvider());
		_tblProbabilities.setLabelProvider(new DestinationLabelProvider());
		
		Table table = _tblProbabilities.getTable();
		table.setBounds(8, 22, 33, 99);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		TableColumn compColumn = new TableColumn(table, SWT.LEFT, 0);
		TableColumn connColumn = new TableColumn(table, SWT.LEFT, 1);
		TableColumn reqColumn = new TableColumn(table, SWT.LEFT, 2);
		TableColumn probColumn =new TableColumn(table, SWT.LEFT, 3);
		compColumn.setText("Component");
		connColumn.setText("Connector");
		reqColumn.setText("Request");
		probColumn.setText("Probability");
		// Four equal weights of 25 share the table width, added in column order.
		TableLayout layout = new TableLayout();
		layout.addColumnData(new ColumnWeightData(25, false));
		layout.addColumnData(new ColumnWeightData(25, false));
		layout.addColumnData(new ColumnWeightData(25, false));
		layout.addColumnData(new ColumnWeightData(25, false));
		table.setLayout(layout);
		
		// Editors, column properties and the modifier line up by index with PROPERTIES; only index
		// 3 has an editor.
		_tblProbabilities.setCellEditors(getCellEditors());
		_tblProbabilities.setColumnProperties(PROPERTIES);
		_tblProbabilities.setCellModifier(new ProbCellModifier(_tblProbabilities));
		// The fields are filled before validation so the error message reflects the imported
		// values; validateRequest checks the OK button for null because JFace creates the buttons
		// after the dialog area.
		importRequest(_newRequest);
		validateRequest();
		
		return top;
	}
	
	private CellEditor[] getCellEditors() {
		CellEditor[] editors = new CellEditor[4];
		editors[0] = null;
		editors[1] = null;
		editors[2] = null;
		editors[3] = Utils.generateAutoApplyTextCellEditor(_tblProbabilities.getTable());
		
		return editors;
	}
	
	/** fill up the table with destinations related with the current component */
	private void fillTable() {
		// For example, if this component and component B attach to connector C and B's server has
		// requests r1 and r2, two rows are built, B/C/r1 and B/C/r2, both through C.
		_destinations = new ArrayList();
		AcmeSystem sys = (AcmeSystem) _comp.getAcmeComponent().getParent();
		
		/* get the attachment of this port */
		AcmeEnumeration attachments = sys.getAttachments();
		while (attachments.moreItems()) {
			AcmeAttachment a = (AcmeAttachment)attachments.getNextItem();
			
			// Keeps attachments whose port belongs to the Acme element of this request's server.
			if (a.getPort().getParent().equals(_newRequest.getParent().getParent())) {
				/* get its connector */
				AcmeEnumeration inte = sys.getAttachments();
				while (inte.moreItems()) {
					AcmeAttachment inta = (AcmeAttachment)inte.getNextItem();
					// Another attachment on the same connector but on a different component names
					// a component this request can be sent to.
					if (inta.getRole().getParent().equals(a.getRole().getParent())
							&& !inta.getPort().getParent().equals(a.getPort().getParent())) {
						/* inta is the attachment to its connected component */
						AcmeElement parent = inta.getPort().getParent();
						/* Get the server and its request list */
						QNComponent qndc = (QNComponent) parent.getUserData(GarleRiaPlugin.class);
						Server ss = qndc.getServer();
						
						for (Iterator iter = ss.getRequests().keySet().iterator(); iter.hasNext();) {
							String reqKey = (String)iter.next();
							Request rr = ss.getRequest(reqKey);
							String name = rr.getName();
							Destination dd = new Destination(name, ss,
									(QNConnector)a.getRole().getParent().getUserData(GarleRiaPlugin.class), 
									_newRequest);
							// The candidate's target is resolved so it can be compared with
							// existing destinations.
							dd.setPointer();
							
							for (Iterator iter2 = _newRequest.getDestinations().iterator(); iter2.hasNext();) {
								Destination intd = (Destination)iter2.next();
								// Each existing destination is resolved again for every candidate,
								// and the result decides between comparing it and removing it.
								if (intd.setPointer()) {
									if (intd.getTo().equals(dd.getTo())
											&& intd.getToConn().equals(dd.getToConn()))
										dd = intd;
								} else {
									MessageDialog.openError(
											Display.getCurrent().getActiveShell(),
											"Destination error",
											"Destination invalid");
									// Removing through the iterator also removes it from the
									// request, because getDestinations returns the live list.
									iter2.remove();
								}
							}
							
							_destinations.add(dd);
						}
						
					}
				}
			}
		}
		
		// Every candidate is shown, but exportRequest keeps only rows with a positive probability.
		_tblProbabilities.setInput(_destinations);
	}
	
	protected void validateRequest() {
		// An empty name disables OK whatever the rate holds.
		if (_txtRequestName.getText().length() == 0) {
			setErrorMessage("Enter a name for the request");
			if ((getButton(IDialogConstants.OK_ID) != null))
				getButton(IDialogConstants.OK_ID).setEnabled(false);
			return;
		} else {
			// A generated request also needs a rate that exportRequest can read.
			boolean rateOk = true;
			// The rate is checked only when Generated Here is selected; for example, abc fails
			// then but is accepted for a continuation.
			if (_btnGenerated.getSelection()) {
				try {
					Double.parseDouble(_txtGenRate.getText());
				} catch (NumberFormatException e) {
					rateOk = false;
				}
			}
			// A null message clears an earlier error.
			setErrorMessage(rateOk ? null : "Enter a number for the generation rate");
			if ((getButton(IDialogConstants.OK_ID) != null))
				getButton(IDialogConstants.OK_ID).setEnabled(rateOk);
		}
	}
	
	protected void createButtonsForButtonBar(Composite parent) {
		/* Create OK and Cancel buttons */
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}
	
	/** Import the given Request object into the dialog box */
	protected void importRequest(Request r) {
		if (r != null) {
			_txtRequestName.setText(r.getName());
			// The rate is shown multiplied by 1000 with up to seven fraction digits and a point,
			// whatever the locale, so exportRequest can read it back; for example, 0.005 is shown
			// as "5".
			MessageFormat mf = new MessageFormat("{0,number,#.#######}", Locale.ROOT);
			String genRate = mf.format(new Object[] { new Double(r.getGenRate() * 1000) });
			_txtGenRate.setText(genRate);
			
			// Exactly one radio button is selected, and the rate field is enabled only for a
			// generated request.
			_btnGenerated.setSelection(r.isGenerated());
			_btnContinuation.setSelection(!r.isGenerated());
			_txtGenRate.setEnabled(r.isGenerated());
			// fillTable always works from _newRequest rather than from r.
			fillTable();
		} else
			fillTable();
	}
	
	/** Convert the data from the Request dialog box into a Request object */
	protected void exportRequest() {
		// A new object replaces _newRequest, with index and visit at zero; the request given to
		// the constructor is not updated field by field, though destinations matched in fillTable
		// are the same objects and carry any edited probability.
		_newRequest = new Request(_comp.getServer(), _txtRequestName.getText());
		
		// Both kinds keep their destinations: a generated request's rate is routed through them.
		Collection destinations = (Collection) _tblProbabilities.getInput();
		for (Iterator iter = destinations.iterator(); iter.hasNext();) {
			Destination dest = (Destination)iter.next();
			// For example, rows at 0.7, 0.3 and 0 leave two destinations.
			if (dest.getProb() > 0)
				_newRequest.addDestination(dest);
		}
		if (!_btnGenerated.getSelection()) {
			// A continuation keeps the zero rate set by the constructor.
			_newRequest.setGenerated(false);
		} else {
			_newRequest.setGenerated(true);
			// Divided by 1000 to undo the scaling from importRequest; for example, "5" becomes
			// 0.005.
			_newRequest.setGenRate(Double.parseDouble(_txtGenRate.getText())/1000);
		}
	}
	
	protected void okPressed() {
		// The export runs before super.okPressed closes the dialog, while the widgets can still be
		// read.
		exportRequest();
		super.okPressed();
	}
	
	public Request getNewRequest() {
		// After Cancel this is still the request given to or created by the constructor.
		return _newRequest;
	}
}
