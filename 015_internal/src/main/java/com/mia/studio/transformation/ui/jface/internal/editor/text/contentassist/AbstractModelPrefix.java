/*
 * Base for prefixes bound to a model; each subclass supplies the model ID.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.text.contentassist;

public abstract class AbstractModelPrefix extends DefaultPrefix {

	protected AbstractModelPrefix( int offset, String value) {
		super(offset, value);
	}

	public abstract String getModelID();
}
