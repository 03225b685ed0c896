package com.mia.studio.generation.ui.jface.internal.editor.pkg.operation;

import com.mia.studio.common.core.internal.utils.StringUtils;
import com.mia.studio.generation.ui.jface.internal.project.Messages;

import java.text.MessageFormat;

import scriptor.generic.kernel.FileTemplate;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MacroPropertyAware;
import scriptor.generic.kernel.Template;

/**
 * Implementation class for operation of adding or removing a filename to the
 * given template.
 */
public class FilenameLifecycleOperation extends AbstractMacroPropertyLifecycleOperation {

	/**
	 * Source the file name had before an add replaced it; remove restores it instead of deleting
	 * the file name.
	 */
	private String oldContent;

	/**
	 * Constructor for the operation of adding or removing a filename to the
	 * given template.
	 */
	public FilenameLifecycleOperation(FileTemplate packageElement, boolean create, String defaultContent) {
		super(packageElement, create, defaultContent);
	}

	@Override
	protected String getLabel(MacroPropertyAware step, boolean forCreation) {
		String format = null;
		if (forCreation) {
			format = Messages.FilenameLifecycleOperation_AddFilename;
		} else {
			format = Messages.FilenameLifecycleOperation_RemoveFilename;
		}

		return MessageFormat.format(format, step.getName());
	}

	/**
	 * Adds a filename to the given template. If the filename does not exist, it
	 * is created with the given content; if there's an existing one, its content
	 * is replaced and the old content is returned in the old content array.
	 *
	 * @param step
	 *            The template.
	 * @param content
	 *            New filename content.
	 * @param oldContentBak
	 *            If there were an old content it is set back in this array.
	 * @return The template for which the filename was added.
	 */
	public static MOFAction doAdd(MacroPropertyAware step, String content, String[] oldContentBak) {
		FileTemplate fileTemplate = (FileTemplate) step;

		Template filename = fileTemplate.getFilename();
		if (filename == null) {
			filename = fileTemplate.newFilename(content);
		} else {
			// An existing file name is kept and its source is overwritten; the caller receives the
			// previous source through slot 0.
			oldContentBak[0] = filename.getSource();
			filename.setSource(content);
		}

		return fileTemplate;
	}

	@Override
	protected MOFAction basicAdd(MacroPropertyAware step, String content) {
		String[] oldContentBak = new String[1];
		Template filename = (Template) doAdd(step, content, oldContentBak);
		// Only set when a file name already existed, so a first-time add leaves oldContent null
		// and a later remove deletes the file name.
		if (oldContentBak[0] != null) {
			oldContent = oldContentBak[0];
		}

		postAddition(filename);

		return filename;
	}

	@Override
	protected void basicRemove(MacroPropertyAware step) {
		Template filename = ((FileTemplate) step).getFilename();
		if (filename != null) {
			// With no saved source the file name was created by the add, so it is deleted outright
			// and unlinked from the template.
			if (StringUtils.isEmpty(oldContent)) {
				filename.remove();
				((FileTemplate) step).setFilename(null);
			} else {
				filename.setSource(oldContent);
			}
		}
	}

	@Override
	protected String basicGetContent(MacroPropertyAware step) {
		String content = null;
		Template filename = ((FileTemplate) step).getFilename();
		if (filename != null) {
			content = filename.getSource();
		}

		return content;
	}
}
