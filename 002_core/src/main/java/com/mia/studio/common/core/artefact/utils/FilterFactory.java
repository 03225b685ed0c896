package com.mia.studio.common.core.artefact.utils;

import com.mia.studio.common.core.artefact.internal.utils.CachedArtefactFilter;

/**
 * This factory allows one to build complex {@link IArtefactFilter}s for
 * filtering useful artefacts.
 * <br/>
 * A new instance of a filter is created for every call of the create methods,
 * except for {@link #any()}.
 * 
 * <br/>
 * <b>WARNING</b>: If the filters are then used to find atefacts in a project,
 * these filters do not create a cache of accepted or excluded filters. If
 * the intended behavior once a filter is used is to create a cache of filtered
 * artefacts, please use the {@link #cachedArtefactFilter(IArtefactFilter)} 
 * 
 */
public class FilterFactory {

	/**
	 * The default constructor (can't be instanciated by default)
	 */
	protected FilterFactory() {}
	
	/**
	 * Creates a filter accepting an {@link MSArtefact} if one of the given filters accepts it
	 * @param filters a list of filters 
	 * @return a new filter that accepts an artefact if one of the filters accepts it
	 */
	public static IArtefactFilter oneOf (final IArtefactFilter... filters) {
		// Accepts when any filter accepts; with no filters it accepts nothing.
		return new IArtefactFilter.Or(filters);
	}

	/**
	 * Creates a filter accepting an {@link MSArtefact} if all the given filters accept it
	 * @param filters a list of filters 
	 * @return a new filter that accepts an artefact if all the filters accept it
	 */
	public static IArtefactFilter allOf (final IArtefactFilter... filters) {
		// Accepts only when every filter accepts; with no filters it accepts everything.
		return new IArtefactFilter.And(filters);
	}
	
	/**
	 * Simple method to create an {@link IArtefactFilter} based on the symbolic name.
	 * @param bundleSymbolicName The bundle's symbolic name to filter
	 * @return a new filter that checks that the bundle's symbolic name (also known as plugin.id) 
	 * of the artefact is the given one.
	 */
	public static IArtefactFilter symbolicName (final String bundleSymbolicName) {
		// A null bundle symbolic name gives a filter that accepts no artefact.
		return new IArtefactFilter.SymbolicName(bundleSymbolicName);
	}

	/**
	 * Simple method to create an {@link IArtefactFilter} based on the artefact's logical name.
	 * @param logicalName The artefacts's logical name to filter
	 * @return a new filter that checks that the artefact's logical name (also known as <code>MSArtefact.getName()</code>) 
	 * of the artefact is the given one.
	 */ 
	public static IArtefactFilter logicalName (final String logicalName) {
		return new IArtefactFilter.LogicalName(logicalName);
	}
	
	/**
	 * Simple method to create an {@link IArtefactFilter} based on the artefacts path,
	 * as returned by {@link MSArtefact#getPath()}.
	 * @param artefactPath The artefact's path to filter
	 * @return a new filter that checks the artefact's path is the given one.
	 */ 
	public static IArtefactFilter path (final String artefactPath) {
		return new IArtefactFilter.Path(artefactPath);
	}
	
	/**
	 * This filter inverse the sense of the filter in parameter
	 * @param filter the filter to negate
	 * @return a new filter that is the negation of the one provided as a parameter
	 */
	public static IArtefactFilter not (final IArtefactFilter filter) {
		return new IArtefactFilter.Not(filter);
	}
	
	/**
	 * This filter accept all artefacts
	 * @return the shared {@link IArtefactFilter#ALL} filter that accepts all artefacts
	 */
	public static IArtefactFilter any () {
		// Returns a shared instance rather than a new one, so reference comparison with ALL holds.
		return IArtefactFilter.ALL;
	}
	
	/**
	 * Creates a filter that accepts the artefacts accepted by the filter in parameter,
	 * but each qualified name (bundle symbolic name and logical name) only once
	 * @param filter the filter to apply before checking duplicates
	 * @return a new filter that ignores duplicates among the artefacts accepted by the filter in parameter
	 */
	public static IArtefactFilter ignoreDuplicates (final IArtefactFilter filter) {
		// The returned filter is stateful: each qualified name passes only once for the life of
		// that instance, so reuse across searches hides artefacts seen earlier.
		return new IArtefactFilter.IgnoreDuplicates(filter);
	}
	
	/**
	 * Creates a new cached filter for artefacts.
	 * <br/>
	 * All artefacts that are accepted or not will be kept in a cache
	 */
	public static ICachedArtefactFilter cachedArtefactFilter (final IArtefactFilter filter) {
		// The cache lives in the returned instance; create a new one, or call updateCache, when
		// earlier answers must be discarded.
		return new CachedArtefactFilter(filter);
	}
}
