/*
 * Setters that carry a package element's macro properties onto an operation: documentation,
 * precondition, pre-action, post-action and post-write code, begin and end tags, filename code,
 * visibility and file encoding.
 */
package com.mia.studio.generation.ui.jface.internal.editor.pkg.operation;

import scriptor.generic.common.VisibilityKind;

public interface IMacroPropertyAwareOperation {

	void setDocumentation(String documentation);

	void setPreConditionCode(String preConditionCode);

	void setPreActionCode(String preActionCode);

	void setPostActionCode(String postActionCode);

	void setPostWriteActionCode(String postWriteActionCode);

	void setTagsCode(String beginTag, String endTag);

	void setFilenameCode(String filenameCode);

	void setVisibility(VisibilityKind visibility);

	void setFileEncoding(String fileEncoding);
}
