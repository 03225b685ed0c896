package scriptor.generic.kernel;

/**
 * Marks an action that is a named property of another action (see {@link MOFAction#getProperty(String)})
 * rather than an element of its package: the views list it under its owner.
 */
public interface Property {
}
