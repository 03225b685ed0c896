package scriptor.trans.io.model;


/**
 * An abstract element of the unit model (see BasicUnitModelFactory).
 */
public interface BasicProjectUnit extends BasicItem, BasicImportContainer {
}
