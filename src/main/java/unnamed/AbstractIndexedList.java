package unnamed;

import java.util.AbstractList;
import java.util.List;

/**
 * Subclasses supply only count() and elementAt(); size() always reports count().
 */
public abstract class AbstractIndexedList extends AbstractList implements List, jf0 {
    public AbstractIndexedList() {
    }

    public AbstractIndexedList(int i) {
    }

    @Override
    public final Object remove(int i) {
        return elementAt(i);
    }

    @Override
    public final int size() {
        return count();
    }

    public abstract int count();

    public abstract Object elementAt(int index);
}
