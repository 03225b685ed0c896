/*
 * Checks that giving MiaStudioNature a project stores it and makes no call on it. A dynamic proxy
 * implements IProject and records the name of every method invoked on it.
 */
package com.mia.studio.common.core.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.junit.Test;

public class MiaStudioNatureTest {

	@Test
	public void setProjectOnlyRecordsTheProject() {
		final List<String> calls = new ArrayList<String>();
		// The handler returns null for every method, so any call made during setProject would show
		// up in calls.
		IProject project = (IProject) Proxy.newProxyInstance(IProject.class.getClassLoader(),
				new Class<?>[] { IProject.class }, (proxy, method, args) -> {
					calls.add(method.getName());
					return null;
				});
		MiaStudioNature nature = new MiaStudioNature();
		nature.setProject(project);
		assertSame(project, nature.getProject());
		// An empty list means setProject left the project untouched.
		assertEquals(new ArrayList<String>(), calls);
	}
}
