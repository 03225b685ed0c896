/*
 * Copies transformation unit files from the file system into a project's resources folder,
 * renaming units whose names collide, and then updates the project's dependencies and references.
 * doImport sorts the candidates with scn files first, creates the folder if needed, collects the
 * names of artefacts already accessible from the project, and imports each file through
 * importResource. importResource shares a growing excluded-name list and a renamed-unit list
 * across calls. Afterwards doImport adds required bundles for the connectors bundle and for the
 * metamodels the imported artefacts use, rewrites references to renamed units with
 * ReferenceUpdateOperation, and refreshes the project and its navigator node.
 */
package com.mia.studio.transformation.ui.jface.internal.wizard.operation;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.artefact.utils.IArtefactUtils;
import com.mia.studio.common.core.artefact.utils.IArtefactUtilsExtension;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.core.internal.utils.PluginUtils;
import com.mia.studio.common.ui.jface.internal.navigator.action.RefreshAction;
import com.mia.studio.common.ui.jface.internal.navigator.model.NodeFactory;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;
import com.mia.studio.transformation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.transformation.core.artefact.utils.ITransformationArtefactUtils;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.wizard.operation.ReferenceUpdateOperation.RenamedUnit;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.emf.common.util.UniqueEList;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.osgi.framework.Bundle;

import scriptor.trans.env.EnvironmentManager;
import scriptor.trans.io.ProjectUnitReader;
import scriptor.trans.io.ReaderFactory;
import scriptor.trans.io.UnitElementType;
import scriptor.trans.io.WriterFactory;
import scriptor.trans.io.model.BasicProjectUnit;

/**
 * Imports the transformation artefacts into the specified
 * project. 
 *
 */
public class ImportTransformationProjectOperation extends
		WorkspaceModifyOperation {

	/**
	 * File extension whose files the import sorts ahead of all others.
	 */
	private static final String SCN = "scn"; //$NON-NLS-1$
	
	/**
	 * One file to import, and whether its unit keeps its original name even if that name is
	 * already taken in the target project.
	 */
	public static class ImportCandidate {
		
		private final IPath fPath;
		
		private final boolean fOverwrite;
		
		public ImportCandidate(IPath path, boolean overwrite) {
			fPath = path;
			fOverwrite = overwrite;
		}
		
		public IPath getPath() {
			return fPath;
		}
		
		public boolean overwrite() {
			return fOverwrite;
		}
		
	}
	
	private final IProject fTargetProject;
	private final List<ImportCandidate> fArtefactPaths;
	
	public ImportTransformationProjectOperation(IProject targetProject, List<ImportCandidate> artefacts) {
		fTargetProject = targetProject;
		fArtefactPaths = artefacts;
	}
	
	@Override
	protected void execute(IProgressMonitor monitor) throws CoreException,
			InvocationTargetException, InterruptedException {
		
		try {
			doImport( fTargetProject , fArtefactPaths , monitor);
		} catch (Exception e) {
			throw new InvocationTargetException( e );
		}
		
	}
	
	/**
	 * Reads one unit file, picks its name, writes it into the folder as that name plus the
	 * original extension, and registers it. excludedNames and renamedUnits are shared across calls
	 * and updated here, so later files see the names taken by earlier ones. Returns the registered
	 * artefact.
	 */
	private static MSTransformationArtefact importResource(IFolder folder, IPath resource, List<String> excludedNames, List<RenamedUnit> renamedUnits, boolean overwrite) throws CoreException, IOException {
		
		MSTransformationArtefact artefact = null;
		
		File sourceFile = resource.toFile();
		
		ProjectUnitReader reader = ReaderFactory.createReader( sourceFile );
		InputStream inputStream = new FileInputStream( resource.toFile() );
		
		try {
			
			//load the resource

			BasicProjectUnit unit = reader.read( inputStream , 
					IScriptorFactory.INSTANCE.getScriptor() , 
					new UnitElementType[0] );
			
			String oldName = unit.getName();
			String newName = oldName;
			
			// Without overwrite, the suffixes _0, _1 and so on are tried until a free name is
			// found: with Foo and Foo_0 already excluded, Foo becomes Foo_1. The suffix is always
			// appended to the original name, never stacked on a previous attempt.
			if (!overwrite) {
				
				int index = 0;
				
				while (excludedNames.contains( newName ) ) {
					newName = oldName + '_' + (index++);
				}
				
				unit.setName( newName );
				
			}
			
			// Added even when overwrite keeps the original name, so a later non-overwriting file
			// with the same unit name gets a suffix.
			excludedNames.add( newName );
			
			IFile targetFile = folder.getFile(newName + '.' + resource.getFileExtension());
			
			WriterFactory.createBasicWriter().write( unit , targetFile );
			
			artefact = ITransformationArtefactUtils.INSTANCE.registerNewArtefact( targetFile );
			
			if (!newName.equals( oldName)) {
				RenamedUnit renamedUnit = new RenamedUnit( 
						oldName , artefact );
				renamedUnits.add( renamedUnit );
			}
			
		} finally {
			inputStream.close();
		}
		
		return artefact;
	}
	
	public static void doImport(IProject targetProject, List<ImportCandidate> resourcePaths, IProgressMonitor aMonitor) throws CoreException, IOException {
		
		List<ImportCandidate> artefactPaths = new ArrayList<ImportCandidate>( resourcePaths );
		
		//sort the resources to import, SCN files first
		
		Collections.sort( artefactPaths , new Comparator<ImportCandidate>() {
			
			// Orders scn files before all others, and within each group by file name, compared as
			// case-sensitive strings on the last path segment.
			@Override
			public int compare(ImportCandidate ca1, ImportCandidate ca2) {
				
				IPath path1 = ca1.getPath();
				IPath path2 = ca2.getPath();
				
				int result = 0;
				
				String ext1 = path1.getFileExtension();
				String ext2 = path2.getFileExtension();
				
				if (SCN.equals( ext1 ) && SCN.equals( ext2 ) ) {
					//if both extensions are SCN, compare file names
					result = path1.lastSegment().compareTo(  path2.lastSegment() );
				} else if (SCN.equals( ext1  )) {
					result = -1;					
				} else if (SCN.equals( ext2 ) ) {
					result = 1;
				} else {
					result = path1.lastSegment().compareTo( path2.lastSegment() );
				}
				
				return result;
				
			}
			
		});
		
		SubMonitor monitor = SubMonitor.convert( aMonitor );
		
		// Work is sized as 100 per file plus 100 for folder creation and 100 for the dependency
		// update; with 3 files that is 500 units.
		monitor.beginTask( Messages.ImportTransformationProjectOperation_ImportingTransformationArtefact , 
				(artefactPaths.size() + 2 ) * 100);
		
		//1. create the bundle folder into which the resources will be imported
		
		IFolder resourcesFolder = IProjectUtils.getMiaStudioResourcesFolder( targetProject );
		
		if (!resourcesFolder.exists()) {
			
			resourcesFolder.create( true , true , monitor.newChild( 100 ) );
			
		} else {
			// The folder already exists, so its 100-unit share is dropped from the remaining work.
			monitor.setWorkRemaining((artefactPaths.size() + 1 ) * 100);
		}
		
		// Seeded with the names of artefacts accessible from the project's bundle, so an imported
		// unit takes one of those names only when its candidate requests overwrite.
		List<String> excludedNames = getExistingArtefacts( targetProject , monitor );
		// A unique list, so a metamodel used by several imported artefacts is collected once.
		List<String> metaModels = new UniqueEList<String>();
		
		List<RenamedUnit> renamedUnits = new ArrayList<RenamedUnit>();
		
		//2. import the resources, 
		
		List<MSTransformationArtefact> importedArtefacts = new ArrayList<MSTransformationArtefact>();
		
		for (ImportCandidate candidate : artefactPaths) {
			
			monitor.subTask( 
					MessageFormat.format(
					 Messages.ImportTransformationProjectOperation_Processing , 
					 candidate.getPath().removeFileExtension().lastSegment()));
			
			MSTransformationArtefact importResult = importResource(resourcesFolder, candidate.getPath(), excludedNames, renamedUnits , candidate.overwrite());
			
			// importResource returns null only when registration yields no artefact; such files
			// add no metamodels and are left out of the reference update.
			if (importResult != null) {
				metaModels.addAll( importResult.getMetaModels() );
				importedArtefacts.add( importResult );
			}
				
			monitor.worked( 100 );
			
		}
		
		List<String> requiredBundles = new LinkedList<String>();
		
		//the transformation framework depends on the uml2x connectors bundle
		//TODO: extract this into an extension point
		Bundle bundle = Platform.getBundle("com.mia.studio.uml2x.connectors");
		
		// The connectors bundle is added as a dependency only when it is installed in the running
		// platform.
		if (bundle != null) {
			requiredBundles.add( PluginUtils.getFullBundleName( bundle ));
		}
		
		// Metamodel bundles are looked up only when some imported artefact names a metamodel;
		// unknown metamodels are logged as a warning and the import continues.
		if (!metaModels.isEmpty()) {
			
			monitor.setWorkRemaining( 100 );
			monitor.subTask( Messages.ImportTransformationProjectOperation_UpdatingDependencies);
			
			List<String> missingMetaModels = new UniqueEList<String>();
			getKnownMetamodels(metaModels, missingMetaModels, requiredBundles);
			
			if (!missingMetaModels.isEmpty()) {
				MiaStudioLogger.logWarning(
						MessageFormat.format( Messages.ImportTransformationProjectOperation_MissingMetaModel,
								missingMetaModels , targetProject.getName()), 
								TransformationUiJfacePlugin.getDefault());
			}
			
		}
		
		if (!requiredBundles.isEmpty()) {
			PluginUtils.addRequiredBundles(targetProject, requiredBundles);
		}
		
		monitor.worked( 100 );
		
		// References need rewriting only when some unit was renamed, and then every imported
		// artefact is checked, not only the renamed ones, since any of them may refer to a renamed
		// unit.
		if (!renamedUnits.isEmpty()) {
			
			monitor.setWorkRemaining( renamedUnits.size() * 100 );
			
			ReferenceUpdateOperation refUpdateOp = new ReferenceUpdateOperation(importedArtefacts, renamedUnits);
			refUpdateOp.run( monitor );
	
		}
		
		// Whatever the earlier steps consumed, the final project refresh gets the last 100 units.
		monitor.setWorkRemaining( 100);
		
		targetProject.refreshLocal( IResource.DEPTH_INFINITE , monitor.newChild( 100 ) );
		
		// A failure to refresh the navigator node is only written to the debug output and does not
		// fail the import.
		try {
			
			RefreshAction.refresh( NodeFactory.INSTANCE.createArtefactContainer( targetProject ) ); 
			
		} catch (Exception ex) {
			DebugUtils.debug( TransformationUiJfacePlugin.getDefault() , ex.getMessage() );
		}
		
	}

	/**
	 * Collects into a unique list the names of all artefacts that computeAccessibleArtefacts
	 * reports for the project's bundle symbolic name, using 100 progress units.
	 */
	private static List<String> getExistingArtefacts(IProject project, SubMonitor monitor) throws CoreException {
		
		List<String> excludedNames = new UniqueEList<String>();
			
		List<MSArtefact> existingArtefacts = ((IArtefactUtilsExtension) IArtefactUtils.INSTANCE).computeAccessibleArtefacts( 
				IScriptorFactory.INSTANCE.getScriptor(), 
				IProjectUtils.getBundleSymbolicName( project ) ,
				monitor.newChild( 100 ));
		
		for ( MSArtefact artefact : existingArtefacts ) {
			excludedNames.add( artefact.getName() );
		}			
		
		return excludedNames;
	}
	
	/**
	 * Splits metamodel names in two: each one the environment manager knows adds the full name of
	 * its declaring bundle to requiredBundles, and each unknown one goes to missingMetaModels.
	 * requiredBundles is a plain list, so two metamodels from one bundle add that bundle name
	 * twice.
	 */
	private static void getKnownMetamodels( List<String> metaModels , List<String> missingMetaModels , List<String> requiredBundles) throws CoreException {
		
		EnvironmentManager envMan = IScriptorFactory.INSTANCE.getScriptor().getEnvironmentManager();
		
		for (String metaModel: metaModels) {
			
			MetamodelDefinition def = envMan.getMetamodel( metaModel );
			
			if (def == null) {
				missingMetaModels.add(metaModel);
			} else {
				Bundle bundle = def.getDeclaringBundle();
				requiredBundles.add( PluginUtils.getFullBundleName( bundle ));
			}
			
		}
	
	}
	
}
