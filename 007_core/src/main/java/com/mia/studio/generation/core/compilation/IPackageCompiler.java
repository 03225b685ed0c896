package com.mia.studio.generation.core.compilation;

import com.mia.studio.common.core.util.IRegistration;
import com.mia.studio.generation.core.compilation.internal.DefaultPackageCompiler;

import java.io.File;
import java.util.Collection;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.Package;

/**
 * Compiles the actions of a package into code.
 */
public interface IPackageCompiler {
    /**
	 * Instance par défaut
	 */
    IPackageCompiler INSTANCE = new DefaultPackageCompiler();

    /**
	 * Generates the package's code and saves those in the workspace
	 * 
	 * @param aPackage
	 *            The package to generate the code from <br/>
	 * @param actionFolder
	 *            The folder in the workspace where to save the generated code
	 *            <br/>
	 * @param monitor
	 *            An optional progress monitor or <code>null</code>
	 * @return A compilation result, never <code>null</code>
	 * @throws org.eclipse.core.runtime.CoreException
	 */
    ICompilationResult generateActionCode(Package aPackage, IFolder actionFolder, IProgressMonitor monitor) throws CoreException;

    /**
	 * Generates the package's code and saves those in the project
	 * 
	 * @param aPackage
	 *            The package to generate the code from <br/>
	 * @param project
	 *            The project where to save the generated code <br/>
	 * @param monitor
	 *            An optional progress monitor or <code>null</code>
	 * @return A compilation result, never <code>null</code>
	 * @throws org.eclipse.core.runtime.CoreException
	 */
    ICompilationResult generateActionCode(Package aPackage, IProject project, IProgressMonitor monitor) throws CoreException;

    /**
	 * Generates the package's code and saves those in the given folder. If the
	 * folder is not in the workspace, a temporary project is created to
	 * compile the code and is deleted after the compilation
	 * 
	 * @param aPackage
	 *            The package to generate the code from <br/>
	 * @param outputDir
	 *            The directory where to save the code <br/>
	 * @param monitor
	 *            An optional progress monitor or <code>null</code>
	 * @return A compilation result, never <code>null</code>
	 * @throws org.eclipse.core.runtime.CoreException
	 */
    ICompilationResult generateActionCode(Package aPackage, File outputDir, IProgressMonitor monitor) throws CoreException;

    /**
	 * Ajoute un marqueur sur l'action
	 * <code>action</code>
	 * 
	 * @param action
	 *            l'action à marquer
	 * @param markerId
	 *            l'identifiant du marqueur à ajouter
	 * @return Le marqueur créé.
	 * @throws CoreException
	 *             Une erreur est survenue lors de l'ajout du marqueur.
	 * @see org.eclipse.core.resources.IMarker.getAttribute("sourcePath",
	 *      String)
	 */
    IMarker createMarker(MOFAction action, String markerId) throws CoreException;

    /**
	 * Supprime le marqueur de l'action
	 * <code>action</code> si il existe
	 * 
	 * @param action
	 *            l'action concernée
	 * @param markerId
	 *            l'identifiant du marqueur à supprimer
	 * @throws CoreException
	 *             Une erreur est survenue lors de la suppression du marqueur.
	 */
    void removeMarker(MOFAction action, String markerId) throws CoreException;

    /**
	 * Cherche les actions ayant un marqueur donné associé
	 * 
	 * @param aPackage
	 * @param markerId
	 * @param remove
	 *            <code>true</code> supprime les markers trouvés
	 * @return La collection des actions après recherche, jamais
	 *         <code>null</code>.
	 */
    Collection<MOFAction> findActionsByMarker(Package aPackage, String markerId, boolean remove);

    /**
	 * Adds a compilation listener
	 * 
	 * @param listener
	 * @return a handle to remove the listener
	 */
    IRegistration addListener(ICompilationListener listener);
}
