package com.mia.studio.transformation.ui.jface.internal.search.operation;

import com.mia.common.util.Strings;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;
import com.mia.studio.transformation.ui.jface.internal.search.ISearchScopeVisitor;
import com.mia.studio.transformation.ui.jface.internal.search.TransformationElementMatch;
import com.mia.studio.transformation.ui.jface.internal.search.TransformationElementMatch.ContentSource;
import com.mia.studio.transformation.ui.jface.internal.search.TransformationSearchQuery;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;

import scriptor.trans.io.model.BasicImport;
import scriptor.trans.io.model.BasicItem;
import scriptor.trans.io.model.BasicProjectUnit;
import scriptor.trans.io.model.BasicQARule;
import scriptor.trans.io.model.BasicQARulePart;
import scriptor.trans.io.model.BasicRule;
import scriptor.trans.io.model.BasicRuleSet;
import scriptor.trans.io.model.BasicScenario;
import scriptor.trans.io.model.BasicService;
import scriptor.trans.io.model.BasicServiceProvider;
import scriptor.trans.io.model.BasicServiceSet;

/**
 * Performs the search operation. It's a long-running workspace job.
 * 
 * @see WorkspaceJob
 * 
 *
 */
@SuppressWarnings("restriction")
public class TransformationSearchOperation extends WorkspaceJob implements ISearchScopeVisitor {
	/**
	 * This is a simple functional interface enabling easy filters composition.
	 * 
	 *
	 */
	public interface Filter {
		/**
		 * Check if the given element matches the filter or not
		 * @param element
		 * 		The element to match
		 * @return
		 * 		The result of the matching operation
		 */
		public MatchResult match(BasicItem element);
	}
	
	/**
	 * This class describes the result of an element/filter match.
	 * 
	 *
	 */
	public static class MatchResult {
		public static final MatchResult FALSE = new MatchResult(false, null);
		private final boolean fMatch;
		private final ContentSource fSource;
		
		public MatchResult(boolean match, ContentSource source) {
			fMatch = match;
			fSource = source;
		}
		
		/**
		 * The match result
		 * @return
		 * 		True if the item matched the filter, false otherwise
		 */
		public boolean isMatch() {
			return fMatch;
		}
		
		/**
		 * The item part matching the filter
		 * @return
		 * 		One of #ContentSource, the <code>null</code> value if the item didn't match the filter
		 * 	
		 */
		public ContentSource getSource() {
			return fSource;
		}
		
	}

	/**
	 * This job query
	 */
	private final TransformationSearchQuery fQuery;
	
	/**
	 * The generated filter
	 */
	private Filter fFilter;
	
	/**
	 * The monitor in use
	 */
	private IProgressMonitor fMonitor;

	/**
	 * The monitor to use during the search
	 */
	private IProgressMonitor fInitialMonitor;
	
	/**
	 * The query to execute must be given at creation time
	 * @param aQuery
	 * 		The search query
	 */
	public TransformationSearchOperation(TransformationSearchQuery aQuery) {
		super("Transformation Element Search Job");
		fQuery = aQuery;
	}
	
	/**
	 * Sets a monitor to use during the search instead of the one given to the job.
	 * @param monitor
	 * 		The monitor the SearchJob may use
	 */
	public void setMonitor(final IProgressMonitor monitor) {
		fInitialMonitor = monitor;
	}

	@Override
	public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
		// A monitor set through setMonitor takes the place of the job's own monitor; 1000 is the
		// nominal total, with one unit of work per visited unit.
		SubMonitor subMonitor = SubMonitor.convert(fInitialMonitor == null ? monitor : fInitialMonitor);
		subMonitor.beginTask(MessageFormat.format("Searching {0}", fQuery.getLabel()), 1000);
		fMonitor = subMonitor;
		try {
			fQuery.getScope().visitUnits(this);
		} finally {
			// Only the job's monitor is marked done, even when fInitialMonitor was the one that
			// reported progress.
			if(monitor != null) {
				monitor.done();
			}
		}
		return Status.OK_STATUS;
	}
	
	private void checkCanceled() throws CoreException {
		if(fMonitor != null && fMonitor.isCanceled()) {
			// Cancellation ends the search by throwing a CANCEL status rather than by returning
			// one, so it leaves visitUnits at the next check.
			throw new CoreException(new Status(IStatus.CANCEL, "com.mia.studio.transformation.ui.jface", "The operation has been canceled by the user"));
		}
	}

	@Override
	public void visitUnit(MSTransformationArtefact artefact, BasicProjectUnit unit) throws CoreException {
		// fMonitor is set only in runInWorkspace, so this visitor must only be driven from there.
		fMonitor.subTask(MessageFormat.format("Processing {0}({1})", artefact.getName(), artefact.getBundleSymbolicName()));
		// The filter is built on the first unit and then reused for every unit that follows.
		Filter filter = getFilter();
		if (unit instanceof BasicScenario) {
			visitScenario(artefact, (BasicScenario) unit, filter);
		} else if (unit instanceof BasicRuleSet) {
			visitRuleSet(artefact, (BasicRuleSet) unit, filter);
		} else if (unit instanceof BasicServiceSet) {
			visitServiceSet(artefact, (BasicServiceSet) unit, filter);
		}
		fMonitor.worked(1);
		checkCanceled();
	}
	
	private void visitScenario(MSTransformationArtefact artefact, BasicScenario scenario, Filter filter) throws CoreException {
		if (fQuery.isSearchScenarios()) {
			MatchResult match = filter.match(scenario);
			if (match.isMatch()) {
				resultFound(artefact, scenario, match.getSource());
			}
		}
		// Imports and services are always checked, even when scenarios themselves are not
		// searched; visitServiceProvider applies its own kind flags.
		visitServiceProvider(artefact, scenario, filter);
	}

	private void visitRuleSet(MSTransformationArtefact artefact, BasicRuleSet ruleSet, Filter filter) throws CoreException {
		if (fQuery.isSearchRuleSets()) {
			MatchResult match = filter.match(ruleSet);
			if (match.isMatch()) {
				resultFound(artefact, ruleSet, match.getSource());
			}
		}
		if (fQuery.isSearchRules()) {
			// Only the sub rules of the root rule are walked, and the root rule itself is never
			// matched.
			for (BasicRule rule : ruleSet.getRootRule().getSubRules()) {
				visitRule(artefact, rule, filter);
				checkCanceled();
			}
		}
		visitServiceProvider(artefact, ruleSet, filter);
	}

	private void visitRule(MSTransformationArtefact artefact, BasicRule rule, Filter filter) throws CoreException {
		MatchResult match = filter.match(rule);
		if (match.isMatch()) {
			resultFound(artefact, rule, match.getSource());
		}
		if (rule instanceof BasicQARule) {
			BasicQARule qaRule = (BasicQARule) rule;
			BasicQARulePart query = qaRule.getQuery();
			BasicQARulePart action = qaRule.getAction();
			if (query != null) {
				// The query and action parts of a QA rule can carry their own imports and
				// services, which are searched like any other provider.
				visitServiceProvider(artefact, query, filter);
			}
			if (action != null) {
				visitServiceProvider(artefact, action, filter);
			}
		}
		for (BasicRule subRule : rule.getSubRules()) {
			checkCanceled();
			visitRule(artefact, subRule, filter);
		}
	}

	private void visitServiceSet(MSTransformationArtefact artefact, BasicServiceSet serviceSet, Filter filter)
			throws CoreException {
		if (fQuery.isSearchServiceSets()) {
			MatchResult match = filter.match(serviceSet);
			if (match.isMatch()) {
				resultFound(artefact, serviceSet, match.getSource());
			}
		}
		visitServiceProvider(artefact, serviceSet, filter);
	}

	private void visitServiceProvider(MSTransformationArtefact artefact, BasicServiceProvider provider, Filter filter)
			throws CoreException {
		if (fQuery.isSearchImports()) {
			for (BasicImport imp : provider.getImports()) {
				checkCanceled();
				MatchResult match = filter.match(imp);
				if (match.isMatch()) {
					resultFound(artefact, imp, match.getSource());
				}
			}
		}
		if (fQuery.isSearchServices()) {
			for (BasicService svc : provider.getServices()) {
				checkCanceled();
				MatchResult match = filter.match(svc);
				if (match.isMatch()) {
					resultFound(artefact, svc, match.getSource());
				}
			}
		}
	}
	
	
	/**
	 * Creates a transformation element match when a element matches search criteria
	 * @param resource
	 * 		The containing bundle
	 * @param element
	 * 		The element found
	 * @param source
	 * 		The source of match
	 */
	private void resultFound(MSTransformationArtefact resource, BasicItem element, ContentSource source) {
		String name = element.getName();
		// The kind is taken from the implementation class name: BasicQARuleImpl gives "QARule". A
		// name not of the Basic...Impl form is used unchanged.
		String kind = element.getClass().getSimpleName().replaceAll("Basic(.*)Impl", "$1");
		TransformationElementMatch tem = new TransformationElementMatch(resource, name, kind, source);
		tem.setPath(getPath(element));
		if(element instanceof BasicService) {
			tem.setParametersCount(((BasicService)element).getParameters().size());
		}
		fQuery.getSearchResult().addMatch(tem);
	}
	
	/**
	 * Computes the path leading to the given element according to its containment relation
	 * @param element
	 * 		The element from which the path must be created
	 * @return
	 * 		The element's path
	 */
	private static String getPath(BasicItem element) {
		BasicItem item = element;
		LinkedList<String> queue = new LinkedList<String>();
		queue.add(element.getName());
		// When the container is a provider that is not an item, the step goes one level further
		// up; the cast assumes that that container is an item.
		while (item.eContainer() instanceof BasicItem || item.eContainer() instanceof BasicServiceProvider) {
			if (item.eContainer() instanceof BasicItem) {
				item = (BasicItem) item.eContainer();
			}
			else {
				item = (BasicItem) item.eContainer().eContainer();
	
			}
			// The walk stops at the first unnamed ancestor, so the path starts below it.
			if (item.getName() == null) break;
			queue.addFirst(item.getName());
		}
		StringBuilder str = new StringBuilder();
		while (!queue.isEmpty()) {
			if (str.length() > 0) {
				// Segments are joined with a backslash, for example "Set\Rule\Sub".
				str.append('\\');
			}
			str.append(queue.removeFirst());
		}
		return str.toString();
	}
	
	/**
	 * Generates the filter according to the search criteria
	 * @return
	 * 		The generated filter
	 * @throws CoreException 
	 * 		If there is nothing to search
	 */
	private Filter getFilter() throws CoreException {
		if(fFilter == null) {
			List<Filter> allFilters = new ArrayList<Filter>();
			/* Filters by kinds */
			Filter kindFilter = getKindFilter();
			if( kindFilter != null ) {
				allFilters.add(kindFilter);
			}
			
			/*
			 * Filters by names
			 */
			List<Filter> nameFilter = new ArrayList<Filter>();
			for(String name : fQuery.getNames()) {
				nameFilter.add(withName(name, fQuery.isNameMatchCase()));
			}
			// With no names, oneOf over an empty array matches everything, so the name filter
			// always adds a filter and allFilters is never empty.
			if(nameFilter.size() == 1) {
				allFilters.add(nameFilter.get(0));
			} else {
				allFilters.add(oneOf(nameFilter.toArray( new Filter[nameFilter.size()])));
			}
			
			Filter filter = getContentFilter();
			if( filter != null ) {
				allFilters.add(filter);
			}
			
			if(allFilters.isEmpty()) {
				throw new CoreException(new Status(IStatus.CANCEL, "com.mia.studio.transformation.ui.jface", "Nothing to search"));
			}
			
			// allOf keeps the source of the first component that reports one, and the kind filter
			// reports null; so a content match reports Source or Documentation only when the name
			// filter has no source, which withName always sets to Name.
			fFilter = allOf(allFilters.toArray(new Filter[allFilters.size()]));
		}
		return fFilter;
	}
	
	private Filter getKindFilter() {
		Filter result = null;
		List<Filter> oneOf = new ArrayList<>();
		if( fQuery.isSearchScenarios() ) {
			oneOf.add(kindFilter(BasicScenario.class));
		}
		if( fQuery.isSearchRuleSets() ) {
			oneOf.add(kindFilter(BasicRuleSet.class));
		}
		if( fQuery.isSearchServiceSets() ) {
			oneOf.add(kindFilter(BasicServiceSet.class));
		}
		if( fQuery.isSearchRules() ) {
			oneOf.add(kindFilter(BasicRule.class));
		}
		if( fQuery.isSearchServices() ) {
			oneOf.add(kindFilter(BasicService.class));
		}
		if( fQuery.isSearchImports() ) {
			oneOf.add(kindFilter(BasicImport.class));
		}
		
		// When all six kinds are selected, no kind filter is added, since it would accept every
		// element the visitor reaches.
		if(!oneOf.isEmpty() && oneOf.size() != 6) {				
			result = oneOf(oneOf.toArray( new Filter[oneOf.size()]));
		}
		return result;
	}
	
	private Filter getContentFilter() {
		Filter filter = null;
		List<Filter> oneOfThese = new ArrayList<>();
		for(String content : fQuery.getTextContents()) {
			Filter contentFilter = getContentFilter(content);
			if(contentFilter != null) {				
				oneOfThese.add(contentFilter);
			}
		}
		if(!oneOfThese.isEmpty()) {
			filter =  oneOf(oneOfThese.toArray( new Filter[oneOfThese.size()]));
		}
		return filter;
	}
	
	private Filter getContentFilter(String content) {
		Filter filter =  null;
		if(!Strings.isEmpty(content)) {
			List<Filter> oneOfThese = new ArrayList<>();
			if( fQuery.isTextContentInSource()) {
				oneOfThese.add(contentFilter(
						content, 
						fQuery.isTextContentRegularExpression(),
						fQuery.isTextContentMatchCase(), 
						fQuery.isTextContentWholeWord(), 
						ContentSource.Source));
			}
			if( fQuery.isTextContentInDocumentation()) {
				oneOfThese.add(contentFilter(
						content, 
						fQuery.isTextContentRegularExpression(),
						fQuery.isTextContentMatchCase(), 
						fQuery.isTextContentWholeWord(), 
						ContentSource.Documentation));
			}
			if(!oneOfThese.isEmpty()) {
				filter =  oneOf(oneOfThese.toArray( new Filter[oneOfThese.size()]));
			}
		}
		return filter;
	}
	
	/**
	 * Composes a group of filters to obtain a new filter matching if all the given filters matches.
	 * @param filters
	 * 		The filters to compose
	 * @return
	 * 		The composed filter matching only if all its components matched
	 */
	private final static Filter allOf(final Filter... filters) {
		return new Filter() {
			
			public MatchResult match(BasicItem element) {
				boolean result = true;
				ContentSource source = null;
				// The loop stops at the first component that fails.
				for(int i = 0; i < filters.length && result; i++) {
					MatchResult match =  filters[i].match(element);
					if(!match.isMatch()){
						result = false;
					} else if(source == null) {
						source = match.getSource();
					}
				}
				return new MatchResult(result, source);
			}
		};
	}
	
	/**
	 * Composes a group of filters to obtain a new filter matching if any of the given filter matched.
	 * @param filters
	 * 		The filters to compose
	 * @return
	 * 		The composed filter matching if any of the given filters matches
	 */
	private final static Filter oneOf(final Filter... filters) {
		return new Filter() {
			
			public MatchResult match(BasicItem element) {
				// An empty set of filters matches everything; with components, the first one that
				// matches decides the source.
				boolean result = filters.length == 0;
				ContentSource source = null;
				for(int i = 0; i < filters.length && !result; i++) {
					MatchResult match =  filters[i].match(element);
					if(match.isMatch()){
						result = true;
						source = match.getSource();
					}
				}
				return new MatchResult(result, source);
			}
		};
	}
	
	/**
	 * Create a filter matching items with the given name
	 * @param aName
	 * 		The name to match
	 * @param caseSensitive
	 * 		True if the search must match with case
	 * @return
	 * 		The generated filter
	 */
	private final static Filter withName(final String aName, final boolean caseSensitive) {
		// Both the pattern and the element name are upper-cased with the default locale, so a
		// case-insensitive match compares the two in the same form.
		String nameWithCase = !caseSensitive ? 
				aName.toUpperCase(Locale.getDefault()) : aName;
		// Wildcards: "?" becomes any one character and "*" becomes any run, so "get*" becomes the
		// regex "get.*" and must match the whole name.
		String pattern = Strings.escape(nameWithCase, new Character[]{'.','+','-','[',']','(',')' }).replace('?', '.').replaceAll("\\*", ".*");
		return new Filter() {
			
			@Override
			public MatchResult match(BasicItem element) {
				String elementName = element.getName();
				// getName() is assumed to be non-null here; an unnamed element would cause a
				// NullPointerException.
				return new MatchResult(
						(caseSensitive ? elementName : elementName.toUpperCase(Locale.getDefault())).matches(pattern),
						ContentSource.Name
				);
			}
		};
	}
	
	private final static String separators = "[\\W]";
	
	/**
	 * The four alternatives match the text with a non-word character on both sides, or at the
	 * start of the content, at the end of it, or spanning the whole of it.
	 */
	private final static void createWholeWordPattern(StringBuilder target, String text) {
		target.append('(');
		target.append(separators);
		target.append(text);
		target.append(separators);
		target.append('|');
		target.append("^");
		target.append(text);
		target.append(separators);
		target.append('|');
		target.append(separators);
		target.append(text);
		target.append('$');
		target.append('|');
		target.append('^');
		target.append(text);
		target.append('$');
		target.append(')');
	}
	
	/**
	 * Creates a filter to match content with the given text
	 * @param text
	 * 		The text to match
	 * @param useRegularExpression
	 * 		Must the filter use a regular expression mechanism ?
	 * @param caseSensitive
	 * 		Must the filter match with case ?
	 * @param wholeWord
	 * 		Must the filter match whole words ?
	 * @param target
	 * 		Search in source kind or documentation
	 * @return
	 * 		A Filter instance performing the match
	 */
	private final static Filter contentFilter(final String text, 
			final boolean useRegularExpression, 
			final boolean caseSensitive,
			final boolean wholeWord,
			final ContentSource target
	) {
		
		// The text is trimmed before use, so the spaces at the ends of a search string never
		// count.
		String textWithCase = caseSensitive || useRegularExpression ? 
				text.trim() : text.trim().toUpperCase(Locale.getDefault());
				
		final StringBuilder toSearch = new StringBuilder();
		
		if(wholeWord) {
			createWholeWordPattern(toSearch, useRegularExpression ? textWithCase : Pattern.quote(textWithCase));
		} else if(useRegularExpression) {
			// Surrounding ".*" makes matches() succeed when the expression occurs anywhere; DOTALL
			// lets it reach across line breaks.
			toSearch.append(".*");
			toSearch.append(textWithCase);
			toSearch.append(".*");
		} else {
			toSearch.append(textWithCase);
		}
		
		return new Filter() {
			
			@Override
			public MatchResult match(BasicItem element) {
				boolean result = false;
				String source;
				switch(target) {
				case Source:
					if(element instanceof BasicService) {
						source = ((BasicService) element).getBody();
						break;
					}
					// elements other than services fall back to their documentation
				case Documentation:
					source = element.getDocumentation();
					break;
				default:
					source = null;
					break;
				}
				// Content that is empty or only whitespace never matches.
				if( source != null && !source.matches("\\s*")) {
					if(!caseSensitive && !useRegularExpression) {
						source = source.toUpperCase(Locale.getDefault());
					}
					if(useRegularExpression || wholeWord) {
						Pattern pattern = Pattern.compile(toSearch.toString(), caseSensitive ? Pattern.DOTALL
								: Pattern.DOTALL | Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
						Matcher matcher = pattern.matcher(source);
						if(wholeWord) {
							result = matcher.find();
						} else {
							result = matcher.matches();
						}
					} else {
						// The plain search is a literal substring test, with no regex or wildcard
						// handling.
						result = source.contains(toSearch);
					}
				}
				return new MatchResult(result, target);
			}
		};
	}
	
	/**
	 * The filter matching the element only if it's kind matches the given kind 
	 * @param kindClass
	 * 		The kind to match against
	 * @return
	 * 		The generated filter
	 */
	private static Filter kindFilter(final Class<?> kindClass) {
		return new Filter() {
			
			@Override
			public MatchResult match(BasicItem element) {
				// The source is null so that a kind match does not decide which part is reported.
				return new MatchResult(kindClass.isInstance(element), null);
			}
		};
	}

}
