package GarleRia.parts;

import java.util.Collection;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

import AcmeStudio.util.Constants;

/* ContentProvider for the Destinations: the elements of the collection built by fillTable */
public class DestinationContentProvider implements IStructuredContentProvider {

	public void dispose() {	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {	}

	public Object[] getElements(Object inputElement) {
		// Any other input, null included, gives an empty table.
		if(inputElement instanceof Collection){
			return ((Collection)inputElement).toArray();
		} else {
			return Constants.EMPTY_ELEMENTS;
		}
	}
}
