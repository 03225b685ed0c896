package com.mia.studio.kernel.compiler.internal;

import com.mia.studio.kernel.compiler.ActionParameter;
import com.mia.studio.kernel.compiler.CompileException;
import com.mia.studio.kernel.compiler.IActionCompilationInfo;
import com.mia.studio.kernel.compiler.IActionCompiler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.compiler.CategorizedProblem;
import org.eclipse.jdt.core.compiler.CharOperation;
import org.eclipse.jdt.internal.compiler.ClassFile;
import org.eclipse.jdt.internal.compiler.CompilationResult;
import org.eclipse.jdt.internal.compiler.Compiler;
import org.eclipse.jdt.internal.compiler.DefaultErrorHandlingPolicies;
import org.eclipse.jdt.internal.compiler.batch.CompilationUnit;
import org.eclipse.jdt.internal.compiler.impl.CompilerOptions;
import org.eclipse.jdt.internal.compiler.parser.Parser;
import org.eclipse.jdt.internal.compiler.problem.DefaultProblemFactory;
import org.eclipse.jdt.internal.compiler.problem.ProblemReporter;

/**
 * Generates the Java class of an action, whose instance method {@link #INVOKE_METHOD} runs the
 * action's body, and compiles it in memory with the Eclipse compiler against the classes of a
 * class loader.
 */
@SuppressWarnings("restriction")
public class DefaultActionCompiler implements IActionCompiler {

	/** The method that runs the user's code of an action; it is the action's frame in a trace. */
	public static final String INVOKE_METHOD = "__invoke_user_code__"; //$NON-NLS-1$

	/** The folder of the generated sources in a project. */
	private static final String GENERATED_SOURCES_PATH = "miaStudio/generated/src"; //$NON-NLS-1$

	private static final String PACKAGE_FILE_EXTENSION = "pkg"; //$NON-NLS-1$

	private static final String JAVA_VERSION = CompilerOptions.VERSION_17;

	private static final Set<String> JAVA_RESERVED_WORDS = new HashSet<String>(Arrays.asList("abstract", "assert", //$NON-NLS-1$ //$NON-NLS-2$
			"boolean", "break", "byte", "case", "catch", "char", "class", "const", "continue", "default", "do", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$
			"double", "else", "enum", "extends", "false", "final", "finally", "float", "for", "goto", "if", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$
			"implements", "import", "instanceof", "int", "interface", "long", "native", "new", "null", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
			"package", "private", "protected", "public", "return", "short", "static", "strictfp", "super", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
			"switch", "synchronized", "this", "throw", "throws", "transient", "true", "try", "void", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
			"volatile", "while", "_")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * The source of a generated class, with the line where the action's body starts.
	 */
	private static final class GeneratedSource {
		final String fText;

		final int fBodyLine;

		GeneratedSource(final String text, final int bodyLine) {
			fText = text;
			fBodyLine = bodyLine;
		}

		/**
		 * @return the line of the body for a line of the source, 0 outside the body
		 */
		int toBodyLine(final int sourceLine) {
			return sourceLine >= fBodyLine ? sourceLine - fBodyLine + 1 : 0;
		}
	}

	/**
	 * Gives the simple name of the class of an action, which tells its owner kind, its name and
	 * its number of parameters, e.g. "Macro_getName_2".
	 * 
	 * @param actionName
	 *            the name of the action
	 * @param parameterCount
	 *            its number of parameters
	 * @param ownerKind
	 *            the kind of its owner, null for none
	 * @return a Java identifier
	 */
	public static String getActionJavaClassSimpleName(final String actionName, final int parameterCount,
			final String ownerKind) {
		String prefix = ownerKind == null ? "Action" : toIdentifier(ownerKind); //$NON-NLS-1$
		return prefix + '_' + toIdentifier(actionName) + '_' + parameterCount;
	}

	/**
	 * Gives the Java package of a package name: each segment, split on '.', '/', '\' or "::",
	 * becomes a lower-case identifier, a reserved word getting a trailing '_', e.g. "My Package.new"
	 * gives "my_package.new_".
	 * 
	 * @param packageName
	 *            the package name
	 * @return the Java package name
	 */
	public static String getJavaPackageName(final String packageName) {
		StringBuilder result = new StringBuilder();
		for (String segment : packageName.split("::|[./\\\\]")) { //$NON-NLS-1$
			if (segment.trim().length() > 0) {
				String value = toIdentifier(segment.trim()).toLowerCase(Locale.ENGLISH);
				if (JAVA_RESERVED_WORDS.contains(value)) {
					value = value + '_';
				}
				if (result.length() > 0) {
					result.append('.');
				}
				result.append(value);
			}
		}
		return result.toString();
	}

	private static String toIdentifier(final String name) {
		StringBuilder result = new StringBuilder(name.length() + 1);
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			result.append(Character.isJavaIdentifierPart(c) ? c : '_');
		}
		if (result.length() == 0 || !Character.isJavaIdentifierStart(result.charAt(0))) {
			result.insert(0, '_');
		}
		return result.toString();
	}

	/**
	 * Writes the Java source of the class of an action.
	 * 
	 * @param output
	 *            where the source is written, in UTF-8
	 * @param info
	 *            the action
	 * @param packageName
	 *            the Java package of the class, empty for the default package
	 * @param className
	 *            the simple name of the class
	 * @param staticMethod
	 *            whether {@link #INVOKE_METHOD} is static
	 * @param checkSyntax
	 *            whether to parse the source and report its syntax errors
	 * @return the errors met, each with its line in the action's body; nothing is written when the
	 *         body cannot be given
	 */
	public static List<CompileException> generateCompiledActionBody(final OutputStream output,
			final IActionCompilationInfo info, final String packageName, final String className,
			final boolean staticMethod, final boolean checkSyntax) {
		List<CompileException> errors = new ArrayList<CompileException>();
		try {
			GeneratedSource source = generateSource(info, packageName, className, staticMethod);
			output.write(source.fText.getBytes(StandardCharsets.UTF_8));
			output.flush();
			if (checkSyntax) {
				errors.addAll(checkSyntax(source, packageName, className));
			}
		} catch (CompileException ex) {
			errors.add(ex);
		} catch (IOException ex) {
			errors.add(new CompileException(ex));
		}
		return errors;
	}

	private static GeneratedSource generateSource(final IActionCompilationInfo info, final String packageName,
			final String className, final boolean staticMethod) throws CompileException {
		String body = info.getCompilableBody();
		StringBuilder text = new StringBuilder(body.length() + 512);
		if (packageName != null && packageName.length() > 0) {
			text.append("package ").append(packageName).append(";\n\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (info.getImportSet() != null) {
			for (String importName : info.getImportSet().getImports()) {
				text.append("import ").append(importName).append(";\n"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		text.append("\n/** Generated from the action \"").append(String.valueOf(info.getName()).replace("*/", "* /")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.append("\"; do not edit. */\n"); //$NON-NLS-1$
		text.append("@SuppressWarnings(\"all\")\npublic class ").append(className); //$NON-NLS-1$
		if (info.getImplementationBaseClass() != null) {
			text.append(" extends ").append(info.getImplementationBaseClass().getCanonicalName()); //$NON-NLS-1$
		}
		text.append(" {\n\n\tpublic "); //$NON-NLS-1$
		if (staticMethod) {
			text.append("static "); //$NON-NLS-1$
		}
		String returnType = info.getReturnType() == null || info.getReturnType().trim().length() == 0 ? "void" //$NON-NLS-1$
				: info.getReturnType().trim();
		text.append(returnType).append(' ').append(INVOKE_METHOD).append('(');
		boolean first = true;
		for (ActionParameter parameter : info.getParameters()) {
			if (!first) {
				text.append(", "); //$NON-NLS-1$
			}
			first = false;
			text.append("final ").append(parameter.getType()).append(' ').append(parameter.getName()); //$NON-NLS-1$
		}
		text.append(") throws Exception {\n"); //$NON-NLS-1$
		int bodyLine = countLines(text) + 1;
		text.append(body);
		text.append("\n\t}\n}\n"); //$NON-NLS-1$
		return new GeneratedSource(text.toString(), bodyLine);
	}

	private static int countLines(final CharSequence text) {
		int result = 0;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '\n') {
				result++;
			}
		}
		return result;
	}

	private static List<CompileException> checkSyntax(final GeneratedSource source, final String packageName,
			final String className) {
		CompilerOptions options = new CompilerOptions(getCompilerSettings());
		ProblemReporter reporter = new ProblemReporter(DefaultErrorHandlingPolicies.proceedWithAllProblems(), options,
				new DefaultProblemFactory(Locale.getDefault()));
		CompilationUnit unit = createUnit(source, qualify(packageName, className));
		CompilationResult result = new CompilationResult(unit, 0, 1, options.maxProblemsPerUnit);
		new Parser(reporter, false).parse(unit, result);
		return toExceptions(source, result.getErrors(), className);
	}

	private static String qualify(final String packageName, final String className) {
		return packageName == null || packageName.length() == 0 ? className : packageName + '.' + className;
	}

	private static CompilationUnit createUnit(final GeneratedSource source, final String qualifiedClassName) {
		return new CompilationUnit(source.fText.toCharArray(), qualifiedClassName.replace('.', '/') + ".java", //$NON-NLS-1$
				StandardCharsets.UTF_8.name());
	}

	private static List<CompileException> toExceptions(final GeneratedSource source, final CategorizedProblem[] problems,
			final String className) {
		List<CompileException> result = new ArrayList<CompileException>();
		if (problems != null) {
			for (CategorizedProblem problem : problems) {
				if (problem.isError()) {
					int bodyLine = source.toBodyLine(problem.getSourceLineNumber());
					result.add(new CompileException(MessageFormat.format("{0}, line {1}: {2}", className, //$NON-NLS-1$
							Integer.valueOf(bodyLine), problem.getMessage()), bodyLine));
				}
			}
		}
		return result;
	}

	private static Map<String, String> getCompilerSettings() {
		Map<String, String> settings = new HashMap<String, String>();
		settings.put(CompilerOptions.OPTION_Compliance, JAVA_VERSION);
		settings.put(CompilerOptions.OPTION_Source, JAVA_VERSION);
		settings.put(CompilerOptions.OPTION_TargetPlatform, JAVA_VERSION);
		settings.put(CompilerOptions.OPTION_LineNumberAttribute, CompilerOptions.GENERATE);
		settings.put(CompilerOptions.OPTION_SourceFileAttribute, CompilerOptions.GENERATE);
		settings.put(CompilerOptions.OPTION_LocalVariableAttribute, CompilerOptions.GENERATE);
		settings.put(CompilerOptions.OPTION_Encoding, StandardCharsets.UTF_8.name());
		return settings;
	}

	public IFolder getCompileActionFolder(final IContainer actionContainer, final String packageName,
			final boolean create) throws CompileException {
		IFolder folder = actionContainer.getFolder(new Path(getJavaPackageName(packageName).replace('.', '/')));
		if (create) {
			try {
				createFolder(folder);
			} catch (CoreException ex) {
				throw new CompileException(ex);
			}
		}
		return folder;
	}

	private static void createFolder(final IFolder folder) throws CoreException {
		if (!folder.exists()) {
			if (folder.getParent() instanceof IFolder) {
				createFolder((IFolder) folder.getParent());
			}
			folder.create(true, true, null);
		}
	}

	public List<IFolder> getObsoleteActionFolders(final IProject project, final List<IResource> deletedResources)
			throws CoreException {
		List<IFolder> result = new ArrayList<IFolder>();
		IFolder sources = project.getFolder(GENERATED_SOURCES_PATH);
		for (IResource resource : deletedResources) {
			if (resource.getType() == IResource.FILE && project.equals(resource.getProject())
					&& PACKAGE_FILE_EXTENSION.equals(resource.getFileExtension())) {
				try {
					String packageName = resource.getFullPath().removeFileExtension().lastSegment();
					IFolder folder = getCompileActionFolder(sources, packageName, false);
					if (folder.exists() && !result.contains(folder)) {
						result.add(folder);
					}
				} catch (CompileException ex) {
					// not reached: nothing is created
				}
			}
		}
		return Collections.unmodifiableList(result);
	}

	public Map<String, byte[]> compile(final String className, final String source, final ClassLoader classLoader)
			throws CompileException {
		return compile(new GeneratedSource(source, 1), className, classLoader);
	}

	private Map<String, byte[]> compile(final GeneratedSource source, final String className,
			final ClassLoader classLoader) throws CompileException {
		final CompilationUnit unit = createUnit(source, className);
		final Map<String, byte[]> classes = new LinkedHashMap<String, byte[]>();
		final List<CategorizedProblem> problems = new ArrayList<CategorizedProblem>();
		ClassLoaderNameEnvironment environment = new ClassLoaderNameEnvironment(classLoader, className, unit);
		Compiler compiler = new Compiler(environment, DefaultErrorHandlingPolicies.proceedWithAllProblems(),
				getCompilerSettings(), result -> {
					if (result.getProblems() != null) {
						problems.addAll(Arrays.asList(result.getProblems()));
					}
					for (ClassFile classFile : result.getClassFiles()) {
						classes.put(CharOperation.toString(classFile.getCompoundName()), classFile.getBytes());
					}
				}, new DefaultProblemFactory(Locale.getDefault()));
		compiler.compile(new CompilationUnit[] { unit });
		environment.cleanup();
		List<CompileException> errors = toExceptions(source, problems.toArray(new CategorizedProblem[problems.size()]),
				className.substring(className.lastIndexOf('.') + 1));
		if (!errors.isEmpty()) {
			StringBuilder message = new StringBuilder();
			for (CompileException error : errors) {
				message.append(message.length() == 0 ? "" : "\n").append(error.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			}
			throw new CompileException(message.toString(), errors.get(0).getLineNumber());
		}
		return classes;
	}

	public Class<?> compileAction(final IActionCompilationInfo info, final String packageName, final String className,
			final ClassLoader classLoader) throws CompileException {
		GeneratedSource source = generateSource(info, packageName, className, false);
		String qualifiedName = qualify(packageName, className);
		Map<String, byte[]> classes = compile(source, qualifiedName, classLoader);
		try {
			return new ActionClassLoader(classLoader, classes).loadClass(qualifiedName);
		} catch (ClassNotFoundException | LinkageError ex) {
			throw new CompileException(ex);
		}
	}
}
