package com.mia.studio.common.core.artefact.utils;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;

import java.util.ArrayList;
import java.util.Collection;

/**
 * This is a simple list where element's uniqueness is based on the qualified name of the artefact.
 * The qualified name of the artefact is made of the bundle symbolic name (=plugin.id) and the artefact name
 * (as returned by the {@link MSArtefact#getName()} method. </br> 
 * 
 */
public class ArtefactList<T extends MSArtefact> extends ArrayList<T> {
    
	/**
	 * Identity by qualified name: contains, indexOf and lastIndexOf use the private equals below
	 * instead of MSArtefact.equals.
	 */
	private static final long serialVersionUID = -1733321930194375334L;

	/**
     * Default constructor
     */
    public ArtefactList() {
        super();
    }

    /**
     * {@link Collection} constructor
     */
    public ArtefactList(final Collection<? extends T> collection) {
        super(collection);
    }

    /**
     * Constructor with an initial capacity
     */
    public ArtefactList(final int initialCapacity) {
        super(initialCapacity);
    }

    /** {@inheritDoc} */
    @Override
    public boolean contains(Object elem) {
        boolean result = false;
        // Anything that is not an MSArtefact, including null, is never found.
        if (elem instanceof MSArtefact) {
            final MSArtefact other = (MSArtefact) elem;
            for (final MSArtefact obj : this) {
                if (equals(obj, other)) {
                	result = true;
                	break;
                }
            }
        }
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public int indexOf(Object elem) {
        int index = -1;
        if (elem instanceof MSArtefact) {
            final MSArtefact other = (MSArtefact) elem;
            boolean found = false;

            for (final MSArtefact artefact : this) {
                // The index is bumped before the test, so it is the position of the matching
                // element.
                index++;
                if (equals(artefact, other)) {
                	found = true;
                	break;
                }
            }
            // Without this reset a miss would return size() - 1 instead of -1.
            if (!found) {
            	index = -1;
            }
        }
        return index;
    }

    /** {@inheritDoc} */
    @Override
    public int lastIndexOf(Object elem) {
        int index = -1;
        if (elem instanceof MSArtefact) {
            final MSArtefact other = (MSArtefact) elem;
            final int size = size();
            // The loop ends as soon as index is set, giving the highest matching position.
            for (int i = size - 1; i >= 0 && index == -1; i--) {
                if (equals(get(i), other)) {
                	index = i;
                }
            }
        }
        return index;
    }

    /**
     * Compare two {@link MSArtefact}s based on their qualified name
     * @param artefact First {@link MSArtefact} to compare with
     * @param otherArtefact Second {@link MSArtefact} to compare with
     * @return <code>true</code> if the qualified names of both artefacts are equals (or if
     * these are the same {@link MSArtefact} instances), <code>false</code> otherwise
     */
    private static boolean equals(MSArtefact artefact, MSArtefact otherArtefact) {
    	// Same instance (including both null) is equal; otherwise both need equal non-null bundle
    	// names and equal non-null names. Two distinct artefacts with null names are never equal.
    	return (artefact != otherArtefact
    			&& (artefact == null
    					|| otherArtefact == null
    					|| artefact.getBundleSymbolicName() == null
    					|| !artefact.getBundleSymbolicName().equals(otherArtefact.getBundleSymbolicName())
    					|| artefact.getName() == null
    					|| !artefact.getName().equals(otherArtefact.getName()))) == false;
    }
    
}
