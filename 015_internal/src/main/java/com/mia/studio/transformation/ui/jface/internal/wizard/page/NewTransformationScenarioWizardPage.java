package com.mia.studio.transformation.ui.jface.internal.wizard.page;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.transformation.artefact.metamodel.MSRuleSet;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationImageUtils;
import com.mia.studio.transformation.ui.jface.internal.widgets.ScenarioInitializationInfoGroup;
import com.mia.studio.transformation.ui.jface.internal.widgets.TransformationArtefactInfoGroup;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

import scriptor.trans.io.model.BasicScenario;
import scriptor.trans.io.model.BasicUnitModelFactory;

/**
 * Wizard pages to create a new scenario
 * 
 * @generated NOT
 */
public class NewTransformationScenarioWizardPage extends AbstractNewTransformationArtefactWizardPage implements
		INewTransformationScenarioWizardPage {

	/**
	 * Creates a new <code>NewTransformationScenarioWizardPage</code>
	 * 
	 * @param initialSelection
	 */
	public NewTransformationScenarioWizardPage(IStructuredSelection initialSelection) {
		super(NewTransformationScenarioWizardPage.class.getName(), initialSelection);
	}

	/**
	 * Retrieves the help context ID
	 * 
	 * @return null
	 * @generated NOT
	 */
	@Override
	protected String getHelpContextId() {
		return null;
	}

	/**
	 * {@inheritDoc} <br/>
	 */
	@Override
	protected void initialize() {
		setTitle(Messages.NewTransformationScenarioWizardPage_PageTitle);
		setDescription(Messages.NewTransformationScenarioWizardPage_PageDescription);
		setImageDescriptor(TransformationImageUtils.getImageDescriptor("icons/full/wizban/newscenario_wiz.png")); //$NON-NLS-1$
		setFileExtension("scn");
	}

	/**
	 * {@inheritDoc} <br/>
	 */
	@Override
	protected TransformationArtefactInfoGroup initializeArtefactGroup(Composite parent) {
		TransformationArtefactInfoGroup artefactGroup = new ScenarioInitializationInfoGroup(parent, SWT.NONE) {
			@Override
			protected void artefactNameChanged(Event e) {
				NewTransformationScenarioWizardPage.this.getModel().setName(getArtefactName());
				NewTransformationScenarioWizardPage.this.handleEvent(e);
			}

			@Override
			protected void documentationChanged(Event e) {
				NewTransformationScenarioWizardPage.this.getModel().setDocumentation(getDocumentation());
				NewTransformationScenarioWizardPage.this.handleEvent(e);
			}
		};
		return artefactGroup;
	}

	/**
	 * {@inheritDoc} <br/>
	 */
	@Override
	protected BasicScenario createModel() {
		return BasicUnitModelFactory.eINSTANCE.createScenario();
	}

	/**
	 * {@inheritDoc} <br/>
	 */
	@Override
	public BasicScenario getModel() {
		return (BasicScenario) super.getModel();
	}

	/**
	 * Retrieves the scenario artefact group
	 * 
	 * @return a {@link ScenarioInitializationInfoGroup}
	 * @generated NOT
	 */
	@Override
	public ScenarioInitializationInfoGroup getArtefactInfoGroup() {
		return (ScenarioInitializationInfoGroup) super.getArtefactInfoGroup();
	}

	/**
	 * Set the rule set where the scenario has to be initialized from
	 * 
	 * @param ruleSet
	 *            a {@link MSRuleSet}
	 * @generated NOT
	 */
	public void setRuleSetToInitFrom(MSRuleSet ruleSet) {
		getArtefactInfoGroup().setSelectedRuleSet(ruleSet);
	}

	/**
	 * Retrieves the rule set where the scenario should be initialized from
	 * 
	 * @return a {@link MSRuleSet}
	 * @generated NOT
	 */
	public MSRuleSet getRuleSetToInitFrom() {
		return getArtefactInfoGroup().getSelectedRuleSet();
	}

	/**
	 * {@inheritDoc} <br/>
	 */
	@Override
	public void setAccessibleArtefacts(List<MSArtefact> artefacts) {
		super.setAccessibleArtefacts(artefacts);
		getArtefactInfoGroup().setAccessibleArtefacts(artefacts);
	}

}
