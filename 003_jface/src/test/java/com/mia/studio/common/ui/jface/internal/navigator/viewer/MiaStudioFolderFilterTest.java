/*
 * Checks which children the navigator folder filter hides. The test expects only a folder named
 * miaStudio directly under a project to be filtered out; the same name on a nested folder or on a
 * file stays visible.
 */
package com.mia.studio.common.ui.jface.internal.navigator.viewer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.junit.Test;

public class MiaStudioFolderFilterTest {

	private final MiaStudioFolderFilter filter = new MiaStudioFolderFilter();

	/**
	 * Builds a dynamic-proxy resource that answers only getName and getParent. Every other method
	 * returns null, so a filter relying on any other call would see null.
	 */
	private static <T> T resource(Class<T> type, String name, IContainer parent) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> "getName".equals(method.getName()) ? name
						: "getParent".equals(method.getName()) ? parent : null));
	}

	@Test
	public void onlyTheMiaStudioFolderAtTheTopOfAProjectIsHidden() {
		IProject project = resource(IProject.class, "p", null);
		IFolder top = resource(IFolder.class, "miaStudio", project);
		IFolder src = resource(IFolder.class, "src", project);
		IFolder nested = resource(IFolder.class, "miaStudio", src);
		IFile file = resource(IFile.class, "miaStudio", project);

		assertFalse(filter.select(null, project, top));
		assertTrue(filter.select(null, project, src));
		assertTrue(filter.select(null, src, nested));
		assertTrue(filter.select(null, project, file));
	}
}
