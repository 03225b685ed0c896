/*
 * Base class for undoable edits of a package model. It keeps a label, a list of undo contexts and
 * an IAdaptable edition context, and from that context it adapts the package editor, the undo
 * context and the actions and categories views. After changing the model, subclasses call the
 * protected helpers to reveal an element or refresh a view, to mark or save the editor, and to
 * update markers and workspace resources around additions and removals. The edition context should
 * be set before execution, because canExecute, canUndo and canRedo return false without an
 * adaptable package editor unless ignoreContext is set.
 */
package com.mia.studio.generation.ui.jface.internal.editor.pkg.operation;

import com.mia.common.util.Strings;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.navigator.model.Node;
import com.mia.studio.common.ui.jface.internal.navigator.viewer.AutoRefreshManager;
import com.mia.studio.generation.core.compilation.IPackageCompiler;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.editor.IEditorUtils;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.IPackageEditor;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.PackageEditionUndoContext;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.PackageEditor;
import com.mia.studio.generation.ui.jface.internal.navigator.model.GenerationNodeFactory;
import com.mia.studio.generation.ui.jface.internal.navigator.model.impl.GenerationArtefactContentManager;
import com.mia.studio.generation.ui.jface.internal.widgets.ActionsView;
import com.mia.studio.generation.ui.jface.internal.widgets.CategoriesView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.FileTemplate;
import scriptor.generic.kernel.GenerationStep;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MacroCondition;
import scriptor.generic.kernel.MacroPostWriteAction;
import scriptor.generic.kernel.MacroPostaction;
import scriptor.generic.kernel.MacroPreAction;
import scriptor.generic.kernel.MacroPropertyAware;
import scriptor.generic.kernel.PackageElement;
import scriptor.generic.kernel.Template;

/** <p>Abstract operation for package edition, take care of
 * refreshing tree and revealing elements.</p>
 *  
 */
public abstract class AbstractPackageEditionOperation 
	implements IUndoableOperation 
{

    /** <p>The edition context.</p> */
    private IAdaptable editionContext;
	
	/** <p>contexts.</p> */
	private final List<IUndoContext> contexts;
	
	/** <p>Label.</p> */
	private String label;
	
    /** <p>Should it ignore context? (Method canXXX).</p> */
	private boolean ignoreContext;
	
    /** <p>Should it disable package save? (Method doSave).</p> */
	private boolean disablePackageSave;
	
	/** <p>Constructor for AbstractPackageEditionOperation.</p>
	 * @param label label.
	 */
	public AbstractPackageEditionOperation(String label) {
		// A null label fails this assertion. A subclass that builds its label later can pass an
		// empty string and call setLabel afterwards.
		Assert.isNotNull(label);
		this.label = label;
		this.contexts = new ArrayList<IUndoContext>();
        // disablePackageSave keeps its default of false, so savePackageEditor saves unless a
        // caller turns saving off.
        this.ignoreContext = false;
	}

    /** 
     * @return a boolean.
     */
    public boolean isDisablePackageSave() {
        return disablePackageSave;
    }
    
    /** 
     * @param value a boolean.
     * @return this.
     */
    public AbstractPackageEditionOperation setDisablePackageSave(boolean value) {
        // Returning this lets the call be chained onto the constructor, for example new
        // SomeOperation(...).setDisablePackageSave(true).
        this.disablePackageSave = value;
        return this;
    }

    /** 
     * @param packageElement 
     */
    protected void notifyViewAndRevealElement(
            final PackageElement packageElement) 
    {
        // With a non-null element, only the package editor for it is opened through IEditorUtils
        // and no view is refreshed here. With null, the actions view from the edition context, if
        // there is one, is refreshed instead.
        if (packageElement != null) {
            IEditorUtils.INSTANCE.openPackageEditorFor(packageElement);
        } else {
            final ActionsView view = getContextData(ActionsView.class);
            if (view != null) {
                view.getViewer().refresh(true);
                final List<Category> categories = view.getConfig().getCategories();
                final List<PackageElement> newSelection;
                // Only the first category is checked. With categories [A (empty), B (holding x)],
                // the new selection is empty, not x.
                if (!categories.isEmpty() && !categories.get(0).getPackageElements().isEmpty()) {
                    newSelection = Collections.singletonList(
                            categories.get(0).getPackageElements().iterator().next());
                } else {
                    newSelection = Collections.emptyList();
                }
                // The selection is always replaced, so an edit that leaves no elements in the
                // first category clears the view's selection.
                view.setSelectedPackageElements(newSelection);
            }
        }
    }
    
    /** 
     * @param category 
     */
    protected void notifyViewAndRevealCategory(
            final Category category) 
    {
        // Nothing happens when the edition context does not adapt to a CategoriesView.
        final CategoriesView view = getContextData(CategoriesView.class);
        if (view != null) {
            view.getViewer().refresh(true);
            // A null category refreshes the view but leaves its selection as it was.
            if (category != null) {
                view.setSelectedElements(Collections.singleton(category).iterator());
            }
        }
    }
    
    /** 
     * @param dirty a boolean.
     */
    protected void markDirty(boolean dirty) {
        // This adapts the concrete PackageEditor class, whereas the canXXX checks adapt the
        // IPackageEditor interface. Without a PackageEditor in the context this does nothing.
        final PackageEditor editor = getContextData(PackageEditor.class);
        if (editor != null) {
            editor.markDirty(dirty);
        }
    }
    
    /** 
     * @param monitor 
     */
    protected void savePackageEditor(IProgressMonitor monitor) {
        // When disablePackageSave is true, no save happens at all, even if the editor is dirty.
        if (!isDisablePackageSave()) {
            final PackageEditor editor = getContextData(PackageEditor.class);
            if (editor != null) {
                editor.doSave(monitor);
            }
        }
    }

    /** 
     * @see #setEditionContext(IAdaptable)
     */
    public final void configureForActiveEditor() {
        // The active package editor becomes the edition context, so its undo context is registered
        // too. A null result clears the context and leaves the registered contexts untouched.
        setEditionContext(IEditorUtils.INSTANCE.getActivePackageEditor());
    }
    
    /** 
     * @param <T> a T class.
     * @return a T object.
     */
    @SuppressWarnings("unchecked")
    protected <T> T getContextData(Class<T> type) {
        // The result is null when there is no edition context or when the context does not adapt
        // to the requested type.
        T result = null;
        if (getEditionContext() != null) {
            result = getEditionContext().getAdapter(type);
        }
        return result;
    }
    
	/** 
     * @return editionContext
     */
	public final IAdaptable getEditionContext() {
	    return this.editionContext;
	}
	
    /** 
     * @param context the editionContext.
     */
    public void setEditionContext(IAdaptable context) {
        // Contexts are only ever added here. Replacing or clearing the edition context does not
        // remove an undo context that an earlier context registered.
        this.editionContext = context;
        if (this.editionContext != null) {
            IUndoContext undoContext = getContextData(IUndoContext.class);
            if (undoContext != null) {
                addContext(undoContext);
            }
        }
    }
    
	public void addContext(IUndoContext context) {
		// A context already in the list by equals is skipped, so calling this and
		// setEditionContext with the same undo context records it only once.
		if (! this.contexts.contains(context)) {
			this.contexts.add(context);
		}
	}
	/**<p>Can execute only with a package editor, unless context is ignored.</p> 
	 * @return whether the operation can be executed
	 */
	public boolean canExecute() {
        // Only the presence of the adaptable package editor is checked. canRedo and canUndo apply
        // the same rule.
        if (! isIgnoreContext() && getContextData(IPackageEditor.class) == null) {
            return false;
        }
	    return true;
	}

    public boolean canRedo() {
        if (! isIgnoreContext() && getContextData(IPackageEditor.class) == null) {
            return false;
        }
        return true;
    }

    public boolean canUndo() {
        if (! isIgnoreContext() && getContextData(IPackageEditor.class) == null) {
            return false;
        }
        return true;
    }

	/**<p>NOP.</p> */
	public void dispose() {//NOP
	}

	/**<p>Getter for the contexts.</p> 
	 * @return IUndoContext[]
	 */
	public final IUndoContext[] getContexts() {
		// The returned array is a new snapshot, so changing it does not alter the operation's
		// contexts.
		return this.contexts.toArray(new IUndoContext[this.contexts.size()]);
	}

	
    public String getLabel() {
        return this.label;
    }
	
    /**
     * Setter for the label.
     * 
     * @param name the label.
     */
    public void setLabel(String name) {
        this.label = name;
    }

	public final boolean hasContext(IUndoContext context) {
		Assert.isNotNull(context);
		boolean found = false;
		int i = this.contexts.size() - 1;
		IUndoContext otherContext;
		// For a disposed PackageEditionUndoContext, only a match in the given context's direction
		// counts. Otherwise a match in either direction is enough, so a broader registered context
		// can claim the given one.
		boolean strict = context instanceof PackageEditionUndoContext 
            && ((PackageEditionUndoContext) context).isDisposed();
		// The scan runs from the most recently added context backwards and stops at the first
		// match.
		for (; i > -1 && ! found; i--) {
			otherContext = this.contexts.get(i);
			found = context.matches(otherContext) 
                || (! strict && otherContext.matches(context));
		}
		return found;
	}

	public void removeContext(IUndoContext context) {
        // Removing a context that is not in the list leaves the list unchanged.
        this.contexts.remove(context);
	}
	
    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(getLabel());
        stringBuffer.append('(');
        // Each context is followed by a comma, so label "Add" with contexts c1 and c2 prints as
        // "Add(c1,c2,)", and an operation with no contexts prints as "Add()".
        for (IUndoContext context : this.contexts) {
            stringBuffer.append(context.toString());
            stringBuffer.append(',');
        }
        stringBuffer.append(')');
        return stringBuffer.toString();
    }
	
	/** 
	 * @param action
	 * @return status
	 */
	protected final static IStatus postAddition(MOFAction action) {
	    try {
            // A failure to get the source file is only written to the debug output and does not
            // change the returned status.
            action.getSourceFile(true);
        } catch (Exception e) {
            DebugUtils.debug(
                    GenerationUiJfacePlugin.getDefault(), e.getMessage());
        }
        // refresh file for create
	    final IResource virtualResource = action.getVirtualResource();
        if (virtualResource != null) {
            refreshVirtualResource(virtualResource);
            // The navigator is asked to add a node only when file-system artefacts are enabled for
            // sub-elements and the action has no owner. Owned actions get the resource refresh
            // alone.
            if (GenerationArtefactContentManager.isFSEnabledForArtifactsSubElements()
                    && action.getOwner() == null) {
                AutoRefreshManager.requestAdd(new Node[] { 
                        GenerationNodeFactory.INSTANCE.createPackageElement(
                                virtualResource) });
            }
        }
	    // refresh Problem view markers
	    IStatus result = Status.OK_STATUS;
        try {
            // This swaps the markers the reverse way from beforeRemoval: the removed marker is
            // dropped and a modified marker is added. A CoreException becomes an ERROR status
            // after the resource refresh has already happened.
            IPackageCompiler.INSTANCE.removeMarker(action, "com.mia.studio.generation.core.markers.removed_action");
            IPackageCompiler.INSTANCE.createMarker(action, "com.mia.studio.generation.core.markers.modified_action");
        } catch (CoreException e) {
            result = new Status(
                    IStatus.ERROR, 
                    "com.mia.studio.generation.ui.jface", 
                    e.getMessage(), e);
        }
        return result;
	}
	/** @param resource resource to refresh, may be null */
	public static void refreshVirtualResource(final IResource resource) {
	    // A null resource or one that does not exist is ignored. The parent is refreshed to
	    // infinite depth so the folder holding the virtual file picks up its creation or deletion.
	    if (resource != null && resource.exists()) {
	        try {
	            // refresh the parent of the virtual file
	            resource.getParent().refreshLocal(IResource.DEPTH_INFINITE, null);
	        } catch (CoreException e) {
	            // A refresh failure is logged as a warning and never reaches the caller.
	            MiaStudioLogger.logWarning(e, GenerationUiJfacePlugin.getDefault());
	        }
	    }
	}
	
    /** copy properties from element to operation.
     * @param element the element
     * @param operation the operation
     */
    protected static void copyProperties(
            PackageElement element, IMacroPropertyAwareOperation operation) 
    {
        // Documentation is always copied, even when it is null. The other values are copied only
        // for the matching element types and only from sub-elements that exist.
        operation.setDocumentation(element.getDocumentation());
        if (element instanceof FileTemplate) {
            operation.setFileEncoding(((FileTemplate) element).getFileEncoding());
            final MacroPostWriteAction postWriteAction = 
                ((FileTemplate) element).getPostWriteAction();
            if (postWriteAction != null) {
                operation.setPostWriteActionCode(postWriteAction.getSource());
            }
            final Template filename = ((FileTemplate) element).getFilename();
            if (filename != null) {
                operation.setFilenameCode(filename.getSource());
            }
        }
        if (element instanceof Template) {
            final Template template = (Template) element;
            String beginTag = null;
            String endTag = null;
            if (template.getBeginTag() != null) {
                beginTag = template.getBeginTag().getSource();
            }
            if (template.getEndTag() != null) {
                endTag = template.getEndTag().getSource();
            }
            // Tags are copied only as a pair. A begin tag with source "x" and no end tag leads to
            // no setTagsCode call.
            if (! Strings.isEmpty(beginTag) && ! Strings.isEmpty(endTag)) {
                operation.setTagsCode(beginTag, endTag);
            }
        }
        if (element instanceof MacroPropertyAware) {
            final MacroPropertyAware mpa = (MacroPropertyAware) element;
            final MacroPostaction postaction = mpa.getPostAction();
            if (postaction != null) {
                operation.setPostActionCode(postaction.getSource());
            }
            final MacroPreAction preaction = mpa.getPreAction();
            if (preaction != null) {
                operation.setPreActionCode(preaction.getSource());
            }
            final MacroCondition condition = mpa.getPreCondition();
            if (condition != null) {
                operation.setPreConditionCode(condition.getSource());
            }
        }
        if (element instanceof GenerationStep) {
            // Only generation steps carry a visibility, so other elements leave the operation's
            // visibility unset.
            operation.setVisibility(
                    ((GenerationStep) element).getVisibility());
        }
    }
    
    /** 
     * @param element
     * @return status
     */
    protected final static IStatus beforeRemoval(PackageElement element) {
        IStatus result = Status.OK_STATUS;
        try {
            // An action that is being removed gets the removed marker in place of the modified
            // marker. Its own last error and that of each existing named property are cleared.
            if (element instanceof MOFAction) {
                final MOFAction script = (MOFAction) element;
                IPackageCompiler.INSTANCE.createMarker(
                        script, "com.mia.studio.generation.core.markers.removed_action");
                IPackageCompiler.INSTANCE.removeMarker(
                        script, "com.mia.studio.generation.core.markers.modified_action");
                script.unsetLastErrorBeforeElementRemoval();
                for (final String propertyName: script.getPropertyNames()) {
                    final MOFAction property = script.getProperty(propertyName);
                    if (property != null) {
                        property.unsetLastErrorBeforeElementRemoval();
                    }
                }
            }
            // The step's pre and post actions, precondition, and the filename, post-write action
            // and tags of file templates and templates each go through the same removal
            // preparation recursively. The statuses those calls return are not merged into this
            // result; only a CoreException raised at this level produces ERROR.
            if (element instanceof GenerationStep) {
                final GenerationStep step = (GenerationStep) element;
                if (step.getPostAction() != null) {
                    beforeRemoval(step.getPostAction());
                }
                if (step.getPreAction() != null) {
                    beforeRemoval(step.getPreAction());
                }
                if (step.getPreCondition() != null) {
                    beforeRemoval(step.getPreCondition());
                }
                if (step instanceof FileTemplate
                        && ((FileTemplate) step).getFilename() != null) 
                {
                    beforeRemoval(((FileTemplate) step).getFilename());
                }
                if (step instanceof FileTemplate
                        && ((FileTemplate) step).getPostWriteAction() != null) 
                {
                    beforeRemoval(((FileTemplate) step).getPostWriteAction());
                }
                if (step instanceof Template
                        && ((Template) step).getBeginTag() != null) 
                {
                    beforeRemoval(((Template) step).getBeginTag());
                }
                if (step instanceof Template
                        && ((Template) step).getEndTag() != null) 
                {
                    beforeRemoval(((Template) step).getEndTag());
                }
            }
        } catch (CoreException e) {
            result = new Status(
                    IStatus.ERROR, 
                    "com.mia.studio.generation.ui.jface", 
                    e.getMessage(), e);
        }
        return result;
    }

    /** @return must ignore context. */
    public boolean isIgnoreContext() {
        // When true, the canXXX checks no longer require a package editor in the edition context.
        return this.ignoreContext;
    }

    /**  
     * @param ignoreContext ignoreContext to set.
     */
    public void setIgnoreContext(boolean ignoreContext) {
        this.ignoreContext = ignoreContext;
    }
}
