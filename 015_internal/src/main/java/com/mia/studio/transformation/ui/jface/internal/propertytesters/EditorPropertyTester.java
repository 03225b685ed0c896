/*
 * Answers three named boolean properties for Eclipse expression checks, given an editor or control
 * as the receiver. `test` dispatches on the property name and computes a raw result. An unknown
 * property, or a receiver of the wrong kind, yields false. That raw result is then compared with
 * `expectedValue` when the caller supplies a Boolean.
 */
package com.mia.studio.transformation.ui.jface.internal.propertytesters;

import com.mia.studio.common.core.internal.utils.IAdapterUtils;
import com.mia.studio.transformation.ui.jface.internal.editor.AbstractUnitEditor;
import com.mia.studio.transformation.ui.jface.internal.editor.IResolvableEditor;
import com.mia.studio.transformation.ui.jface.internal.editor.UnitExplorerEditorPart;
import com.mia.studio.transformation.ui.jface.internal.editor.rst.QARuleEditor;
import com.mia.studio.transformation.ui.jface.internal.editor.util.ICurrentEditorAware;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;

public class EditorPropertyTester extends PropertyTester {
	
	public static final String PROP_DISABLE_DELETE = "disableDeleteCommand"; //$NON-NLS-1$
	public static final String PROP_IS_RESOLVABLE_EDITOR = "inResolvableEditor"; //$NON-NLS-1$
	public static final String PROP_IN_UNIT_EXPLORER = "inUnitExplorer"; //$NON-NLS-1$

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		boolean result = false;
		// The delete property is computed only for an `IResolvableEditor` receiver; any other
		// receiver leaves the result false.
		if (PROP_DISABLE_DELETE.equals(property) && receiver instanceof IResolvableEditor) {
			result = shouldDisableDelete((IResolvableEditor) receiver);
		} else if (PROP_IS_RESOLVABLE_EDITOR.equals(property)) {
			result = (receiver instanceof IResolvableEditor);
			if (! result) {
				// A receiver that is not itself the editor may still be its widget, so it is
				// adapted to an SWT `Control` and checked for an `IResolvableEditor` stored as
				// data under that interface's class name.
				Control control = IAdapterUtils.adapt(receiver, Control.class);
				result = (control != null && control.getData(IResolvableEditor.class.getName()) instanceof IResolvableEditor);
			}
		} else if (PROP_IN_UNIT_EXPLORER.equals(property)) {
			// True when a unit editor currently shows an explorer part, or when the receiver is
			// the explorer part itself.
			result = (receiver instanceof AbstractUnitEditor && ((AbstractUnitEditor) receiver).getCurrentEditor() instanceof UnitExplorerEditorPart);
			if (! result) {
				result = (receiver instanceof UnitExplorerEditorPart);
			}
		}
		
		// With a Boolean expectation the answer becomes "computed equals expected", e.g. computed
		// false and expected FALSE returns true. A null or non-Boolean expectation returns the raw
		// result.
		if (expectedValue instanceof Boolean) {
			result = ((Boolean) expectedValue).equals(Boolean.valueOf(result));
		}
		return result;
	}

	// Disable delete when a child QARule is being edited
	private static boolean shouldDisableDelete(final IResolvableEditor receiver) {
		boolean result = false;
		if (receiver instanceof ICurrentEditorAware) {
	        IEditorPart activeEditor = ((ICurrentEditorAware) receiver).getCurrentEditor();
	        // Requires two levels of nesting: the current editor is a `QARuleEditor` whose own
	        // current editor is also a `QARuleEditor`. Receivers that are not
	        // `ICurrentEditorAware` give false.
	        result = (activeEditor instanceof QARuleEditor) && (((QARuleEditor) activeEditor).getCurrentEditor() instanceof QARuleEditor);
		}
        return result;
	}
}
