package com.mia.studio.generation.ui.jface.internal.editor.pkg.operation;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.core.util.PackageElementReference;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.editor.IEditorUtils;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.IPackageEditor;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MacroPropertyAware;
import scriptor.generic.kernel.PackageElement;

/** <p>Undoable operation that adds or removes a macro property of an element.</p>
 */
public abstract class AbstractMacroPropertyLifecycleOperation extends AbstractPackageEditionOperation 
{

	/** <p>Package element reference.</p> */
	private final PackageElementReference fElement;
	
	/** <p>Contenu de la propriété.</p> */
	private String fLastContent;

	/** <p>Default content.</p> */
	private final String fDefaultContent;
	
	/** <p>Is operation in create or remove mode.</p> */
	private final boolean fCreate;
	
	/** <p>Monitor of the current execution.</p> */
	private IProgressMonitor fCurrentMonitor;
	
	/** <p>Constructor.</p>
	 * @param element
	 * @param forCreation
	 * @param defaultContent default content.
	 */
	protected AbstractMacroPropertyLifecycleOperation(
        MacroPropertyAware element,
        boolean forCreation, String defaultContent) 
    {
		// The label starts empty and is set right after, once the mode is known.
		super("");
		// A reference is kept, not the element, and is resolved again on every use through
		// getElement.
		fElement = new PackageElementReference((PackageElement) element);
		fCreate = forCreation;
        fDefaultContent = defaultContent;
		// In create mode the label is built as an addition, in remove mode as a removal.
		setLabel(getLabel(element, ! forCreation));
	}
	
	@Override
    public IStatus execute(IProgressMonitor monitor, IAdaptable info)
			throws ExecutionException
    {
		// Kept so the overridden notifyViewAndRevealElement can save with the monitor of the
		// current run.
		fCurrentMonitor = monitor;
		IStatus result = Status.OK_STATUS;
		if (fCreate) {
			result = doAdd();
		} else {
			result = doRemove();
		}
		// Subclass hooks run after the model change; their failures are only logged.
		notifyExecutionDone();
		// Only execute saves here; undo relies on the save done inside notifyViewAndRevealElement.
		savePackageEditor(monitor);
		return result;
	}
		
	@Override
    public IStatus redo(IProgressMonitor monitor, IAdaptable info)
			throws ExecutionException
    {
		// Redo replays execute, so it uses the content captured by the last removal.
		return execute(monitor, info);
	}

	@Override
    public IStatus undo(IProgressMonitor monitor, IAdaptable info)
			throws ExecutionException 
    {
		fCurrentMonitor = monitor;
		IStatus result = null;
		// Undo applies the opposite of the mode: create mode removes, remove mode adds back.
		if (fCreate) {
			result = doRemove();
		} else {
			result = doAdd();
		}
		notifyExecutionDone();
		return result;
	}
	
	// *************************************************************************
	// Private: 
	// *************************************************************************

	private IStatus doAdd() {
		setLabel(getLabel(getElement(), true));
		String content = null;
		// Content saved by a previous removal is restored first, so an undo brings back edited
		// text and not the default.
		if (fLastContent != null) {
			content = fLastContent;
		} else {
		    content = fDefaultContent;
		}
		final MOFAction action = basicAdd(getElement(), content);
		getElement().getPackage().setModified(true); 
		// Reveals the added action when basicAdd returns one, otherwise the owning element.
		notifyViewAndRevealElement(action == null ? (PackageElement) getElement() : action);
		return Status.OK_STATUS;
	}

	private IStatus doRemove() {
		final MacroPropertyAware element = getElement();
		setLabel(getLabel(element, false));
		// Content is captured before removal, since it cannot be read once the property is gone.
		fLastContent = basicGetContent(element);
		// The virtual resource is taken before removal and refreshed after it.
		final IResource virtualResource = element.getVirtualResource();
		basicRemove(element);
		refreshVirtualResource(virtualResource);
		element.getPackage().setModified(true);
		notifyViewAndRevealElement((PackageElement) element);
		return Status.OK_STATUS;
	}

	private void notifyExecutionDone() {
		try {
			executionDone();
		} catch (Exception e) {
			// these method is called when execution is done, 
			// rollback if in error is not possible
		    MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
		}
	}

	/** <p>Called when execution done.
	 * Nothing here use subclasses for operation specific task.</p>
	 */
	protected void executionDone() { // NOP
	}
	
	// *************************************************************************
	// Protected: 
	// *************************************************************************

	/** <p>Getter for the element.</p>
	 * @return the element.
	 */
	protected MacroPropertyAware getElement() {
		// May throw IllegalStateException when the reference no longer resolves; savePackageEditor
		// handles that case.
		return (MacroPropertyAware) fElement.getPackageElement();
	}

	@Override
    protected void notifyViewAndRevealElement(PackageElement packageElement) {
        // Saving before revealing means every add and remove is persisted, even during undo.
        savePackageEditor(fCurrentMonitor);
        super.notifyViewAndRevealElement(packageElement);
    }
	
	@Override
    protected void savePackageEditor(IProgressMonitor monitor) {
        super.savePackageEditor(monitor);
        PackageElement element = null;
        try {
            element = (PackageElement) getElement();
        } catch (IllegalStateException e) {
            MiaStudioLogger.logInfo(e, GenerationUiJfacePlugin.getDefault());
        }
        IPackageEditor editor = null;
        if (element != null) {
            editor = IEditorUtils.INSTANCE.findPackageEditor(element);
        }
        // the editor of the element is saved regardless of isDisablePackageSave()
        if (editor != null && editor.isDirty()) {
            editor.save(false);
        }
    }
	
	/** <p>Create label for given elements.
	 * @param element
	 * @param forRemoval
	 * @return label
	 */
	protected abstract String getLabel(MacroPropertyAware element, boolean forRemoval);
	
	/** <p>Add.</p>
	 * @param element
	 * @param content
	 * @return added macro property.
	 */
	protected abstract MOFAction basicAdd(MacroPropertyAware element, String content);

	/** <p>Remove.</p>
	 * @param element
	 */
	protected abstract void basicRemove(MacroPropertyAware element);
	
	/** <p>Get content.</p>
	 * @param element
	 * @return content.
	 */
	protected abstract String basicGetContent(MacroPropertyAware element);
}
