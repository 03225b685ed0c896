package com.mia.studio.generation.ui.jface.internal.wizard.operation;

import com.mia.internal.core.resource.ProjectUnitLock;
import com.mia.metamodel.MetamodelDefinition;
import com.mia.studio.common.core.internal.utils.BuildPropertiesUtils;
import com.mia.studio.common.core.internal.utils.PluginUtils;
import com.mia.studio.generation.ui.jface.internal.project.Messages;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

import scriptor.generic.io.PackageWriter;
import scriptor.generic.io.ResourceWriterFactory;
import scriptor.generic.io.internal.DefaultResourceWriterFactory;
import scriptor.generic.packages.BasicPackage;

/**
 * This class implements the {@link WorkspaceModifyOperation} for the wizard for
 * the new Mia Studio package creation.<br>
 * Its purpose is to define the operations that will happen transactionally on
 * the workspace after the wizard completion, that is, writing the Package file
 * and registering generation package extension in the plugin.xml of the
 * project.
 */
@SuppressWarnings("restriction")
public class NewMiaStudioPackageOperation extends WorkspaceModifyOperation
{
	/**
	 * Operation that writes a new package file, registers it in plugin.xml and build properties,
	 * and adds its bundle dependencies.
	 */
	private final IFile location;
	private final String name;
	private final MetamodelDefinition metamodel;
	private final String superpackageName;
	private final ProjectUnitLock packageLock;
	private final String documentation;
	private final ResourceWriterFactory writerFactory;

	/**
	 * Creates a new {@link NewMiaStudioPackageOperation}
	 * 
	 * <p>
	 * The location must be a workspace location, hence its project already
	 * exists.
	 * </p>
	 * 
	 * @param location
	 *          The location of the {@link IFile} that will contain this package
	 *          data
	 * @param name
	 *          The name of the package
	 * @param metamodel
	 *          The requested metamodel
	 * @param superpackageName
	 *          The name of the super package, from which this inherits behaviors.
	 * @param packageLock
	 *          A {@link ProjectUnitLock} for package locking
	 * @param documentation
	 *          The optional documentation that will be attached to this package.
	 */
	public NewMiaStudioPackageOperation(final IFile location, final String name, final MetamodelDefinition metamodel, final String superpackageName,
			final ProjectUnitLock packageLock, final String documentation)
	{
		this.location = location;
		this.name = name;
		this.metamodel = metamodel;
		this.packageLock = packageLock;
		this.documentation = documentation;
		this.superpackageName = superpackageName;
		this.writerFactory = new DefaultResourceWriterFactory();
	}


	@Override
	protected void execute(IProgressMonitor progressMonitor) throws CoreException, InvocationTargetException, InterruptedException
	{
		// writes a new package to the file location
		SubMonitor monitor = SubMonitor.convert(progressMonitor);

		// Unknown total work, so progress is shown as indeterminate.
		monitor.beginTask(Messages.NewMiaStudioPackageOperation_PackageCreation, -1);
		// The file must be written before it is registered, and registration and build entry use
		// its project-relative path.
		writePackageContent(monitor);

		// registers extension point
		monitor.subTask(Messages.NewMiaStudioPackageOperation_RegisteringExtensionPoint);
		declareExtensionPoint();

		BuildPropertiesUtils.addToBuild(location);

		// add package dependencies to project
		try
		{
			List<String> requiredBundles = new LinkedList<String>();
			// The metamodel must be non-null; its declaring bundle and those of each used
			// metamodel become required bundles.
			requiredBundles.add(metamodel.getDeclaringBundle().getSymbolicName());
			for (MetamodelDefinition usedMetamodel : metamodel.getUsedMetamodels())
			{
				String bundleRequired = usedMetamodel.getDeclaringBundle().getSymbolicName();
				if (bundleRequired.equals("com.mia.studio.empty.metamodel"))
				{
					// This one bundle is required with a minimum version of 9.0.0; all others
					// carry no version constraint.
					requiredBundles.add(bundleRequired + ";bundle-version=9.0.0");
				}
				else
				{
					requiredBundles.add(bundleRequired);
				}
			}
			PluginUtils.addRequiredBundles(location.getProject(), requiredBundles);
		} catch (IOException e)
		{
			// IOException from updating the bundle list is wrapped so it reaches the caller as an
			// InvocationTargetException.
			throw new InvocationTargetException(e);
		}

		monitor.subTask(Messages.NewMiaStudioPackageOperation_PackageRefresh);
		// The file is written with java.io outside the workspace API, so a refresh is needed for
		// the workspace to see it.
		location.refreshLocal(IResource.DEPTH_INFINITE, null);
	}

	/**
	 * Writes the content of the package: this is done creating a new BasicPackage
	 * and configuring it with the things specified by the user in the wizard,
	 * then this model is registered in the requested file.
	 * 
	 * @throws CoreException
	 *           If the file already exists or cannot be written.
	 * @param monitor
	 *          The progress monitor, that must have been started from the caller
	 *          thread
	 */
	private void writePackageContent(IProgressMonitor monitor) throws CoreException
	{
		PackageWriter packageWriter = writerFactory.createPackageWriter(packageLock);

		BasicPackage basicPackage = new BasicPackage();
		basicPackage.setLock(packageLock);
		basicPackage.setName(name);
		basicPackage.setDocumentation(documentation);
		basicPackage.setSuperPackageName(superpackageName);

		try
		{
			// An existing file aborts the operation instead of being overwritten.
			if (location.exists())
			{
				throw new CoreException(new Status(Status.ERROR, "com.mia.studio.generation.ui.jface",
						Messages.NewMiaStudioPackageOperation_aborted));
			}
			else
			{
				// Writing through the OS path means the workspace is not notified until the
				// refresh in execute; if fileOut throws, this stream is not closed.
				OutputStream outputStream = new FileOutputStream(location.getLocation().toOSString());
				monitor.subTask(Messages.NewMiaStudioPackageOperation_PackageWriting);
				packageWriter.fileOut(basicPackage, metamodel.getName(), outputStream);
				outputStream.close();
			}
		} catch (FileNotFoundException e)
		{
			throw new CoreException(new Status(Status.ERROR, "com.mia.studio.generation.ui.jface",
					Messages.NewMiaStudioPackageOperation_aborted_exists, e));
		} catch (IOException e)
		{
			throw new CoreException(new Status(Status.ERROR, "com.mia.studio.generation.ui.jface",
					Messages.NewMiaStudioPackageOperation_aborted_exists, e));
		}
	}

	/**
	 * Registers the file as generation package extension point into the project
	 * plugin.xml
	 * 
	 * @throws CoreException
	 *           If the registration fails.
	 */
	private void declareExtensionPoint() throws CoreException
	{
		IProject project = location.getProject();

		PluginUtils.registerInPluginXML(project, "com.mia.studio.generation.core.generation_package", "package", new String[] { "file" },
				new String[] { location.getProjectRelativePath().toString() }, false);
	}
}
