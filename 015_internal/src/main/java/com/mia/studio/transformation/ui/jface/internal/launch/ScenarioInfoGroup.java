/*
 * Builds the launch-tab group where the user picks a bundle symbolic name, then one of the
 * transformation scenarios it offers, optionally limited to the workspace, and stores that choice
 * in a launch configuration. Data moves in two stages. fetchSymbolicNames fills the name combo,
 * and a selection there calls bundleSymbolicNameChanged, which loads that name's scenarios into
 * the scenario combo and may select one. The fInitializing flag, raised only while
 * internalInitializeFrom runs, blocks that automatic pick so the stored scenario can be restored
 * instead. performApply writes the selection back and validate flags a missing scenario. Loading
 * goes through the inherited run method, and the code reads its results right after run returns.
 */
package com.mia.studio.transformation.ui.jface.internal.launch;

import com.mia.common.util.Strings;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.launch.AbstractLaunchInfoGroup;
import com.mia.studio.common.ui.jface.internal.launch.LaunchUIHelper;
import com.mia.studio.common.ui.jface.internal.utils.ImageUtils;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationScenario;
import com.mia.studio.transformation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.transformation.core.artefact.utils.ITransformationArtefactUtils;
import com.mia.studio.transformation.core.internal.launch.TransformationLaunchHelper;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationImageUtils;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * Transformation Studio Implementation for IScenarioInfoGroup.
 * 
 */
public class ScenarioInfoGroup extends AbstractLaunchInfoGroup implements IScenarioInfoGroup 
{
	/**
	 * The <code>OLD_SELECTION_DATA</code> is used to store the element that was selected in the specified viewer.
	 * This value is used to determine if the new selection in the viewer varies from the old selected value.
	 */
	protected static final String OLD_SELECTION_DATA = ScenarioInfoGroup.class.getName() + ".oldSelection";
	
	// UI Components
	private ComboViewer fSymbolicNameViewer;
	private ComboViewer fScenarioViewer;
	private Button fWorkspaceOnlyButton;
	
	/**
	 * Attribute used only during initializing
	 */
	private boolean fInitializing;
	
	/**
	 * Create a new ScenarioInfoGroup.
	 * @param parent the control's parent
	 * @param style SWT style flags
	 * @param dialog the launch configuration dialog executing this group
	 */
	public ScenarioInfoGroup(Composite parent, int style, ILaunchConfigurationDialog dialog) 
	{
		super(parent, style, dialog);
	}

	@Override
    public void createContent()
    {
		// We set the group label
    	setText(MessageFormat.format("  {0}  ", Messages.ScenarioInfoGroup_GroupLabel));
    	
    	GridLayout layout= new GridLayout(5, false);
        layout.marginHeight= 10;
        layout.marginWidth= 10;
        setLayout(layout);
        
        // Creating the SymbolicName & Scenario fields 
        createSymbolicNameField(this);
        // Both viewers must exist before the fetch below, because setting the name selection
        // reloads the scenario combo through the name listener.
        createScenarioField(this);
        
        // Fetching the symbolic names of all launchable artefacts
        fetchSymbolicNames(null, false);
	}
	
    /**
     * Fetching the symbolic names of all launchable artefacts.
     * @param preserveSymbolicName
     * @param workspaceOnly
     */
	protected final void fetchSymbolicNames(final String preserveSymbolicName, final boolean workspaceOnly)
	{
		// The runnable replaces the name list first and only then picks the selection, so a name
		// is kept only if the freshly fetched list still contains it.
		run(false, false, new IRunnableWithProgress() 
		{
    		@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException 
    		{
    			// Work is split as 20 units before the lookup, 50 after it and 30 once the
    			// selection is set, adding up to the 100 declared.
    			monitor.beginTask(Messages.ScenarioInfoGroup_ComputingSymbolicNames, 100);
            	List<String> names = null;
    			try 
                {
    				monitor.worked(20);
	        		names = TransformationLaunchHelper.getLaunchableArtefactsSymbolicNames(workspaceOnly);
	        		monitor.worked(50);
    			} 
                finally 
    			{
    				monitor.done();
    				// A null result from the lookup is replaced by an empty list, so the contains
    				// check and the viewer input below never receive null.
    				if(names == null) 
    				{
    					names = Collections.emptyList();
    				}
				}
    			
    			setAccessibleBundleSymbolicNames(names);
                
            	// Example: preserving "x.y" when the new list still holds it reselects it. If the
            	// workspace-only switch dropped it, the selection is cleared and the name listener
            	// then empties the scenario list.
            	if(preserveSymbolicName != null && names.contains(preserveSymbolicName)) 
            	{
                	setBundleSymbolicName(preserveSymbolicName);
                } 
            	else 
                {
                	setBundleSymbolicName(null); // force to no selection when not a valid container
                }
            	monitor.worked(30);
			}
		});
	}
	
	/**
	 * Creating the SymbolicName field.
	 * @param container
	 */
	protected void createSymbolicNameField(Composite container) 
	{
		// Creating and affecting ICON
		Image image = ImageUtils.getImage("com.mia.studio.common.ui.jface", "icons/eview16/open.gif");
		// The icon comes from the common UI plug-in, with the logo overlay added at its top right
		// corner.
		image = ImageUtils.addLogoOverlay("icons/eview16/open.gif", image, IDecoration.TOP_RIGHT);
		
		LaunchUIHelper.renderIcon(container, image);
		LaunchUIHelper.renderLabel(container, Messages.ScenarioInfoGroup_ContainerLabel);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		final ComboViewer viewer = LaunchUIHelper.createComboViewer(container, false, gridData, true);
		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setLabelProvider(new LabelProvider());
        viewer.addSelectionChangedListener(new ISelectionChangedListener() 
        {
            @Override
			public void selectionChanged(SelectionChangedEvent event) 
            {
            	final String newSelection = (String) ((IStructuredSelection) event.getSelection()).getFirstElement();
            	final Object oldSelection = viewer.getData(OLD_SELECTION_DATA);
            	// The last handled value is stored on the viewer itself, so reselecting the same
            	// name does nothing. The first event always goes through, even an empty one. A
            	// move from a name to no selection reaches bundleSymbolicNameChanged with null,
            	// which clears the scenarios.
            	if (oldSelection == null || !oldSelection.equals(newSelection)) 
                {
            		viewer.setData(OLD_SELECTION_DATA, newSelection);
            		// The current scenario is passed along so that it stays selected if the new
            		// name still offers it.
            		bundleSymbolicNameChanged(newSelection, getScenario());
            	}
            }
        });
		fSymbolicNameViewer = viewer;
		
		// workspace only checkbox
		fWorkspaceOnlyButton= new Button(container, SWT.CHECK);
		fWorkspaceOnlyButton.setText(Messages.ScenarioInfoGroup_WorkspaceOnly);
		gridData= new GridData(SWT.LEFT, SWT.CENTER, false, false);
		fWorkspaceOnlyButton.setLayoutData(gridData);
		fWorkspaceOnlyButton.addListener(SWT.Selection, new Listener() 
		{
			@Override
			public void handleEvent(Event event) 
			{
				// Names are re-fetched with the new workspace-only state, and the code tries to
				// keep the current name selected.
				fetchSymbolicNames(getBundleSymbolicName(), ((Button) event.widget).getSelection());
			}
		});
	}
	
	/**
	 * Creating the Scenario field.
	 * @param container
	 */
	protected void createScenarioField(Composite container) 
	{
		// Creating and affecting ICON
		LaunchUIHelper.renderIcon(container, TransformationImageUtils.getImage("icons/full/obj16/scenario.gif"));
		LaunchUIHelper.renderLabel(container, Messages.ScenarioInfoGroup_ScenarioLabel);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		final ComboViewer viewer = LaunchUIHelper.createComboViewer(container, false, gridData, true);
		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setLabelProvider(new LabelProvider()
		{
			@Override
			public String getText(Object element) 
			{
				// Elements are scenario objects shown by their name.
				return ((MSTransformationScenario) element).getName();
			}
		});
        viewer.addSelectionChangedListener(new ISelectionChangedListener() 
        {
            @Override
			public void selectionChanged(SelectionChangedEvent event) 
            {
            	final MSTransformationScenario newSelection = (MSTransformationScenario) ((IStructuredSelection) event.getSelection()).getFirstElement();
            	final Object oldSelection = viewer.getData(OLD_SELECTION_DATA);
            	// This uses the same guard as the name combo, so only a real change reaches
            	// scenarioSelectionChanged.
            	if (oldSelection == null || !oldSelection.equals(newSelection)) 
                {
            		viewer.setData(OLD_SELECTION_DATA, newSelection);
            		scenarioSelectionChanged(newSelection);
            	}
            }
        });
        fScenarioViewer = viewer;
        
        // filler cell completing the grid row
        new Label(container, SWT.NONE);
    }
	
	/**
	 * Called when the symbolic name selection changes.
	 * 
	 * @param bundleSymbolicName
	 * @param preservingArtifact 
	 */
	protected void bundleSymbolicNameChanged(final String bundleSymbolicName, final MSTransformationScenario preservingArtifact) 
	{
		// A null name means no bundle is selected, and the else branch then empties the scenario
		// combo.
		if (bundleSymbolicName != null) 
		{
			// The one-slot array carries the loaded list out of the anonymous runnable, since an
			// anonymous class can only capture final locals and so cannot assign a captured
			// variable directly.
			final Object[] wrapper = new Object[1];
			
			this.run(false, false, new IRunnableWithProgress() 
			{
    			@Override
				public void run(IProgressMonitor aMonitor) throws InvocationTargetException, InterruptedException 
        		{
        			SubMonitor monitor = SubMonitor.convert(aMonitor);
    				monitor.beginTask(MessageFormat.format(Messages.ScenarioInfoGroup_ComputingAccessiblesScenario, bundleSymbolicName), 100);
    				
                    try 
                    {
                    	monitor.worked(10);
                    	wrapper[0] = TransformationLaunchHelper.getLaunchableArtefacts(IScriptorFactory.INSTANCE.getScriptor(), bundleSymbolicName);
        				monitor.worked(50);
                    } 
                    catch (CoreException e) 
                    {
                    	// A load failure is logged and replaced by an empty list, so the combo
                    	// shows the no-scenarios warning and the code below still gets a list.
                    	MiaStudioLogger.logError(e, TransformationUiJfacePlugin.getDefault());
                    	wrapper[0] = Collections.emptyList();
					}
                    finally
                    {
                    	// SubMonitor.convert accepts a null monitor, which is why done is called
                    	// only on a non-null original.
                    	if (aMonitor != null)
                    	{
                    		aMonitor.done();
                    	}
                    }
                }
            });
			
			// This read happens after run returns, so it relies on run having executed the
			// runnable by then.
			List<MSTransformationScenario> scenarios = (List<MSTransformationScenario>) wrapper[0];
			
			setAccessibleScenarios(scenarios);
			
			// While internalInitializeFrom runs, no scenario is picked here because it sets the
			// stored one itself. Otherwise the previous scenario is kept if it is still listed, or
			// else the first is chosen. For example, previous S with new list [A, B] selects A,
			// and an empty list selects nothing.
			if(!isInitializing())
			{
	            if (preservingArtifact != null && scenarios.contains(preservingArtifact)) 
	            {
	                setScenario(preservingArtifact);
	            }
	            else
	            {
		            if (!scenarios.isEmpty()) 
		            {
		            	// when not preserving, select first possible scenario to launch
		                setScenario(scenarios.get(0));
		            }
	            }
			}
		}
		else
		{
			setAccessibleScenarios(Collections.<MSTransformationScenario>emptyList());
		}
	}

	/**
	 * Display the list of accessible scenarios.
	 * @param scenarios
	 */
	@Override
	public void setAccessibleScenarios(List<MSTransformationScenario> scenarios)
	{
		// A null list is treated like an empty one and puts the no-launchable-scenarios warning on
		// the combo. A non-empty list clears the warning.
		fScenarioViewer.setInput(scenarios);
		if (scenarios != null && !scenarios.isEmpty()) 
        {
			LaunchUIHelper.showWarning(fScenarioViewer.getControl(), null, 0);
        } 
        else
        {
        	LaunchUIHelper.showWarning(fScenarioViewer.getControl(), Messages.ScenarioInfoGroup_NoLaunchableScenarios, 4);
        }
	}
	
	/**
	 * Called when the scenario selection changes.
	 * 
	 * @param scenario
	 */
	protected void scenarioSelectionChanged(MSTransformationScenario scenario) 
	{
		// Nothing to do, will be overriden by child
	}
	
	/**
	 * Gets the bundle symbolic name.
	 * @return String
	 */
	@Override
	public String getBundleSymbolicName()
	{
		// Returns null when nothing is selected.
		return (String) ((IStructuredSelection) fSymbolicNameViewer.getSelection()).getFirstElement();
	}
	
	/**
	 * Gets the scenario artifact.
	 * @return MSTransformationScenario
	 */
	@Override
	public MSTransformationScenario getScenario()
	{
		return (MSTransformationScenario) ((IStructuredSelection) fScenarioViewer.getSelection()).getFirstElement();
	}
	
	/**
	 * Sets the bundle symbolic name.
	 * @param bundleSymbolicName
	 */
	@Override
	public void setBundleSymbolicName(String bundleSymbolicName)
	{
		if (Strings.isEmpty(bundleSymbolicName)) 
		{
			// fetchSymbolicNames passes null here to clear the selection when its preserved name
			// is gone.
			fSymbolicNameViewer.setSelection(StructuredSelection.EMPTY);
		}
		else
		{
			fSymbolicNameViewer.setSelection(new StructuredSelection(bundleSymbolicName));
		}
	}
	
	/**
	 * Sets the scenario artifact.
	 * @param scenario
	 */
	public void setScenario(MSTransformationScenario scenario)
	{
		// A null scenario throws IllegalArgumentException. The callers in this class first check
		// for a non-null value or a non-empty list.
		checkArgument(scenario);
		fScenarioViewer.setSelection(new StructuredSelection(scenario));
	}
	
	/**
	 * Gets the available TRANSFORMATION Scenarios artifacts.
	 * @return a List<MSTransformationScenario>
	 */
	public List<MSTransformationScenario> getAccessibleScenarios() 
	{
		List<MSTransformationScenario> result = null;
		if (fScenarioViewer != null)
		{
			Object input = fScenarioViewer.getInput();
			if (input instanceof List<?>)
			{
				// The input is copied before wrapping, so later changes to the viewer's list do
				// not show through the returned list.
				result = new ArrayList<MSTransformationScenario>((List<MSTransformationScenario>) input);
				result = Collections.unmodifiableList(result);
			}
		}
		
		if (result == null)
		{
			// An empty list is returned rather than null when the viewer does not exist yet or its
			// input is not a List.
			result = Collections.emptyList();
		}
		
		return result;
	}
	
	/**
	 * Retrieves the accessible scenario artifact matching the given name
	 *
	 * @param scenarioName the TransformationScenario name
	 * @return the <code>MSTransformationScenario</code> matching the name
	 */
	public MSTransformationScenario getAccessibleScenario(String scenarioName) 
	{
		MSTransformationScenario scenario = null;
		
		if (scenarioName != null) 
		{
			// A linear search returns the first scenario whose name equals the argument, and null
			// when the name is null or nothing matches.
			for (MSTransformationScenario scn : getAccessibleScenarios()) 
			{
				if (scenarioName.equals(scn.getName())) 
				{
					scenario = scn;
					break;
				}
			}
		}
		return scenario;
	}
	
	/**
	 * Gets if the wizard only allows the scenarios in the workspace
	 * @return if the wizard only allows the scenarios in the workspace
	 */
	public boolean isWorkspaceOnly() 
	{
		return fWorkspaceOnlyButton.getSelection();
	}
	
	/**
	 * Sets if the wizard only allows the scenarios in the workspace
	 * @param value
	 */
	@Override
	public void setWorkspaceOnly(boolean value) 
	{
		fWorkspaceOnlyButton.setSelection(value);
	}
    
	/**
	 * Checks that the given argument is not null. If it is undefined, throws an
	 * exception.
	 * 
	 * @param argument
	 *            the argument to be evaluated
	 * @exception IllegalArgumentException
	 *                if the argument is <code>null</code>
	 */
	private static void checkArgument(Object argument) 
	{
		if (argument == null) 
		{
			throw new IllegalArgumentException("Argument must not be null");
		}
	}
	
	@Override
	public void internalInitializeFrom(final ILaunchConfiguration config) throws CoreException 
	{
		this.run(false, false, new IRunnableWithProgress()
		{
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException,	InterruptedException 
    		{
				monitor.beginTask("Initializing ...", 100);
    			
                try 
                {
                	// The flag is raised first so the name and scenario changes below do not
                	// auto-select a scenario. The finally block lowers it even when reading the
                	// configuration fails.
                	setInitializing(true);
                	
                    // World Scope
    				setWorkspaceOnly(config.getAttribute("mia.transformation.workspaceOnly", false));
    				// Names are fetched while the currently selected name is preserved, before the
    				// configuration's own name is applied further down.
    				fetchSymbolicNames(getBundleSymbolicName(), isWorkspaceOnly());
                    monitor.worked(20);

                    MSTransformationScenario artifact = null;
                    
                    // MSTransformationScenario
                    String bundleSymbolicName = config.getAttribute("mia.transformation.bundleSymbolicName", (String) null);
                    monitor.worked(20);
					
					String scenarioName = config.getAttribute("mia.transformation.scenarioName", (String) null);
                    monitor.worked(20);
                    
					// The scenario is looked up only when both keys are stored. Otherwise the
					// combos keep whatever the fetch left.
					if (bundleSymbolicName != null && scenarioName != null) 
                    {
                		artifact = (MSTransformationScenario) ITransformationArtefactUtils.INSTANCE.findArtefact(bundleSymbolicName, scenarioName);
                	}
					monitor.worked(20);
					
					if (artifact != null) 
                    {
                    	// Order matters: selecting the name reloads the scenario combo through its
                    	// listener, and only then is the artefact in the viewer input so
                    	// setScenario can select it.
                    	setBundleSymbolicName(bundleSymbolicName);
        				setScenario(artifact);
					}
					monitor.worked(20);
				} 
                catch (CoreException ex) 
                {
					// The CoreException is wrapped because the runnable may only throw
					// InvocationTargetException or InterruptedException.
					throw new InvocationTargetException(ex);
				} 
                finally
                {
                	monitor.done();
                	setInitializing(false);
                }
			}
		});
	}
    
	@Override
    public void performApply(ILaunchConfigurationWorkingCopy configuration) 
	{
		// MSTransformationScenario
		MSTransformationScenario artifact = getScenario();
		// With no scenario selected, the bundle and scenario keys are not written, while the
		// workspace-only flag is written every time.
		if (artifact != null)
		{
			configuration.setAttribute("mia.transformation.bundleSymbolicName", artifact.getBundleSymbolicName());
			configuration.setAttribute("mia.transformation.scenarioName", artifact.getName());
		}
		
		// World Scope
		configuration.setAttribute("mia.transformation.workspaceOnly", isWorkspaceOnly());
	}
	
	@Override
	public void internalInstallChangeListener(final Listener listener) 
	{
		// Only workspace-only toggles and scenario changes reach the listener, not name-combo
		// changes directly. A new empty Event is passed because the JFace selection event carries
		// no SWT event.
		fWorkspaceOnlyButton.addListener(SWT.Selection, listener);
		ISelectionChangedListener changeListener = new ISelectionChangedListener()
		{
			@Override
			public void selectionChanged(SelectionChangedEvent event) 
			{
				listener.handleEvent(new Event());
			}
		};

		fScenarioViewer.addPostSelectionChangedListener(changeListener);
	}
	
	@Override
	public boolean validate() 
    {
		boolean valid = true;
		
		// With no scenario selected, the warning separates an empty choice list from a choice not
		// yet made. The cast expects the List input that setAccessibleScenarios sets.
		if (getScenario() == null) // Checking of the scenario field
        {
			Object scenarioChoices = fScenarioViewer.getInput();
			if (scenarioChoices != null && !((List<?>)scenarioChoices).isEmpty()) 
			{
				LaunchUIHelper.showWarning(fScenarioViewer.getControl(), Messages.ScenarioInfoGroup_MissingScenario, 4);
			} 
			else 
			{
				LaunchUIHelper.showWarning(fScenarioViewer.getControl(), Messages.ScenarioInfoGroup_NoLaunchableScenarios, 4);
			}
			valid =  false;
		}
		else
		{
			LaunchUIHelper.showWarning(fScenarioViewer.getControl(), null, 0);
		}
		return valid;
	}
	
	/**
	 * Display the list of accessible symbolic names.
	 * @param bundleSymbolicNames
	 */
	public void setAccessibleBundleSymbolicNames(List<String> bundleSymbolicNames)
	{
		fSymbolicNameViewer.setInput(bundleSymbolicNames);
	}
	
	/**
	 * Gets the available symbolic names.
	 * @return a List<String>
	 */
	public List<String> getAccessibleBundleSymbolicNames() 
	{
		List<String> result = null;
		if (fSymbolicNameViewer != null)
		{
			Object input = fSymbolicNameViewer.getInput();
			if (input instanceof List<?>)
			{
				// Unlike getAccessibleScenarios, the list is wrapped without copying, so the
				// result is a read-only view of the viewer's current input.
				result = (List<String>) input;
				result = Collections.unmodifiableList(result);
			}
		}
		
		if (result == null)
		{
			result = Collections.emptyList();
		}
		
		return result;
	}

	/**
	 * Gets the initializing
	 *
	 * @return the initializing
	 */
	protected boolean isInitializing() 
	{
		return fInitializing;
	}

	/**
	 * Sets the initializing.
	 *
	 * @param fInitializing the new initializing
	 */
	protected void setInitializing(boolean fInitializing) 
	{
		this.fInitializing = fInitializing;
	}

}
