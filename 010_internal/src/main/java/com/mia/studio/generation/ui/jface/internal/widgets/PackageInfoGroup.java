package com.mia.studio.generation.ui.jface.internal.widgets;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.artefact.metamodel.generation.GenerationFactory;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.generation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.project.Messages;

import java.text.MessageFormat;
import java.util.AbstractList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import scriptor.generic.kernel.Project;
import scriptor.generic.kernel.ProjectLoadingHandler;

/**
 * A panel to create new or edit generation packages.
 * 
 */
public class PackageInfoGroup extends AbstractGenerationArtefactInfoGroup
{
	/**
	 * Placeholder entry with empty bundle and metamodel names. The label provider, the filter and
	 * getExtendedPackage compare it with equals, while getExtensiblePackages compares it by
	 * identity.
	 */
	public static final MSPackage NO_PACKAGE;
	
	static
	{
		NO_PACKAGE =GenerationFactory.eINSTANCE.createMSPackage(); 
		NO_PACKAGE.setBundleSymbolicName("");
		NO_PACKAGE.setMetamodelName("");
		NO_PACKAGE.setName("<none>");
	}

	private ComboViewer extendedPackageViewer;

	private Button extendsButton;

	private MSPackage initialExtendedPackage;

	private List<MSPackage> extensiblePackages;

	public PackageInfoGroup(Composite parent, int style)
	{
		super(parent, style);
	}

	@Override
	protected void createContent()
	{
		// The section methods run in this order, so their widgets fill the three grid columns row
		// by row.
		GridLayout layout = new GridLayout(3, false);

		setLayout(layout);

		createNameSection(this);

		createMetamodelSection(this);

		createExtendedPackageSection(this);

		createDocumentationArea(this);
	}

	private void createExtendedPackageSection(Composite container)
	{
		// The label and combo are parented to this panel and the checkbox to container. Together
		// they fill the three cells of one row.
		CLabel lblExtendedPackage = new CLabel(this, SWT.NONE);
		lblExtendedPackage.setText(Messages.NewMiaStudioPackageWizardPage_Extends);

		final Combo extendedPackageCombo = new Combo(this, SWT.BORDER
				| SWT.READ_ONLY);
		extendedPackageCombo.setLayoutData(new GridData(SWT.FILL,
				SWT.CENTER, true, false));
		// The combo stays disabled until the checkbox listener enables it.
		extendedPackageCombo.setEnabled(false);

		extendedPackageViewer = new ComboViewer(extendedPackageCombo);
		extendedPackageViewer.setContentProvider(new ArrayContentProvider());
		extendedPackageViewer.setComparator(new ViewerComparator(
				getLabelComparator()));
		extendedPackageViewer.setLabelProvider(new LabelProvider()
		{
			@Override
			public String getText(Object element)
			{
				// The placeholder shows its own name. Every other element is formatted from its
				// name and bundle symbolic name.
				String text = NO_PACKAGE.getName();

				if (!NO_PACKAGE.equals(element))
				{
					MSPackage pkg = (MSPackage) element;
					
					text =  MessageFormat
							.format(
									Messages.NewMiaStudioPackageWizardPage_ExtendedPackageLabelFormat,
									pkg.getName(),
									pkg.getBundleSymbolicName());
				}
				
				return (text);
			}
		});
		
		// With no list supplied yet, this gives the viewer the one-element placeholder list as
		// input and sets its selection.
		if (extensiblePackages == null)
			setExtensiblePackages(null);

		extendsButton = new Button(container, SWT.CHECK);
		extendsButton.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				// Turning extension on refreshes the viewer, so the filter is re-applied against
				// the metamodel chosen now.
				boolean newState = isPackageExtensionEnabled();
				
				extendedPackageCombo.setEnabled(newState);
				
				if (newState)
					extendedPackageViewer.refresh(true);

				packageExtensionActivationChanged(newState);
			}
		});
		
		extendedPackageViewer.addFilter(new ViewerFilter()
		{
			@Override
			public boolean select(Viewer viewer, Object parentElement,
					Object element)
			{
				// The placeholder always passes. Any other package needs a non-null metamodel, a
				// matching metamodel name, and a false result from isAlreadyExtended, which loads
				// a project for each element on every refresh.
				boolean select = NO_PACKAGE.equals(element);
				
				if (!select)
				{
					MetamodelDefinition metamodel = getMetamodel();
					
					select = metamodel != null && metamodel.getName().equals(((MSPackage) element).getMetamodelName()) && ! isAlreadyExtended((MSPackage) element);
				}
				
				return (select);
			}
		});
	}

	/**
	 * @see #setArtefactName(String)
	 */
	public String getPackageName()
	{
		return super.getArtefactName();
	}

	/**
	 * @see #setArtefactName(String)
	 */
	public void setPackageName(String packageName)
	{
		super.setArtefactName(packageName);
	}
	
	public void setExtendedPackage(MSPackage msPackage)
	{
		if (extendedPackageViewer == null)
			initialExtendedPackage = msPackage;
		else if (msPackage != null)
		{
			// Once the viewer exists, a null argument is ignored. A non-null package is selected
			// and the checkbox is checked.
			extendedPackageViewer.setSelection(new StructuredSelection(msPackage), true);
			
			extendsButton.setSelection(true);
		}
	}
	
	public MSPackage getExtendedPackage()
	{
		MSPackage result = null;
		
		// Returns null when the viewer is absent, the box is unchecked, nothing is selected, or
		// the placeholder is selected.
		if (extendedPackageViewer != null && extendsButton.getSelection())
		{
			IStructuredSelection selection = (IStructuredSelection)extendedPackageViewer.getSelection();
			
			if (! selection.isEmpty())
			{
				result = (MSPackage)selection.getFirstElement();
				
				if (NO_PACKAGE.equals(result))
					result = null;
			}
		}
		
		return (result);
	}
	
	public List<MSPackage> getExtensiblePackages()
	{
		List<MSPackage> result = null;
		
		if(extensiblePackages != null && ! extensiblePackages.isEmpty())
		{
			// A leading placeholder is dropped, so callers see only real packages in an
			// unmodifiable view.
			if (NO_PACKAGE == extensiblePackages.get(0))
				result = Collections.unmodifiableList(extensiblePackages.subList(1, extensiblePackages.size()));
			else
				result = Collections.unmodifiableList(extensiblePackages);
		}
		else
			result = Collections.emptyList();
		
		return (result);
	}
	
	public void setExtensiblePackages(final List<MSPackage> packages)
	{
		if (packages != null && ! packages.isEmpty())
		{
			// A list that already holds the placeholder is used as given. Otherwise a read-only
			// view prepends it and reads the caller's list live: for [A, B], size is 3, get(0) is
			// NO_PACKAGE and get(2) is B.
			if (packages.contains(NO_PACKAGE))
				extensiblePackages = packages;
			else
				extensiblePackages = new AbstractList<MSPackage>()
				{
					@Override
					public MSPackage get(int index)
					{
						MSPackage result;
						
						if (index == 0)
							result = NO_PACKAGE;
						else
							result = packages.get(index -1);
						
						return (result);
					}
	
					@Override
					public int size()
					{
						return (packages.size() + 1);
					}
				};
		}
		else
			extensiblePackages = Collections.singletonList(NO_PACKAGE);
		
		if (extendedPackageViewer != null)
		{
			// The old selection is read before setInput replaces the input. It is kept if the new
			// list still contains it; otherwise initialExtendedPackage is chosen, then the
			// placeholder.
			IStructuredSelection oldSelection = (IStructuredSelection)extendedPackageViewer.getSelection();
			
			extendedPackageViewer.setInput(extensiblePackages);
			
			if (! oldSelection.isEmpty() && extensiblePackages.contains(oldSelection.getFirstElement()))
				extendedPackageViewer.setSelection(oldSelection);
			else if (initialExtendedPackage != null)
			{
				extendedPackageViewer.setSelection(new StructuredSelection(initialExtendedPackage));
			}
			else
				extendedPackageViewer.setSelection(new StructuredSelection(NO_PACKAGE));
		}
	}
	
	public boolean isPackageExtensionEnabled()
	{
		// Returns false before the checkbox is created.
		if (extendsButton != null && extendsButton.getSelection())
			return (true);

		return (false);
	}

	protected final void checkSubclass()
	{
		// Allow subclassing
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void artefactNameChanged(Event event)
	{
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void metamodelChanged()
	{
		// Filtering is re-run only while extension is enabled.
		if (extendedPackageViewer != null && isPackageExtensionEnabled())
			extendedPackageViewer.refresh();
	}
	
	public void setPackageExtensionActivationEnable(boolean value)
	{
	    // Requires createExtendedPackageSection to have run, since both fields are null before it.
	    extendsButton.setEnabled(value);
	    extendedPackageViewer.getControl().setEnabled(value);
	    
	}

	/**
	 * This method perform changes when the action corresponding to 
	 * the package extension activation is modify, Currently there are no
	 * action to perform, but this method can be override in order to add
	 * some actions
	 * @param newState The new state of the button
	 */
    protected void packageExtensionActivationChanged(boolean newState)
    {
    }

	/**
	 * Loads the package's project through the scriptor project manager with a null loading
	 * handler. Returns true only when a project loads and its package reports being extended. A
	 * CoreException is logged and counts as not extended.
	 */
	protected static boolean isAlreadyExtended(MSPackage pkg)
	{
		boolean result = false;

		try
		{
			Project prj = IScriptorFactory.INSTANCE.getScriptor().getProjectManager().loadProject(pkg, ProjectLoadingHandler.NULL_HANDLER);
			
			if (prj != null && prj.getPackage(pkg).isExtended())
				result = true;
		}
		catch (CoreException e)
		{
			MiaStudioLogger.logError(e, e.getMessage(), GenerationUiJfacePlugin.getDefault());
		}
		
		return result;
	}
}
