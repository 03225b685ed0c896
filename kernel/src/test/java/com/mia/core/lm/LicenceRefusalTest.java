/*
 * Checks that a refused licence connection leaves an edition with no rights. The listener appends
 * one word per event to a single string, so the assertion on that string fixes both which events
 * arrive and their order. The connection then holds no configuration, and the enterprise architect
 * configuration is not available. An edition built over that connection reports itself unlicensed,
 * falls back to the community distribution, and refuses both engine API uses and the connector
 * check.
 */
package com.mia.core.lm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mia.resource.ConnectorException;

import java.io.File;
import java.util.List;

import org.junit.Test;

import scriptor.AbstractScriptorEdition;

public class LicenceRefusalTest {

	@Test
	public void refusedLicenceGivesEditionWithoutRights() {
		final StringBuilder events = new StringBuilder();
		ToolLmConnectionListener listener = new ToolLmConnectionListener() {
			public MiaConfiguration getSelectedConfiguration(final List<MiaConfiguration> configurations) {
				return configurations.isEmpty() ? null : configurations.get(0);
			}
			public void opened(final String message) { events.append("opened "); }
			public void refused(final String message) { events.append("refused "); }
			public void failed(final String message) { events.append("failed "); }
			public void closed(final String message) { events.append("closed "); }
		};
		ToolLmConnection connection = LmUtil.connect(
				LmUtil.createLicenseManager(new File("keys"), "server:1999", listener), "tool", "Architect", "Enterprise");
		// The string holds the refused event and nothing else, because an opened, failed or closed
		// event would add its word and break the equality.
		assertEquals("refused ", events.toString());
		assertNull(connection.getConfiguration());
		assertFalse(MiaConfiguration.ARCHITECT_ENT.getAvailable());

		AbstractScriptorEdition edition = new AbstractScriptorEdition(connection) {
		};
		assertEquals(AbstractScriptorEdition.Edition.UNLICENSED, edition.getEdition());
		assertTrue(edition.getDistribution().isCommunity());
		assertFalse(edition.canUseEngineAPI());
		assertFalse(edition.canUseEngineAPIForAdvancedModelUse());
		try {
			edition.checkRequiredDistributionForConnector(null);
			// This line is reached only when the connector check did not throw, and it then always
			// fails the test.
			assertTrue(false);
		} catch (ConnectorException ex) {
			assertTrue(ex.getMessage().contains("Community"));
		}
	}
}
