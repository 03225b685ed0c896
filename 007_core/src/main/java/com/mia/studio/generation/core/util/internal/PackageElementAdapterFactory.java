/*
 * Adapts a scenario-kernel element to a PackageElementInfo description. Only the
 * PackageElementInfo adapter type is served, and any other request yields null.
 */
package com.mia.studio.generation.core.util.internal;

import com.mia.studio.generation.core.util.ActionInfo;
import com.mia.studio.generation.core.util.PackageElementInfo;

import org.eclipse.core.runtime.IAdapterFactory;

import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.PackageElement;

public class PackageElementAdapterFactory implements IAdapterFactory {

	@Override
	public Object getAdapter(final Object adaptableObject, final Class adapterType) {
		Object adapter = null;

		if (PackageElementInfo.class.equals(adapterType)) {
			// MOFAction is tested before the general PackageElement case, so actions become
			// ActionInfo and carry their parameter details.
			if (adaptableObject instanceof MOFAction) {
				adapter = new ActionInfo((MOFAction) adaptableObject);
			} else if (adaptableObject instanceof PackageElement) {
				adapter = new PackageElementInfo((PackageElement) adaptableObject);
			}
		}

		return adapter;
	}

	@Override
	public Class[] getAdapterList() {
		return new Class[] {
				PackageElementInfo.class
		};
	}

}
