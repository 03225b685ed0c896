package scriptor.generic.packages;

/**
 * An element that a package holds directly and that the views list under a kind of their own
 * (scenario, text template, file template, macro, service).
 */
public abstract class BasicPackageElement extends BasicElement {

	/**
	 * @return the kind shown to users ("File Template", "Text Template", "Macro", "Service",
	 *         "Scenario").
	 */
	public abstract String getRealKind();
}
