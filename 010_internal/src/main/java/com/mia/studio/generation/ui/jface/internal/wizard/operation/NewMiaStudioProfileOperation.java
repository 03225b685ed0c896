package com.mia.studio.generation.ui.jface.internal.wizard.operation;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.studio.common.core.internal.utils.BuildPropertiesUtils;
import com.mia.studio.common.core.internal.utils.PluginUtils;
import com.mia.studio.generation.ui.jface.internal.project.Messages;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

import scriptor.generic.io.ProfileWriter;
import scriptor.generic.io.ResourceWriterFactory;
import scriptor.generic.io.internal.DefaultResourceWriterFactory;
import scriptor.generic.profiles.BasicProfile;

/**
 * This class implements the {@link WorkspaceModifyOperation} for the wizard for
 * the new Mia Studio profile creation.<br>
 * Its purpose is to define the operations that will happen transactionally on
 * the workspace after the wizard completion, that is, writing the Profile file
 * and registering generation profile extension in the plugin.xml of the
 * project.
 */
public class NewMiaStudioProfileOperation extends WorkspaceModifyOperation
{
	/**
	 * Operation that writes a new profile file, registers it in plugin.xml and build properties,
	 * and adds the metamodel bundle as a dependency.
	 */
	private final IFile location;
	private final String name;
	private final MetamodelDefinition metamodel;
	private final String documentation;
	private final ResourceWriterFactory writerFactory;


	/**
	 * This constructs a new {@link NewMiaStudioProfileOperation}
	 * 
	 * <p>
	 * The location must be a workspace location, hence its project already
	 * exists.
	 * </p>
	 * 
	 * @param location
	 *          The location of the file that will contain this profile data
	 * @param name
	 *          The name of the profile
	 * @param metamodel
	 *          The requested metamodel
	 * @param documentation
	 *          The optional documentation that will be attached to this profile.
	 */

	public NewMiaStudioProfileOperation(final IFile location, final String name, final MetamodelDefinition metamodel, final String documentation)
	{
		this.location = location;
		this.name = name;
		this.metamodel = metamodel;
		this.documentation = documentation;
		this.writerFactory = new DefaultResourceWriterFactory();
	}


	@Override
	protected void execute(IProgressMonitor progressMonitor) throws CoreException, InvocationTargetException, InterruptedException
	{
		// writes a new profile to the file location
		SubMonitor monitor = SubMonitor.convert(progressMonitor);

		// Unknown total work, so progress is shown as indeterminate.
		monitor.beginTask(Messages.NewMiaStudioProfileOperation_ProfileCreation, -1);


		// The file must be written before it is registered, and registration and build entry use
		// its project-relative path.
		writeProfileContent(monitor);

		// registers extension point
		monitor.subTask(Messages.NewMiaStudioProfileOperation_RegisteringExtensionPoint);
		declareExtensionPoint();

		BuildPropertiesUtils.addToBuild(location);

		// add profile dependencies to project
		try
		{
			// Only the metamodel's declaring bundle is added; unlike packages, used metamodels are
			// not included.
			PluginUtils.addRequiredBundles(location.getProject(), Collections.singletonList(metamodel.getDeclaringBundle().getSymbolicName()));
		} catch (IOException e)
		{
			throw new InvocationTargetException(e);
		}

		monitor.subTask(Messages.NewMiaStudioProfileOperation_ProfileRefresh);
		// The file is written with java.io outside the workspace API, so a refresh is needed for
		// the workspace to see it.
		location.refreshLocal(IResource.DEPTH_INFINITE, null);
	}


	/**
	 * Writes the content of the profile: this is done creating a new Profile and
	 * configuring it with the things specified by the user in the wizard, then
	 * this model is registered in the requested file.
	 * 
	 * @throws CoreException
	 *           If the file already exists or cannot be written.
	 * @param monitor
	 *          The progress monitor, that must have been started from the caller
	 *          thread
	 */
	private void writeProfileContent(IProgressMonitor monitor) throws CoreException
	{
		ProfileWriter profileWriter = writerFactory.createProfileWriter();

		BasicProfile basicProfile = new BasicProfile(name, metamodel.getName(), documentation);

		try
		{
			// An existing file aborts the operation instead of being overwritten.
			if (location.exists())
			{
				throw new CoreException(new Status(Status.ERROR, "com.mia.studio.generation.ui.jface",
						Messages.NewMiaStudioProfileOperation_aborted));
			}
			else
			{
				// Writing through the OS path means the workspace is not notified until the
				// refresh in execute; if fileOut throws, this stream is not closed.
				OutputStream outputStream = new FileOutputStream(location.getLocation().toOSString());
				monitor.subTask(Messages.NewMiaStudioProfileOperation_ProfileWriting);
				profileWriter.fileOut(basicProfile, outputStream);
				outputStream.close();
			}
		} catch (FileNotFoundException e)
		{
			throw new CoreException(new Status(Status.ERROR, "com.mia.studio.generation.ui.jface",
					Messages.NewMiaStudioProfileOperation_aborted_exists, e));
		} catch (IOException e)
		{
			throw new CoreException(new Status(Status.ERROR, "com.mia.studio.generation.ui.jface",
					Messages.NewMiaStudioProfileOperation_aborted_exists, e));
		}
	}


	/**
	 * Registers the file as generation profile extension point into the project
	 * plugin.xml
	 * 
	 * @throws CoreException
	 *           If the registration fails.
	 */
	private void declareExtensionPoint() throws CoreException
	{
		IProject project = location.getProject();

		PluginUtils.registerInPluginXML(project, "com.mia.studio.generation.core.generation_profile", "profile", new String[] { "file" },
				new String[] { location.getProjectRelativePath().toString() }, false);
	}
}
