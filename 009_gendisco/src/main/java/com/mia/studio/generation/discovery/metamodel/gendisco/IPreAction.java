/*
 * Macro subtype with no members of its own; distinguished by type only.
 */
package com.mia.studio.generation.discovery.metamodel.gendisco;

public interface IPreAction extends IMacro {
}
