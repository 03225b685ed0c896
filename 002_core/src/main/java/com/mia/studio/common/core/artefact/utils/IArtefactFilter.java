package com.mia.studio.common.core.artefact.utils;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;

import java.util.HashSet;
import java.util.Set;

/**
 * A filter to get the artefacts we want. An instance of this filter is returned
 * using the {@link FilterFactory} for complex filters.
 * <br />
 * All filters made according to the {@link IArtefactFilter} interface can be
 * used into the {@link IArtefactUtils} methods to retrieve artefacts from the
 * workspace.
 * <br />
 * Example of a simple filter :
 * <pre><code>
 *	final IArtefactFilter artefactFilter = new IArtefactFilter.Default() {
 *		@Override
 *		public boolean accept(MSArtefact artefact) {
 *			return artefact.getName().equals("myName");
 *		}
 *	}
 * </code></pre>
 * 
 */
public interface IArtefactFilter {

	/**
	 * This filter accepts all the artefacts.
	 */
	IArtefactFilter ALL = new Default() {
		// Shared singleton accepting every artefact, including null.
		@Override
		public boolean accept(MSArtefact artefact) {
			return true;
		}
	};

	/**
	 * This filter rejects all the artefacts
	 */
	IArtefactFilter NONE = new Default() {
		@Override
		public boolean accept(MSArtefact artefact) {
			return false;
		}
	};
	
	/**
	 * The "global" authority for workspace artefacts management
	 */
	Object GLOBAL_AUTHORITY = new Object();
	
	/**
	 * This is the method that will be called to check that the artefact is
	 * accepted by the filter.
	 * 
	 * @param artefact the artefact to check
	 * @return <code>true</code> if the artefact is accepted according to this
	 *         filter or <code>false</code> else.
	 */
	boolean accept(MSArtefact artefact);
	
	/**
	 * Accept the given {@link Visitor}
	 * @param visitor The {@link Visitor} to accept
	 */
	void accept(final Visitor visitor);
	
	/**
	 * A stub for filters.
	 * 
	 */
	 abstract class Default implements IArtefactFilter, IArtefactFilterExtension {
		
		@Override
		public void accept(Visitor visitor) {
			// Leaf behaviour: visits itself only, whatever visit returns.
			visitor.visit(this);
		}

		@Override
		public Object getAuthority() {
			return GLOBAL_AUTHORITY;
		}
	};
	
	/**
	 * A filter that accepts only artefacts having the given symbolic name
	 * 
	 */
	class SymbolicName extends Default {

		private final String fSymbolicName;

		public SymbolicName(String symbolicName) {
			fSymbolicName= symbolicName;
		}

		@Override
		public boolean accept(MSArtefact artefact) {
			// A null expected name never matches, even an artefact whose bundle symbolic name is
			// null.
			if (fSymbolicName != null && fSymbolicName.equals(artefact.getBundleSymbolicName())) {
				return true;
			}
			return false;
		}
	}
	
	/**
	 * A filter that accepts only artefacts having the given logical name
	 * 
	 */
	class LogicalName extends Default {

		private final String fName;

		public LogicalName(String name) {
			fName= name;
		}

		@Override
		public boolean accept(MSArtefact artefact) {
			if (fName != null && fName.equals(artefact.getName())) {
				return true;
			}
			return false;
		}

		@Override
		public void accept(Visitor visitor) {
			visitor.visit(this);
		}
	}
	
	/**
	 * A filter that accepts only artefacts having the given path
	 * 
	 */
	class Path extends Default {

		private final String fPath;

		public Path(String path) {
			fPath= path;
		}

		@Override
		public boolean accept(MSArtefact artefact) {
			if (fPath != null && fPath.equals(artefact.getPath())) {
				return true;
			}
			return false;
		}
	}
	
	/**
	 * This filter includes only the entities that exclude the given filter.
	 * 
	 */
	class Not extends Default {

		private final IArtefactFilter filter;

		/**
		 * @param aFilter the satisfied filter
		 */
		public Not(IArtefactFilter aFilter) {
			this.filter= aFilter;
		}

		@Override
		public boolean accept(MSArtefact artefact) {
			// The wrapped filter must be non-null; a null artefact is passed through unchanged.
			return !filter.accept(artefact);
		}

		@Override
		public void accept(Visitor visitor) {
			// The wrapped filter is visited only when visit returns true for this node.
			if (visitor.visit(this)){
				filter.accept(visitor);
			}
		}
	}
	
	/**
	 * A computed filter that accept elements only once.
	 * <br/>
	 * The given filter will also filtered the non distinct elements.
	 * 
	 */
	class IgnoreDuplicates extends Default {

		private final Set<String> fList= new HashSet<String>();
		private final IArtefactFilter fFilter;
		
		public IgnoreDuplicates(IArtefactFilter filter) {
			fFilter= filter;
		}

		@Override
		public boolean accept(MSArtefact artefact) {
			boolean result = false;
			// A null artefact is rejected without consulting the wrapped filter.
			if (artefact != null) {
				if (fFilter.accept(artefact)) {
					// Key uses the logical name, not the path, so two artefacts "a.b:Page" with
					// different paths count as one and only the first is accepted.
					final String key= new StringBuilder(String.valueOf(artefact.getBundleSymbolicName()))
						.append(':').append(artefact.getName()).toString();
					// The key is recorded only after the wrapped filter accepts, so a rejected
					// artefact does not block later ones.
					if (!fList.contains(key)) {
						fList.add(key);
						result = true;
					}
				}
			}
			return result;
		}

		/**
		 * @return the filter
		 */
		public IArtefactFilter getFilter() {
			return fFilter;
		}

		@Override
		public void accept(Visitor visitor) {
			if (visitor.visit(this)){
				fFilter.accept(visitor);
			}
		}
	}
	
	class And extends Default {
		private final IArtefactFilter[] fFilters;

		public And(IArtefactFilter... filters) {
			this.fFilters= filters;
		}

		@Override
		public boolean accept(MSArtefact artefact) {
			boolean result = true;
			// Stops at the first filter that rejects; later filters are not called.
			for (int i = 0; i < fFilters.length && result; i++) {
				result = fFilters[i].accept(artefact);
			}
			return result;
		}

		@Override
		public void accept(Visitor visitor) {
			// Unlike Not and IgnoreDuplicates, children are visited regardless of what visit
			// returns.
			visitor.visit(this);
			for (final IArtefactFilter filter : fFilters) {
				filter.accept(visitor);
			}
		}
	}
	
	class Or extends Default {
		private final IArtefactFilter[] fFilters;

		public Or(IArtefactFilter... filters) {
			this.fFilters= filters;
		}

		@Override
		public boolean accept(MSArtefact artefact) {
			boolean result = false;
			// Stops at the first filter that accepts; later filters are not called.
			for (int i = 0; i < fFilters.length && !result; i++) {
				result = fFilters[i].accept(artefact);
			}
			return result;
		}

		@Override
		public void accept(Visitor visitor) {
			visitor.visit(this);
			for (final IArtefactFilter filter : fFilters) {
				filter.accept(visitor);
			}
		}
	}
	
	/**
	 * This interface is used to walk the filter tree using the visitor pattern
	 * @see IArtefactFilter#accept(com.mia.studio.common.core.artefact.utils.IArtefactFilter.Visitor)
	 */
	interface Visitor {
		
		/**
		 * This method is called when the given filter is visited
		 * @param filter The visited filter
		 * @return <code>true</code> if the filters nested in a {@link Not} or
		 * {@link IgnoreDuplicates} filter should be visited
		 */
		boolean visit(final IArtefactFilter filter);
	}
}
