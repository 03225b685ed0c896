package com.mia.studio.generation.ui.jface.internal.editor.pkg;

import org.eclipse.jdt.internal.ui.javaeditor.JavaEditor;
import org.eclipse.ui.IEditorPart;

/**
 * What {@link PackageElementEditorPart} asks about the editors it embeds.
 */
public final class EmbeddedEditorKinds {

	/**
	 * No instances: the class only holds static queries.
	 */
	private EmbeddedEditorKinds() {
	}

	/**
	 * @return whether the editor is a Java editor (the one of a macro or service source).
	 */
	public static boolean isJavaEditor(IEditorPart editor) {
		// A null editor gives false, as instanceof does.
		return editor instanceof JavaEditor;
	}
}
