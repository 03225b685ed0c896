/*
 * An SWT listener that, whenever one of its events fires, makes its selection provider the
 * wrapper's active provider and records its editor as the holder's current editor. A debug message
 * naming the provider id is then logged. The event's contents are not read, so the same switch
 * happens for every event type it is registered on.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.util;

import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.ui.jface.internal.viewers.SelectionProviderWrapper;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;

import java.text.MessageFormat;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IEditorPart;

public class SelectionProviderSwitcher implements Listener {
	private final ISelectionProvider fSelectionProvider;
	private final String fId;
	private final IEditorPart fEditor;
	private final ICurrentEditorAware fEditorHolder;
	private final SelectionProviderWrapper fProviderWrapper;

	public SelectionProviderSwitcher(IEditorPart editor,
			ISelectionProvider selectionProvider, String providerId,
			ICurrentEditorAware editorHolder,
			SelectionProviderWrapper wrapper) {
		fSelectionProvider = selectionProvider;
		fId = providerId;
		fEditor = editor;
		fEditorHolder = editorHolder;
		fProviderWrapper = wrapper;
	}

	@Override
	public void handleEvent(Event event) {
		// The wrapper is switched before the holder is told, so anything the holder triggers
		// already sees the new provider.
		fProviderWrapper.setProvider(fSelectionProvider);
		fEditorHolder.setCurrentEditor(fEditor);
		DebugUtils.debug(TransformationUiJfacePlugin.getDefault(), MessageFormat
				.format("Switching selection provider to \"{0}\"", fId));
	}
}
