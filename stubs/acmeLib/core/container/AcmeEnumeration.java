// Stand-in for the host studio's model library (acmeLib), written for this plug-in's callers.
package acmeLib.core.container;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Walks a copy of a collection's items in order. */
public class AcmeEnumeration {
    private List items;
    private int next;

    public AcmeEnumeration(Collection c) {
        items = new ArrayList(c);
        next = 0;
    }

    public boolean moreItems() {
        return next < items.size();
    }

    public Object getNextItem() {
        return items.get(next++);
    }

    public int getSize() {
        return items.size();
    }

    public void reset() {
        next = 0;
    }
}
