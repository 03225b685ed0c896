/*
 * Runs a package element search as an Eclipse workspace job. runInWorkspace sets up progress
 * reporting and passes this object as the visitor to the query's scope, which calls visitPackage
 * for each package. In each package the actions and then the scenarios are tested against one
 * composite filter. That filter is built from the query's options on the first visit and kept for
 * later packages. Each element that passes is added as a PackageElementMatch to the query's search
 * result. Filters are small predicates joined with AND (allOf) or OR (oneOf), and cancellation is
 * checked between elements.
 */
package com.mia.studio.generation.ui.jface.internal.search.operation;

import com.mia.common.util.Strings;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.generation.ui.jface.internal.search.ISearchScopeVisitor;
import com.mia.studio.generation.ui.jface.internal.search.PackageElementMatch;
import com.mia.studio.generation.ui.jface.internal.search.PackageElementSearchQuery;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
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

import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.packages.BasicAction;
import scriptor.generic.packages.BasicElement;
import scriptor.generic.packages.BasicFileTemplate;
import scriptor.generic.packages.BasicGenerationStep;
import scriptor.generic.packages.BasicMacro;
import scriptor.generic.packages.BasicPackage;
import scriptor.generic.packages.BasicPackageElement;
import scriptor.generic.packages.BasicScenario;
import scriptor.generic.packages.BasicScript;
import scriptor.generic.packages.BasicService;

public class PackageElementSearchOperation extends WorkspaceJob
	implements ISearchScopeVisitor
	{
	/**
	 * Chooses which text of an element a content filter reads: its source text or its
	 * documentation.
	 */
	private enum ContentTarget
		{
		Source,
		Documentation
		}
	/**
	 * Predicate over package elements; an element is reported only when the combined predicate
	 * built by getFilter returns true.
	 */
	public interface Filter
		{
		boolean match(BasicElement anElement);
		}
	private final PackageElementSearchQuery fQuery;
	/**
	 * Built by getFilter on the first package visited and reused for every later package of this
	 * job.
	 */
	private Filter fFilter;
	/**
	 * Set in runInWorkspace; visitPackage relies on it, so packages must only be visited after
	 * runInWorkspace has assigned it.
	 */
	private IProgressMonitor fMonitor;
	/**
	 * Optional monitor from setMonitor; when it is set, it takes precedence over the monitor the
	 * job framework passes in.
	 */
	private IProgressMonitor fInitialMonitor;

	/**
	 * Constructor
	 */
	public PackageElementSearchOperation(PackageElementSearchQuery aQuery)
		{
		super("Package Element Search Job");
		fQuery=aQuery;
		}

	/**
	 * Set the monitor to be used to provide feedback to the user
	 * 
	 * @param aMonitor
	 *            the monitor to set the found result
	 */
	public void setMonitor(IProgressMonitor aMonitor)
		{fInitialMonitor=aMonitor;}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.resources.WorkspaceJob#runInWorkspace(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public IStatus runInWorkspace(IProgressMonitor aMonitor) throws CoreException
		{
		SubMonitor subMonitor=SubMonitor.convert(fInitialMonitor==null?aMonitor:fInitialMonitor);
		// 1000 units are declared while visitPackage reports one unit per package, so the bar
		// advances by one thousandth per package.
		subMonitor.beginTask(MessageFormat.format("Searching {0}", fQuery.getLabel()), 1000);
		fMonitor=subMonitor;
		try
			{
			// Visiting may end early with a CoreException from checkCanceled or getFilter; that
			// exception propagates out of the job after the finally block.
			fQuery.getScope().visitPackages(this);
			}
		finally
			{
			if (aMonitor!=null)
				{aMonitor.done();}
			}
		return (Status.OK_STATUS);
		}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.mia.studio.generation.ui.jface.internal.search.ISearchScopeVisitor#visitPackage(com.mia.studio.generation.
	 * artefact.metamodel.generation.MSPackage, scriptor.generic.packages.BasicPackage)
	 */
	public void visitPackage(MSPackage anArtefact, BasicPackage aPackage) throws CoreException
		{
		// Shows the package name and its bundle symbolic name, then checks for cancellation before
		// doing any work on it.
		fMonitor.subTask(MessageFormat.format("Processing {0}({1})", anArtefact.getName(), anArtefact.getBundleSymbolicName()));
		checkCanceled();
		// The first call builds the filter and throws when the query selects nothing to search.
		Filter outputFilter=getFilter();
		// Each match is recorded immediately, and cancellation is checked after every element, so
		// a cancel stops the search within one element.
		for (BasicElement outputElement : aPackage.getBasicActions())
			{
			if (outputFilter.match(outputElement))
				{resultFound(anArtefact, outputElement);}
			checkCanceled();
			}
		for (BasicElement outputElement : aPackage.getBasicScenarios())
			{
			if (outputFilter.match(outputElement))
				{resultFound(anArtefact, outputElement);}
			checkCanceled();
			}
		// One unit of progress per package, whether or not anything in it matched.
		fMonitor.worked(1);
		}

	private void checkCanceled() throws CoreException
		{
		// WorkspaceJob turns the status of a thrown CoreException into the job result, so the job
		// ends as canceled rather than failed.
		if (fMonitor!=null&&fMonitor.isCanceled())
			{throw new CoreException(new Status(IStatus.CANCEL, "com.mia.studio.generation.ui.jface", "The operation has been canceled by the user"));}
		}

	/**
	 * Collects whatever the element type offers: the parameter count stays 0 and the kind or
	 * category stay null for elements that are not package elements, actions or scenarios. For
	 * example, an action named gen with three parameters yields the signature (gen, 3) together
	 * with its real kind, meta-object and category.
	 */
	@SuppressWarnings("boxing")
	private void resultFound(MSPackage anArtefact, BasicElement aBasicElement)
		{
		ManageableAction.Signature signature;
		{
		int paramCount=0;
		String name=aBasicElement.getName();
		String metaObject=aBasicElement.getMetaObject();
		String kind=null;
		String category=null;
		if (aBasicElement instanceof BasicPackageElement)
			{kind=((BasicPackageElement)aBasicElement).getRealKind();}
		if (aBasicElement instanceof BasicAction)
			{
			paramCount=((BasicAction)aBasicElement).getParameters().length;
			category=((BasicAction)aBasicElement).getCategory();
			}
		if (aBasicElement instanceof BasicScenario)
			{category=((BasicScenario)aBasicElement).getCategory();}
		signature=new ManageableAction.Signature(name, paramCount);
		fQuery.getSearchResult().addMatch(new PackageElementMatch(anArtefact, signature, kind, metaObject, category));
		}
		}

	/**
	 * Joins the kind, single-evaluation, name and content filters with AND, adding each one only
	 * when the query asks for it. For example, a query with a name pattern and source text gives
	 * allOf(name, content), so an element must pass both. With no criterion at all, the search is
	 * refused with a CANCEL status instead of matching everything.
	 */
	private Filter getFilter() throws CoreException
		{
		if (this.fFilter==null)
			{
			List<Filter> allFilters=new ArrayList<Filter>();

			{
			Filter kindFilter=getKindFilter();
			if (kindFilter!=null)
				{allFilters.add(kindFilter);}
			}

			if (fQuery.isSingleEvaluation())
				{allFilters.add(singleEvalFilter());}

			if (!Strings.isEmpty(fQuery.getName()))
				{allFilters.add(withName(fQuery.getName(), fQuery.isNameMatchCase()));}

			{
			Filter filter=getContentFilter();
			if (filter!=null)
				{allFilters.add(filter);}
			}

			if (allFilters.isEmpty())
				{throw new CoreException(new Status(IStatus.CANCEL, "com.mia.studio.generation.ui.jface", "Nothing to search"));}
			fFilter=allOf(allFilters.toArray(new Filter[allFilters.size()]));
			}
		return (fFilter);
		}

	/**
	 * Returns an OR over the selected kinds, or null when no kind or all five kinds are selected,
	 * since in both cases the kind does not narrow the search. For example, choosing only
	 * scenarios and macros gives oneOf(scenario, macro).
	 */
	private Filter getKindFilter()
		{
		Filter result=null;
		List<Filter> allFilters=new ArrayList<Filter>();
		if (fQuery.isSearchScenarios())
			{allFilters.add(kindFilter(BasicScenario.kind()));}
		if (fQuery.isSearchFileTemplates())
			{allFilters.add(kindFilter(BasicFileTemplate.kind()));}
		if (fQuery.isSearchTextTemplates())
			{allFilters.add(kindFilter(BasicScript.kind()));}
		if (fQuery.isSearchMacros())
			{allFilters.add(kindFilter(BasicMacro.kind()));}
		if (fQuery.isSearchServices())
			{allFilters.add(kindFilter(BasicService.kind()));}
		// 5 equals the number of kind tests above; adding another kind test means updating this
		// count.
		if (!allFilters.isEmpty()&&allFilters.size()!=5)
			{result=oneOf(allFilters.toArray(new Filter[allFilters.size()]));}
		return (result);
		}

	/**
	 * Returns null when there is no search text or when neither target is selected; otherwise an
	 * element matches when the text is found in any selected target.
	 */
	private Filter getContentFilter()
		{
		Filter result=null;
		String text=fQuery.getTextContent();
		if (!Strings.isEmpty(text))
			{
			List<Filter> allFilters=new ArrayList<Filter>();
			if (fQuery.isTextContentInSource())
				{
				allFilters.add(contentFilter(text, fQuery.isTextContentRegularExpression(), fQuery.isTextContentMatchCase(), fQuery
					.isTextContentWholeWord(), ContentTarget.Source));
				}
			if (fQuery.isTextContentInDocumentation())
				{
				allFilters.add(contentFilter(text, fQuery.isTextContentRegularExpression(), fQuery.isTextContentMatchCase(), fQuery
					.isTextContentWholeWord(), ContentTarget.Documentation));
				}
			if (!allFilters.isEmpty())
				{result=oneOf(allFilters.toArray(new Filter[allFilters.size()]));}
			}
		return (result);
		}

	/**
	 * Stops at the first filter that fails; an empty array matches every element.
	 */
	private static final Filter allOf(final Filter... someFilters)
		{
		return (new Filter()
			{
			@Override
			public boolean match(BasicElement anElement)
				{
				boolean result=true;
				for (int i=0; i<someFilters.length&&result; i++)
					{
					if (!someFilters[i].match(anElement))
						{result=false;}
					}
				return (result);
				}
			});
		}

	/**
	 * Stops at the first filter that passes; an empty array counts as no restriction and matches
	 * every element, unlike a plain OR.
	 */
	private static final Filter oneOf(final Filter... someFilters)
		{
		return (new Filter()
			{
			@Override
			public boolean match(BasicElement anElement)
				{
				boolean result=someFilters.length==0;
				for (int i=0; i<someFilters.length&&!result; i++)
					{
					if (someFilters[i].match(anElement))
						{result=true;}
					}
				return (result);
				}
			});
		}

	/**
	 * Turns a wildcard pattern into a regular expression that must match the whole name, because
	 * String.matches anchors both ends. For example, get*Name becomes get.*Name, which matches
	 * getFullName but not doGetName. When case is ignored, both the pattern and the name are
	 * upper-cased with the default locale.
	 */
	private static final Filter withName(final String aName, final boolean caseSensitive)
		{
		String pattern=caseSensitive?aName:aName.toUpperCase(Locale.getDefault());
		// Escape the meta characters .+-[]()
		pattern=Strings.escape(pattern, new Character[]{'.', '+', '-', '[', ']', '(', ')'});
		// Replace meta character ? by .
		pattern=pattern.replace('?', '.');
		// Replace meta character * by .*
		pattern=pattern.replaceAll("\\*", ".*");
		final String toSearch=pattern;
		return (new Filter()
			{
			@Override
			public boolean match(BasicElement anElement)
				{
				String elementName=anElement.getName();
				elementName=caseSensitive?elementName:elementName.toUpperCase(Locale.getDefault());
				boolean result=elementName.matches(toSearch);
				return (result);
				}
			});
		}

	/**
	 * Appends a group of four alternatives, so the value must have a non-word character or a text
	 * boundary on each side. For example, cat is found in "a cat." and in "cat" alone but not in
	 * "concat". The neighbouring characters become part of the match, which is harmless because
	 * callers only use find for a yes or no answer.
	 */
	private static final void createWholeWordPattern(StringBuilder aBuffer, String aValue)
		{
		final String NOT_LETTER_PATTERN="[\\W]";
		aBuffer.append('(');
		aBuffer.append(NOT_LETTER_PATTERN);
		aBuffer.append(aValue);
		aBuffer.append(NOT_LETTER_PATTERN);
		aBuffer.append('|');
		aBuffer.append("^");
		aBuffer.append(aValue);
		aBuffer.append(NOT_LETTER_PATTERN);
		aBuffer.append('|');
		aBuffer.append(NOT_LETTER_PATTERN);
		aBuffer.append(aValue);
		aBuffer.append('$');
		aBuffer.append('|');
		aBuffer.append('^');
		aBuffer.append(aValue);
		aBuffer.append('$');
		aBuffer.append(')');
		}

	private static final Filter contentFilter(String aText, final boolean useRegularExpression, final boolean caseSensitive,
		final boolean wholeWord, final ContentTarget aTarget)
		{
		// The search text is trimmed and, when case-insensitive and not a regular expression,
		// upper-cased here; match() upper-cases the source the same way so both sides compare in
		// the same case, and a case-insensitive regular expression is compiled ignoring case.
		String text=caseSensitive||useRegularExpression?aText.trim():aText.trim().toUpperCase(Locale.getDefault());
		// Three forms result: a whole-word pattern (literal text is quoted first), a regular
		// expression wrapped in .* for a full match, or the bare text for a substring test.
		final StringBuilder toSearch=new StringBuilder();
		if (wholeWord)
			{createWholeWordPattern(toSearch, useRegularExpression?text:Pattern.quote(text));}
		else
			{
			if (useRegularExpression)
				{
				toSearch.append(".*");
				toSearch.append(text);
				toSearch.append(".*");
				}
			else
				{toSearch.append(text);}
			}
		return (new Filter()
			{
			// For a scenario's source, joins the service reference name and each generation step
			// name, one per line; for an action it is the action's text. Elements that are neither
			// scenarios nor actions give null and so never match.
			public String getSource(BasicElement anElement)
				{
				String result=null;
				if (anElement instanceof BasicScenario)
					{
					switch (aTarget)
						{
						case Source:
							{
							BasicScenario scenario=(BasicScenario)anElement;
							StringWriter writer=new StringWriter();
							try
								{
								BufferedWriter bufferedWriter=new BufferedWriter(writer);
								bufferedWriter.append(scenario.getServiceRef().getName());
								for (BasicGenerationStep step : scenario.getGenerationSteps())
									{
									bufferedWriter.newLine();
									bufferedWriter.append(step.getName());
									}
								// Flushing moves the buffered text into the StringWriter before
								// toString reads it below.
								bufferedWriter.flush();
								}
							catch (@SuppressWarnings("unused") IOException exception)
								{/* absorbed */}
							result=writer.toString();
							}
							break;
						case Documentation:
							{
							result=((BasicScenario)anElement).getDocumentation();
							}
							break;
						default:
						}
					}
				else if (anElement instanceof BasicAction)
					{
					switch (aTarget)
						{
						case Source:
							{
							result=((BasicAction)anElement).getText();
							}
							break;
						case Documentation:
							{
							result=((BasicAction)anElement).getDocumentation();
							}
							break;
						default:
						}
					}
				return (result);
				}

			@Override
			public boolean match(BasicElement anElement)
				{
				boolean result=false;
				String source=null;
				// Any exception while reading the element leaves source null, which counts as no
				// match.
				try
					{source=getSource(anElement);}
				catch (Exception exception)
					{/* Absorbed */}
				// Null, empty or whitespace-only text never matches, even for a regular expression
				// such as .* that would otherwise accept it.
				if (source!=null&&!source.matches("\\s*"))
					{
					source=caseSensitive?source:source.toUpperCase(Locale.getDefault());
					// Whole-word patterns use find because they carry their own boundaries, while
					// plain regular expressions use matches on the .* wrapped form; DOTALL lets .*
					// cross line breaks in multi-line sources.
					if (!useRegularExpression&&!wholeWord)
						{result=source.contains(toSearch);}
					else
						{
						Pattern pattern=Pattern.compile(toSearch.toString(), caseSensitive?Pattern.DOTALL:Pattern.DOTALL
							|Pattern.CASE_INSENSITIVE|Pattern.UNICODE_CASE);
						Matcher matcher=pattern.matcher(source);
						result=wholeWord?matcher.find():matcher.matches();
						}
					}
				return (result);
				}
			});
		}

	/**
	 * Exact, case-sensitive comparison of the element's kind with the given kind string.
	 */
	private static Filter kindFilter(final String scriptType)
		{
		return (new Filter()
			{
			@Override
			public boolean match(BasicElement anElement)
				{return (scriptType.equals(anElement.getKind()));}
			});
		}

	/**
	 * Passes only actions flagged for single evaluation; any element that is not a BasicAction
	 * fails, so enabling this option leaves only such actions in the results.
	 */
	private static Filter singleEvalFilter()
		{
		return (new Filter()
			{
			@Override
			public boolean match(BasicElement anElement)
				{
				if (anElement instanceof BasicAction)
					{return (((BasicAction)anElement).getUseSingleEvaluation());}
				return (false);
				}
			});
		}
	}
