/*
 * Prefix typed inside an allOfClass or allOfType call: the value is the partial metaclass name and
 * the model ID is the first argument, or null while that ID is still being typed.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.text.contentassist;

public class AllOfPrefix extends AbstractModelPrefix {
	private final String fModelID;

	public AllOfPrefix(int metaClassOffset, String metaClassPrefix, String modelID) {
		super(metaClassOffset, metaClassPrefix);
		fModelID = modelID;
	}

	@Override
	public String getModelID() {
		return fModelID;
	}
}
