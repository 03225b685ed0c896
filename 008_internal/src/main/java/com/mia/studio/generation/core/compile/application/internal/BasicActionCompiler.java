package com.mia.studio.generation.core.compile.application.internal;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.studio.kernel.compiler.ActionParameter;
import com.mia.studio.kernel.compiler.CompileException;
import com.mia.studio.kernel.compiler.IActionCompilationInfo;
import com.mia.studio.kernel.compiler.IActionCompiler;
import com.mia.studio.kernel.compiler.ImportSet;
import com.mia.studio.kernel.compiler.internal.DefaultActionCompiler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.osgi.framework.Bundle;
import org.osgi.framework.wiring.BundleWiring;

import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.TypeKind;
import scriptor.generic.kernel.internal.TemplateEvaluator;
import scriptor.generic.packages.BasicAction;
import scriptor.generic.packages.BasicService;

/**
 * Compiles the Java code of a package's actions into class files: the class of an action, named
 * after the metamodel, its meta-object, name and number of parameters, runs its source on an
 * instance of the meta-object (<code>self</code>).
 */
public class BasicActionCompiler {

	private final String fMetamodelName;

	private final ClassLoader fClassLoader;

	/**
	 * @param metamodel the metamodel whose bundle gives the classes the actions use
	 * @throws IOException when the metamodel's bundle is not resolved, so its classes cannot be read
	 */
	public BasicActionCompiler(MetamodelDefinition metamodel) throws IOException {
		// Fails with IOException before any field is set when the bundle's classes cannot be read.
		this(metamodel.getName(), getClassLoader(metamodel.getDeclaringBundle()));
	}

	protected BasicActionCompiler(String metamodelName, ClassLoader classLoader) {
		fMetamodelName = metamodelName;
		// the metamodel's classes first, then the engine's, which the compiled templates call
		fClassLoader = new ClassLoader(classLoader) {
			@Override
			protected URL findResource(String name) {
				// The default getResource asks the parent loader first. This lookup in the
				// compiler's own bundle is reached only when the parent finds nothing. Classes are
				// not affected and still come from the parent alone.
				return BasicActionCompiler.class.getClassLoader().getResource(name);
			}
		};
	}

	private static ClassLoader getClassLoader(Bundle bundle) throws IOException {
		if (bundle == null) {
			// a metamodel registered without a bundle: its classes are those of the platform
			return BasicActionCompiler.class.getClassLoader();
		}
		BundleWiring wiring = bundle.adapt(BundleWiring.class);
		// A bundle that is not resolved has no wiring, so its classes cannot be read.
		if (wiring == null || wiring.getClassLoader() == null) {
			throw new IOException("Cannot read the classes of " + bundle.getSymbolicName()); //$NON-NLS-1$
		}
		return wiring.getClassLoader();
	}

	public String getMetamodelName() {
		return fMetamodelName;
	}

	/**
	 * Writes the class files of an action under the output directory, in the folders of their Java
	 * package.
	 * 
	 * @throws CompileException for the errors of the action's source, or when a file cannot be written
	 */
	public void compileAction(final BasicAction action, File outputDir) throws CompileException {
		String packageName = DefaultActionCompiler.getJavaPackageName(fMetamodelName);
		String simpleName = DefaultActionCompiler.getActionJavaClassSimpleName(action.getName(),
				action.getParameters().length, action.getMetaObject());
		final List<ActionParameter> parameters = new ArrayList<ActionParameter>();
		// self is always parameter 0, so the action's own parameters sit one place later in this
		// list.
		parameters.add(new ActionParameter("self", EObject.class, true)); //$NON-NLS-1$
		final String[] parameterNames = new String[action.getParameters().length];
		for (BasicAction.BasicParameter parameter : action.getParameters()) {
			// Gives the index among the action's own parameters, because self is already listed:
			// the first own parameter gets 0, the second gets 1.
			parameterNames[parameters.size() - 1] = parameter.getName();
			parameters.add(new ActionParameter(parameter.getName(), MOFAction.toJavaType(TypeKind.parse(parameter.getType()))));
		}
		// a service is Java; the text of a template or macro is produced by the engine
		final boolean isJava = action instanceof BasicService;
		IActionCompilationInfo info = new IActionCompilationInfo() {
			public String getName() {
				return action.getName();
			}

			public String getReturnType() {
				// A template or macro always returns its produced text as a String. Only a
				// service's declared return type is mapped to Java.
				return isJava ? MOFAction.toJavaType(TypeKind.parse(String.valueOf(action.getReturnType()))) : String.class.getName();
			}

			public List<ActionParameter> getParameters() {
				return parameters;
			}

			public ImportSet getImportSet() {
				return null;
			}

			public Class<?> getImplementationBaseClass() {
				return null;
			}

			public String getCompilableBody() {
				if (!isJava) {
					return TemplateEvaluator.getCompiledBody(action, parameterNames);
				}
				// A service without source compiles with an empty body.
				return action.getSource() == null ? "" : action.getSource(); //$NON-NLS-1$
			}
		};
		ByteArrayOutputStream source = new ByteArrayOutputStream();
		List<CompileException> errors = DefaultActionCompiler.generateCompiledActionBody(source, info, packageName,
				simpleName, false, false);
		// Only the first error is thrown, and nothing is compiled or written in that case.
		if (!errors.isEmpty()) {
			throw errors.get(0);
		}
		Map<String, byte[]> classes = IActionCompiler.INSTANCE.compile(packageName + '.' + simpleName,
				new String(source.toByteArray(), StandardCharsets.UTF_8), fClassLoader);
		try {
			for (Map.Entry<String, byte[]> entry : classes.entrySet()) {
				// Each compiled class is keyed by its dotted name. "a.b.C" is written to
				// outputDir/a/b/C.class.
				File file = new File(outputDir, entry.getKey().replace('.', '/') + ".class"); //$NON-NLS-1$
				// The result of mkdirs is not checked. A folder that could not be made shows up as
				// the IOException from the write.
				file.getParentFile().mkdirs();
				Files.write(file.toPath(), entry.getValue());
			}
		} catch (IOException e) {
			// Write failures reach callers as the same exception type as source errors.
			throw new CompileException(e);
		}
	}

}
