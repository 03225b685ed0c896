package com.mia.studio.transformation.ui.jface.internal.dnd;

import com.mia.common.Resolvable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import scriptor.trans.rules.ModelID;
import scriptor.trans.rules.ProjectManager;
import scriptor.trans.rules.QARule;
import scriptor.trans.rules.Rule;
import scriptor.trans.rules.RuleSetCall;
import scriptor.trans.rules.Variable;

/**
 * Serializable rule data.
 */
public class RuleData extends BasicTransferable {

	private static final long serialVersionUID = 5441640130204181198L;
	
	private ServiceData fQuery;

	private ServiceData fAction;

	private List<RuleData> fSubRules;
	
	private List<VariableData> fVariables;
	
	/** List of models that this rules' subrules will work with*/
	private List<ModelID> fModelMapping;
	
	/** List of variable names. Index = mapped param index */
	private List<String> fContextMapping;
	
	private boolean fCall;
	
	/**
	 * -1 means no parent rule; set by the RuleSetCall and QARule constructors only when a parent
	 * exists.
	 */
	private int fIndexInParent;
	
	/**
	 * Used by {@link #copy()}
	 * @param originalName original name of the copied rule
	 */
	private RuleData(String originalName) {
		super(originalName);
	}
	
	/**
	 * Constructor
	 * @param call RuleSetCall to make data from
	 */
	public RuleData(RuleSetCall call) {
		// A call has no query or action service, so both stay null.
		this(null, null, call.getName(), null);
		fCall = true;
		if(call.getParentRule() != null) {
			fIndexInParent = call.getParentRule().getSubRules().indexOf(call);
			// Parent path is project name, a backslash, then the parent's qualified name, the
			// format resolve splits.
			setParentPath(call.getProject().getName() + "\\" + call.getParentRule().getQualifiedName()); //$NON-NLS-1$
		}
		
		//Clone mappings
		fModelMapping = new ArrayList<ModelID>();
		for(int i = 0; i < call.getModelMapping().getMappingCount(); i++) {
			fModelMapping.add(call.getModelMapping().getModelID(i));
		}
		
		fContextMapping = new ArrayList<String>();
		for(int i = 0; i < call.getContextMapping().getMappingCount(); i++) {
			fContextMapping.add(call.getContextMapping().getVariableName(i));
		}
		
		setEnabled(call.isEnabled());
		
	}
	
	/**
	 * Constructor
	 * 
	 * @param rule rule to make data from
	 */
	public RuleData(QARule rule) {
		this(new ServiceData(rule.getQuery().getSystemService()), new ServiceData(rule.getAction().getSystemService()), rule.getName(), rule.getDocumentation());
		for(Rule subRule: rule.getSubRules()) {
			if(subRule instanceof QARule) {
				basicGetSubRules().add(new RuleData((QARule)subRule));
			} else if((Object)subRule instanceof RuleSetCall) {
				basicGetSubRules().add(new RuleData((RuleSetCall)(Object)subRule));
			}			
		}
		fCall = false;
		if(rule.getParentRule() != null) {
			fIndexInParent = rule.getParentRule().getSubRules().indexOf(rule);
			setParentPath(rule.getProject().getName() + "\\" + rule.getParentRule().getQualifiedName()); //$NON-NLS-1$
		}
		setEnabled(rule.isEnabled());
		
		//Make variables 
		for(Object variable: rule.getContext().getVariables()) {
			addVariable(new VariableData((Variable)variable));
		}
		
	}	
	
	
	/**	
	 * Constructor
	 * @param query data for the query service
	 * @param action data for the action service
	 * @param name name of this rule
	 * @param documentation documentation text for this rule
	 */
	public RuleData(ServiceData query, ServiceData action, String name, String documentation) {
		super(name, documentation, true);
		fQuery = query;
		fAction = action;
		fIndexInParent = -1;
	}
	
	/**
	 * Returns the query service data
	 *  
	 * @return query service data
	 */
	public ServiceData getQuery() {
		return fQuery;
	}
	
	/**
	 * Sets the service data for the query service
	 *
	 * @param query query service data
	 */
	public void setQuery(ServiceData query) {
		fQuery = query;
	}
	
	/**
	 * Returns the action service data
	 * @return action service data
	 */
	public ServiceData getAction() {
		return fAction;
	}
	
	/**
	 * Sets the service data for the action service
	 * 
	 * @param action action service data
	 */
	public void setAction(ServiceData action) {
		fAction = action;
	}
	
	/**
	 * Lazy load sub rules
	 * @return list of sub rule data
	 */
	private List<RuleData> basicGetSubRules() {
		if(fSubRules == null) {
			fSubRules = new ArrayList<RuleData>();
		}
		return fSubRules;
	}
	
	/**
	 * Lazy load variables
	 * @return List<VariableData> list of variables
	 */
	private List<VariableData> basicGetVariables() {
		if(fVariables == null) {
			fVariables = new ArrayList<VariableData>();
		}
		return fVariables;
	}
	
	/**
	 * Returns a <code>List<VariableData></code> object containing all of the 
	 * variables associated with this rule data.
	 *
	 *  @return unmodifiable list of all variables
	 */
	public List<VariableData> getVariables() {
		return Collections.unmodifiableList(basicGetVariables());
	}
	
	/**
	 * Clears the current variables
	 */
	public void clearVariables() {
		basicGetVariables().clear();
	}
	
	/**
	 * Adds a new <code>VariableData</code> to this rule data
	 *
	 *  @param variable VariableData object representing the variable to be added
	 */
	public void addVariable(VariableData variable) {
		basicGetVariables().add(variable);
	}	
	
	/**
	 * Adds a sub rule to this rule
	 * 
	 * @param subRule sub rule data to add
	 */
	public void addSubRule(RuleData subRule) {
		basicGetSubRules().add(subRule);
	}
	
	/**
	 * Returns sub rules
	 * 
	 * @return sub rules
	 */
	public List<RuleData> getSubRules() {
		return Collections.unmodifiableList(basicGetSubRules());
	}
	
	/**
	 * Clears the sub rule list
	 */
	public void clearSubRules() {
		basicGetSubRules().clear();
	}
	
	/**
	 * Returns <code>true</code> if this represents a RuleSetCall, <code>false</code>
	 * if this represents a QARule
	 * @return if this represents a RuleSetCall
	 */
	public boolean isCall() {
		return fCall;
	}
	
	/**
	 * Returns the index in the parent
	 * @return the index in the parent
	 */
	public int getIndexInParent() {
		return fIndexInParent;
	}
	
	/**
	 * Sets the index in the parent of this rule
	 * @param index index in the parent of this rule
	 */
	public void setIndexInParent(int index) {
		fIndexInParent = index;
	}
	
	/**
	 *  Creates a copy of this data
	 *  
	 * @return copy of this data
	 */
	public RuleData copy() {
		// Original name is preserved so the copy still resolves to the same source rule in
		// findMatch.
		RuleData data = new RuleData(getOriginalName());
		data.fCall = fCall;
		data.fIndexInParent = fIndexInParent;
		data.setName(getName());
		data.setDocumentation(getDocumentation());
		data.setEnabled(isEnabled());
		// Sub rules are shared, not deep copied; variables and mappings are not copied at all.
		data.basicGetSubRules().addAll(basicGetSubRules());
		data.setParentPath(getParentPath());
		
		if(fAction != null) {
			data.fAction = fAction.copy();
		}
		
		if(fQuery != null) {
			data.fQuery = fQuery.copy();
		}
		
		return data;
	}
	
	/**
	 * Returns the Rule in the ProjectUnit that this data is mapped to
	 * @param projectManager
	 * @return matching rule or <code>null</code> if it cannot be found
	 */
	public Rule findMatch(ProjectManager projectManager) {
		// Appending the original name means a renamed rule is still found under its old name.
		Resolvable element = resolve(projectManager, Rule.kind(),getParentPath() + "\\" + getOriginalName()); //$NON-NLS-1$
		Rule match = null;
		if(element instanceof Rule) {
			match = (Rule) element;
		}
		return match;
	}

	/**
	 * Sets if this should be treated as a RuleSetCall or not.
	 * @param call 
	 */
	public void setCall(boolean call) {
		fCall = call;
	}
	
	/**
	 * Returns the model IDs mapped by position, in the order of the call's model mapping.
	 *
	 *  @return unmodifiable list of model IDs
	 */
	public List<ModelID> getModelMapping() {
		if(fModelMapping == null) {
			fModelMapping = new ArrayList<ModelID>();
		}
		return Collections.unmodifiableList(fModelMapping);
	}
	
	/**
	 * Returns the variable names mapped by position, in the order of the call's context mapping.
	 *
	 *  @return unmodifiable list of variable names
	 */
	public List<String> getContextMapping() {
		if(fContextMapping == null) {
			fContextMapping = new ArrayList<String>();
		}
		return Collections.unmodifiableList(fContextMapping);
	}
	
}
