/*
 * Script subtype that adds no members of its own.
 */
package com.mia.studio.generation.discovery.metamodel.gendisco;

public interface IService extends IScript {
}
