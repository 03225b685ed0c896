package scriptor.trans.common;

/**
 * An element that carries a documentation text.
 */
public interface Documentable {

	/**
	 * The element's documentation text.
	 */
	String getDocumentation();
}
