package scriptor.generic.kernel.internal;

import scriptor.generic.kernel.FileTemplate;
import scriptor.generic.kernel.Package;
import scriptor.generic.packages.BasicAction;

/**
 * The file templates of a loaded package, as the package makes them.
 */
public class FileTemplateImpl extends FileTemplate {

	/**
	 * This only passes its arguments on to FileTemplate.
	 */
	public FileTemplateImpl(final Package pkg, final BasicAction basic) {
		super(pkg, basic);
	}
}
