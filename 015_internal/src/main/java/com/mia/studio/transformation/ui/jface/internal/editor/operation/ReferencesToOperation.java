/*
 * Runs a reference search for one resolvable element across every artefact returned by the
 * artefact lookup, as an operation whose undo does nothing and whose redo searches again. execute
 * builds the scope, then configureQuery picks the search text: either the element's own name, or,
 * for a Traceable element not flagged as this-object, the name of one of its potential called
 * objects, which the user picks when there are several. When no text ends up in the query, an
 * information dialog is shown instead of a search. Only rules, scenarios and services are
 * searched, matching the text case-insensitively as a plain substring in source and documentation.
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
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationImageUtils;
import com.mia.studio.transformation.ui.jface.internal.viewers.UnitElementLabelProvider;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

import scriptor.trans.common.Traceable;
import scriptor.trans.rules.QARule;
import scriptor.trans.rules.Service;

public class ReferencesToOperation extends AbstractResolvableEditionOperation {

	/**
	 * When true, the search text is the element's own name even if the element is Traceable.
	 */
	private final boolean fThisObject;
	private final Resolvable fElement;

	public ReferencesToOperation(Resolvable element, boolean thisObject) {
		// The label is the element name followed by " References", e.g. "foo References"; it also
		// titles the nothing-to-search dialog.
		super(element.getName() + " References");

		fThisObject = thisObject;
		fElement = element;
	}

	@Override
	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		final TransformationSearchQuery query = new TransformationSearchQuery(createScope());

		final Shell shell = IAdapterUtils.adapt(info, Shell.class);

		configureQuery(shell, query);

		// No text is added when a Traceable element has no potential called objects, when the user
		// cancels the selection dialog, or when the chosen item is not a Resolvable.
		if (!query.getTextContents().isEmpty()) {
			final ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(IAdapterUtils.adapt(info, Shell.class));

			// runQueryInForeground runs the search in the UI thread under the modal progress
			// dialog, not as a background job.
			NewSearchUI.runQueryInForeground(progressDialog, query);
		} else {
			MessageDialog.openInformation(shell, getLabel(), Messages.ReferencesToOperation_NothingToSearch);
		}

		// OK is returned both when a search ran and when only the information dialog was shown.
		return Status.OK_STATUS;
	}

	private void collectContentPattern(final Shell shell, Collection<String> processedElements,
		TransformationSearchQuery query, Collection<?> calledObjects) {
		Object[] selection = new Object[0];

		// A single candidate is used directly, with no dialog shown.
		if (calledObjects.size() == 1) {
			selection = new Object[] { calledObjects.iterator().next() };
		} else if (!calledObjects.isEmpty()) {
			final ElementListSelectionDialog listDialog = new ElementListSelectionDialog(shell, new UnitElementLabelProvider());

			listDialog.setAllowDuplicates(false);
			listDialog.setBlockOnOpen(true);
			listDialog.setMultipleSelection(false);
			listDialog.setElements(calledObjects.toArray(new Object[calledObjects.size()]));
			listDialog.setMessage(Messages.ReferencesToOperation_SelectedACalledObject);
			listDialog.setTitle(MessageFormat.format(Messages.ReferencesToOperation_ReferencesToObjectCalledBy, fElement.getName()));
			listDialog.setImage(TransformationImageUtils.getImage("icons/full/eview16/logo.gif"));
			// The first candidate is preselected; cancelling the dialog leaves selection empty, so
			// nothing is added to the query.
			listDialog.setInitialElementSelections(Collections.singletonList(calledObjects.iterator().next()));

			if (listDialog.open() == Window.OK) {
				selection = listDialog.getResult();
			}
		}

		// Names already in processedElements are skipped, so each distinct name reaches the query
		// at most once, and items that are not Resolvable are ignored.
		for (Object next : selection) {
			if (next instanceof Resolvable) {
				final Resolvable resolvable = (Resolvable) next;

				if (!processedElements.contains(resolvable.getName())) {
					processedElements.add(resolvable.getName());

					query.addTextContent(resolvable.getName());
				}
			}
		}
	}

	private void configureQuery(final Shell shell, TransformationSearchQuery query) {
		if (fThisObject) {
			query.setTextContent(fElement.getName());
		} else if (fElement instanceof Traceable) {
			Set<String> processedElements = new HashSet<String>();

			// Binding happens before getPotentialCalledObjects is read, and only for a Service or
			// a QARule.
			bind(fElement);
			collectContentPattern(shell, processedElements, query, ((Traceable) fElement).getPotentialCalledObjects());
		} else {
			query.setTextContent(fElement.getName());
		}

		// Every branch above ends with the same fixed options: rules, scenarios and services are
		// searched; imports, rule sets and service sets are not.
		query.setSearchImports(false);
		query.setSearchRules(true);
		query.setSearchRuleSets(false);
		query.setSearchScenarios(true);
		query.setSearchServices(true);
		query.setSearchServiceSets(false);
		query.setTextContentInSource(true);
		query.setTextContentInDocumentation(true);
		query.setTextContentMatchCase(false);
		query.setTextContentRegularExpression(false);
		query.setTextContentWholeWord(false);
	}

	/**
	 * Bind service-related elements.
	 * 
	 * @param element
	 */
	private static void bind(Resolvable element) {
	    if (element instanceof Service) {
	        ((Service) element).bind();
	    } else if (element instanceof QARule) {
	        // For a rule, the system services of both its query and its action are bound.
	        final QARule rule = (QARule) element;

	        rule.getQuery().getSystemService().bind();
	        rule.getAction().getSystemService().bind();
	    }
    }

	/**
	 * The scope covers the artefacts found through the any filter, wrapped so that duplicates are
	 * ignored.
	 */
	private static ITransformationSearchScope createScope() {
		return TransformationSearchScopeFactory.createScope(//
				ITransformationArtefactUtils.INSTANCE.findAllArtefacts(false, //
						FilterFactory.ignoreDuplicates(FilterFactory.any()) //
						) //
				);
	}

	@Override
	public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		return execute(monitor, info);
	}

	@Override
	public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		// Undo does nothing and reports OK; redo simply reruns execute, which may prompt for a
		// called object again.
		return Status.OK_STATUS;
	}
}
