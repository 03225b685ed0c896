/*
 * Supplies navigator labels by wrapping a NodeLabelProvider in a DecoratingLabelProvider with an
 * ErrorStatusDecorator. The wrapper is created lazily on first use. Plain text, images and
 * listener calls go through the wrapper, so decorations apply to them. Styled text, descriptions,
 * memento calls and init go straight to the inner NodeLabelProvider, which is reached by
 * unwrapping the decorator.
 */
package com.mia.studio.common.ui.jface.internal.navigator.viewer;

import com.mia.studio.common.ui.jface.internal.decorator.ErrorStatusDecorator;

import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.navigator.ICommonContentExtensionSite;
import org.eclipse.ui.navigator.ICommonLabelProvider;

/**
 * Label provider for the main tree, delegates to the {@link NodeLabelProvider} to compute the labels and decorates
 * the element with the {@link ErrorStatusDecorator} decorator
 */
public class ProjectNodeLabelProvider implements ICommonLabelProvider,
		DelegatingStyledCellLabelProvider.IStyledLabelProvider {

	/**
	 * Null before first use and after dispose; a later call through getDelegateLabelProvider
	 * builds a fresh wrapper and inner provider.
	 */
	private ILabelProvider fDelegateLabelProvider;

	public ProjectNodeLabelProvider() {
		super();
	}

	private ILabelProvider getDelegateLabelProvider() {
		if (fDelegateLabelProvider == null) {
			fDelegateLabelProvider = new DecoratingLabelProvider(new NodeLabelProvider(), new ErrorStatusDecorator());
		}
		return fDelegateLabelProvider;
	}

	private NodeLabelProvider getElementLabelProvider() {
		// The casts hold because getDelegateLabelProvider only ever builds a
		// DecoratingLabelProvider around a NodeLabelProvider.
		return (NodeLabelProvider) ((DecoratingLabelProvider) getDelegateLabelProvider()).getLabelProvider();
	}

	public void restoreState(IMemento aMemento) {
		getElementLabelProvider().restoreState(aMemento);
	}

	public void saveState(IMemento aMemento) {
		getElementLabelProvider().saveState(aMemento);
	}

	public String getDescription(Object anElement) {
		return getElementLabelProvider().getDescription(anElement);
	}

	public StyledString getStyledText(Object element) {
		// Styled text bypasses the decorator, so ErrorStatusDecorator text changes do not appear
		// in styled labels.
		return getElementLabelProvider().getStyledText(element);
	}

	public void init(ICommonContentExtensionSite aConfig) {
		// Forwarding init makes the inner provider register its workspace listener, which keeps
		// its label cache in step with resource changes.
		getElementLabelProvider().init(aConfig);
	}

	public Image getImage(Object element) {
		return getDelegateLabelProvider().getImage(element);
	}

	public String getText(Object element) {
		return getDelegateLabelProvider().getText(element);
	}

	public void addListener(ILabelProviderListener listener) {
		getDelegateLabelProvider().addListener(listener);
	}

	public void dispose() {
		if (fDelegateLabelProvider != null) {
			// Disposing the DecoratingLabelProvider also disposes the wrapped NodeLabelProvider
			// and the decorator, which removes the resource-change listener.
			fDelegateLabelProvider.dispose();
			fDelegateLabelProvider = null;
		}
	}

	public boolean isLabelProperty(Object element, String property) {
		return getDelegateLabelProvider().isLabelProperty(element, property);
	}

	public void removeListener(ILabelProviderListener listener) {
		getDelegateLabelProvider().removeListener(listener);
	}
}
