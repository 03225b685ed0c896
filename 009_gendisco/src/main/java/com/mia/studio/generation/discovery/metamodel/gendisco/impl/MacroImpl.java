/*
 * Implementation of the macro model class: it inherits all script state and behaviour from
 * ScriptImpl and reports only MACRO as its metaclass to EMF reflection.
 */
package com.mia.studio.generation.discovery.metamodel.gendisco.impl;

import com.mia.studio.generation.discovery.metamodel.gendisco.IGendiscoPackage;
import com.mia.studio.generation.discovery.metamodel.gendisco.IMacro;

import org.eclipse.emf.ecore.EClass;

public class MacroImpl extends ScriptImpl implements IMacro {

    protected MacroImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return IGendiscoPackage.Literals.MACRO;
    }

}
