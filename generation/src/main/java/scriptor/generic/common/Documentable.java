package scriptor.generic.common;

/**
 * Something that carries a documentation text.
 */
public interface Documentable {

	/**
	 * This interface sets no format or length for the text.
	 */
	String getDocumentation();
}
