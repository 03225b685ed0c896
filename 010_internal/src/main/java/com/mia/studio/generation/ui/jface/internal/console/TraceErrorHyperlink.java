package com.mia.studio.generation.ui.jface.internal.console;

import com.mia.studio.generation.ui.jface.internal.editor.IEditorUtils;

import org.eclipse.debug.ui.console.IConsole;
import org.eclipse.ui.console.IHyperlink;

/**
 * A link on an error line of a generation trace ("at path on ..." or a user code frame
 * "__invoke_user_code__(path.java:line)"): it opens the package editor on the action the path
 * names, at the line if one is known.
 */
public class TraceErrorHyperlink implements IHyperlink {

	/** The path of the action, as written in the line. */
	private final String fPath;

	/** The one-based line in the action, <code>null</code> if the line gives none. */
	private final Integer fLineNumber;

	/**
	 * @param console the console showing the line, <code>null</code> for a trace view; the link
	 *            needs only the package it is activated from
	 * @param path the path of the action
	 * @param lineNumber the one-based line in the action, may be <code>null</code>
	 */
	public TraceErrorHyperlink(IConsole console, String path, Integer lineNumber) {
		// The console is not kept: the link needs only the path and line, and the package is given
		// when the link is activated.
		fPath = path;
		fLineNumber = lineNumber;
	}

	/**
	 * Opens the package editor on the action of the link, looked up in the given package.
	 * @param pkg {@link scriptor.generic.kernel.Package} that holds the action
	 */
	public void linkActivedFrom(scriptor.generic.kernel.Package pkg) {
		// A null line number is passed on as it is, so the action opens without a line to go to.
		IEditorUtils.INSTANCE.gotoAction(pkg, fPath, fLineNumber);
	}

	@Override
	public void linkEntered() {
		// nothing to do
	}

	@Override
	public void linkExited() {
		// nothing to do
	}

	/**
	 * A console does not tell the package of its generation, so the link is opened only through
	 * {@link #linkActivedFrom(scriptor.generic.kernel.Package)} by the view that shows the package.
	 */
	@Override
	public void linkActivated() {
		// nothing to do without a package
	}
}
