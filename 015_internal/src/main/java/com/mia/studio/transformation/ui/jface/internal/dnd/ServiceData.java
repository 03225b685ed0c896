package com.mia.studio.transformation.ui.jface.internal.dnd;

import com.mia.resource.VisibilityKind;

import java.util.ArrayList;
import java.util.List;

import scriptor.trans.rules.Service;
import scriptor.trans.rules.TypeKind;

/**
 * Class that represents the state of a <code>Service</code> as transferable data.
 */
public class ServiceData extends BasicTransferable {
	
	private static final long serialVersionUID = 4114205395885798308L;


	private TypeData fReturnType;	
	
	private String fFactoryID;
	
	private String fBody;
	
	private VisibilityKind fVisibility;
	
	private final List<ParameterData> fParameters;
	
	/**
	 * Used by {@link #copy()}
	 * @param originalName original name of the copied service
	 */
	private ServiceData(String originalName) {
		// Parameter list must be created here because the field is final and copy() fills it
		// afterward.
		super(originalName);
		fParameters = new ArrayList<ParameterData>();
	}
	
	/**
	 * Constructor 
	 * 
	 * @param service <code>Service</code> instance to convert
	 */
	public ServiceData(Service service) {
		// Requires a non-null factory; parameters, visibility and parent path are filled after
		// delegation.
		this(service.getName(), service.getReturnType(), service.getFactory().getKind(), service.getBody(), service.getDocumentation());
		for(Service.Parameter param: service.getParameters()) {
			getParameters().add(new ParameterData(param));
		}
		
		fVisibility = service.getVisibility();
		if(service.getProvider() != null) {
			// Same project-backslash-qualified-name format that resolve expects.
			setParentPath(service.getProvider().getProject().getName()+ "\\" +  service.getProvider().getQualifiedName());//$NON-NLS-1$
		}
		setEnabled(service.isEnabled());
	}
	

	
	/**
	 * Constructor
	 * 
	 * @param name name of this service
	 * @param returnType return type of this service
	 * @param factoryID 
	 * @param body body text of this service
	 * @param documentation documentation text
	 */
	public ServiceData(String name, TypeKind returnType,  String factoryID, String body, String documentation) {
		super(name, documentation, true);
		// The return type is always wrapped, so getReturnType never returns null after this
		// constructor.
		fReturnType = new TypeData(returnType);
		fFactoryID = factoryID;
		fParameters = new ArrayList<ParameterData>();
		fBody  = body;
	}

	/**
	 * Returns the return type 
	 * 
	 * @return return type
	 */
	public TypeData getReturnType() {
		return fReturnType;
	}

	/**
	 * Sets the return type for this service
	 */
	public void setReturnType(TypeData returnType) {
		fReturnType = returnType;
	}

	/**
	 * Returns the factory ID for the service
	 * 
	 * @return factory ID
	 */
	public String getFactoryID() {
		return fFactoryID;
	}

	/**
	 * Sets the factory ID
	 * 
	 * @param factoryID new factory ID
	 */
	public void setFactoryID(String factoryID) {
		fFactoryID = factoryID;
	}
	
	/**
	 * Returns the mutable service parameter list
	 * 
	 * @return parameter list
	 */
	public List<ParameterData> getParameters() {
		return fParameters;
	}
	
	/**
	 * Returns the body text	of this service
	 * 	
	 * @return body text
	 */
	public String getBody() {
		return fBody;
	}
	
	/**
	 * Sets the body text of this service
	 * 
	 * @param body new body text for this service
	 */
	public void setBody(String body) {
		fBody = body;
	}
	
	/**
	 * Returns the visibility of this service
	 * 
	 * @return visibility
	 */
	public VisibilityKind getVisibility() {
		return fVisibility;
	}

	/**
	 * Sets the visibility of this service
	 * @param visibility visibility to set
	 */
	public void setVisibility(VisibilityKind visibility) {
		fVisibility = visibility;
	}
	
	/**
	 * Creates a copy of this serviceData
	 * 
	 * @return copy of this service
	 */
	public ServiceData copy() {
		ServiceData data = new ServiceData(getOriginalName());
		data.fBody = fBody;
		data.setDocumentation(getDocumentation());
		data.fFactoryID = fFactoryID;
		data.setName(getName());
		// Parameter objects are shared with the source, not copied; parent path and enabled state
		// are not copied either, so the copy is always enabled.
		data.fParameters.addAll(fParameters);
		if(fReturnType != null) {
			data.fReturnType = fReturnType.copy();
		}
		data.fVisibility = fVisibility;
		
		return data;
		
	}
	
	
}
