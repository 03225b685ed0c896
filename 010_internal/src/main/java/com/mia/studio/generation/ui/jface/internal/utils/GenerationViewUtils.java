package com.mia.studio.generation.ui.jface.internal.utils;

import com.mia.common.Resolvable;
import com.mia.studio.common.core.internal.utils.ErrorStatus;
import com.mia.studio.common.core.internal.utils.IAdapterUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.generation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.editor.IEditorUtils;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.operation.CategoryLifecycleOperation;
import com.mia.studio.generation.ui.jface.internal.project.Messages;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.themes.ITheme;

import scriptor.generic.Scriptor;
import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.Package;
import scriptor.generic.kernel.PackageElement;
import scriptor.generic.kernel.Project;
import scriptor.generic.kernel.ProjectLoadingHandler;
import scriptor.generic.kernel.ProjectManager;

/**
 * A set of utility methods for Generation-View.
 * 
 * <!-- begin-user-doc --> Cette classe ne peut être instanciée, ses
 * méthodes sont statiques.
 * <!-- end-user-doc -->
 */
public final class GenerationViewUtils {

	/**
	 * Private so the class is never instantiated; every member is static.
	 */
	private GenerationViewUtils() {
		// nothing to do.
	}

	/**
	 * Returns the theme to use in all Generation-View GUI.
	 * 
	 * @return the theme to use in all Generation-View GUI.
	 */
	public static ITheme getEditionTheme() {
		// Every theme getter below reads the workbench's current theme on each call, so a theme
		// switch takes effect without restarting.
		return PlatformUI.getWorkbench().getThemeManager().getCurrentTheme();
	}

	/**
	 * Returns the theme color to use for an error message.
	 * 
	 * @return the theme color to use for an error message.
	 */
	public static Color getColorTextError() {
		// Registry lookup by key; the key must be declared in the theme so the registry has a
		// color to return.
		return getEditionTheme().getColorRegistry().get(
				IGenerationUIConstants.COLOR_TEXT_ERROR);
	}

	/**
	 * Returns the theme color to use for a warning message.
	 * 
	 * @return the theme color to use for an warning message.
	 */
	public static Color getColorTextWarning() {
		return getEditionTheme().getColorRegistry().get(
				IGenerationUIConstants.COLOR_TEXT_WARNING);
	}

	/**
	 * Returns the theme color to use for an empty text's part.
	 * 
	 * @return the theme color to use for an empty text's part.
	 */
	public static Color getColorTextEmpty() {
		return getEditionTheme().getColorRegistry().get(
				IGenerationUIConstants.COLOR_TEXT_EMPTY);
	}

	/**
	 * Theme color for calls in the template editor, keyed by COLOR_CALL_IN_TEMPLATE_EDITOR.
	 */
	public static Color getColorCallInTemplateEditor() {
		return getEditionTheme().getColorRegistry().get(
				IGenerationUIConstants.COLOR_CALL_IN_TEMPLATE_EDITOR);
	}

	/**
	 * Theme color for keywords in the template editor, keyed by COLOR_KEYWORDS_IN_TEMPLATE_EDITOR.
	 */
	public static Color getColorKeywordsInTemplateEditor() {
		return getEditionTheme().getColorRegistry().get(
				IGenerationUIConstants.COLOR_KEYWORDS_IN_TEMPLATE_EDITOR);
	}

	/**
	 * Returns the theme font to use for ECore packages in trees.
	 * 
	 * @return the theme font to use for ECore packages in trees.
	 */
	public static Font getFontEPackage() {
		return getEditionTheme().getFontRegistry().get(
				IGenerationUIConstants.FONT_EPACKAGES);
	}

	/**
	 * Returns the theme font to use for package elements in trees.
	 * 
	 * @return the theme font to use for package elements in trees.
	 */
	public static Font getFontPackageElement() {
		return getEditionTheme().getFontRegistry().get(
				IGenerationUIConstants.FONT_PACKAGE_ELEMENT);
	}

	/**
	 * Returns the theme font to use for categories in trees.
	 * 
	 * @return the theme font to use for categories in trees.
	 */
	public static Font getFontCategory() {
		return getEditionTheme().getFontRegistry().get(
				IGenerationUIConstants.FONT_CATEGORY);
	}

	/**
	 * Returns the theme font to use for MetaObjects in trees.
	 * 
	 * @return the theme font to use for MetaObjects in trees.
	 */
	public static Font getFontMetaObject() {
		return getEditionTheme().getFontRegistry().get(
				IGenerationUIConstants.FONT_META_OBJECT);
	}

	/**
	 * Returns the theme font to use for Reference qualifiers in trees.
	 * 
	 * @return the theme font to use for Reference qualifiers in trees.
	 */
	public static Font getFontReferenceQualifier() {
		return getEditionTheme().getFontRegistry().get(
				IGenerationUIConstants.FONT_REFENCE_QUALIFIER);
	}

	/**
	 * Displays the {@link MessageDialog} informing the user that a feature has
	 * not been implemented.
	 * 
	 * @param shell
	 *            the parent shell.
	 */
	public static void showNotImplementedDialog(Shell shell) {
		// Blocks until the user closes the information dialog.
		MessageDialog
				.openInformation(shell, "Mia-Studio",
						"Mia-Studio : this feature is not available.");
	}

	/**
	 * Returns the handler to use to show the status of the project loading
	 * process, if possible.
	 * 
	 * @return the handler to use to show the status of the project loading
	 *         process, if possible, otherwise <code>null</code>.
	 */
	public static ProjectLoadingHandler getStatusProjectLoadingHandler() {
		// Stays null when there is no status line or when looking it up throws; callers must
		// handle null.
		ProjectLoadingHandler result = null;
		try {
			// The cast assumes the workbench returns an IStatusLineManager for that service key.
			final IStatusLineManager statusLine = PlatformUI
					.getWorkbench().getService(IStatusLineManager.class);
			if (statusLine != null) {
				// Reports loading progress through the status line's own progress monitor.
				result = new ProjectLoadingHandler.BasicHandler2(statusLine.getProgressMonitor());
			}
		} catch (Exception ex) {
			// ignored: no handler is returned
		}
		return result;
	}

	/**
	 * Displays a dialog to create a new {@link Category}.
	 * 
	 * @param shell
	 *            the parent shell.
	 * @param metaObject
	 *            the {@link MetaObjectFacade} in which the category must be
	 *            created.
	 * 
	 * @return the created category, or <code>null</code> if the user did not
	 *         create a new category.
	 */
	public static Category showNewCategoryDialog(Shell shell,
			final MetaObjectFacade metaObject) {
		return showNewCategoryDialog(shell, metaObject, IEditorUtils.INSTANCE
				.getActivePackageEditor());
	}

	/**
	 * Displays a dialog to create a new {@link Category}.
	 * 
	 * @param shell
	 *            the parent shell.
	 * @param metaObject
	 *            the {@link MetaObjectFacade} in which the category must be
	 *            created.
	 * @param context
	 *            the edition context in which this operation is done. May be
	 *            <code>null</code> if none.
	 * @return the created category, or <code>null</code> if the user did not
	 *         create a new category.
	 */
	public static Category showNewCategoryDialog(Shell shell,
			final MetaObjectFacade metaObject, IAdaptable context) {
		// Stays null unless the dialog is closed with OK, and then no category is created.
		String name = null;
		final IInputValidator validator = new IInputValidator() {
			// Rejects a name that the meta-object already holds as a category, so a duplicate
			// cannot be confirmed.
			public String isValid(String newText) {
				String msg = null;
				if (metaObject.getCategory(newText) != null) {
					msg = MessageFormat.format(
							Messages.GenerationViewUtils_CategoryAlreadyExists,
							newText);
				}
				return msg;
			}
		};
		// The dialog opens with an empty initial value.
		InputDialog dialog = new InputDialog(shell, MessageFormat.format(
				Messages.GenerationViewUtils_New,
				"Category"), MessageFormat.format(
				Messages.GenerationViewUtils_NameOfNew,
				"Category"), "", // initial value (empty
														// by default) //$NON-NLS-1$
				validator);
		dialog.setBlockOnOpen(true);
		if (dialog.open() == Dialog.OK) {
			name = dialog.getValue();
		}
		Category category = null;
		if (name != null) {
			CategoryLifecycleOperation operation = new CategoryLifecycleOperation(
					metaObject, name, true);
			operation.setEditionContext(context);
			// When no edition context is given, the operation is told to ignore the context
			// instead of using a null one.
			operation.setIgnoreContext((context == null));
			try {
				// Runs through the undo framework so the creation can be undone; no monitor and no
				// info adaptable are passed.
				ViewUtils.runUndoableOperation(operation,
						null, null);
			} catch (ExecutionException e) {
				// A failed execution is only logged; the result read next may then be null.
				MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
			}
			// Read even after a failure, so callers receive whatever the operation produced,
			// possibly null.
			category = operation.getCreationResult();
		}
		return category;
	}

	/**
	 * Returns the best text to display for the designated
	 * {@link PackageElement}.
	 * 
	 * @param element
	 *            a {@link PackageElement}. May be <code>null</code>.
	 * @return the best {@link String} for the desiganted
	 *         {@link PackageElement}, or the empty {@link String} if
	 *         <code>element</code> is <code>null</code>.
	 */
	public static String getQualifiedDisplayName(final PackageElement element) {
		final String result;
		// A MOFAction gets the fuller qualified form; any other element uses its toString; null
		// yields an empty string.
		if (element instanceof MOFAction) {
			result = getQualifiedDisplayName((MOFAction) element);
		} else if (element != null) {
			result = String.valueOf(element);
		} else {
			result = ""; //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * Returns the best text to display for the designated {@link MOFAction}.
	 * 
	 * @param action
	 *            a {@link MOFAction}. May be <code>null</code>.
	 * @return the best {@link String} for the desiganted {@link MOFAction}, or
	 *         the empty {@link String} if <code>action</code> is
	 *         <code>null</code>.
	 */
	public static String getQualifiedDisplayName(final MOFAction action) {
		final String result;
		if (action == null) {
			result = ""; //$NON-NLS-1$
		} else {
			// Builds "signature - package::metaObject::category". The action's package,
			// meta-object and category must be non-null or this throws.
			result = MessageFormat.format("{0} - {1}::{2}::{3}", //$NON-NLS-1$
					action.getTextualShortSignature(), action.getPackage()
							.getName(), action.getMetaObjectFacade()
							.getMetaObjectUnambiguousName(), action
							.getCategory().getName());
		}
		return result;
	}

	/**
	 * Returns the first category that has package elements. If there is none, it returns the first
	 * non-null category seen, or null when every entry is null or the list is empty.
	 */
	public static Category getFirstNonEmptyCategory(List<Category> categories) {
		Category category = null;
		boolean cIsSelectable;
		boolean categoryIsSelectable;
		for (Category c : categories) {

			// Null entries never count as selectable.
			cIsSelectable = c != null && !c.getPackageElements().isEmpty();
			// Takes the first entry even if it is null or empty, and replaces it only with a
			// selectable one. For [null, empty, A], category is null, then the empty one, then A.
			if ((category == null)
					|| (cIsSelectable && category.getPackageElements()
							.isEmpty())) {
				category = c;
			}
			categoryIsSelectable = category != null
					&& !category.getPackageElements().isEmpty();
			// Stops at the first selectable category, so later ones are never examined.
			if (categoryIsSelectable) {
				break;
			}
		}
		return category;
	}

	/**
	 * Treats null the same as an empty collection.
	 */
	private static boolean isEmpty(Collection<?> collection) {
		if ((collection == null) || (collection.isEmpty()))
			return true;
		return false;
	}

	/**
	 * Meta-object status over its live elements. An empty or null package list means every package
	 * is considered.
	 */
	public static ErrorStatus getErrorStatus(MetaObjectFacade meta,
			List<Package> packages) {
		ErrorStatus eStatus = ErrorStatus.Correct;
		// A null meta-object throws here.
		for (PackageElement pe : meta.getPackageElements()) {
			// Removed elements never affect the status.
			if (pe.isRemoved())
				continue;
			if (isEmpty(packages) || packages.contains(pe.getPackage()))
				if (pe.hasError()) {
					if (pe.hasWarning()) {
						eStatus = ErrorStatus.Warning;
					} else {
						eStatus = ErrorStatus.Error;
						break;
					}
				}
		}
		return eStatus;
	}

	/**
	 * Same rule as the meta-object overload, applied to the elements of one category.
	 */
	public static ErrorStatus getErrorStatus(Category category,
			List<Package> packages) {
		ErrorStatus eStatus = ErrorStatus.Correct;
		for (PackageElement pe : category.getPackageElements()) {
			if (pe.isRemoved())
				continue;
			if (isEmpty(packages) || packages.contains(pe.getPackage()))
				if (pe.hasError()) {
					if (pe.hasWarning()) {
						eStatus = ErrorStatus.Warning;
					} else {
						eStatus = ErrorStatus.Error;
						break;
					}
				}
		}
		return eStatus;
	}

	/**
	 * Here a warning takes precedence over an error, the reverse of the element scans above. Null
	 * yields Correct.
	 */
	public static ErrorStatus getErrorStatus(Resolvable resolvable) {
		ErrorStatus eStatus = ErrorStatus.Correct;
		if (resolvable != null) {
			if (resolvable.hasWarning()) {
				eStatus = ErrorStatus.Warning;
			} else if (resolvable.hasError()) {
				eStatus = ErrorStatus.Error;
			}
		}
		return eStatus;
	}

	/**
	 * Return if the file in argument can be associated to an errorStatus.
	 * 
	 * @param file
	 * @return <code>ErrorStatus.Warning</code> or <code>ErrorStatus.Error</code> if
	 *         the file has a warning or an error otherwise
	 *         <code>ErrorStatus.Correct</code>.
	 */
	public static ErrorStatus getErrorStatus(IFile file) {
		// Non-package files adapt to null and stay Correct.
		MSPackage artifact = IAdapterUtils.adapt(file,
				MSPackage.class);
		ErrorStatus result = ErrorStatus.Correct;
		if (artifact != null) {
			// Any failure while resolving the project or package is logged as a warning, and the
			// status stays Correct.
			try {
				Scriptor scriptor = IScriptorFactory.INSTANCE.getScriptor();
				ProjectManager projectManager = scriptor.getProjectManager();
				// Only projects the manager already holds are checked; this method never loads
				// one.
				Project project = projectManager.getProject(artifact
						.getBundleSymbolicName());
				if (project != null) {
					// The package is passed as a Resolvable, using its warning-before-error rule.
					Package pkg = project.getPackage(artifact);
					if (pkg != null)
						result = GenerationViewUtils.getErrorStatus(pkg);
				}
			} catch (Exception ex) {
				MiaStudioLogger.logWarning(ex, GenerationUiJfacePlugin.getDefault());
			}
		}
		return result;
	}

	/**
	 * Loads the designated package.
	 * 
	 * @param msPackage
	 *            the {@link MSPackage} to load.
	 * @return the loaded package.
	 * @throws InvocationTargetException
	 *             if an error occurred.
	 * @throws InterruptedException
	 *             if the operation has been canceled.
	 */
	public static Package loadPackage(final Scriptor scriptorInstance,
			final MSPackage msPackage) throws InvocationTargetException,
			InterruptedException {
		// An already loaded project is reused. Otherwise the project is loaded with status-line
		// progress, or, if there is no status line, inside a modal progress dialog.
		final ProjectManager projectManager = scriptorInstance
				.getProjectManager();
		// the following array will contain the loaded package:
		final Package[] pkg = new Package[1];
		// Projects are looked up by the package's bundle symbolic name.
		final Project existingProject = projectManager.getProject(msPackage
				.getBundleSymbolicName());
		if (existingProject != null) {
			// The result may be null if the loaded project does not contain this package.
			pkg[0] = existingProject.getPackage(msPackage);
		} else {
			final ProjectLoadingHandler handler = GenerationViewUtils
					.getStatusProjectLoadingHandler();
			if (handler != null) {
				final Project rawProject = projectManager.loadProject(
						msPackage, handler);
				pkg[0] = rawProject.getPackage(msPackage);
			} else {
				// no status line available: load inside a progress dialog
				final ProgressMonitorDialog dialog = new ProgressMonitorDialog(
						PlatformUI.getWorkbench().getDisplay().getActiveShell());
				// Forked and cancelable: the load runs off the UI thread, and a cancel surfaces as
				// InterruptedException. The array lets the inner runnable hand the package back.
				dialog.run(true, true, new IRunnableWithProgress() {

					// Errors thrown while loading are wrapped by the dialog in an
					// InvocationTargetException.
					@Override
					public void run(IProgressMonitor monitor)
							throws InvocationTargetException,
							InterruptedException {
						final Project rawProject = projectManager.loadProject(
								msPackage, new ProjectLoadingHandler.BasicHandler2(monitor));
						pkg[0] = rawProject.getPackage(msPackage);
					}
				});
			}
		}
		// Read after the dialog's run returns, which blocks until the load is done.
		return pkg[0];
	}

	/**
	 * Return the font to use for the license information dislayed in licences
	 * dialog.
	 * 
	 * @return The font to use for the license information dislayed in licences
	 *         dialog.
	 */
	public static Font getFontExtraLicenseInformations() {
		// Theme font for the license information shown in the licenses dialog.
		return getEditionTheme()
				.getFontRegistry()
				.get(IGenerationUIConstants.FONT_EXTRA_LICENSES_INFORMATIONS);
	}

	/**
	 * Return the a version Bold of <code>font</code>.
	 * 
	 * @param font
	 *            The {@link Font} selected.
	 * @return The bold version of <code>font</code>.
	 */
	public static Font getBoldFont(final Font font) {
		// Registers the font's data under a key built from it, then derives the bold variant
		// from the font registered under that key.
		final FontRegistry registry = getEditionTheme().getFontRegistry();
		final FontData[] fontData = font.getFontData();
		final String key = fontData[0].toString();
		if (!registry.hasValueFor(key)) {
			registry.put(key, fontData);
		}
		return registry.getBold(key);
	}

}
