package scriptor.generic.generation;

import scriptor.generic.common.ILaunchable;

/**
 * A generation running chosen elements (file templates or scenarios) on chosen model objects.
 */
public interface ILaunchableUnitGeneration extends ILaunchable {
}
