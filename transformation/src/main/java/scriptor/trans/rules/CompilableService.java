package scriptor.trans.rules;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

import com.mia.studio.common.core.util.ISourceFileAware;

/**
 * A service compiled to Java: its generated source lies in the generated sources folder of its
 * project.
 */
public interface CompilableService extends ISourceFileAware {

	/** The first line of every generated source. */
	String GENERATED_HEADER = "// Generated from a transformation service; do not edit."; //$NON-NLS-1$

	String getShortSignature();

	/** The generated source file in the workspace; null when the project is not in the workspace. */
	@Override
	IFile getSourceFile() throws CoreException;

	/**
	 * Generates the source file of the service. A source that cannot be written is kept as the
	 * service's last error.
	 */
	void compile();

	/** Compiles the service and keeps its first error as its last error. */
	void checkCompilationErrors();

	/**
	 * @param resource
	 *            a resource
	 * @return whether it is a Java source generated from a service
	 */
	static boolean isGeneratedSource(final IResource resource) {
		if (!(resource instanceof IFile) || !"java".equals(resource.getFileExtension()) || !resource.isAccessible()) { //$NON-NLS-1$
			return false;
		}
		try (java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(((IFile) resource).getContents(),
				java.nio.charset.StandardCharsets.UTF_8))) {
			return GENERATED_HEADER.equals(reader.readLine());
		} catch (Exception ex) {
			return false;
		}
	}
}
