package scriptor.trans.rules;

import java.text.MessageFormat;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.metamodel.MiaResourceFactory;
import com.mia.resource.ConnectorException;

import scriptor.trans.io.model.BasicScenarioElement;
import scriptor.trans.io.model.BasicScenarioIOElement;
import scriptor.trans.io.model.BasicUnitModelFactory;

/**
 * A step that loads or writes a model declared by the scenario.
 */
public abstract class ScenarioIOElement extends ScenarioElement {

	private final String fModelID;

	private final String fFormat;

	protected ScenarioIOElement(final Scenario scenario, final BasicScenarioIOElement basic) {
		// A step with no own name is named after its model ID.
		super(scenario, basic.getName() == null ? basic.getModelID() : basic.getName());
		fModelID = basic.getModelID();
		fFormat = basic.getFormat();
		setDocumentation(basic.getDocumentation());
	}

	public String getModelID() {
		return fModelID;
	}

	/** The format the scenario names, or null for the default one. */
	public String getDefaultFormat() {
		return fFormat;
	}

	public ModelDeclaration getModelDeclaration() {
		for (ModelDeclaration declaration : getScenario().getTopModelDeclarations()) {
			// A null model ID matches no declaration; among equal names the first declaration
			// wins.
			if (fModelID != null && fModelID.equals(declaration.getName())) {
				return declaration;
			}
		}
		return null;
	}

	/** The metamodel of the model, or null. */
	public MetamodelDefinition getMetamodel() {
		ModelDeclaration declaration = getModelDeclaration();
		return declaration == null ? null : declaration.getMetaModel();
	}

	@Override
	public void resolve() {
		clearError(false);
		if (getModelDeclaration() == null) {
			fail(MessageFormat.format("The scenario declares no model \"{0}\"", fModelID)); //$NON-NLS-1$
		} else if (getMetamodel() == null) {
			fail(MessageFormat.format("The metamodel {0} of \"{1}\" is not installed", getModelDeclaration().getMetaModelID(), fModelID)); //$NON-NLS-1$
		}
	}

	/**
	 * The format of the entry (an ID or a name), else the scenario's, else the metamodel's default
	 * one. Only the XMI format is free; the others need the enterprise distribution.
	 */
	protected MiaResourceFactory getFactory(final EvaluationContextEntry entry) throws Exception {
		MetamodelDefinition metamodel = getMetamodel();
		// A null metamodel means resolve will always record an error, so the throw below carries
		// the cause.
		if (metamodel == null) {
			resolve();
			throw getLastError();
		}
		// An empty format is treated like a missing one: the entry's format wins, then the
		// scenario's, then the metamodel's default.
		String format = entry.getFormat() != null && entry.getFormat().length() > 0 ? entry.getFormat() : fFormat;
		MiaResourceFactory factory;
		if (format == null || format.length() == 0) {
			factory = metamodel.getFactoryDefault();
		} else {
			// The format is tried as a factory ID first; any failure retries it as a factory name.
			try {
				factory = metamodel.getFactory(format);
			} catch (Exception ex) {
				factory = metamodel.getFactoryByName(format);
			}
		}
		// Any factory other than XMI goes through the edition check, which may throw.
		if (!MetamodelDefinition.XMI_FACTORY_ID.equals(factory.getId())) {
			getScenario().getProject().getManager().getScriptor().getEdition().checkRequiredDistributionForConnector(factory);
		}
		return factory;
	}

	protected static Exception noLocation(final ScenarioIOElement element) {
		return new ConnectorException(MessageFormat.format("No file or URI is given for the model \"{0}\"", element.getModelID())); //$NON-NLS-1$
	}

	@Override
	BasicScenarioElement toBasicElement() {
		BasicScenarioIOElement result = BasicUnitModelFactory.eINSTANCE.createScenarioIOElement();
		result.setName(getName());
		result.setDocumentation(getDocumentation());
		result.setModelID(fModelID);
		result.setFormat(fFormat);
		// The load flag comes from the class, not from a stored value.
		result.setLoad(this instanceof ScenarioLoadModel);
		return result;
	}
}
