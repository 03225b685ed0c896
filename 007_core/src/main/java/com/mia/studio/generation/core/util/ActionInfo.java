/*
 * Captures an action's signature (parameters, return type, return meta-object name and source) on
 * top of the naming data inherited from PackageElementInfo, so the action can be stored and
 * located again later. createDeclaration and findAction resolve the stored meta-object and
 * category names through a package's metamodel scripts manager. The first builds a new declaration
 * from those names, and the second fetches the registered action matching the stored name and
 * parameters. Both wrap any failure in a CoreException. save adds only the parameter count to the
 * inherited properties.
 */
package com.mia.studio.generation.core.util;

import com.mia.resource.NoSuchMetaObjectException;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.IActionDeclaration;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MacroService;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.ManageableAction.Parameter;
import scriptor.generic.kernel.ManageableAction.Signature;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.MetamodelScriptsManager;
import scriptor.generic.kernel.TypeKind;

/**
 * Extends the <code>PackageElementInfo</code> information class to add action specific information inside.
 */
public class ActionInfo extends PackageElementInfo{

	/**
	 * Keys carry this class's full name, so they cannot clash with the keys PackageElementInfo
	 * writes into the same Properties.
	 */
	private final static String PREFIX = ActionInfo.class.getName() + '.';
	private final static String ATTR_PARAMETER_COUNT = PREFIX + "parameterCount";

	private String fSource;
	private List<Parameter> fParameters;
	private TypeKind fReturnType;
	private String fReturnMeta;

	public ActionInfo(MOFAction action){
		super(action);
		fReturnType = action.getReturnType();
		fSource = action.getSource();
		// Arrays.asList gives a fixed-size view of the returned array, so adding to or removing
		// from this list throws UnsupportedOperationException.
		fParameters = Arrays.asList(action.getParameters());
		// Only MacroService actions record a return meta-object name; for other actions it stays
		// null, and getReturnMeta(manager) then returns null.
		if (action instanceof MacroService){
			fReturnMeta = ((MacroService) action).getReturnMeta().getMetaObjectUnambiguousName();
		}
	}

	/**
	 * Leaves every field null; callers fill it through the setters or restore.
	 */
	public ActionInfo(){}

	public String getSource(){
		return fSource;
	}

	public void setSource(String source){
		fSource = source;
	}

	public List<Parameter> getParameters(){
		return fParameters;
	}

	public void setParameters(List<Parameter> parameters){
		fParameters = parameters;
	}

	public TypeKind getReturnType(){
		return fReturnType;
	}

	public void setReturnType(TypeKind returnType){
		fReturnType = returnType;
	}

	public String getReturnMeta(){
		return fReturnMeta;
	}

	public void setReturnMeta(String returnMeta){
		fReturnMeta = returnMeta;
	}

	/**
	 * An unknown meta-object name is treated like a missing one: both return null rather than
	 * throwing.
	 */
	public MetaObjectFacade getReturnMeta(MetamodelScriptsManager typeManager){
		MetaObjectFacade result = null;
		if (fReturnMeta != null){
			try{
				result = typeManager.getMetaObjectFacade(fReturnMeta);
			}
			catch (NoSuchMetaObjectException nsmoex){}
		}
		return result;
	}

	public IActionDeclaration createDeclaration(scriptor.generic.kernel.Package pkg) throws CoreException{
		try{
			// Lookup failures are caught below, including a null facade, a missing category or a
			// null parameter list hitting toArray, and are rethrown as CoreException.
			final Category cat = pkg.getMetamodelScriptsManager().getMetaObjectFacade(getMetaObject()).getCategory(
					getCategory());
			return new ManageableAction.Declaration(cat, getName(), getParameters().toArray(new Parameter[0]), getReturnType());
		}
		catch (Exception e){
			throw new CoreException(new Status(IStatus.ERROR, "com.mia.studio.generation.core", e.getMessage(), e));
		}
	}

	public MOFAction findAction(scriptor.generic.kernel.Package pkg) throws CoreException{
		try{
			// The action is looked up by a signature of name plus parameter list, so the stored
			// parameters must match the registered ones.
			return pkg.getMetamodelScriptsManager().getMetaObjectFacade(getMetaObject()).getCategory(getCategory()).getAction(
					new Signature(getName(), getParameters()));
		}
		catch (Exception e){
			throw new CoreException(new Status(IStatus.ERROR, "com.mia.studio.generation.core", e.getMessage(), e));
		}
	}

	@Override
	public void save(Properties properties){
		super.save(properties);
		// A null parameter list is saved as a count of 0, the same as an empty list.
		int parameterCount = 0;
		if (getParameters() != null){
			parameterCount = getParameters().size();
		}
		properties.setProperty(ATTR_PARAMETER_COUNT, String.valueOf(parameterCount));
	}
}
