package com.mia.studio.transformation.ui.jface.internal.propertypage;

import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.propertypage.IStatisticsProperty;
import com.mia.studio.common.ui.jface.internal.propertypage.StatisticsProperty;
import com.mia.studio.transformation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.transformation.core.artefact.utils.ITransformationArtefactUtils;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationImageUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

import scriptor.trans.rules.Project;
import scriptor.trans.rules.ProjectLoadingHandler;
import scriptor.trans.rules.RuleSet;
import scriptor.trans.rules.ServiceSet;

/**
 * Projet scriptor statistics source
 * 
 */
public class ProjectTransformationStatisticsSource extends
		AbstractTransformationStatisticsSource {

	/**
	 * This counter is reset at the start of each statistics computation. getRulesCount and
	 * getServicesCount both add to it, so its value depends on how many calls came before and in
	 * what order.
	 */
	private int nbServices;

	/** scriptor project model */
	private Project fProject;

	/** bundle symbolic name of the cached project model */
	private String fBundleSymbolicName;

	/**
	 * {@inheritDoc} adds the scenario count
	 */
	@Override
	public List<IStatisticsProperty> doGetStatistics(Object element) {

		List<IStatisticsProperty> properties = new ArrayList<IStatisticsProperty>();
		String bundleSymbolicName = getBundleSymbolicName(element);
		nbServices = 0;

		/* scenario count */
		properties
				.add(new StatisticsProperty(
						"Transformation scenario", Messages.TransformationProjectStatisiticsSource_LabelScenarios, Integer.toString(getScenariosCount(bundleSymbolicName)), TransformationImageUtils.getImage("icons/full/obj16/scenario.gif"), //$NON-NLS-1$
						null));

		/* parent stats */
		properties.addAll(super.doGetStatistics(element));

		return properties;
	}

	/**
	 * getter for the scenario count
	 * 
	 * @param bundleSymbolicName
	 *            project concerned
	 * @return scenarios count
	 */
	private static int getScenariosCount(String bundleSymbolicName) {

		// Passing null as the second argument asks computeAccessibleScenarios for all accessible
		// scenarios; the count is the size of that collection.
		return ITransformationArtefactUtils.INSTANCE.computeAccessibleScenarios(
				bundleSymbolicName, null).size();
	}

	/** {@inheritDoc} */
	@Override
	protected int getRulesCount(String bundleSymbolicName) {
		int nbRules = 0;
		if (bundleSymbolicName != null) {
			// getProject is called twice; the second call returns the cached instance, so the
			// project is loaded only once.
			if (getProject(bundleSymbolicName) != null) {
				Iterator<RuleSet> iterator = getProject(bundleSymbolicName)
						.getRuleSets();
				RuleSet ruleSet;
				while (iterator.hasNext()) {
					ruleSet = iterator.next();
					nbRules += ruleSet.getRootRule().getAllSubElementsCount();
					// The services of each rule set are also added to the shared service counter
					// here.
					nbServices += ruleSet.getServices().size();
				}
			}
		}
		return nbRules;
	}

	/** {@inheritDoc} */
	@Override
	protected int getServicesCount(String bundleSymbolicName) {

		if (bundleSymbolicName != null) {
			if (getProject(bundleSymbolicName) != null) {
				ServiceSet serviceSet;
				Iterator<?> iterator = getProject(bundleSymbolicName)
						.getServiceSets();
				while (iterator.hasNext()) {
					serviceSet = (ServiceSet) iterator.next();
					// Adds the service-set services on top of whatever getRulesCount has already
					// counted.
					nbServices += serviceSet.getServices().size();
				}
			}
		}
		// The total grows with each call. For example, with 2 rule-set services and 3 service-set
		// services, calling getRulesCount and then getServicesCount returns 5, and a second call
		// to getServicesCount returns 8.
		return nbServices;
	}

	/** {@inheritDoc} */
	public String getKind() {
		return "prj"; //$NON-NLS-1$
	}

	/** {@inheritDoc} */
	@Override
	protected String getBundleSymbolicName(Object element) {
		String bundleSymbolicName = null;

		// Only IProject elements yield a bundle name; any other element gives null, and the rule
		// and service counts are then 0.
		if (element instanceof IProject) {
			IProject project = (IProject) element;
			try {
				bundleSymbolicName = IProjectUtils.getBundleSymbolicName(project);
			} catch (CoreException e) {
				MiaStudioLogger.logError(e, TransformationUiJfacePlugin.getDefault());
			}
		}
		return bundleSymbolicName;
	}

	/**
	 * getter for the project
	 * 
	 * @param bundleSymbolicName
	 *            project concerned
	 * @return project
	 */
	private Project getProject(String bundleSymbolicName) {
		try {
			// The last project loaded is cached. It is reloaded when a different bundle name is
			// passed in.
			if (fProject == null || !bundleSymbolicName.equals(fBundleSymbolicName)) {
				fProject = null;
				fBundleSymbolicName = bundleSymbolicName;
				fProject = IScriptorFactory.INSTANCE.getScriptor().getProjectManager()
						.loadProject(bundleSymbolicName,
								ProjectLoadingHandler.NULL_HANDLER);
			}
		} catch (CoreException e) {
			MiaStudioLogger.logError(e, TransformationUiJfacePlugin.getDefault());
		}
		return fProject;
	}
}
