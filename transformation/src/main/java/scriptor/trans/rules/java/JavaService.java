/*
 * Compiles a Java service body into a generated class and invokes it by reflection. bind builds
 * the compilation info (three context parameters, then the declared ones, a return type, and
 * imports from the unit's metamodels) and compiles it with a class loader that searches the
 * engine, the metamodels' bundles and the project's bundle. The class is cached in fClass until
 * unbind. evaluate binds and then calls the generated invoke method with the frame, the global
 * context, the frame again and the arguments. compile writes the same generated source into the
 * unit's action container, and checkCompilationErrors forces a recompilation.
 */
package scriptor.trans.rules.java;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.wiring.BundleWiring;

import com.mia.common.ResolveException;
import com.mia.metamodel.MetamodelDefinition;
import com.mia.metamodel.MetamodelRepository;
import com.mia.openapi.trans.GlobalContext;
import com.mia.openapi.trans.LocalContext;
import com.mia.openapi.trans.TransformationManager;
import com.mia.resource.VisibilityKind;
import com.mia.studio.kernel.compiler.ActionParameter;
import com.mia.studio.kernel.compiler.CompileException;
import com.mia.studio.kernel.compiler.IActionCompilationInfo;
import com.mia.studio.kernel.compiler.IActionCompiler;
import com.mia.studio.kernel.compiler.ImportSet;
import com.mia.studio.kernel.compiler.internal.DefaultActionCompiler;
import com.mia.studio.transformation.compilation.internal.exported.CompilationHelper;

import scriptor.trans.rules.CompilableService;
import scriptor.trans.rules.ModelDeclaration;
import scriptor.trans.rules.ModelDeclarationUnit;
import scriptor.trans.rules.QARulePart;
import scriptor.trans.rules.RuleQuery;
import scriptor.trans.rules.Service;
import scriptor.trans.rules.ServiceFactory;
import scriptor.trans.rules.ServiceProvider;
import scriptor.trans.rules.ServiceSet;
import scriptor.trans.rules.ServiceSetMetaModel;
import scriptor.trans.rules.TypeKind;
import scriptor.trans.rules.internal.EvaluationFrame;

/**
 * A service written in Java. Its body is the body of a method that receives the transformation
 * manager, the global and local contexts, then the parameters; it is compiled with the kernel's
 * compiler when first run.
 */
public class JavaService extends Service implements CompilableService {

	/** The factory of Java services. */
	public static final ServiceFactory FACTORY = new ServiceFactory("java", "Java") { //$NON-NLS-1$ //$NON-NLS-2$
		@Override
		public String getDefaultBody() {
			// A new Java service returns null until its body is edited.
			return "return null;"; //$NON-NLS-1$
		}

		@Override
		public Service createService(final ServiceProvider container, final String name, final Parameter[] parameters,
				final TypeKind returnType, final String body, final VisibilityKind visibility) {
			return new JavaService(container, this, name, parameters, returnType, body, visibility);
		}
	};

	/**
	 * The compiled class: null until bind succeeds and null again after unbind; evaluate reads a
	 * null here as a failed compilation.
	 */
	private Class<?> fClass;

	protected JavaService(final ServiceProvider container, final ServiceFactory factory, final String name, final Parameter[] parameters,
			final TypeKind returnType, final String body, final VisibilityKind visibility) {
		super(container, factory, name, parameters, returnType, body, visibility);
	}

	private boolean isSystemOf(final Class<?> partType) {
		// True only for a system service whose container is of the given part type; createInfo
		// uses it to choose the generated method's return type.
		return getVisibility() == VisibilityKind.SYSTEM && partType.isInstance(getContainer());
	}

	private MetamodelRepository getRepository() {
		// The metamodel repository is reached through the unit, project, manager and engine, and
		// is used to turn parameter and return types into Java class names.
		return getUnit().getProject().getManager().getScriptor().getEnvironmentManager().getMetaModelRepository();
	}

	/** The Java package of the generated class. */
	public String getJavaPackageName() {
		String unitPackage = getUnit().getJavaPackageName();
		if (getContainer() instanceof QARulePart) {
			QARulePart part = (QARulePart) getContainer();
			// A service inside a rule part gets a package that CompilationHelper derives from the
			// unit's package and from the rule's qualified name joined to the part name with a
			// backslash.
			return CompilationHelper.getRulePartRawJavaPackageName(unitPackage, part.getRule().getQualifiedName() + '\\' + part.getPartName());
		}
		return unitPackage;
	}

	/** The simple name of the generated class. */
	public String getJavaClassName() {
		// The owner is the part name inside a rule part and the unit's kind otherwise; it is
		// combined with the service name and the parameter count.
		String owner = getContainer() instanceof QARulePart ? ((QARulePart) getContainer()).getPartName() : getUnit().getKind();
		return DefaultActionCompiler.getActionJavaClassSimpleName(getName(), getParameters().length, owner);
	}

	private List<MetamodelDefinition> getMetamodels() {
		List<MetamodelDefinition> result = new ArrayList<MetamodelDefinition>();
		if (getUnit() instanceof ModelDeclarationUnit) {
			for (ModelDeclaration declaration : ((ModelDeclarationUnit) getUnit()).getTopModelDeclarations()) {
				// Each metamodel is added once, in declaration order, and unset ones are skipped;
				// a unit of any other type yields an empty list.
				if (declaration.getMetaModel() != null && !result.contains(declaration.getMetaModel())) {
					result.add(declaration.getMetaModel());
				}
			}
		} else if (getUnit() instanceof ServiceSet) {
			for (ServiceSetMetaModel metaModel : ((ServiceSet) getUnit()).getMetaModels()) {
				if (metaModel.getMetaModel() != null && !result.contains(metaModel.getMetaModel())) {
					result.add(metaModel.getMetaModel());
				}
			}
		}
		return result;
	}

	private IActionCompilationInfo createInfo() {
		final List<ActionParameter> parameters = new ArrayList<ActionParameter>();
		// These three parameters come first, in this order, because evaluate fills them by
		// position; a service with two declared parameters therefore compiles to an invoke method
		// taking five.
		parameters.add(new ActionParameter("manager", TransformationManager.class, true)); //$NON-NLS-1$
		parameters.add(new ActionParameter("globalContext", GlobalContext.class, true)); //$NON-NLS-1$
		parameters.add(new ActionParameter("localContext", LocalContext.class, true)); //$NON-NLS-1$
		for (Parameter parameter : getParameters()) {
			parameters.add(new ActionParameter(parameter.getName(), parameter.getType().getJavaClassName(getRepository())));
		}
		// A system service of a query returns Object, a system service of another rule part
		// returns void, and any other service uses its declared return type.
		final String returnType = isSystemOf(RuleQuery.class) ? Object.class.getName()
				: isSystemOf(QARulePart.class) ? "void" : getReturnType().getJavaClassName(getRepository()); //$NON-NLS-1$
		List<MetamodelDefinition> metamodels = getMetamodels();
		final ImportSet imports = CompilationHelper.getDefaultImportSet(metamodels.toArray(new MetamodelDefinition[metamodels.size()]));
		// The body is read now, so the info describes the body as it was when createInfo ran.
		final String body = getBody();
		return new IActionCompilationInfo() {
			public String getName() {
				return JavaService.this.getName();
			}

			public String getReturnType() {
				return returnType;
			}

			public List<ActionParameter> getParameters() {
				return parameters;
			}

			public ImportSet getImportSet() {
				return imports;
			}

			public Class<?> getImplementationBaseClass() {
				return null;
			}

			public String getCompilableBody() {
				return body;
			}
		};
	}

	/** The class loader of the engine, of the metamodels' bundles and of the project's bundle. */
	private ClassLoader createClassLoader() {
		// The LinkedHashSet keeps the search order, with the engine's loader first, and holds a
		// loader that several bundles share only once.
		final Set<ClassLoader> loaders = new LinkedHashSet<ClassLoader>();
		loaders.add(JavaService.class.getClassLoader());
		// When the platform is not running, only the engine's loader is searched.
		if (Platform.isRunning()) {
			List<Bundle> bundles = new ArrayList<Bundle>();
			for (MetamodelDefinition metamodel : getMetamodels()) {
				bundles.add(metamodel.getDeclaringBundle());
			}
			bundles.add(Platform.getBundle(getUnit().getProject().getBundleSymbolicName()));
			for (Bundle bundle : bundles) {
				// A null bundle, or one without a wiring or a class loader, is skipped.
				BundleWiring wiring = bundle == null ? null : bundle.adapt(BundleWiring.class);
				if (wiring != null && wiring.getClassLoader() != null) {
					loaders.add(wiring.getClassLoader());
				}
			}
		}
		// Because the engine's loader is the parent, the usual delegation asks it first; findClass
		// runs only when the parent fails, and then tries each collected loader in order, the
		// first success winning.
		return new ClassLoader(JavaService.class.getClassLoader()) {
			@Override
			protected Class<?> findClass(final String name) throws ClassNotFoundException {
				for (ClassLoader loader : loaders) {
					try {
						return loader.loadClass(name);
					} catch (ClassNotFoundException ex) {
						// try the next one
					}
				}
				throw new ClassNotFoundException(name);
			}

			@Override
			protected URL findResource(final String name) {
				for (ClassLoader loader : loaders) {
					// Resources are looked up in the same order, and the first URL that is not
					// null wins.
					URL url = loader.getResource(name);
					if (url != null) {
						return url;
					}
				}
				return null;
			}
		};
	}

	@Override
	public synchronized void bind() {
		// Compilation runs once; on failure fClass stays null and the compile error is kept with
		// its line number, so the next bind or evaluate compiles again.
		if (fClass == null) {
			try {
				fClass = IActionCompiler.INSTANCE.compileAction(createInfo(), getJavaPackageName(), getJavaClassName(), createClassLoader());
				clearError(false);
			} catch (CompileException ex) {
				setLastError(new ResolveException(this, getShortSignature() + ": " + ex.getMessage(), ex.getLineNumber(), //$NON-NLS-1$
						ResolveException.Severity.ERROR, ex));
			}
		}
	}

	@Override
	protected synchronized void unbind() {
		fClass = null;
	}

	@Override
	public Object evaluate(final EvaluationFrame frame, final Object[] arguments) throws Exception {
		bind();
		if (fClass == null) {
			throw getLastError();
		}
		// With two arguments the array is [frame, global context, frame, a0, a1]; the frame fills
		// both the manager and the local context slots because it implements both interfaces.
		Object[] values = new Object[arguments.length + 3];
		values[0] = frame;
		values[1] = frame.getGlobalContext();
		values[2] = frame;
		System.arraycopy(arguments, 0, values, 3, arguments.length);
		for (Method method : fClass.getMethods()) {
			// The method is matched by its name and by a parameter count of the declared count
			// plus three, and each call creates a fresh instance through the no-argument
			// constructor.
			if (method.getName().equals(DefaultActionCompiler.INVOKE_METHOD) && method.getParameterCount() == values.length) {
				try {
					return method.invoke(fClass.getDeclaredConstructor().newInstance(), values);
				} catch (InvocationTargetException ex) {
					// The body's own exception is rethrown unwrapped, so Evaluation.evaluate can
					// attach the service name; when the cause is an Error, the
					// InvocationTargetException itself is thrown, and Evaluation unwraps it.
					throw ex.getCause() instanceof Exception ? (Exception) ex.getCause() : ex;
				}
			}
		}
		// Reached only when no public method has that name and that parameter count.
		throw new IllegalStateException("No method " + DefaultActionCompiler.INVOKE_METHOD + " in " + fClass); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public IFile getSourceFile() throws CoreException {
		IContainer container = getUnit().getActionContainer();
		// The result is null when the unit has no action container; otherwise the path mirrors the
		// package, so package a.b with class C gives a/b/C.java inside the container.
		return container == null ? null
				: container.getFile(new Path(getJavaPackageName().replace('.', '/')).append(getJavaClassName() + ".java")); //$NON-NLS-1$
	}

	/**
	 * Writes the generated source into the project's generated sources folder. A source that
	 * cannot be written is kept as the last error.
	 */
	public void compile() {
		try {
			IFile file = getSourceFile();
			if (file == null) {
				return;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The header line is written before the generated source, encoded in UTF-8.
			out.write((GENERATED_HEADER + '\n').getBytes(StandardCharsets.UTF_8));
			List<CompileException> errors = DefaultActionCompiler.generateCompiledActionBody(out, createInfo(), getJavaPackageName(),
					getJavaClassName(), false, true);
			// Only the first generation error is kept, and the source is written even when there
			// are errors.
			if (!errors.isEmpty()) {
				setLastError(new ResolveException(this, errors.get(0).getMessage(), errors.get(0).getLineNumber(),
						ResolveException.Severity.ERROR, errors.get(0)));
			}
			InputStream in = new ByteArrayInputStream(out.toByteArray());
			// An existing file is overwritten with force set and no local history; for a new file,
			// any missing parent folders are created first.
			if (file.exists()) {
				file.setContents(in, true, false, null);
			} else {
				createFolders(file.getParent());
				file.create(in, true, null);
			}
		} catch (CoreException | IOException ex) {
			setLastError(new ResolveException(this, ex.getMessage(), ex));
		}
	}

	private static void createFolders(final IContainer container) throws CoreException {
		// The recursion climbs until it meets a folder that exists or a container that is not a
		// folder, so each ancestor is created before its child.
		if (container instanceof org.eclipse.core.resources.IFolder && !container.exists()) {
			createFolders(container.getParent());
			((org.eclipse.core.resources.IFolder) container).create(true, true, null);
		}
	}

	public void checkCompilationErrors() {
		// Dropping the cached class makes bind compile the current body again and record any
		// error.
		unbind();
		bind();
	}
}
