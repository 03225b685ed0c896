package com.mia.studio.common.ui.jface.internal.project;

import com.mia.studio.common.core.internal.utils.IProjectUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.emf.common.CommonPlugin;
import org.eclipse.emf.ecore.plugin.EcorePlugin;
import org.eclipse.emf.ecore.xmi.XMIPlugin;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * Used to create a new MIA Studio project using given information
 *
 */
public class NewMiaStudioProjectOperation extends WorkspaceModifyOperation {


	/** Version of MIA plug-ins required */
    public static final String MIA_BUNDLE_VERSION = ";bundle-version=9.0.0";

	/** Version of EMF plug-ins */
	private static final String EMF_BUNDLE_VERSION = ";bundle-version=2.6.0";
	/**	 Version of XMI plug-in */
	private static final String XMI_BUNDLE_VERSION = ";bundle-version=2.5.0";
	/**	 Version of JDT plug-in */
	private static final String JDT_BUNDLE_VERSION = ";bundle-version=3.6.0";

	/** List of all plug-in that should be added to the newly created project.*/
	private static final List<String> REQUIRED_PLUG_IDS = new ArrayList<String>(); //

	/**
	 * List of plug-ins that need to be added to plug-in projects developed with
	 * Mia Studio. It is used to add it in the configuration of newly created projects
	 */
	public static final String[] MIA_PLUG_IDS = new String[] {
        "com.mia.studio.generation" + MIA_BUNDLE_VERSION, //$NON-NLS-1$
        "com.mia.studio.generation.core" + MIA_BUNDLE_VERSION, //$NON-NLS-1$
        "com.mia.studio.kernel" + MIA_BUNDLE_VERSION, //$NON-NLS-1$
        "com.mia.studio.transformation" + MIA_BUNDLE_VERSION,    //$NON-NLS-1$
		"com.mia.studio.transformation.core" + MIA_BUNDLE_VERSION //$NON-NLS-1$
    };

    //Ids of "optional" packages - one of them is enough to make the project creation
    // option activated
	private static final String MIA_GEN_UTIL_ID = "com.mia.studio.scripts.ecore.utils"; //$NON-NLS-1$
	private static final String MIA_GEN_UML_UTIL_ID = "com.mia.studio.scripts.uml2.utils"; //$NON-NLS-1$
	private static final String MIA_TRANS_UTIL_ID = "com.mia.studio.transformation.scripts.common.utils"; //$NON-NLS-1$
	private static final String MIA_TRANS_UML_UTIL_ID = "com.mia.studio.transformation.scripts.uml2.utils"; //$NON-NLS-1$

	/**
	 * List of optional plug-ins that can be added to a MIA Studio plug-in project to be
	 * able to use Mia shared libraries, when they are available in the platform.
	 */
	public static final String[] MIA_OPTIONAL_PLUGIN_IDS = new String[] {
        MIA_GEN_UTIL_ID,
        MIA_GEN_UML_UTIL_ID,
		MIA_TRANS_UTIL_ID,
		MIA_TRANS_UML_UTIL_ID
	};

	/**
	 * ID of the "empty" metamodel project.
	 */
    public static final String MIA_MM_EMPTY_ID = "com.mia.studio.empty.metamodel";//$NON-NLS-1$

	/**	 List of EMFCore and Ecore plug-ins */
	public static final String[] EMFCORE_PLUG_IDS = new String[] {
		CommonPlugin.INSTANCE.getSymbolicName() + EMF_BUNDLE_VERSION,
		EcorePlugin.INSTANCE.getSymbolicName() + EMF_BUNDLE_VERSION,
		XMIPlugin.INSTANCE.getSymbolicName() + XMI_BUNDLE_VERSION
	};
	/**	 List of other plug-ins using non Mia bundle */
	public static final String[] OTHER_PLUG_IDS = new String[] {
		"org.eclipse.jdt.core" + JDT_BUNDLE_VERSION //$NON-NLS-1$
	};

	/** The location of the new project */
	private final IPath projectLocation;
	/** The new project itself */
	private final IProject project;

	/** Flag to indicate whether other MIA modeling project should be added as dependencies
	 * We use several flags to identify the two main modeling project supported so far (Ecore, Uml2) and also
	 * support the "optional" nature of certain components.
	 * Indeed, project should be created even when the optional dependencies are not available
	 */
	private final boolean genUtilsDependencies;
	private final boolean genUmlUtilsDependencies;
	private final boolean transUtilsDependencies;
	private final boolean transUmlUtilsDependencies;

	/**
     * Construction of the project creation operation.
     *
     * @param theProjectLocation location of the new project
     * @param theProjectToCreate new project to be created
     */
    public NewMiaStudioProjectOperation( final IPath theProjectLocation,
    		                             final IProject theProjectToCreate ) {
    	// Both short constructors' callers get a project with none of the optional utility
    	// dependencies; only the four-flag constructor can request them.
    	this(theProjectLocation, theProjectToCreate, false, false, false, false);
    }

	/**
     * Construction of the project creation operation.
     *
     * @param theProjectLocation location of the new project
     * @param theProjectToCreate new project to be created
     */
    public NewMiaStudioProjectOperation( final IPath theProjectLocation,
                                         final IProject theProjectToCreate,
                                         final boolean theGenDep,
                                         final boolean theUMLGenDep,
                                         final boolean theTransDep,
                                         final boolean theUMLTransDep) {
        projectLocation = theProjectLocation;
        project = theProjectToCreate;

        genUtilsDependencies = theGenDep;
        genUmlUtilsDependencies = theUMLGenDep;
        transUtilsDependencies = theTransDep;
        transUmlUtilsDependencies = theUMLTransDep;
    }


    @Override
	protected void execute( final IProgressMonitor monitor )
                                                        throws CoreException,
                                                               InvocationTargetException,
                                                               InterruptedException {

        // The total of -1 makes the progress unknown, so the monitor shows activity without a
        // percentage.
        monitor.beginTask(Messages.NewMiaStudioProjectOperation_ProjectCreation, -1);

        // Creating over an existing project is refused with an error status instead of being
        // silently skipped, so the wizard sees a failure and returns false.
        if (project.exists()) {
        	throw new CoreException(new Status(IStatus.ERROR, "com.mia.studio.common.ui.jface", //$NON-NLS-1$
        			Messages.NewMiaStudioProjectOperation_ProjectCreationDescription));
        }




        // do the work if needed
        if (!project.exists()) {

            final IProjectDescription description =
                                      project.getWorkspace().newProjectDescription(project.getName());

            // A location is set only when it differs from the workspace root; leaving it unset
            // keeps the project in the default workspace location.
            if (! Platform.getLocation().equals(projectLocation)) {
                description.setLocation(projectLocation);
            }

            // The project must be created and opened before configure runs, because adding natures
            // and writing files needs an open project.
            project.create(description, monitor);
            project.open(monitor);
            configure(project, genUtilsDependencies, genUmlUtilsDependencies,
                               transUtilsDependencies, transUmlUtilsDependencies, monitor);
        }

        monitor.done();

    }

    /* (non-Javadoc)
     * Configures the project after it has been created.
     * The "configuration" of this new project consists in adding
     * natures to the project, and creating some specific folders / files ...
     *
     * @param project the project to configure
	 * @param genUtils  flag to indicate whether the project should depend on the modeling project utils
	 * @param genUmlUtils flag to indicate whether the project should depend on the generation UMl modeling project utils
	 * @param 	transUtils  flag to indicate whether the project should depend on the transformation ecore modeling project utils
     * @param transUmlUtils flag to indicate whether the project should depend on the transformation UMl modeling project utils
     * @param progressMonitor the progress monitor
	 *
     * @throws CoreException
     */
	public static void configure(final IProject project,
                                  final boolean genUtils,
                                  final boolean genUmlUtils,
                                  final boolean transUtils,
                                  final boolean transUmlUtils,
                                  final IProgressMonitor progressMonitor)
                                        throws CoreException {

        // Converting here lets callers pass any monitor, including null, and still split the work
        // into child monitors.
        SubMonitor monitor = SubMonitor.convert(progressMonitor);

        // Four units are planned; the Java nature, plug-in setup, MIA nature and build.properties
        // each consume one, and the folder creation at the end reports none.
        monitor.beginTask("", 4); //$NON-NLS-1$

        // Add natures and build spec
        monitor.subTask(Messages.NewMiaStudioProjectOperation_AddingJavaNature);
        // The Java nature is added first so the plug-in configuration that follows works on a
        // project that already has a Java setup.
        IProjectUtils.configureAsJavaProject(project, monitor.newChild(1));

        monitor.subTask(Messages.NewMiaStudioProjectOperation_AddingPluginNature);
        try{
            // The required list is rebuilt for each call so the optional entries reflect this
            // project's flags and the bundles installed right now.
            IProjectUtils.configureAsPluginProject(project, getRequiredPluginsIDs(genUtils, genUmlUtils,
            		transUtils, transUmlUtils));
        }
        catch( final IOException e ) {
        	// An I/O failure while writing the plug-in files is wrapped as a CoreException, so the
        	// workspace operation reports it like any other creation error.
        	throw new CoreException(new Status(IStatus.ERROR, "com.mia.studio.common.ui.jface", //$NON-NLS-1$
        			Messages.NewMiaStudioProjectOperation_ProjectCreationAborted, e));
        }
        monitor.worked(1);

        // Add the MIA Studio nature
        IProjectUtils.addNature(project, monitor.newChild(1), "com.mia.studio.common.core.MiaStudioNature"); //$NON-NLS-1$
        //create the build.properties to be able to export the plug-in (required)
        IProjectUtils.createBuildProperties(project);
    	// This unit covers both the nature and build.properties; the child above already took its
    	// own unit, so the total can exceed the four planned.
    	monitor.worked(1);

        //create default project folders
        IProjectUtils.getMiaStudioResourcesFolder(project);
        // The getters are called only for their side effect of creating the default folders; their
        // return values are ignored.
        IProjectUtils.getGeneratedSourcesFolder(project);
        IProjectUtils.createVirtualStoreLink(project);
    }

    /**
     * This methods allows to get the set of plug-ins used by a MIA Studio plug-in project.
     * It is used for the creation of the project files (MANIFEST.MF ...)
     * @return the list of plug-ins required in a MIA plug-in project
	 * @param addGenUtils  	flag to indicate whether the project should depend on
	 * 						the generation modeling project utils
     * @param addTransUtils  flag to indicate whether the project should depend on the transformation modeling project utils
     *
     */
	private static List<String> getRequiredPluginsIDs(boolean addGenUtils, boolean addGenUmlUtils,
							  	  			  		  boolean addTransUtils, boolean addTransUmlUtils) {
		// The shared list is filled only once, on first use, and is never changed afterwards;
		// per-call optional entries go into a copy. Concurrent first calls are not synchronized.
		if (REQUIRED_PLUG_IDS.isEmpty()) {
			for (String id : MIA_PLUG_IDS) {
				REQUIRED_PLUG_IDS.add(id);
			}
			for (String id : EMFCORE_PLUG_IDS) {
				REQUIRED_PLUG_IDS.add(id);
			}
			for (String id : OTHER_PLUG_IDS) {
				REQUIRED_PLUG_IDS.add(id);
			}
		}
		//We copy the list - to avoid the "elements" related
		//to optional dependencies to be stored in this list
		List<String> result = new ArrayList<String>(REQUIRED_PLUG_IDS);
		//Then, we add the "optional" plug-ins
		addOptionalPlugins(addGenUtils, addGenUmlUtils, addTransUtils, addTransUmlUtils, result);
		// Example: with only addGenUtils true and its bundle installed, the result holds 5 MIA, 3
		// EMF and 1 JDT entries plus one utility entry, 10 in all.
		return result;
	}

	/**
	 * Add optional plug-ins to an existing list of plug-in
	 * @param addGenUtils
	 * @param addGenUmlUtils
	 * @param addTransUtils
	 * @param addTransUmlUtils
	 * @param list the input list - must be a non constant one
	 */
	private static void addOptionalPlugins(boolean addGenUtils, boolean addGenUmlUtils,
										   boolean addTransUtils, boolean addTransUmlUtils,
										   List<String> list) {
		// Each optional dependency is added only when it was both requested and its bundle is
		// installed, so a missing bundle never ends up in the manifest.
		if (addGenUtils) {
			if (null != Platform.getBundle(MIA_GEN_UTIL_ID)) {
				list.add(MIA_GEN_UTIL_ID + MIA_BUNDLE_VERSION);
			}
		}
		if (addGenUmlUtils) {
			if (null != Platform.getBundle(MIA_GEN_UML_UTIL_ID)) {
				list.add(MIA_GEN_UML_UTIL_ID + MIA_BUNDLE_VERSION);
			}
		}
		if (addTransUtils) {
			if (null != Platform.getBundle(MIA_TRANS_UTIL_ID)) {
				list.add(MIA_TRANS_UTIL_ID + MIA_BUNDLE_VERSION);
			}
		}
		if (addTransUmlUtils) {
			if (null != Platform.getBundle(MIA_TRANS_UML_UTIL_ID)) {
				list.add(MIA_TRANS_UML_UTIL_ID + MIA_BUNDLE_VERSION);
			}
		}
	}


	/**
	 * Return true if at least one of the optional plug-ins for MIA projects is available - according to
	 * platform bundles.
	 */
	public static boolean existsOptionalPlugins() {
		// The loop does not stop at the first hit; the result is still true as soon as any single
		// optional bundle is found.
		boolean result = false;
		for (String id : MIA_OPTIONAL_PLUGIN_IDS) {
			if (null != Platform.getBundle(id)) {
				result = true;
			}
		}
		return result;
	}
}
