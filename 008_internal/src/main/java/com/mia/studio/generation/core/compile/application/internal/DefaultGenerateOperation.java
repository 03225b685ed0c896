/*
 * Compiles each basic action of a package into a fixed output directory, one action at a time. A
 * compiler is kept in a field and rebuilt only when the package's metamodel name differs from the
 * one the current compiler reports. The metamodel comes from a freshly created repository; if it
 * is absent, a cache-based compiler is used when the package carries cached metamodel imports, and
 * otherwise generation fails. Compile and I/O errors are rethrown as CoreException with an error
 * status wrapping the cause.
 */
package com.mia.studio.generation.core.compile.application.internal;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.metamodel.MetamodelRepository;
import com.mia.metamodel.RepositoryFactory;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.kernel.compiler.CompileException;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import scriptor.generic.packages.BasicAction;
import scriptor.generic.packages.BasicPackage;

public class DefaultGenerateOperation implements IGenerateOperation {

	private final File fOutputDir;

	/**
	 * Set lazily by getCompiler and kept between generate calls, so later packages with the same
	 * metamodel name reuse it.
	 */
	private BasicActionCompiler fCompiler;

	public DefaultGenerateOperation(File outputDir) {
		fOutputDir = outputDir;
	}

	@Override
	public void generate(BasicPackage msPackage, IProgressMonitor monitor) throws CoreException {
		for (BasicAction action : msPackage.getBasicActions()) {
			try {
				// The compiler is fetched per action, but it is rebuilt only on the first action
				// or after a metamodel change.
				getCompiler(msPackage.getMetamodel(), msPackage).compileAction(action, fOutputDir);
			} catch (final CompileException ex) {
				// The first failing action ends the loop, so actions compiled before it stay in
				// the output directory.
				throw new CoreException(new Status(IStatus.ERROR, "com.mia.studio.generation.core.compile.application", ex.getMessage(), ex));
			}
		}

	}

	private BasicActionCompiler getCompiler(final String metamodelName,final BasicPackage msPackage) throws CoreException {
		// For packages on metamodels A, B, then A, the compiler is rebuilt on each switch,
		// including the return to A.
		if ((fCompiler == null) || !metamodelName.equals(fCompiler.getMetamodelName())) {
			try {
				final MetamodelRepository repository = RepositoryFactory.INSTANCE.createMetamodelRepository();
				final MetamodelDefinition metamodel = repository.getMetamodel(metamodelName);
				if (metamodel == null) {
					if (msPackage.getCacheMetamodelImports().isEmpty()) {
						throw new CoreException(new Status(IStatus.ERROR, "com.mia.studio.generation.core.compile.application", "No such metamodel " + metamodelName
								+ ". Metamodel plugin may be missing, and metamodel cache infos is unavailable"));
					} else {
						MiaStudioLogger.logInfo(
								"No such metamodel " + metamodelName
										+ ". Metamodel plugin may be missing. Compilation will use metamodel cache infos in .pkg file",
								CompilerPlugin.getDefault());
						fCompiler = new BasicActionCompilerUsingMMCache(metamodelName);
					}
				} else {
					fCompiler = new BasicActionCompiler(metamodel);
				}
			} catch (final IOException ex) {
				// Covers I/O failures while creating the repository or looking up the metamodel.
				throw new CoreException(new Status(IStatus.ERROR, "com.mia.studio.generation.core.compile.application", ex.getMessage(), ex));
			}
		}
		return fCompiler;
	}
	
}
