package scriptor.trans.io.model;

/**
 * An element of the unit model (see BasicUnitModelFactory).
 */
public interface BasicImport extends BasicItem {
}
