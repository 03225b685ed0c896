/*
 * Checks that building an ArtefactFileNodeImpl writes the link persistent property on its
 * artefact's file, holding the virtual resource's project-relative path. Proxies implement IFile,
 * IFolder and MSArtefact. The IFile proxy collects persistent properties into a map, and an
 * anonymous subclass makes the store lookup fail and returns the file only for the artefact given
 * to the constructor. The assertion then reads the property back from the map.
 */
package com.mia.studio.common.ui.jface.internal.navigator.model.impl;

import static org.junit.Assert.assertEquals;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.ui.jface.internal.navigator.model.ArtefactFileNode;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.junit.Test;

public class ArtefactFileNodeImplTest {

	/**
	 * Builds a JDK dynamic proxy for the single interface type, with the handler answering every
	 * call made on it.
	 */
	private static <T> T proxy(Class<T> type, InvocationHandler handler) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler));
	}

	@Test
	public void linkPropertyIsWrittenForTheGivenArtefact() {
		final Map<QualifiedName, Object> properties = new HashMap<QualifiedName, Object>();
		final IFile file = proxy(IFile.class, (p, m, a) -> {
			if ("setPersistentProperty".equals(m.getName()))
				properties.put((QualifiedName) a[0], a[1]);
			return null;
		});
		IFolder virtualResource = proxy(IFolder.class,
				(p, m, a) -> "getProjectRelativePath".equals(m.getName()) ? new Path("miaStudio/virtualStore/a") : null);
		final MSArtefact artefact = proxy(MSArtefact.class, (p, m, a) -> null);

		new ArtefactFileNodeImpl(virtualResource, artefact) {
			@Override
			public <T> T adaptFromStore(Class<T> requiredClass) {
				// the store lookup cannot resolve the artefact
				return null;
			}

			// The file comes back only when getArtefact returns the constructor's artefact, so the
			// property can only land in the map through that artefact.
			@Override
			public IFile getFile() {
				// the workspace file of the node's artefact
				return getArtefact() == artefact ? file : null;
			}
		};
		// The stored value has to be the path as a String, because a Path object would not equal
		// the string.
		assertEquals("miaStudio/virtualStore/a", properties.get(ArtefactFileNode.LINK_PROPERTY));
	}
}
