package com.mia.studio.transformation.ui.jface.internal.editor;

import com.mia.common.Resolvable;
import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.utils.WorkbenchUtil;
import com.mia.studio.transformation.MiaTransformationPlugin;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;
import com.mia.studio.transformation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.transformation.core.artefact.utils.ITransformationArtefactUtils;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.editor.text.ServiceDocumentProvider;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationViewHelper;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IFileEditorInput;

import scriptor.trans.Scriptor;
import scriptor.trans.ScriptorEdition;
import scriptor.trans.rules.ProjectUnit;

/**
 * Editor input backed by a file, an artefact or an already loaded unit; the artefact, unit, file,
 * engine and edition are each resolved lazily on first use and then cached.
 */
public abstract class AbstractUnitEditorInput implements IUnitEditorInput {

	/* package */static class EditorCloser implements IResourceChangeListener,
			IResourceDeltaVisitor {

		private final AbstractUnitEditorInput fInput;

		public EditorCloser(AbstractUnitEditorInput input) {
			fInput = input;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.core.resources.IResourceChangeListener#resourceChanged
		 * (org.eclipse.core.resources.IResourceChangeEvent)
		 */
		public void resourceChanged(IResourceChangeEvent event) {
			// A change event without a delta, such as a pre-close or pre-delete notice, carries
			// nothing to visit.
			if ((fInput != null) && (event.getDelta() != null)) {
				try {
					event.getDelta().accept(this);
				} catch (CoreException e) {
					MiaStudioLogger.logError(e,
							TransformationUiJfacePlugin.getDefault());
				}
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.core.resources.IResourceDeltaVisitor#visit(org.eclipse
		 * .core.resources.IResourceDelta)
		 */
		public boolean visit(IResourceDelta delta) throws CoreException {
			final IFile file = fInput.getUnitFile();

			final boolean traverse;

			// Once the unit file itself is reached, its children are not visited; when no unit
			// file is known, nothing below the root is visited either.
			if ((file != null) && file.equals(delta.getResource())) {
				traverse = false;
				if (delta.getKind() == IResourceDelta.REMOVED) {
					IResolvableEditor editor = ITransformationEditorHelper.INSTANCE
							.findEditor(fInput);
					if (editor != null) {
						// The editor is closed through a synchronized proxy, since resource events
						// may be delivered outside the UI thread.
						editor = WorkbenchUtil.synchronize(
								IResolvableEditor.class, editor);
						editor.close(false);
					}
				}
			} else {
				traverse = file != null;
			}
			return traverse;
		}
	}

	/** The property used to store the kind of the selected element */
	public static final QualifiedName PROP_KIND = new QualifiedName(
			AbstractUnitEditorInput.class.getName(), "selectedKind"); //$NON-NLS-1$

	/** The property used to store the qualified path of a project element */
	public static final QualifiedName PROP_PATH = new QualifiedName(
			AbstractUnitEditorInput.class.getName(), "selectedPath"); //$NON-NLS-1$

	private final IFileEditorInput fInput;

	private ProjectUnit fUnit;

	private Scriptor fScriptor;

	private MSTransformationArtefact fArtefact;

	private IStatus fStatus;

	private IFile fUnitFile;

	private boolean fForceReadOnly;

	private Resolvable fElement;

	private EditorCloser fEditorCloser;

	private ServiceDocumentProvider fDocumentProvider;

	private ScriptorEdition fEdition;

	/**
	 * Create a new {@link AbstractUnitEditorInput} for a loaded
	 * {@link MSTransformationArtefact}.
	 * 
	 * @param artifact
	 *            a loaded {@link MSTransformationArtefact}
	 */
	public AbstractUnitEditorInput(MSTransformationArtefact artifact) {
		// The file input stays null here, so exists() returns false and the unit file is located
		// through the artefact.
		this((IFileEditorInput) null);
		fArtefact = artifact;
	}

	/**
	 * Create a new {@link AbstractUnitEditorInput} for a project unit.
	 * 
	 * @param aUnit
	 *            a {@link ProjectUnit}
	 * @param ruleSetElement
	 *            the selected project element, may be <code>null</code>
	 */
	public AbstractUnitEditorInput(final ProjectUnit aUnit,
			final Resolvable ruleSetElement) {
		this((IFileEditorInput) null);
		fUnit = aUnit;
		fElement = ruleSetElement;
	}

	/**
	 * Create a new {@link AbstractUnitEditorInput}.
	 * 
	 * @param input
	 *            the {@link IFileEditorInput}, may be {@code null}
	 */
	public AbstractUnitEditorInput(final IFileEditorInput input) {
		fInput = input;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.mia.studio.transformation.ui.jface.internal.editor.
	 * IUnitEditorInput#getElement()
	 */
	public Resolvable getElement() {
		return fElement;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IEditorInput#exists()
	 */
	public boolean exists() {
		if (fInput != null) {
			if (fInput.exists()) {
				return true;
			}
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IEditorInput#getName()
	 */
	public String getName() {
		String name = null;
		// An invalid status falls back to the file name, because asking for the unit would throw
		// from checkState().
		if (getStatus().isOK()) {
			final ProjectUnit provider = getUnit();
			if (provider != null) {
				name = provider.getName();
			}
		} else {
			if (fInput != null) {
				name = fInput.getFile().getName();
			}
		}
		if (name == null) {
			name = Messages.ServiceSetEditorInput_InvalidServiceSet;
		}
		return name;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IEditorInput#getToolTipText()
	 */
	public String getToolTipText() {
		String tooltip = "";//$NON-NLS-1$
		if (getStatus().isOK()) {

			final MSArtefact artefact = getArtefact();
			if (artefact != null) {
				tooltip = artefact.getBundleSymbolicName() + '#'
						+ artefact.getName();
			}
		}
		return tooltip;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IEditorInput#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapter) {
		Object object = null;
		if (ServiceDocumentProvider.class.equals(adapter)) {
			// The provider is created on the first request and the same one is handed out after
			if (fDocumentProvider == null) {
				fDocumentProvider = new ServiceDocumentProvider();
			}
			object = fDocumentProvider;
		}
		return object;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.mia.studio.transformation.ui.jface.internal.editor.
	 * IUnitEditorInput#getUnit()
	 */
	public ProjectUnit getUnit() {
		// The unit is loaded only once; after a failed load it stays null and every later call
		// tries again.
		if (fUnit == null) {
			// When the user calls this method it should check that
			// the state is valid. Only needed the first time when
			// loading the content.
			checkState();

			final MSTransformationArtefact artifact = getArtefact();

			try {
				if (artifact == null) {
					// Only reached when the file input is set; an input built from a unit alone
					// already has fUnit, so this branch is skipped.
					final IFile file = fInput.getFile();
					throw new IllegalStateException(MessageFormat.format(
							Messages.ServiceSetEditorInput_InvalidServiceSetFile, file));
				}
				loadProjectElement(artifact);
				if (fUnit == null) {
					throw new IllegalStateException(
							"The file has not been loaded yet in project image");
				}
			} catch (InterruptedException e) {
				fUnit = null;
			} catch (Exception e) {
				final String itemID;
				if (artifact != null) {
					itemID = artifact.getName();
				} else {
					if (fInput != null) {
						itemID = fInput.getName();
					} else {
						itemID = "";
					}
				}
				// Errors are kept in fStatus rather than thrown, so the caller sees a null unit
				// and a non-OK status.
				reportError(e, "ErrorState while loading ruleSet " + itemID);
			}
		}
		return fUnit;
	}

	/**
	 * Change which unit is being used by this input.
	 * 
	 * @param unit
	 *            the project unit to use
	 */
	public void setUnit(ProjectUnit unit) {
		fUnit = unit;
	}

	/**
	 * Specify which element is being selected in the project for this editor.
	 * The selection is stored on the unit file so that {@link #restore()} can
	 * select it again.
	 * 
	 * @param anElement
	 *            the project element to select
	 */
	public void setElement(final Resolvable anElement) {
		// A null element clears the selection but leaves the stored properties untouched, so
		// restore() still finds the previous selection.
		fElement = anElement;
		if (anElement != null) {
			/*
			 * Save the last selection so that we can restore it later when
			 * calling restore().
			 */
			try {
				saveProperties();
			} catch (CoreException e) {
				MiaStudioLogger.logWarning(e,
						TransformationUiJfacePlugin.getDefault());
			}
		}
	}

	/**
	 * Load the project unit of the given artifact and use it for this input.
	 * 
	 * @param artifact
	 *            the artifact to load
	 */
	private void loadProjectElement(MSTransformationArtefact artifact)
			throws CoreException, InvocationTargetException,
			InterruptedException {
		setUnit(TransformationViewHelper.loadProjectUnit(getScriptor(),
				artifact));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.mia.studio.transformation.ui.jface.internal.editor.
	 * IUnitEditorInput#getArtefact()
	 */
	public MSTransformationArtefact getArtefact() {
		// If the file, its project or the lookup is missing, the result stays null and the lookup
		// runs again on the next call.
		if (fArtefact == null) {
			checkState();

			final IFile file = getUnitFile();
			if (file != null) {
				final IProject project = IProjectUtils
						.getMiaStudioContainerProject(file);
				if (project != null) {
					try {
						final String bundleSymbolicName = IProjectUtils
								.getBundleSymbolicName(project);
                        fArtefact = (MSTransformationArtefact) ITransformationArtefactUtils.INSTANCE
								.getWorkspaceArtefact(bundleSymbolicName, file);
					} catch (CoreException e) {
						// A null prefix only matters for non-Core errors; it would show up in the
						// message as "null : ...".
						reportError(e, null);
					}
				}
			}
		}
		return fArtefact;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.mia.studio.transformation.ui.jface.internal.editor.IUnitEditorInput
	 * #isReadOnly()
	 */
	public boolean isReadOnly() {
		boolean canEditRules = false;

		try {
			// If the engine cannot be obtained, editing rights stay false, so the input reports
			// read-only.
			canEditRules = getScriptor().getEdition().canEditRules();
		} catch (CoreException e) {
			DebugUtils.debug(MiaTransformationPlugin.getDefault());
		}

		if (fForceReadOnly || (getUnitFile() == null) || !canEditRules) {
			return true;
		}
		return false;
	}

	/*
	 * Returns the status of this input; the engine is asked once whether the
	 * artefact can be used.
	 */
	public IStatus getStatus() {
		IStatus result = null;
		// The engine is only asked when an artefact was given but no unit is loaded yet; a failure
		// there is returned without being cached, so the next call asks again.
		if (fStatus == null) {
			// Once an error has been recorded by reportError, that cached status is returned from
			// then on and is never cleared.
			if ((fArtefact != null) && (fUnit == null)) {
				try {
					fStatus = getScriptor().canUseArtefact(fArtefact);
					result = fStatus;
				} catch (CoreException ex) {
					result = ex.getStatus();
				}
			} else {
				// Default state
				result = Status.OK_STATUS;
			}
		} else {
			result = fStatus;
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.mia.studio.transformation.ui.jface.internal.editor.
	 * IUnitEditorInput#getScriptor()
	 */
	public Scriptor getScriptor() throws CoreException {
		if (fScriptor == null) {
			// A null from the factory is turned into a CoreException, so callers never receive a
			// null engine.
			fScriptor = IScriptorFactory.INSTANCE.getScriptor();

			if (fScriptor == null) {
				throw new CoreException(
						new Status(
								IStatus.ERROR,
								"com.mia.studio.transformation.ui.jface",
								"Unable to acquire mia-studio engine"));
			}
		}
		return fScriptor;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.mia.studio.transformation.ui.jface.internal.editor.
	 * IUnitEditorInput#getUnitFile()
	 */
	public IFile getUnitFile() {
		// A null result is not cached, so the lookup runs again on later calls, for instance after
		// a unit has been set.
		if (fUnitFile == null) {
			IFile result = null;
			if (fInput != null) {
				result = fInput.getFile();
			}
			/*
			 * If the file has not been found with the editor input, try to
			 * locate it from the artefact.
			 */
			if ((result == null) && (fArtefact != null)) {
                result = ITransformationArtefactUtils.INSTANCE.getWorkspaceFile(fArtefact);
			}
			/*
			 * Otherwise try to locate it from the artefact of the unit
			 */
			if ((result == null) && (fUnit != null)
					&& (fUnit.getArtefact() != null)) {
                result = ITransformationArtefactUtils.INSTANCE
						.getWorkspaceFile(fUnit.getArtefact());
			}
			fUnitFile = result;
		}
		return fUnitFile;
	}

	/*
	 * Check if the engine is in a valid state otherwise the input should be
	 * flagged as forced readonly
	 */
	private void checkState() {
		final IStatus state = getStatus();
		if (!state.isOK()) {
			fForceReadOnly = true;

			throw new IllegalStateException(state.getMessage());
		}
		// Reset the value
		fForceReadOnly = false;
	}

	private void reportError(final Throwable throwable,
			final String prefixMsg) {
		final IStatus newStatus;

		final Throwable error = WorkbenchUtil.unwrapRealCause(throwable);
		if (error instanceof CoreException) {
			newStatus = ((CoreException) error).getStatus();
		} else {
			newStatus = new Status(IStatus.ERROR,
					"com.mia.studio.transformation.ui.jface", prefixMsg + " : "
					+ error.getMessage(), error);
		}

		// Errors pile up: the first is stored as is, the second wraps both in a MultiStatus, and
		// later ones are added to it.
		if ((fStatus != null) && (!fStatus.isOK())) {
			final MultiStatus mStatus;
			if (!(fStatus instanceof MultiStatus)) {
				mStatus = new MultiStatus(
						"com.mia.studio.transformation.ui.jface", IStatus.ERROR,
						Messages.AbstractUnitEditorInput_InvalidInput, null);
				mStatus.add(fStatus);
				mStatus.add(newStatus);
				fStatus = mStatus;
			} else {
				mStatus = (MultiStatus) fStatus;
				mStatus.add(newStatus);
			}
		} else {
			fStatus = newStatus;
		}
	}

	/**
	 * Returns one shared listener per input, so it can be added and removed again with the same
	 * instance.
	 */
	public IResourceChangeListener getResourceMonitor() {
		if (fEditorCloser == null) {
			fEditorCloser = new EditorCloser(this);
		}
		return fEditorCloser;
	}

	private void saveProperties() throws CoreException {
		final IFile file = getUnitFile();
		if (file != null) {
			final Resolvable element = getElement();
			// The unit itself is never stored as a selection; only elements inside it are
			// persisted.
			if (element != null && !ProjectUnit.class.isInstance(element)) {
				file.setPersistentProperty(PROP_KIND, element.getKind());
				file.setPersistentProperty(PROP_PATH,
						TransformationViewHelper.getQualifiedPath(element));
			}
		}
	}

	/**
	 * Does nothing unless both kind and path are given and the element can be found in the unit; a
	 * failing unit load is only logged.
	 */
	public void restoreFrom(final String kind, final String path) {
		Resolvable element = null;
		if (kind != null) {
			if (path != null) {
				final List<String> pathElements = TransformationViewHelper
						.splitQualifiedPath(path);
				final ProjectUnit unit;
				ProjectUnit tmpUnit = null;
				try {
					tmpUnit = getUnit();
				} catch (IllegalStateException ex) {
					/*
					 * The state is invalid; only log it without changing the
					 * state
					 */
					MiaStudioLogger.logWarning(ex,
							TransformationUiJfacePlugin.getDefault());
				}
				unit = tmpUnit;

				if (unit != null) {
					element = TransformationViewHelper.findElement(unit, kind,
							pathElements.toArray(new String[pathElements.size()]));
				}
			}
		}
		if (element != null) {
			// update the selected element
			setElement(element);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.mia.studio.transformation.ui.jface.internal.editor.
	 * IUnitEditorInput#restore()
	 */
	public void restore() throws CoreException {

		final IFile file = getUnitFile();
		if (file != null) {
			final String kind = file
					.getPersistentProperty(AbstractUnitEditorInput.PROP_KIND);
			final String path = file
					.getPersistentProperty(AbstractUnitEditorInput.PROP_PATH);
			restoreFrom(kind, path);
		}
	}

	/*
	 * The tracking ID is composed with the bundle symbolic name and the
	 * artefact name.
	 * 
	 * @see com.mia.studio.transformation.ui.jface.internal.editor.
	 * IResolvableEditorInput#getTrackingID()
	 */
	public String getTrackingID() {
		// Example: bundle "a.b" with artefact "X" gives "a.b:X"; with no artefact the ID is empty.
		final MSTransformationArtefact artefact = getArtefact();
		final StringBuilder str = new StringBuilder();
		if (artefact != null) {
			str.append(artefact.getBundleSymbolicName());
			str.append(':');
			str.append(artefact.getName());
		}
		return str.toString();
	}

	/**
	 * Control the read only property returned by the
	 * {@link IResolvableEditorInput}.
	 * 
	 * @param value
	 */
	public void setForceReadOnly(boolean value) {
		fForceReadOnly = value;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.mia.studio.transformation.ui.jface.internal.editor.
	 * IResolvableEditorInput#getScriptorEdition()
	 */
	public ScriptorEdition getScriptorEdition() {
		if (fEdition == null) {
			try {
				// Cached once set; a failing engine fixes the edition to ARCHITECT_COM for the
				// lifetime of this input.
				fEdition = getScriptor().getEdition();
			} catch (CoreException e) {
				/*
				 * The engine is not available, fall back to a default edition.
				 */
				fEdition = ScriptorEdition.ARCHITECT_COM;
			}
		}
		return fEdition;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.mia.studio.transformation.ui.jface.internal.editor.IUnitEditorInput
	 * #reload()
	 */
	public void reload() throws CoreException {
		final MSTransformationArtefact artifact = getArtefact();
		if (artifact != null) {
			try {
				// The unit is reloaded before the saved selection is restored, because restore()
				// looks up the element in the new unit.
				loadProjectElement(artifact);
				restore();
			} catch (InvocationTargetException ex) {
				throw new CoreException(new Status(IStatus.ERROR,
						"com.mia.studio.transformation.ui.jface",
						ex.getMessage(), ex));
			} catch (InterruptedException ex) {
				throw new CoreException(new Status(IStatus.ERROR,
						"com.mia.studio.transformation.ui.jface",
						ex.getMessage(), ex));
			}
		}
	}

	@Override
	public boolean needsReload() {
		// A unit marked as removed counts as needing a reload, the same as a unit that was never
		// loaded.
		if (fUnit == null || fUnit.isRemoved()) {
			return true;
		}
		return false;
	}

}
