/*
 * Adapts a plain java.io.File for the Eclipse compare framework. Name and type come from the file
 * name and extension, no image is given, and the contents are read fully into memory on each
 * request.
 */
package com.mia.studio.common.ui.jface.internal.compare;

import com.mia.studio.common.core.internal.utils.IFileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.compare.IEncodedStreamContentAccessor;
import org.eclipse.compare.ITypedElement;
import org.eclipse.swt.graphics.Image;

/**
 * A simple implementation of <code>ITypedElement</code> that wraps a file.
 */
public class FileNode implements ITypedElement, IEncodedStreamContentAccessor {

	private final File fFile;

	public FileNode(File file) {
		fFile= file;
	}

	public String getName() {
		return fFile.getName();
	}

	public String getType() {
		return IFileUtils.getExtension(fFile);
	}

	public Image getImage() {
		return null;
	}

	/**
	 * Each call reads the whole file into a byte array. An IOException becomes an unchecked
	 * IllegalStateException without its cause.
	 */
	public InputStream getContents() {
		try {
			return new ByteArrayInputStream(IFileUtils.getBytes(fFile, getCharset()));
		} catch (IOException e) {
			throw new IllegalStateException();
		}
	}

	/**
	 * This null is also the charset passed to IFileUtils.getBytes in getContents.
	 */
	public String getCharset() {
		return null;
	}
}
