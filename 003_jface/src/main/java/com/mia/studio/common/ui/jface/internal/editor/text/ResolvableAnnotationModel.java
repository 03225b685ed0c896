package com.mia.studio.common.ui.jface.internal.editor.text;

import com.mia.common.Resolvable;
import com.mia.common.ResolveException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.ui.texteditor.AnnotationTypeLookup;

/**
 * Annotation model that displays the problems of a {@link Resolvable} on the {@link org.eclipse.jface.text.source.ISourceViewer}.
 */
public class ResolvableAnnotationModel extends AnnotationModel {

	/** The Model used by the annotation model to get the text */
	private final Resolvable fResolvable;

	/** The listener on Model error */
	private final ErrorListener fErrorListener;

	/**
	 * Maps a problem marker type plus severity to the annotation type used for display.
	 */
	private final AnnotationTypeLookup fTypeLookup;

	/**
	 * Simple Annotation Model for a resolvable
	 * @param resolvable the Model
	 */
	public ResolvableAnnotationModel(Resolvable resolvable) {
		super();

		// A null resolvable is rejected here rather than on first use.
		Assert.isNotNull(resolvable);

		this.fResolvable = resolvable;
		this.fErrorListener = new ErrorListener();
		this.fTypeLookup = new AnnotationTypeLookup();
	}

	/**
	 * Gets the model
	 * @return the model
	 */
	public Resolvable getResolvable() {
		return fResolvable;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.text.source.AnnotationModel#connected()
	 */
	@Override
	protected void connected() {
		super.connected();

		// The listener is attached only while connected, because update reads fDocument.
		this.listenToChanges(true);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.text.source.AnnotationModel#disconnected()
	 */
	@Override
	protected void disconnected() {
		super.disconnected();

		this.listenToChanges(false);
	}


	/**
	 * Implement a listener or not to model error
	 * @param listen true to implement listener
	 */
	public void listenToChanges(boolean listen) {
		if (listen) {
			// Applies the current error at once; the listener reports only later changes.
			fResolvable.addPropertyChangeListener(this.fErrorListener);

			// Call update
			this.update(fResolvable.getLastError());
		} else {
			fResolvable.removePropertyChangeListener(this.fErrorListener);
		}
	}


	/**
	 * Update the model errors shown in the annotation model
	 * We use problem marker types (Model is not a standard Eclipse model)
	 * @param error the model error, or null to remove all annotations
	 */
	public void update(ResolveException error) {
		// A non-null error replaces earlier annotations with one annotation; a null error
		// clears them.
		if (error == null) {
			this.removeAllAnnotations();
		} else {
			this.removeAllAnnotations();
			// Get the position of the error
			Position position;
			try {
				// Error lines are taken as 1-based: line 3 maps to the start of document line 2.
				// Zero or negative values clamp to the first line. The position has zero length.
				position = new Position(fDocument.getLineOffset(Math.max(0, error.getLineNumber() - 1)));
			} catch (BadLocationException e) {
				// A line beyond the end of the document falls back to offset 0.
				position = new Position(0);
			}
			// Add error
			this.addAnnotation(new Annotation(getAnnotationType(error), false, error.getMessage()), position);
		}
	}

	private String getAnnotationType(ResolveException error) {
		String type = null;
		// Error takes precedence over warning; an error that is neither is shown as info.
		if (error.isError()) {
			type = this.fTypeLookup.getAnnotationType(IMarker.PROBLEM, IMarker.SEVERITY_ERROR);
		} else if (error.isWarning()) {
			type = this.fTypeLookup.getAnnotationType(IMarker.PROBLEM, IMarker.SEVERITY_WARNING);
		} else {
			type = this.fTypeLookup.getAnnotationType(IMarker.PROBLEM, IMarker.SEVERITY_INFO);
		}
		return type;
	}


	/**
	 * Model error listener
	 */
	private class ErrorListener implements PropertyChangeListener {
		public ErrorListener() {
		}

		/*
		 * (non-Javadoc)
		 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
		 */
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Only if model is updated
			if ("lastError".equals(evt.getPropertyName())) {
				// A null new value clears every annotation; any other value must be a
				// ResolveException.
				ResolvableAnnotationModel.this.update((ResolveException) evt.getNewValue());
			}
		}
	}
}
