/*
 * Builds the input for a read-only compare editor that shows a generated file on the left. The
 * right side holds its last local history state, its source file, itself, or a second result.
 * prepareInput sets the title, then picks a builder from the CompareKind fixed at construction.
 * Auto goes to createDefaultInput, which chooses among the other builders. Files found in the
 * workspace become ResourceNodes and the rest FileNodes, and each builder writes its side labels
 * into the shared CompareConfiguration.
 */
package com.mia.studio.generation.ui.jface.internal.view.results;

import com.mia.studio.common.core.internal.utils.IFileUtils;
import com.mia.studio.common.ui.jface.internal.compare.FileNode;
import com.mia.studio.generation.ui.jface.internal.project.Messages;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.HistoryItem;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.ResourceNode;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFileState;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

import scriptor.generic.generation.BuildFileScriptResult;
import scriptor.generic.generation.FileResult;
import scriptor.generic.generation.NotRegeneratedFile;

/**
 * This class defines a Compare Editor Input for generated {@link FileResult}s.
 * 
 */
public class FileResultEditorInput extends CompareEditorInput {

	/**
	 * Chosen once in the constructor. The single-argument constructor uses Auto, and only the
	 * two-result constructor reaches EachOther.
	 */
	public enum CompareKind {
		/**
		 * Auto mode, try to find a suitable compare kind
		 */
		Auto,
		/**
		 * Compare script result with its previous version
		 */
		PreviousVersion,
		/**
		 * Compare script result with its source
		 */
		Source,
		/**
		 * Compare script results with each other
		 */
		EachOther
	}

	/**
	 * One formatter is shared by all instances, and SimpleDateFormat is not thread-safe, so
	 * getDateText synchronizes on it.
	 */
	private static final DateFormat FMT_DATE = new SimpleDateFormat(
			"dd/MM/yyyy hh:mm:ss.SSS", Locale.getDefault());

	private final FileResult fResult;

	/**
	 * Set only for EachOther. When EachOther gets a null other result, this is the main result
	 * itself. For every other kind it stays null.
	 */
	private final FileResult fOtherResult;

	private final CompareKind fKind;

	/**
	 * Both sides are read-only, so the compare editor never lets the user edit either file.
	 */
	private static CompareConfiguration createCompareConfiguration() {
		CompareConfiguration config = new CompareConfiguration();
		config.setRightEditable(false);
		config.setLeftEditable(false);
		return config;
	}

	private FileResultEditorInput(FileResult result, FileResult otherResult,
			CompareKind kind) {
		super(createCompareConfiguration());
		fResult = result;
		if (CompareKind.EachOther.equals(kind) && otherResult == null) {
			fOtherResult = result;
		} else {
			fOtherResult = otherResult;
		}
		fKind = kind;
	}

	/**
	 * Create a new instance of {@link FileResultEditorInput} which uses
	 * {@link CompareKind#Auto} as default for the comparison kind.
	 * 
	 * @param input
	 *            the INPUT file result
	 */
	public FileResultEditorInput(FileResult input) {
		this(input, null, CompareKind.Auto);
	}

	/**
	 * Create a new instance of {@link FileResultEditorInput}
	 * 
	 * @param input
	 *            the INPUT file result
	 * @param compareWith
	 *            the compare kind
	 * 
	 * @see CompareKind
	 */
	public FileResultEditorInput(FileResult input, CompareKind compareWith) {
		// The check runs after delegation, so an EachOther kind is rejected here. EachOther needs
		// the two-result constructor.
		this(input, null, compareWith);
		if (CompareKind.EachOther.equals(compareWith)) {
			throw new IllegalArgumentException("Invalid comparison kind"); //$NON-NLS-1$
		}
	}

	/**
	 * Create a new instance of {@link FileResultEditorInput}, used for comparing
	 * 2 results
	 * 
	 * @param aResult
	 * @param anotherResult
	 */
	public FileResultEditorInput(FileResult aResult, FileResult anotherResult) {
		this(aResult, anotherResult, CompareKind.EachOther);
	}

	/**
	 * Uses a ResourceNode when the absolute path resolves to a workspace file, so the comparison
	 * follows the workspace copy. Otherwise it falls back to a plain FileNode.
	 */
	private static ITypedElement getFileNode(File file) {

		ITypedElement node = null;
		IFile sourceFile = IFileUtils
				.getWorkspaceFileFromPath(Path.fromOSString(file
						.getAbsolutePath()));
		if (sourceFile == null) {
			node = new FileNode(file);
		} else {
			node = new ResourceNode(sourceFile);
		}
		return node;
	}

	public static String getDateText(long date) {
		String s;
		synchronized (FMT_DATE) {
			s = FMT_DATE.format(new Date(date));
		}
		return s;
	}

	/**
	 * A builder returning null is reported as an IllegalStateException. The catch then wraps every
	 * failure, including CoreExceptions from the history lookup, in an InvocationTargetException.
	 */
	@Override
	protected Object prepareInput(IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {

		try {
			ITypedElement input = null;
			// The title is set first because the error message for a missing input includes
			// getTitle.
			configureTitle();

			switch (fKind) {

			// force is false, so this yields an input only when the result's source is its own
			// output; otherwise it returns null and prepareInput fails.
			case PreviousVersion:
				input = createCompareWithPreviousVersionResourceInput(false,
						monitor);
				break;
			// Returns null unless the result is a BuildFileScriptResult, because only that type
			// provides a source file.
			case Source:
				input = createCompareWithSourceInput();
				break;
			case EachOther:
				input = createCompareWithEachOtherInput();
				break;
			// Auto case, also reached by any kind not listed above.
			default:
				input = createDefaultInput(monitor);
			}

			if (input == null) {
				throw new InvocationTargetException(new IllegalStateException(
						"Cannot find a suitable input for " + getTitle())); //$NON-NLS-1$
			}
			return input;
		} catch (Exception ex) {
			throw new InvocationTargetException(ex);
		}
	}

	/**
	 * The label argument is empty and the path goes in the kind slot, so the format gives, for
	 * example, "[/out/a.txt] " on the left.
	 */
	private ITypedElement createCompareWithEachOtherInput() {
		ITypedElement input = new DiffNode(
				getFileNode(fResult.getFile()),
				getFileNode(fOtherResult.getFile()));
		setLeftLabel("", fResult.getFile().getAbsolutePath());//$NON-NLS-1$
		setRightLabel("", fOtherResult.getFile().getAbsolutePath());//$NON-NLS-1$
		return input;
	}

	private void configureTitle() {
		if (CompareKind.EachOther.equals(fKind)) {
			setTitle(MessageFormat.format("Compare(\"{0}\" - \"{1}\")", //$NON-NLS-1$
					new Object[] { fResult.getFile().getName(),
							fOtherResult.getFile().getName() }));
		} else {
			setTitle(fResult.getName());
		}
	}

	/**
	 * Used when the output file is outside the workspace. A result whose source is its output is
	 * compared with itself, and the left label shows its last-modified date. A
	 * BuildFileScriptResult is compared with its source. Any other result yields null.
	 */
	private ITypedElement createExternalResourceInput(File resource) {
		ITypedElement input = null;

		if (fResult.isSourceSameAsOutput()) {
			input = new DiffNode(new FileNode(resource),
					new FileNode(resource));
			setLeftLabel(MessageFormat.format(
					Messages.FileResultEditorInput_LastModified,
					new Object[] { getDateText(resource.lastModified()) }),
					Messages.FileResultEditorInput_Output);
			setRightLabel(Messages.FileResultEditorInput_SameAsOutput,
					Messages.FileResultEditorInput_Source);
		} else if (fResult instanceof BuildFileScriptResult) {
			File source = ((BuildFileScriptResult) fResult).getSourceFile();
			input = new DiffNode(new FileNode(resource),
					getFileNode(source));
			setLeftLabel(resource.getAbsolutePath(),
					Messages.FileResultEditorInput_Output);
			setRightLabel(source.getAbsolutePath(),
					Messages.FileResultEditorInput_Source);
		}
		return input;
	}

	/**
	 * Puts the kind before the label. For example, label "/src/a.c" with the source message as
	 * kind gives "[<source message>] /src/a.c".
	 */
	private void setRightLabel(String label, String kind) {
		getCompareConfiguration().setRightLabel(
				MessageFormat.format("[{1}] {0}", new Object[] { label, //$NON-NLS-1$
						kind }));
	}

	private void setLeftLabel(String label, String kind) {
		getCompareConfiguration().setLeftLabel(
				MessageFormat.format("[{1}] {0}", new Object[] { label, //$NON-NLS-1$
						kind }));
	}

	/**
	 * The output side is a ResourceNode if the output is in the workspace, else a FileNode. The
	 * right label uses the workspace location when the source resolves, else the raw absolute
	 * path.
	 */
	private ITypedElement createCompareWithSourceInput() {
		ITypedElement input = null;

		IFile resource = IFileUtils.getWorkspaceFileFromPath(Path
				.fromOSString(fResult.getFile().getAbsolutePath()));
		ITypedElement resultNode;
		if (resource == null) {
			resultNode = new FileNode(fResult.getFile());
		} else {
			resultNode = new ResourceNode(resource);
		}
		if (fResult instanceof BuildFileScriptResult) {
			File source = ((BuildFileScriptResult) fResult).getSourceFile();
			IFile sourceFile = IFileUtils.getWorkspaceFileFromPath(Path
					.fromOSString(source.getAbsolutePath()));
			if (sourceFile == null) {
				input = new DiffNode(resultNode, new FileNode(
						source));
				setLeftLabel(fResult.getFile().getAbsolutePath(),
						Messages.FileResultEditorInput_Output);
				setRightLabel(source.getAbsolutePath(),
						Messages.FileResultEditorInput_Source);
			} else {
				input = new DiffNode(resultNode,
						new ResourceNode(sourceFile));
				setLeftLabel(fResult.getFile().getAbsolutePath(),
						Messages.FileResultEditorInput_Output);
				setRightLabel(sourceFile.getLocation().toString(),
						Messages.FileResultEditorInput_Source);
			}
		}
		return input;
	}

	private ITypedElement createCompareWithPreviousVersionResourceInput(
			boolean force, IProgressMonitor monitor) throws CoreException {
		IFile resource = IFileUtils.getWorkspaceFileFromPath(Path
				.fromOSString(fResult.getFile().getAbsolutePath()));
		return doCreateCompareWithPreviousVersionResourceInput(resource, force,
				monitor);
	}

	/**
	 * Compares the current workspace file with previousStates[0], the most recent local history
	 * state, because IFile.getHistory lists states newest first. An empty history compares the
	 * file with itself and labels it with its timestamp. Without force, a result whose source is
	 * not its output returns null.
	 */
	private ITypedElement doCreateCompareWithPreviousVersionResourceInput(
			final IFile resource, final boolean force, IProgressMonitor monitor)
			throws CoreException {
		ITypedElement input = null;
		if (force || fResult.isSourceSameAsOutput()) {
			IFileState[] previousStates = resource.getHistory(monitor);
			if (previousStates.length == 0) {
				input = new DiffNode(new ResourceNode(resource),
						new ResourceNode(resource));
				setLeftLabel(MessageFormat.format(
						Messages.FileResultEditorInput_LastModified,
						new Object[] { getDateText(resource
								.getLocalTimeStamp()) }),
						Messages.FileResultEditorInput_Output);
				setRightLabel(Messages.FileResultEditorInput_SameAsOutput,
						Messages.FileResultEditorInput_Source);
			} else {
				ITypedElement leftNode = new ResourceNode(resource);
				input = new DiffNode(leftNode, new HistoryItem(leftNode,
						previousStates[0]));
				setLeftLabel(getDateText(resource.getLocalTimeStamp()),
						Messages.FileResultEditorInput_CurrentContent);
				setRightLabel(
						getDateText(previousStates[0].getModificationTime()),
						Messages.FileResultEditorInput_PreviousContent);
			}
		}
		return input;
	}

	/**
	 * Gives 31 plus the hashes of both results, with null counting 0. Swapping the two results
	 * therefore gives the same hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((fResult == null) ? 0 : fResult.hashCode())
				+ ((fOtherResult == null) ? 0 : fOtherResult.hashCode());
		return result;
	}

	/**
	 * Results are matched by their java.io.File when it is non-null, else by FileResult.equals,
	 * first for fResult and then for fOtherResult. fKind is not compared, so two inputs for the
	 * same file with different kinds are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean result;
		if (this == obj) {
			result = true;
		} else if (obj == null) {
			result = false;
		} else if (getClass() != obj.getClass()) {
			result = false;
		} else {
			FileResultEditorInput other = (FileResultEditorInput) obj;
			if (fResult == null) {
				result = other.fResult == null;
			} else if (fResult.getFile() != null) {
				result = other.fResult != null
						&& fResult.getFile().equals(other.fResult.getFile());
			} else {
				result = fResult.equals(other.fResult);
			}
			if (result) {
				if (fOtherResult == null) {
					result = other.fOtherResult == null;
				} else if (fOtherResult.getFile() != null) {
					result = other.fOtherResult != null
							&& fOtherResult.getFile().equals(
									other.fOtherResult.getFile());
				} else {
					result = fOtherResult.equals(other.fOtherResult);
				}
			}
		}
		return result;
	}

	/**
	 * For an output outside the workspace, a NotRegeneratedFile is compared with itself and any
	 * other result goes to createExternalResourceInput. Inside the workspace, a NotRegeneratedFile
	 * is again compared with itself. A result whose source is its output is compared with its last
	 * history state, using force true. Anything else is compared with its source.
	 */
	private ITypedElement createDefaultInput(IProgressMonitor monitor)
			throws CoreException {
		File output = fResult.getFile();
		IFile resource = IFileUtils.getWorkspaceFileFromPath(Path
				.fromOSString(output.getAbsolutePath()));

		ITypedElement input = null;

		if (resource == null) {
			if (fResult instanceof NotRegeneratedFile) {
				input = new DiffNode(new FileNode(output),
						new FileNode(output));
			} else {
				input = createExternalResourceInput(output);
			}
		} else {
			if (fResult instanceof NotRegeneratedFile) {
				input = new DiffNode(new ResourceNode(resource),
						new ResourceNode(resource));
			} else {
				if (fResult.isSourceSameAsOutput()) {
					input = doCreateCompareWithPreviousVersionResourceInput(
							resource, true, monitor);
				} else {
					input = createCompareWithSourceInput();
				}
			}
		}
		return input;
	}

	/**
	 * @return the fResult
	 */
	public FileResult getResult() {
		return fResult;
	}

	/**
	 * @return the fOtherResult
	 */
	public FileResult getOtherResult() {
		return fOtherResult;
	}

}
