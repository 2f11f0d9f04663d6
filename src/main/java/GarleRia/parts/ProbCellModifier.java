/*
 * Lets the destination table edit only its probability column, named by the fourth entry of
 * RequestDialog.PROPERTIES. getValue gives the probability as text, and modify parses the edited
 * text into the destination and refreshes the viewer so the label provider shows the new value.
 */
package GarleRia.parts;

import GarleRia.model.Destination;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.TableItem;

/* Auxliary class representing the cells and how they appear in the tables */
public class ProbCellModifier implements ICellModifier {
	private TableViewer _viewer;
	
	public ProbCellModifier(TableViewer viewer) {
		_viewer = viewer;
	}
	
	public boolean canModify(Object element, String property) {
		/* only the prob column is an editable (text field) cell */
		if (property.equals(RequestDialog.PROPERTIES[3]))
			return true;
		else
			return false;
	}
	
	public Object getValue(Object element, String property) {
		if (property.equals(RequestDialog.PROPERTIES[3]) && element instanceof Destination){
			Destination d = (Destination)element;
			return Double.toString(d.getProb());
		}
		return null;
	}
	
	public void modify(Object element, String property, Object value) {
		// Here the viewer passes the TableItem, not the Destination, so the destination is taken
		// from the item's data.
		if (property.equals(RequestDialog.PROPERTIES[3]) && element instanceof TableItem) {
			TableItem item = (TableItem)element;
			Destination d = (Destination)item.getData();
			try {
				double v = Double.parseDouble((String)value);
				// Any double is stored as is, including zero or negative values.
				d.setProb(v);
				_viewer.refresh();
			} catch (NumberFormatException e) {
				// Text that is not a number is ignored and the old probability stays.
				return;
			}
		}
	}
}
