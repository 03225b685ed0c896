/*
 * Runs a declarations search for one resolvable. The search covers either the element's own name
 * within its own artefact, or the names of the objects it may call across all artefacts. execute
 * builds the scope, configures a TransformationSearchQuery and runs it in the foreground under a
 * progress dialog, or reports that there is nothing to search. Undo changes nothing and redo
 * reruns the search.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.operation;

import com.mia.common.Resolvable;
import com.mia.studio.common.core.artefact.utils.FilterFactory;
import com.mia.studio.common.core.internal.utils.IAdapterUtils;
import com.mia.studio.transformation.core.artefact.utils.ITransformationArtefactUtils;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.search.ITransformationSearchScope;
import com.mia.studio.transformation.ui.jface.internal.search.TransformationSearchQuery;
import com.mia.studio.transformation.ui.jface.internal.search.TransformationSearchScopeFactory;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.swt.widgets.Shell;

import scriptor.trans.common.Traceable;
import scriptor.trans.rules.ProjectUnit;
import scriptor.trans.rules.QARule;
import scriptor.trans.rules.Rule;
import scriptor.trans.rules.Service;

/**
 * Searches the declarations of an element, or of the objects it may call.
 */
public class DeclarationsOfOperation extends AbstractResolvableEditionOperation {

	/**
	 * True to search for the element itself, false to search for the objects it may call.
	 */
	private final boolean fThisObject;
	private final Resolvable fElement;

	/**
	 * aElement must be non-null, since its name is read at once for the label.
	 */
	public DeclarationsOfOperation(Resolvable aElement, boolean aThisObject) {
		super(aElement.getName() + " Declarations"); //$NON-NLS-1$
		fThisObject = aThisObject;
		fElement = aElement;
	}

	@Override
	public IStatus execute(IProgressMonitor aMonitor, IAdaptable aContext) throws ExecutionException {
		TransformationSearchQuery query = new TransformationSearchQuery(createScope());
		configureQuery(query);
		Shell shell = IAdapterUtils.adapt(aContext, Shell.class);
		// No names, for example a Traceable whose potential called objects include no Resolvable,
		// gives an information dialog instead, and the status is still OK.
		if (!query.getNames().isEmpty()) {
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
			NewSearchUI.runQueryInForeground(dialog, query);
		} else {
			MessageDialog.openInformation(shell, getLabel(), Messages.DeclarationsOfOperation_NothingToSearch);
		}
		return Status.OK_STATUS;
	}

	/**
	 * Each distinct name goes both into the accumulator and into the query. The accumulator
	 * compares case-sensitively, so names that differ only in case are each added.
	 */
	private static void collectNamePattern(Collection<String> aAccumulator, TransformationSearchQuery aPattern,
			Traceable aService) {
		for (Object object : aService.getPotentialCalledObjects()) {
			if (object instanceof Resolvable) {
				Resolvable resolvable = (Resolvable) object;
				if (!aAccumulator.contains(resolvable.getName())) {
					aAccumulator.add(resolvable.getName());
					aPattern.addName(resolvable.getName());
				}
			}
		}
	}

	/**
	 * A non-Traceable element in called-objects mode falls back to its own name, searched across
	 * all artefacts. Matching ignores case and covers imports, rules, rule sets, scenarios and
	 * services, but not service sets.
	 */
	private void configureQuery(TransformationSearchQuery aRequestor) {
		if (fThisObject) {
			aRequestor.setName(fElement.getName());
		} else if (fElement instanceof Traceable) {
			bind(fElement);
			Set<String> processedElements = new HashSet<String>();
			collectNamePattern(processedElements, aRequestor, (Traceable) fElement);
		} else {
			aRequestor.setName(fElement.getName());
		}
		aRequestor.setNameMatchCase(false);
		aRequestor.setSearchImports(true);
		aRequestor.setSearchRules(true);
		aRequestor.setSearchRuleSets(true);
		aRequestor.setSearchScenarios(true);
		aRequestor.setSearchServices(true);
		aRequestor.setSearchServiceSets(false);
	}

	/**
	 * Only services and QA rules are bound; a QA rule binds the system services of both its query
	 * and its action.
	 */
	private static void bind(Resolvable aElement) {
		if (aElement instanceof Service) {
			((Service) aElement).bind();
		} else if (aElement instanceof QARule) {
			QARule rule = (QARule) aElement;
			rule.getQuery().getSystemService().bind();
			rule.getAction().getSystemService().bind();
		}
	}

	/**
	 * In own-element mode the scope is the artefact of a rule's rule set or of a service's unit,
	 * and any other element type gets no scope. Otherwise every artefact is searched, with
	 * duplicates ignored. A missing scope becomes an empty scope, so null is never returned.
	 */
	private ITransformationSearchScope createScope() {
		ITransformationSearchScope scope = null;
		if (fThisObject) {
			if (fElement instanceof Rule) {
				scope = TransformationSearchScopeFactory.createScope(((Rule) fElement).getRuleSet().getArtefact());
			} else if (fElement instanceof Service) {
				ProjectUnit unit = ((Service) fElement).getUnit();
				scope = TransformationSearchScopeFactory.createScope(unit.getArtefact());
			}
		} else {
			scope = TransformationSearchScopeFactory.createScope(ITransformationArtefactUtils.INSTANCE
					.findAllArtefacts(false, FilterFactory.ignoreDuplicates(FilterFactory.any())));
		}
		if (scope == null) {
			scope = TransformationSearchScopeFactory.createEmptyScope();
		}
		return scope;
	}

	@Override
	public IStatus redo(IProgressMonitor aMonitor, IAdaptable aContext) throws ExecutionException {
		return execute(aMonitor, aContext);
	}

	@Override
	public IStatus undo(IProgressMonitor aMonitor, IAdaptable aContext) throws ExecutionException {
		return Status.OK_STATUS;
	}
}
