/*
 * Supplies the text of the four destination table columns: the target component's name, the
 * connector's name, the target request's name and the probability as a decimal string. No column
 * has an image.
 */
package GarleRia.parts;

import GarleRia.model.Destination;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/* LabelProvider for the Destinations */
public class DestinationLabelProvider extends LabelProvider implements ITableLabelProvider {
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}
	
	public String getColumnText(Object element, int columnIndex) {
		String label = "";
		Destination d = (Destination)element;
		
		switch (columnIndex) {
		case 0: /* Component */
			return d.getToServer().getParent().getName();
			
		case 1: /* Connector */
			return d.getToConn().getConnector().getName();
			
		case 2: /* Request */
			return d.getTo().getName();
			
		case 3: /* Probability */
			return Double.toString(d.getProb());
			
		default:
			// Any column past the fourth gets an empty string.
			return label;
		}
	}
}
