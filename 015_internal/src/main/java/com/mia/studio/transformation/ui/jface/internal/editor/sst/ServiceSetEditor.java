package com.mia.studio.transformation.ui.jface.internal.editor.sst;

import com.mia.studio.common.ui.jface.internal.part.PartAdapter;
import com.mia.studio.transformation.ui.jface.internal.editor.AbstractUnitEditor;
import com.mia.studio.transformation.ui.jface.internal.editor.ITransformationEditorHelper;
import com.mia.studio.transformation.ui.jface.internal.editor.ResolvableNavigationLocation;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.INavigationLocation;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.MultiEditor;
import org.eclipse.ui.part.MultiEditorInput;

/**
 * Editor for service sets
 */
public class ServiceSetEditor extends AbstractUnitEditor implements
		IServiceSetEditor {

	/** The unique identifier of this editor */
	public static final String EDITOR_ID = "com.mia.studio.transformation.ui.jface.editor.serviceSet_2"; //$NON-NLS-1$

	/**
	 * Constructor
	 */
	public ServiceSetEditor() {
		// The editor is tied to the service set interface; getSelf relies on that to cast its
		// result.
		super(IServiceSetEditor.class);
	}

	/**
	 * @see org.eclipse.ui.IEditorPart#init(org.eclipse.ui.IEditorSite,
	 *      org.eclipse.ui.IEditorInput)
	 */
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		// A multi-editor input goes to the overload that takes a MultiEditorInput; other inputs
		// are redirected below.
		if (input instanceof MultiEditorInput) {
			init(site, (MultiEditorInput) input);
		} else {
			ServiceSetEditorInput sstInput = null;
			if (input instanceof IServiceSetEditorInput) {
				// The check is on the interface, but the cast is to the concrete class, so another
				// implementation of the interface fails here.
				sstInput = (ServiceSetEditorInput) input;
			} else if (input instanceof IFileEditorInput) {
				sstInput = new ServiceSetEditorInput((IFileEditorInput) input);
			}
			if (sstInput == null) {
				// Only a service set input or a file input is accepted; anything else stops the
				// part from opening.
				throw new PartInitException(Messages.ServiceSetEditor_InvalidInput);
			}
			// This editor only hands its input on: once it has opened it closes itself, and the
			// real editor is opened through the helper. The workbench still checks the site, so
			// site and input are kept as given.
			setSite(site);
			setInput(input);
			final IPartService partService = site.getService(IPartService.class);
			partService.addPartListener(new PartAdapter() {

				@Override
				public void partOpened(IWorkbenchPart part) {
					if (ServiceSetEditor.this.equals(part)) {
						// The listener is removed in finally so it cannot stay registered even if
						// closing throws.
						try {
							// deferred: the workbench is still rendering the part when it is opened
							site.getShell().getDisplay().asyncExec(() -> close(false));
						} finally {
							partService.removePartListener(this);
						}
					}

				}
			});
			// Opened after the listener is added, so the close still happens whatever the helper
			// does with the active part.
			ITransformationEditorHelper.INSTANCE.openEditor(sstInput);
		}
	}

	/**
	 * Draws the gradient (<em>does nothing</em>).
	 */
	protected void drawGradient(IEditorPart innerEditor, MultiEditor.Gradient gradient) {
		// do nothing
	}

	/**
	 * @see com.mia.studio.transformation.ui.jface.internal.editor.sst.IServiceSetEditor#getResolvableEditorInput()
	 */
	@Override
	public ServiceSetEditorInput getResolvableEditorInput() {
		return (ServiceSetEditorInput) super.getResolvableEditorInput();
	}

	/**
	 * @see com.mia.studio.transformation.ui.jface.internal.editor.AbstractUnitEditor#getSelf()
	 */
	@Override
	public IServiceSetEditor getSelf() {
		return (IServiceSetEditor) super.getSelf();
	}

	/**
	 * @see AbstractEditor#completeExplorerMenu(IMenuManager)
	 */
	@Override
	protected void completeExplorerMenu(IMenuManager manager) {
		IStructuredSelection selection = (IStructuredSelection) getExplorer()
				.getViewer().getSelection();
		ServiceSetExplorerMenuSupport.fillContextMenu(manager, this, selection,
				getResolvableEditorInput().isReadOnly());
	}

	/**
	 * @see com.mia.studio.transformation.ui.jface.internal.editor.AbstractUnitEditor#getUnitIconPath()
	 */
	@Override
	protected String getUnitIconPath() {
		return "icons/full/obj16/service_set.gif"; //$NON-NLS-1$
	}

	/**
	 * @see org.eclipse.ui.INavigationLocationProvider#createEmptyNavigationLocation()
	 */
	@Override
	public INavigationLocation createEmptyNavigationLocation() {
		return new ResolvableNavigationLocation(this);
	}

	/**
	 * @see org.eclipse.ui.INavigationLocationProvider#createNavigationLocation()
	 */
	@Override
	public INavigationLocation createNavigationLocation() {
		// Passes the factory so the navigation location can save and restore its input through the
		// mementos this factory reads.
		return new ResolvableNavigationLocation(this,
				ServiceSetEditorInputFactory.INSTANCE);
	}
}
