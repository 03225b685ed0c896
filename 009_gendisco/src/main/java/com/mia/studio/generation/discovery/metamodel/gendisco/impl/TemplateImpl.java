/*
 * The template kind of script: it adds no state or behaviour to ScriptImpl, and only the metaclass
 * it reports differs.
 */
package com.mia.studio.generation.discovery.metamodel.gendisco.impl;

import com.mia.studio.generation.discovery.metamodel.gendisco.IGendiscoPackage;
import com.mia.studio.generation.discovery.metamodel.gendisco.ITemplate;

import org.eclipse.emf.ecore.EClass;

public class TemplateImpl extends ScriptImpl implements ITemplate {

	protected TemplateImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return IGendiscoPackage.Literals.TEMPLATE;
	}

}
