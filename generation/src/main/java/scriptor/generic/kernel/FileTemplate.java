package scriptor.generic.kernel;

import scriptor.generic.common.VisibilityKind;
import scriptor.generic.packages.BasicAction;
import scriptor.generic.packages.BasicProperty;

/**
 * A file template: its text becomes a file whose path its filename property gives.
 */
public class FileTemplate extends Template {

	/** Name of the property holding the encoding of the files written. */
	public static final String FILE_ENCODING = "fileEncoding"; //$NON-NLS-1$

	public FileTemplate(final Package pkg, final BasicAction basic) {
		super(pkg, basic);
	}

	@Override
	public boolean isFileTemplate() {
		return true;
	}

	public Template getFilename() {
		// With no filename property this returns null instead of wrapping a missing property.
		return getBasicAction().getBasicProperty(ScriptProperty.FILENAME.getValue()) == null ? null
				: property(this, ScriptProperty.FILENAME.getValue());
	}

	public Template newFilename(final String source) {
		return newProperty(this, ScriptProperty.FILENAME, source);
	}

	/**
	 * Sets the file name property, or removes it with <code>null</code>.
	 */
	public void setFilename(final Template filename) {
		set(ScriptProperty.FILENAME, filename);
	}

	/**
	 * Sets the post-write action, or removes it with <code>null</code>.
	 */
	public void setPostWriteAction(final MacroPostWriteAction postWriteAction) {
		set(ScriptProperty.POSTWRITEACTION, postWriteAction);
	}

	public MacroPostWriteAction newPostWriteAction(final String source) {
		return (MacroPostWriteAction) newProperty(this, ScriptProperty.POSTWRITEACTION, source);
	}

	public MacroPostWriteAction getPostWriteAction() {
		// The stored property is cast, so it must be a MacroPostWriteAction.
		return getBasicAction().getBasicProperty(ScriptProperty.POSTWRITEACTION.getValue()) == null ? null
				: (MacroPostWriteAction) property(this, ScriptProperty.POSTWRITEACTION.getValue());
	}

	public boolean hasPostWriteAction() {
		return getPostWriteAction() != null;
	}

	/**
	 * @return the encoding of the files written, <code>null</code> for the default one.
	 */
	public String getFileEncoding() {
		BasicAction encoding = getBasicAction().getBasicProperty(FILE_ENCODING);
		// An empty source counts as no encoding, so "" and a missing property both mean the
		// default encoding.
		return encoding == null || encoding.getSource().length() == 0 ? null : encoding.getSource();
	}

	public void setFileEncoding(final String encoding) {
		// Null or empty removes the property rather than storing an empty one, which matches what
		// getFileEncoding reads.
		if (encoding == null || encoding.length() == 0) {
			getBasicAction().setBasicProperty(FILE_ENCODING, null);
			// Listeners get null as the old value, since the previous encoding is not passed.
			changed(null, null);
		} else {
			BasicProperty property = new BasicProperty();
			property.setName(FILE_ENCODING);
			property.setSource(encoding);
			getBasicAction().setBasicProperty(FILE_ENCODING, property);
			changed(null, encoding);
		}
	}

	public VisibilityKind getVisibility() {
		return getBasicElement().getVisibility();
	}

	public void setVisibility(final VisibilityKind visibility) {
		getBasicElement().setVisibility(visibility);
		changed(null, visibility);
	}
}
