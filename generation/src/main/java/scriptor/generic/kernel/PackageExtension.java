package scriptor.generic.kernel;

import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;

import scriptor.generic.packages.BasicPackage;

/**
 * A package extending another one of its project: its actions override those of the extended
 * package for the same meta-object and signature.
 */
public class PackageExtension extends Package {

	public PackageExtension(final Project project, final BasicPackage basic, final MSPackage artefact) {
		super(project, basic, artefact);
	}

	/**
	 * @return the package this one extends, or <code>null</code> when the project does not hold it.
	 */
	public Package getExtendedPackage() {
		// Looked up by name on each call. It is null when the project holds no package of that
		// name.
		return getProject().getPackage(getBasicPackage().getSuperPackageName());
	}

	/**
	 * Makes this package extend another one.
	 */
	public void extendsPackage(final Package extended) {
		// Only the name is stored. getExtendedPackages stops if this forms a cycle.
		getBasicPackage().setSuperPackageName(extended.getName());
		setModified(true);
	}
}
