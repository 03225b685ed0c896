package com.mia.studio.generation.core.compilation.internal;

import com.mia.studio.generation.core.compilation.ICompilationResult;
import com.mia.studio.generation.core.util.PackageElementReference;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.UniqueEList;

import scriptor.generic.kernel.PackageElement;

/**
 * Default implementation of the compilation result
 * 
 */
public class DefaultCompilationResult implements ICompilationResult {
    /**
     * UniqueEList ignores a duplicate add, so a package name is listed once however many actions
     * compile into it.
     */
    private final List<String> newPackages = new UniqueEList<String>();
    private final List<String> obseletePackages = new UniqueEList<String>();
    /**
     * Keyed by a reference to the element rather than the element itself; a second error for the
     * same element replaces the first.
     */
    private final Map<PackageElementReference, Exception> errors = new HashMap<PackageElementReference, Exception>();

    /**
	 * GETTEUR: retourne une liste non modifiable des packages obsolètes
	 * 
	 * @see com.mia.studio.generation.core.compilation.ICompilationResult#getObseletePackages()
	 */
    public List<String> getObseletePackages() {
        // Callers get a read-only view, so they can only change the lists through the add methods
        // below.
        return Collections.unmodifiableList(obseletePackages);
    }

    /**
	 * GETTEUR: retourne une liste non modifiable de nouveaux packages
	 * 
	 * @see com.mia.studio.generation.core.compilation.ICompilationResult#getNewPackages()
	 */
    public List<String> getNewPackages() {
        return Collections.unmodifiableList(newPackages);
    }

    /**
	 * GETTEUR: errors
	 * 
	 * @see com.mia.studio.generation.core.compilation.ICompilationResult#getErrors()
	 */
    public Map<PackageElementReference, Exception> getErrors() {
        return Collections.unmodifiableMap(errors);
    }

    /**
	 * Ajoute un nouveau package à la liste
	 * 
	 * @param packageName
	 */
    public void addNewPackage(String packageName) {
        newPackages.add(packageName);
    }

    /**
	 * Ajoute un nouveau package obsolète à la liste
	 * 
	 * @param packageName
	 */
    public void addObseletePackage(String packageName) {
        obseletePackages.add(packageName);
    }

    /**
	 * Ajoute un element de package à la map d'erreurs
	 * 
	 * @see com.mia.studio.generation.core.compilation.ICompilationResult#getErrors()
	 * @param element
	 * @param error
	 */
    public void reportError(PackageElement element, Exception error) {
        errors.put(new PackageElementReference(element), error);
    }
}
