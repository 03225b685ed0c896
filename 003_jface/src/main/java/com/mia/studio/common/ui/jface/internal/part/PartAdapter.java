package com.mia.studio.common.ui.jface.internal.part;

import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;

/**
 * Part listener doing nothing, to extend by overriding only the events of interest. Besides the
 * {@link IPartListener2} events on part references, it offers {@link #partOpened(IWorkbenchPart)}
 * on the part itself, called when the part of a reference has opened.
 * <p>
 * It implements {@link IPartListener2} only, so that
 * <code>IPartService.addPartListener(new PartAdapter() {...})</code> is not ambiguous.
 * </p>
 */
public class PartAdapter implements IPartListener2 {

	/**
	 * Called by {@link #partOpened(IWorkbenchPartReference)} with the opened part, if it is created.
	 * 
	 * @param part the opened part
	 */
	public void partOpened(IWorkbenchPart part) {
		// nothing by default
	}

	public void partActivated(IWorkbenchPartReference partRef) {
		// nothing by default
	}

	public void partBroughtToTop(IWorkbenchPartReference partRef) {
		// nothing by default
	}

	public void partClosed(IWorkbenchPart part) {
		// nothing by default
	}

	public void partClosed(IWorkbenchPartReference partRef) {
		// getPart(false) does not create a part that is not yet instantiated, so such a part gets
		// no partClosed(IWorkbenchPart) call.
		IWorkbenchPart part = partRef.getPart(false);
		if (part != null) {
			partClosed(part);
		}
	}

	public void partDeactivated(IWorkbenchPartReference partRef) {
		// nothing by default
	}

	/**
	 * As in partClosed, a reference whose part was never created is skipped rather than created
	 * just to notify.
	 */
	public void partOpened(IWorkbenchPartReference partRef) {
		IWorkbenchPart part = partRef.getPart(false);
		if (part != null) {
			partOpened(part);
		}
	}

	public void partHidden(IWorkbenchPartReference partRef) {
		// nothing by default
	}

	public void partVisible(IWorkbenchPartReference partRef) {
		// nothing by default
	}

	public void partInputChanged(IWorkbenchPartReference partRef) {
		// nothing by default
	}
}
