/*
 * The service kind of script: it adds no state or behaviour to ScriptImpl, and only the metaclass
 * it reports differs.
 */
package com.mia.studio.generation.discovery.metamodel.gendisco.impl;

import com.mia.studio.generation.discovery.metamodel.gendisco.IGendiscoPackage;
import com.mia.studio.generation.discovery.metamodel.gendisco.IService;

import org.eclipse.emf.ecore.EClass;

public class ServiceImpl extends ScriptImpl implements IService {

	protected ServiceImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return IGendiscoPackage.Literals.SERVICE;
	}

}
