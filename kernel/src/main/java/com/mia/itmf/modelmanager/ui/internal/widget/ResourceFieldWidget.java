package com.mia.itmf.modelmanager.ui.internal.widget;

import com.mia.itmf.modelmanager.ui.internal.exported.widget.IResourceFieldWidget;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.FilteredResourcesSelectionDialog;

/**
 * A text of the model URI and a button that picks a file of the workspace, whose platform URI
 * ("platform:/resource/project/model.uml") then fills the text.
 */
public class ResourceFieldWidget implements IResourceFieldWidget {

	private final Composite composite;

	private final Text text;

	/**
	 * @param parent the composite the field is created in
	 */
	public ResourceFieldWidget(final Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		final GridLayout layout = new GridLayout(2, false);
		// Zero margins let the text and button reach the composite's edges, so the pair lays out
		// like one control.
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		text = new Text(composite, SWT.SINGLE | SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// The field is seen as one control: a change of its text is a change of the composite.
		text.addListener(SWT.Modify, event -> composite.notifyListeners(SWT.Modify, new Event()));
		final Button browse = new Button(composite, SWT.PUSH);
		browse.setText("Workspace..."); //$NON-NLS-1$
		browse.addListener(SWT.Selection, event -> browseWorkspace());
	}

	private void browseWorkspace() {
		final FilteredResourcesSelectionDialog dialog = new FilteredResourcesSelectionDialog(composite.getShell(), false,
				ResourcesPlugin.getWorkspace().getRoot(), IResource.FILE);
		dialog.setInitialPattern("*"); //$NON-NLS-1$
		// Cancel, or a selection that is not a file, leaves the text unchanged.
		if (dialog.open() == Window.OK && dialog.getFirstResult() instanceof IFile) {
			// true encodes the path, so a space in a file name becomes %20 in the URI.
			setURI(URI.createPlatformResourceURI(((IFile) dialog.getFirstResult()).getFullPath().toString(), true));
		}
	}

	@Override
	public URI getURI() {
		// Surrounding spaces are ignored, and a blank field yields null rather than an empty URI.
		final String value = text.getText().trim();
		return value.isEmpty() ? null : URI.createURI(value);
	}

	@Override
	public void setURI(final URI uri) {
		text.setText(uri == null ? "" : uri.toString()); //$NON-NLS-1$
	}

	@Override
	public <T> T getAdapter(final Class<T> adapter) {
		// Only the composite is exposed, when asked for as Composite, Control or Widget. Any other
		// type gives null.
		return adapter.isInstance(composite) ? adapter.cast(composite) : null;
	}
}
