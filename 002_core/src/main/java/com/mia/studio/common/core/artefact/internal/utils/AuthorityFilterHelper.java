package com.mia.studio.common.core.artefact.internal.utils;

import com.mia.studio.common.core.artefact.utils.IArtefactFilter;
import com.mia.studio.common.core.artefact.utils.IArtefactFilterExtension;
import com.mia.studio.common.core.artefact.utils.ICachedArtefactFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Help for dealing with authority filters.
 */
public final class AuthorityFilterHelper {

	public static final AuthorityFilterHelper INSTANCE = new AuthorityFilterHelper();
	
	/** Registered filters by authority; keys are never {@code null} */
	private static final Map<Object, IArtefactFilter> AUTH_2_FILTER_MAP =
			new WeakHashMap<Object, IArtefactFilter>();

	private AuthorityFilterHelper() {
	}

	/**
	 * Register a filter under its authority. Filters that are not already
	 * {@link ICachedArtefactFilter}s are wrapped in a {@link CachedArtefactFilter}.
	 * The authority is held by weak reference.
	 * 
	 * @param filter
	 *            the filter to register
	 */
	public static void registerFilter(IArtefactFilter filter) {
		Object authority = getAuthority(filter);

		// Puts are synchronized, and authorityFilter reads the map under this same lock.
		synchronized (AUTH_2_FILTER_MAP) { // Protect against applying the incorrect exclusions
			if(filter instanceof ICachedArtefactFilter) {
				// One filter per authority: registering again under the same authority replaces
				// the previous filter.
				AUTH_2_FILTER_MAP.put(authority, filter);
			} else {
				AUTH_2_FILTER_MAP.put(authority, new CachedArtefactFilter(filter));
			}
		}
	}

	/**
	 * Retrieve the authority for the supplied filter.<br>
	 * If the filter does not implement {@link IArtefactFilterExtension}, or has no authority, then the
	 * {@link IArtefactFilter#GLOBAL_AUTHORITY global authority} will be returned
	 * 
	 * @param filter an <em>implemented</em> filter
	 * @return A non-{@code null} authority associated with the filter.
	 */
	public static Object getAuthority(IArtefactFilter filter) {
		Object authority = null;
		if(filter instanceof IArtefactFilterExtension) {
			authority = ((IArtefactFilterExtension) filter).getAuthority();
		}
		if(authority == null) {
			authority = IArtefactFilter.GLOBAL_AUTHORITY;
		}
		return authority;
	}

	/**
	 * Remove a previously registered {@code Filter}
	 * 
	 * @param filter the filter previously registered (not {@code null})
	 */
	public static void unregisterFilter( IArtefactFilter filter) {
		Object authority = getAuthority(filter);
		synchronized (AUTH_2_FILTER_MAP) {
			// Removes whatever filter is held for the authority, even one registered by a
			// different filter instance with the same authority.
			AUTH_2_FILTER_MAP.remove(authority);
		}
	}
	
	/**
	 * Retrieve the filter registered for an authority.
	 * 
	 * @param authority the authority (may be {@code null})
	 * @return the registered filter, or the global authority filter if none is registered
	 */
	public static IArtefactFilter authorityFilter(Object authority) {
		IArtefactFilter result;

		// Null or unregistered authorities both fall back to the global filter, so this method
		// never returns null.
		if(authority == null) {
			result = globalAuthorityFilter();
		} else {
			IArtefactFilter authorityFilter;
			synchronized (AUTH_2_FILTER_MAP) {
				authorityFilter = AUTH_2_FILTER_MAP.get(authority);
			}
			if(authorityFilter == null) {
				result = globalAuthorityFilter();
			} else {
				result = authorityFilter;
			}
		}
		
		return result;
	}
	
	/**
	 * Retrieve the 'global' authority
	 */
	public static IArtefactFilter globalAuthorityFilter() {
		return GlobalAuthorityFilter.INSTANCE;
	}
	
	public static List<IArtefactFilter> allAuthorityFilters() {
		synchronized(AUTH_2_FILTER_MAP) {
			// Returns a snapshot copy; later registrations do not appear in it.
			List<IArtefactFilter> filters = new ArrayList<IArtefactFilter>(AUTH_2_FILTER_MAP.values());

			return Collections.unmodifiableList(filters);
		}
	}
}
