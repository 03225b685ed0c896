/*
 * Element factory pairing createElement, which rebuilds an input from a memento, with saveElement,
 * which writes one into it.
 */
package com.mia.studio.transformation.ui.jface.internal.editor;

import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public interface IResolvableEditorInputFactory extends IElementFactory {

    IResolvableEditorInput createElement(IMemento memento);

    void saveElement(IResolvableEditorInput input, IMemento memento);

}
