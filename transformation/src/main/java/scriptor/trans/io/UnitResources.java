package scriptor.trans.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;

import scriptor.trans.io.model.BasicModelDeclarationUnit;
import scriptor.trans.io.model.BasicProjectUnit;
import scriptor.trans.io.model.BasicRuleSet;
import scriptor.trans.io.model.BasicScenario;
import scriptor.trans.io.model.BasicScenarioIOElement;
import scriptor.trans.io.model.BasicScenarioRuleSetCall;
import scriptor.trans.io.model.BasicServiceProvider;
import scriptor.trans.io.model.BasicUnitModelPackage;

/**
 * The unit file format: one XMI document of the unit model (BasicUnitModelPackage) whose root
 * is the rule set, service set or scenario.
 */
final class UnitResources {

	private UnitResources() {
	}

	private static Resource newResource() {
		// the unit model registers its namespace when first used
		BasicUnitModelPackage.eINSTANCE.getNsURI();
		// The URI only names the resource; loading and saving go through the given streams.
		XMIResourceImpl resource = new XMIResourceImpl(URI.createURI("unit.xmi")); //$NON-NLS-1$
		resource.setEncoding("UTF-8"); //$NON-NLS-1$
		return resource;
	}

	/**
	 * Reads a unit. With element types given, the elements of the other kinds are left out (the
	 * unit itself is always kept); with none, the whole unit is read.
	 */
	static BasicProjectUnit read(InputStream in, UnitElementType... allowed) throws IOException {
		Resource resource = newResource();
		// Unknown elements are recorded instead of failing the load, so files with extra content
		// still read.
		resource.load(in, Collections.singletonMap(XMLResource.OPTION_RECORD_UNKNOWN_FEATURE, Boolean.TRUE));
		// An empty document or a root of another type is refused.
		if (resource.getContents().isEmpty() || !(resource.getContents().get(0) instanceof BasicProjectUnit))
			throw new IOException("Not a transformation unit"); //$NON-NLS-1$
		BasicProjectUnit unit = (BasicProjectUnit) resource.getContents().get(0);
		// Null or no element types means the whole unit is kept.
		if (allowed != null && allowed.length > 0)
			prune(unit, Arrays.asList(allowed));
		return unit;
	}

	/**
	 * Removals are collected first and done after, since removing from a containment list while
	 * iterating it would break the iteration.
	 */
	private static void prune(BasicProjectUnit unit, List<UnitElementType> allowed) {
		List<EObject> removed = new ArrayList<EObject>();
		// Model declarations stay when either Models or Model is asked for.
		if (unit instanceof BasicModelDeclarationUnit && !allowed.contains(UnitElementType.Models) && !allowed.contains(UnitElementType.Model))
			removed.addAll(((BasicModelDeclarationUnit) unit).getModelDeclarations());
		if (unit instanceof BasicServiceProvider && !allowed.contains(UnitElementType.Services))
			removed.addAll(((BasicServiceProvider) unit).getServices());
		// The root rule goes with its whole subtree of sub-rules.
		if (unit instanceof BasicRuleSet && !allowed.contains(UnitElementType.Rules) && ((BasicRuleSet) unit).getRootRule() != null)
			removed.add(((BasicRuleSet) unit).getRootRule());
		if (unit instanceof BasicScenario)
			for (EObject element : ((BasicScenario) unit).getElements()) {
				// With only LoadModel allowed, load elements stay while write elements and rule
				// set calls go; elements of other kinds never stay.
				boolean keep = element instanceof BasicScenarioRuleSetCall && allowed.contains(UnitElementType.RuleSet)
						|| element instanceof BasicScenarioIOElement && allowed.contains(((BasicScenarioIOElement) element).isLoad() ? UnitElementType.LoadModel : UnitElementType.WriteModel);
				if (!keep)
					removed.add(element);
			}
		// Detaches each element from its container.
		for (EObject object : removed)
			EcoreUtil.remove(object);
	}

	/**
	 * Writes the unit. A unit that already lies in a resource is copied, so it stays where it is.
	 */
	static void write(BasicProjectUnit unit, OutputStream out) throws IOException {
		Resource resource = newResource();
		// A unit already in a resource or container is copied, since adding it here would move it
		// out of its place.
		resource.getContents().add(unit.eResource() == null && unit.eContainer() == null ? unit : EcoreUtil.copy(unit));
		try {
			resource.save(out, Collections.singletonMap(XMLResource.OPTION_ENCODING, "UTF-8")); //$NON-NLS-1$
		} finally {
			// Always emptied, even when saving fails, so a unit added as it is ends up in no
			// resource again.
			resource.getContents().clear();
		}
	}
}
