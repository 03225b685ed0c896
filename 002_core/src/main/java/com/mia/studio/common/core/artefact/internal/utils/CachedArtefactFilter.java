/*
 * Wraps another artefact filter and remembers the verdict it gives for each artefact, so an
 * artefact with the same cache key is judged by the wrapped filter only once. accept looks in the
 * accepted map, then the excluded map, and only on a miss calls the wrapped filter and stores the
 * artefact in the map that matches its answer, so a key sits in at most one map. updateCache drops
 * a key from whichever map holds it, and the next accept then asks the wrapped filter again.
 */
package com.mia.studio.common.core.artefact.internal.utils;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.MiaCommonCorePlugin;
import com.mia.studio.common.core.artefact.utils.IArtefactFilter;
import com.mia.studio.common.core.artefact.utils.IArtefactFilterExtension;
import com.mia.studio.common.core.artefact.utils.ICachedArtefactFilter;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Default implementation of {@link ICachedArtefactFilter}
 * 
 */
public class CachedArtefactFilter implements ICachedArtefactFilter, IArtefactFilterExtension {

	private final IArtefactFilter decoratedFilter;
	private final Map<String, MSArtefact> excludedArtefacts;
	private final Map<String, MSArtefact> acceptedArtefacts;
	
	/**
	 * Default constructor
	 * @param filter the decorated filter
	 */
	public CachedArtefactFilter(final IArtefactFilter filter) {
		decoratedFilter = filter;
		acceptedArtefacts = new HashMap<String, MSArtefact>();
		excludedArtefacts = new HashMap<String, MSArtefact>();
	}
	
	@Override
	public boolean accept(MSArtefact artefact) {
		final boolean result;
		// Cache lookups come first, so an artefact keeps its old verdict until updateCache clears
		// its key.
		if (isAccepted(artefact)) {
			result = true;
		} else if (isExcluded(artefact)) {
			result = false;
		} else if (decoratedFilter.accept(artefact)) {
			result = true;
			acceptedArtefacts.put(getArtefactKey(artefact), artefact);
		} else {
			result = false;
			excludedArtefacts.put(getArtefactKey(artefact), artefact);
		}
		return result;
	}

	@Override
	public void accept(Visitor visitor) {
		// The wrapper is visited first, then the wrapped filter, whatever visit returns.
		visitor.visit(this);
		decoratedFilter.accept(visitor);
	}

	@Override
	public List<MSArtefact> getExcludedArtefacts() {
		// Returns a copy, so changing the list does not touch the cache.
		return new ArrayList<MSArtefact>(excludedArtefacts.values());
	}

	@Override
	public List<MSArtefact> getAcceptedArtefacts() {
		return new ArrayList<MSArtefact>(acceptedArtefacts.values());
	}

	@Override
	public boolean hasExcludedArtifacts() {
		return !excludedArtefacts.isEmpty();
	}

	@Override
	public boolean isExcluded(MSArtefact artefact) {
		if (excludedArtefacts.get(getArtefactKey(artefact)) != null) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isAccepted(MSArtefact artefact) {
		if (acceptedArtefacts.get(getArtefactKey(artefact)) != null) {
			return true;
		}
		return false;
	}

	@Override
	public void updateCache(IResource resource) {
		// A null key means the project's bundle name could not be read, and the cache is then left
		// unchanged.
		final String key = getArtefactKeyFromReource(resource);
		if (key != null) {
			// accept never stores a key in both maps, so the excluded map only needs checking when
			// the accepted map had nothing to remove.
			if (acceptedArtefacts.remove(key) == null) {
				excludedArtefacts.remove(key);
			}
		}
	}

	@Override
	public void updateCache(MSArtefact artefact) {
		final String key = getArtefactKey(artefact);
		if (key != null) {
			if (acceptedArtefacts.remove(key) == null) {
				excludedArtefacts.remove(key);
			}
		}
	}
	
	// Cache key: "<bundle symbolic name>:<artefact path>"
	private static String getArtefactKey(final MSArtefact artefact) {
		// For bundle "a.b" and path "x/y.xml" the key is "a.b:x/y.xml", and a null bundle name
		// becomes "null"; the artefact itself must be non-null.
		return new StringBuilder(String.valueOf(artefact.getBundleSymbolicName()))
			.append(":").append(artefact.getPath()).toString();
	}
	
	private static String getArtefactKeyFromReource(final IResource resource) {
		String key = null;
		try {
			// Uses the project-relative path, so this key matches an artefact key only when the
			// artefact's path is in that same form.
			key = new StringBuilder(String.valueOf(IProjectUtils.getBundleSymbolicName(resource.getProject())))
				.append(":").append(resource.getProjectRelativePath().toString()).toString();
		} catch (CoreException exception) {
			MiaStudioLogger.logWarning(exception, MiaCommonCorePlugin.getDefault());
		}
		return key;
	}

	@Override
	public Object getAuthority() {
		Object authority = null;
		if (decoratedFilter instanceof IArtefactFilterExtension) {
			authority = ((IArtefactFilterExtension) decoratedFilter).getAuthority();
		}
		// Falls back to GLOBAL_AUTHORITY, so getAuthority never returns null and checkAuthority
		// cannot fail on it.
		if (authority == null) {
			authority = IArtefactFilter.GLOBAL_AUTHORITY;
		}
		return authority;
	}

	public boolean checkAuthority(Object authority) {
		return getAuthority().equals(authority);
	}

}
