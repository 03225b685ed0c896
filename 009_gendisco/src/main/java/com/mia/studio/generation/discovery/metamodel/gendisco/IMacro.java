package com.mia.studio.generation.discovery.metamodel.gendisco;

/**
 * <p>
 * The {@link IMacro} represents a script associated to a specific metamodel element.
 * </p>
 */
public interface IMacro extends IScript {
}//IMacro
