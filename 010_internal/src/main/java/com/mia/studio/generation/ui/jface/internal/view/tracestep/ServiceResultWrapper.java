/*
 * Pairs one object returned by a service step with its project so the result table can label it.
 * EObjects render as their MiaEcoreUtil text, a dash and the name of the project's extended
 * EClass. Other values go through String.valueOf, and null renders as the text null.
 */
package com.mia.studio.generation.ui.jface.internal.view.tracestep;

import com.mia.resource.MiaEcoreUtil;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

import scriptor.generic.kernel.Project;

public class ServiceResultWrapper {

	private final Object fReturnedObject;

	private final Project fProject;

	public ServiceResultWrapper(Object e, Project project) {
		fReturnedObject = e;
		fProject = project;
	}

	@Override
	public String toString() {
		final String result;
		
		if (null != fReturnedObject) {
			
			if (fReturnedObject instanceof EObject) {
				
				final EObject obj = (EObject) fReturnedObject;
				final EClass extendedEclass = fProject.getExtendedEClass(obj);
				result = MiaEcoreUtil.toString(obj) + " - " + extendedEclass.getName(); //$NON-NLS-1$
			}
			else {
				result = String.valueOf(fReturnedObject);
			}
		}
		else {
			result = "null"; //$NON-NLS-1$
		}

		return result;
	}

	public Object getReturnedObject() {
		return fReturnedObject;
	}

	public Project getProject() {
		return fProject;
	}

}
