package com.mia.studio.common.ui.jface.internal.editor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.editors.text.EditorsUI;

/**
 * Read-only editor input on the content of a stream, shown in the default text editor. The stream
 * is read whole when the input is created, so each {@link IStorage#getContents()} gives the same
 * content again; the input is not persisted.
 */
public class StreamEditorInput extends PlatformObject implements IStorageEditorInput {

	private final byte[] fContent;

	private final String fName;

	/**
	 * @param inputStream the content, read to its end and closed here
	 * @param name the name shown on the editor tab
	 * @throws IOException if the stream cannot be read
	 */
	public StreamEditorInput(InputStream inputStream, String name) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int read;
			while ((read = inputStream.read(buffer)) != -1) {
				bytes.write(buffer, 0, read);
			}
		} finally {
			// Closed in a finally block, so the caller's stream is closed even when a read fails;
			// the IOException still reaches the caller.
			inputStream.close();
		}
		// The whole content is copied once here, so later reads never touch the original stream
		// again.
		fContent = bytes.toByteArray();
		fName = name;
	}

	/**
	 * @return the id of the editor that opens this input: the default text editor
	 */
	public String getIdEditor() {
		return EditorsUI.DEFAULT_TEXT_EDITOR_ID;
	}

	public IStorage getStorage() {
		// A new Storage per call only wraps the shared bytes; each getContents gives a fresh
		// stream starting at the first byte.
		return new Storage();
	}

	public boolean exists() {
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return ImageDescriptor.getMissingImageDescriptor();
	}

	public String getName() {
		return fName;
	}

	public IPersistableElement getPersistable() {
		// No persistable element, so the workbench does not save this input and the editor is not
		// restored on restart.
		return null;
	}

	public String getToolTipText() {
		return fName;
	}

	/**
	 * The storage of the read content.
	 */
	private class Storage extends PlatformObject implements IStorage {

		public InputStream getContents() {
			return new ByteArrayInputStream(fContent);
		}

		public IPath getFullPath() {
			return null;
		}

		public String getName() {
			return fName;
		}

		public boolean isReadOnly() {
			return true;
		}
	}
}
