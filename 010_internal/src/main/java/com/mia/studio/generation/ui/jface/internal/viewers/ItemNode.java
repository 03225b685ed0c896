package com.mia.studio.generation.ui.jface.internal.viewers;

/**
 * Tree node that wraps an item. Its text is the text of the wrapped item.
 */
public class ItemNode {

    private final Object item;

    public ItemNode(Object anItem) {
        this.item = anItem;
    }

    /**
     * The cast is unchecked: a wrong type argument only fails at the caller, with a
     * ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public <T> T getItem() {
        return (T) item;
    }

    @Override
    public String toString() {
        // String.valueOf yields "null" for a null item instead of throwing.
        return String.valueOf(item);
    }
}
