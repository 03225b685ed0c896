package scriptor.trans.io;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.transformation.MiaTransformationPlugin;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;
import com.mia.studio.transformation.artefact.metamodel.TransformationFactory;

import scriptor.trans.Scriptor;
import scriptor.trans.io.model.BasicModelDeclaration;
import scriptor.trans.io.model.BasicModelDeclarationUnit;
import scriptor.trans.io.model.BasicProjectUnit;
import scriptor.trans.io.model.BasicRuleSet;
import scriptor.trans.io.model.BasicScenario;
import scriptor.trans.io.model.BasicServiceSet;

/**
 * Reads a unit file: an XMI document of the unit model whose root is a rule set, a service set
 * or a scenario, as {@link WriterFactory}'s writer writes it.
 */
public class ProjectUnitReader {

	private final String fSource;

	ProjectUnitReader(String source) {
		fSource = source;
	}

	/**
	 * Reads the unit; with element types given, only those kinds of element are kept.
	 */
	public BasicProjectUnit read(InputStream in, Scriptor scriptor, UnitElementType... allowedElements) throws IOException {
		try {
			return UnitResources.read(in, allowedElements);
		} catch (IOException ex) {
			// Prefixes the source, e.g. "/p/a.xmi: Not a transformation unit", and keeps the
			// cause.
			throw new IOException(fSource + ": " + ex.getMessage(), ex); //$NON-NLS-1$
		}
	}

	/**
	 * Reads the unit's header into a catalog artefact of its kind: name, documentation, the
	 * metamodels it uses, where it lies.
	 * 
	 * @throws CoreException
	 *             when the unit cannot be read or is of no known kind
	 */
	public MSTransformationArtefact readArtefact(String bundleSymbolicName, String path, InputStream in, Scriptor scriptor) throws CoreException {
		BasicProjectUnit unit;
		try {
			// The header needs only model declarations; rules, services and scenario elements are
			// dropped while reading.
			unit = read(in, scriptor, UnitElementType.Models, UnitElementType.Model, UnitElementType.MetaModels);
		} catch (IOException ex) {
			throw new CoreException(new Status(IStatus.ERROR, MiaTransformationPlugin.PLUGIN_ID, ex.getMessage(), ex));
		}
		MSTransformationArtefact artefact;
		// The artefact kind follows the unit's class; any other root class is refused below.
		if (unit instanceof BasicRuleSet)
			artefact = TransformationFactory.eINSTANCE.createMSRuleSet();
		else if (unit instanceof BasicServiceSet) {
			artefact = TransformationFactory.eINSTANCE.createMSServiceSet();
			// A service set declares its metamodels directly; it has no model declarations.
			artefact.getMetaModels().addAll(((BasicServiceSet) unit).getMetaModels());
		} else if (unit instanceof BasicScenario)
			artefact = TransformationFactory.eINSTANCE.createMSTransformationScenario();
		else
			throw new CoreException(new Status(IStatus.ERROR, MiaTransformationPlugin.PLUGIN_ID, fSource + ": unknown unit " + unit.eClass().getName())); //$NON-NLS-1$
		// Rule sets and scenarios take their metamodels from their declarations, each once and
		// skipping null; declarations on A, A and B give A, B.
		if (unit instanceof BasicModelDeclarationUnit)
			for (BasicModelDeclaration declaration : ((BasicModelDeclarationUnit) unit).getModelDeclarations())
				if (declaration.getMetaModel() != null && !artefact.getMetaModels().contains(declaration.getMetaModel()))
					artefact.getMetaModels().add(declaration.getMetaModel());
		// Name, documentation, bundle and path are set through the common artefact header type.
		MSArtefact header = artefact;
		header.setName(unit.getName());
		header.setDocumentation(unit.getDocumentation());
		header.setBundleSymbolicName(bundleSymbolicName);
		header.setPath(path);
		return artefact;
	}
}
