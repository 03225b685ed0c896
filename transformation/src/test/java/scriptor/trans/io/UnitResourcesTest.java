/*
 * Builds a small scenario in memory, writes it with the basic writer and reads the bytes back
 * through UnitResources, first in full and then asking only for chosen element types. The same
 * byte array is read three times, so every read starts from identical input.
 */
package scriptor.trans.io;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

import scriptor.trans.common.DirectionKind;
import scriptor.trans.io.model.BasicModelDeclaration;
import scriptor.trans.io.model.BasicScenario;
import scriptor.trans.io.model.BasicScenarioIOElement;
import scriptor.trans.io.model.BasicUnitModelFactory;

public class UnitResourcesTest {

	@Test
	public void scenarioWrittenAndReadBack() throws Exception {
		BasicUnitModelFactory f = BasicUnitModelFactory.eINSTANCE;
		BasicScenario scenario = f.createScenario();
		scenario.setName("s");
		BasicModelDeclaration in = f.createModelDeclaration();
		in.setModelID("in");
		in.setDirection(DirectionKind.INOUT);
		scenario.getModelDeclarations().add(in);
		BasicScenarioIOElement load = f.createScenarioIOElement();
		load.setLoad(true);
		load.setModelID("in");
		// The elements are attached through setScenario rather than added to getElements(), so the
		// load goes in first and the rule set call second; the reads below expect the load element
		// at index 0.
		load.setScenario(scenario);
		f.createScenarioRuleSetCall().setScenario(scenario);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		WriterFactory.createBasicWriter().write(scenario, out);

		BasicScenario read = (BasicScenario) UnitResources.read(new ByteArrayInputStream(out.toByteArray()));
		assertEquals("s", read.getName());
		assertEquals(DirectionKind.INOUT, read.getModelDeclarations().get(0).getDirection());
		// The full read keeps the back link from each element to its scenario, not just its flags.
		assertTrue(((BasicScenarioIOElement) read.getElements().get(0)).isLoad());
		assertSame(read, read.getElements().get(0).getScenario());

		// The only IO element is a load, so asking for write models alone leaves the element list
		// empty.
		BasicScenario pruned = (BasicScenario) UnitResources.read(new ByteArrayInputStream(out.toByteArray()), UnitElementType.WriteModel);
		assertTrue(pruned.getElements().isEmpty());
		// the launch tab's mapping asks for the load and write elements only: rule set calls are left out
		BasicScenario io = (BasicScenario) UnitResources.read(new ByteArrayInputStream(out.toByteArray()),
				UnitElementType.LoadModel, UnitElementType.WriteModel, UnitElementType.ScenarioElements);
		assertEquals(1, io.getElements().size());
		assertTrue(io.getElements().get(0) instanceof BasicScenarioIOElement);
	}
}
