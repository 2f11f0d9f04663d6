// Stand-in for the host studio (AcmeStudio), which loads this plug-in; only the members it calls.
package AcmeStudio.util;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Table;

public class Utils {
    /** A text editor for a table cell; JFace applies its value on Enter and when focus is lost. */
    public static CellEditor generateAutoApplyTextCellEditor(Table table) {
        return new TextCellEditor(table);
    }
}
