/*
 * Package element that points to a single service.
 */
package com.mia.studio.generation.discovery.metamodel.gendisco;

public interface IScenario extends IPackageElement {
    IService getService();

    void setService( IService value );

}
