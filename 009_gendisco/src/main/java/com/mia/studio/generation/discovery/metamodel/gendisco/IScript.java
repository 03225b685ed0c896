/*
 * Package element describing a script through its code, documentation, return type, category,
 * parameters and EClass meta object; a script may redefine another, and a reverse list holds the
 * scripts redefining it. getMetaObjectName has no setter.
 */
package com.mia.studio.generation.discovery.metamodel.gendisco;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

public interface IScript extends IPackageElement {

	IScript getRedefines();

	void setRedefines(IScript value);

	EList<IScript> getIsRedifinedBy();

	String getReturnType();

	void setReturnType(String value);

	String getCategory();

	void setCategory(String value);

	EClass getMetaObject();

	void setMetaObject(EClass value);

	String getMetaObjectName();

	String getCode();

	void setCode(String value);

	String getDocumentation();

	void setDocumentation(String value);

	EList<IParameter> getParameters();

}
