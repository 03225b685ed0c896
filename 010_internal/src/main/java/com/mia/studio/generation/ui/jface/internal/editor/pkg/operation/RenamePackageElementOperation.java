package com.mia.studio.generation.ui.jface.internal.editor.pkg.operation;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.core.util.CategoryReference;
import com.mia.studio.generation.core.util.DeclarationWrapper;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.project.Messages;

import java.text.MessageFormat;
import java.util.Iterator;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import scriptor.generic.kernel.ActionManager;
import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.DuplicateNameException;
import scriptor.generic.kernel.IActionDeclaration;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.PackageElement;
import scriptor.generic.kernel.Scenario;

/**
 *	An undoable operation renaming a package element (scenario or action).
 */
public class RenamePackageElementOperation extends AbstractPackageEditionOperation
{	
	private final String fNewName;
	private final String fOldName;
	/**
	 * Not final, because setEditionContext replaces it with the manager from the edition context.
	 */
	private ActionManager fActionManager;
	private final CategoryReference fCategoryRef;
	private final IActionDeclaration fOldDeclaration;
	private final IActionDeclaration fNewDeclaration;
	
	/**
	 *	Creates a new undoable operation that will rename the given
	 *	package element, within its own category, when 
	 *	{@link #execute(IProgressMonitor, IAdaptable) executed}.
	 *	@param packageElement The package element to rename.
	 *	@param newName The new name.
	 */
	public RenamePackageElementOperation(PackageElement packageElement, String newName)
	{
		// Renames the element within its own category.
		this(packageElement.getCategory(), newName, packageElement);
	}
	
	/**
	 *	Creates a new undoable operation that will rename the given
	 *	package element when 
	 *	{@link #execute(IProgressMonitor, IAdaptable) executed}.
	 *	@param category The category the package element to rename belongs to.
	 *	@param elementName The new name of the package element.
	 *	@param element The package element to rename.
	 */
	public RenamePackageElementOperation(Category category, String elementName, PackageElement element)
	{
		// The label comes from the element kind, not its name.
		super(MessageFormat.format(Messages.RenamePackageElementOperation_Rename, element.getKind()));
		
		// Only the new name is asserted non-null. The old name comes from the element.
		Assert.isNotNull(elementName);
		this.fNewName = elementName;
		this.fOldName = element.getName();
		
		// This is the default action manager. It is used until setEditionContext supplies one from
		// the context.
		this.fActionManager = category.getMetaObject().getMMScriptsManager().getActionManager();

		this.fCategoryRef = new CategoryReference(category);
		
		IActionDeclaration declaration = null;
		IActionDeclaration newDeclaration = null;
		// Actions are looked up by signature, so both the old and new declarations are precomputed
		// here. Each keeps the parameters and return type and changes only the name. For scenarios
		// both stay null, which makes getElement search by name instead.
		if (element instanceof MOFAction)
		{
			MOFAction action = (MOFAction) element;
			declaration = new DeclarationWrapper(action.getDeclaration());
			newDeclaration = 
				new DeclarationWrapper(
					new ManageableAction.Declaration( 
						category, 
						elementName, 
						declaration.getParameters(), 
						declaration.getReturnType()));
		}
		
		this.fOldDeclaration = declaration;
		this.fNewDeclaration = newDeclaration;

	}
	
	public IStatus execute(IProgressMonitor monitor, IAdaptable info)	throws ExecutionException
	{
		// The element is looked up under its old name or signature, then renamed. A status that is
		// not OK is returned, but the editor is still saved.
		IStatus result = basicRename(this.fNewName, false);
		savePackageEditor(monitor);
		return result;
	}

	public IStatus redo(IProgressMonitor monitor, IAdaptable info)	throws ExecutionException
	{
		return execute(monitor, info);
	}

	public IStatus undo(IProgressMonitor monitor, IAdaptable info)
		throws ExecutionException
	{
		// Undo looks the element up under its new name or signature and renames it back to the old
		// name.
		IStatus result = basicRename(this.fOldName, true);

		savePackageEditor(monitor);
		return result;
	}

	/**
	 *	Overridden to update the action manager corresponding to the context.
	 */
	public void setEditionContext(IAdaptable context)
	{	
		super.setEditionContext(context);
		// Overwrites the manager with the context's value, which may be null. In that case
		// renameAction skips the identifier check.
		this.fActionManager = getContextData(ActionManager.class);
	}
	
	private IStatus checkElement(PackageElement element)
	{
		String invalidMessage = null;
		

		// Both messages use the old name, including during undo.
		if (element == null || element.isRemoved())
		{
			// Before renaming any element, check it is still here.
			invalidMessage = MessageFormat.format(Messages.RenamePackageElementOperation_NoLongerExists, this.fOldName);

		}
		else if (element.isSystem())
		{
			invalidMessage = MessageFormat.format(Messages.RenamePackageElementOperation_NotEditable, this.fOldName);
		}

		IStatus status = Status.OK_STATUS;
		if (invalidMessage != null)
		{
			status = new Status(IStatus.ERROR, "com.mia.studio.generation.ui.jface", invalidMessage); //$NON-NLS-1$
		}
		
		return status;
	}
	
	/**
	 *	Looks up the element to rename and renames it to the given name.
	 *	@param newElementName The name to give to the element.
	 *	@param undo If <code>true</code> the element is looked up under its new 
	 *				name, under its old name otherwise.
	 */
	private IStatus basicRename(String newElementName, boolean undo)
	{	
		// getElement(true) searches by the old identity, so undo (undo = true) passes false to
		// search by the new one.
		PackageElement element = getElement(!undo);
		
		IStatus result = checkElement(element);
		if (result.isOK())
		{
			if (element instanceof Scenario)
			{
				result = renameScenario((Scenario)element, newElementName);
			}
			else if (element instanceof MOFAction)
			{
				result = renameAction((MOFAction)element, newElementName);
			}
			// else do nothing
		}

		return result;
	}
	
	private IStatus renameScenario(Scenario scenario, String name)
	{
		IStatus status = Status.OK_STATUS;
		try
		{
			scenario.rename(name);
			
			notifyViewAndRevealElement(scenario);
			
			markDirty(true);
		}
		catch(DuplicateNameException e)
		{
			status = new Status(IStatus.ERROR, "com.mia.studio.generation.ui.jface", e.getMessage(), e); //$NON-NLS-1$
		}
		catch (IllegalArgumentException e) 
		{
			status = new Status(IStatus.ERROR, "com.mia.studio.generation.ui.jface", e.getMessage(), e); //$NON-NLS-1$
		}
		
		return status;
	}
	
	private IStatus renameAction(MOFAction action, String name)
	{
		IStatus status = Status.OK_STATUS;
		// A null or empty name silently returns OK without renaming.
		if (name != null && name.length() > 0)
		{
			try 
			{
				// Check the new identifier is legal
				if (this.fActionManager != null)
				{
					this.fActionManager.checkActionIdentifier(name);
				}
				
				action.setSignature(
					name, action.getParameters(), action.getReturnType());
				
				// Refreshing the source file and waiting for the refresh jobs only logs a warning
				// when it fails. The rename itself still counts as done.
				try
				{
					IFile file = action.getSourceFile(true);
					file.refreshLocal(IResource.DEPTH_ZERO, null);
					for (Object family : new Object[] {
						ResourcesPlugin.FAMILY_AUTO_REFRESH, 
						ResourcesPlugin.FAMILY_MANUAL_REFRESH
						})
					{
						// Blocks until the pending auto and manual refresh jobs have finished, so
						// the view is updated against the refreshed workspace.
						Job.getJobManager().join(family, null);
					}
				}
				catch (Exception ex)
				{
					MiaStudioLogger.logWarning(ex, 
						GenerationUiJfacePlugin.getDefault());
				}
				
				notifyViewAndRevealElement(action);
				
				markDirty(true);
			}
			catch(Exception e)
			{
				status = new Status(IStatus.ERROR, "com.mia.studio.generation.ui.jface", e.getMessage(), e); //$NON-NLS-1$
			}
		}

		return status;
	}
	
	/**
	 *	Looks up the element in the category, either a scenario by name or an
	 *	action by signature.
	 *	@param old If <code>true</code> looks up the element under its old 
	 *				name, under its new name otherwise.
	 */
	protected final PackageElement getElement(boolean old)
	{
		String name = null;
		IActionDeclaration declaration = null;

		// The category is resolved through the reference each time, not held directly by this
		// operation.
		Category category = this.fCategoryRef.getCategory();
		
		if (old)
		{
			name = this.fOldName;
			declaration = this.fOldDeclaration;
		}
		else
		{
			name = this.fNewName;
			declaration = this.fNewDeclaration;
		}
		
		PackageElement element = null;
		
		// A null declaration means the element is a scenario, found by matching its name. The
		// first match wins, and the result is null if none is found.
		if (declaration == null)
		{
			Iterator<?> iterator = category.getScenarios().iterator();
			while (iterator.hasNext())
			{
				Scenario scenario = (Scenario)iterator.next();
				if (name.equals(scenario.getName()))
				{
					element = scenario;
					break;
				}
			}
		}
		else
		{
			element = category.getAction(declaration.getSignature());
		}
		
		return element;
	}
	
}
