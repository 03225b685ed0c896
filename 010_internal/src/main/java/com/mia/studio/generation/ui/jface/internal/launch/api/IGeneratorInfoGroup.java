/*
 * Contract for the launch group that selects what drives generation. It covers a bundle symbolic
 * name, an MSPackage and a BasicScenario, each with a getter, a setter and a list of accessible
 * choices. It also holds the applicable type name and three flags: workspace-only listing,
 * applying to subtypes, and proposing packages from dependencies.
 */
package com.mia.studio.generation.ui.jface.internal.launch.api;

import com.mia.studio.common.ui.jface.internal.launch.ILaunchInfoGroup;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;

import java.util.List;

import scriptor.generic.packages.BasicScenario;

@SuppressWarnings({ "nls", "unused" })
public interface IGeneratorInfoGroup extends ILaunchInfoGroup {
	String getBundleSymbolicName();
	
	MSPackage getPackage();
	
	BasicScenario getScenario();
	
	// Looks up a single accessible scenario by its fully qualified name, alongside the full list
	// that getAccessibleScenarios returns.
	BasicScenario getAccessibleScenario(String fullyQualifiedName);
	
	void setScenario(BasicScenario scenario);
	
	List<BasicScenario> getAccessibleScenarios();
	
	List<String> getAccessibleBundleSymbolicNames();
	
	List<MSPackage> getAccessiblePackages();
	
	void setPackage(MSPackage generationPackage);
	
	void setBundleSymbolicName(String bundleSymbolicName);
	
	boolean isWorkspaceOnly();
	
	void setWorkspaceOnly(boolean workspaceOnly);
	
	boolean isApplyToSubTypes();
	
	void setApplyToSubTypes(boolean applyToSubTypes);
	
	String getApplicableType();
	
	void setApplicableType(String applicableType);
	
	boolean proposePackagesFromDependencies();
	
	void setProposePackagesFromDependencies(boolean show);
}
