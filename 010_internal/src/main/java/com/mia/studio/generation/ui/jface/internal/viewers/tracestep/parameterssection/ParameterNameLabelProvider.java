/*
 * Supplies the name column's text and icon for each tree row. Parameters show their declared name,
 * reflected fields and model features show their own name, and array or collection entries show
 * their index in brackets, such as "[2]". Only parameter rows get an icon, picked by the
 * parameter's name and type.
 */
package com.mia.studio.generation.ui.jface.internal.viewers.tracestep.parameterssection;

import com.mia.studio.generation.ui.jface.internal.utils.GenerationImageUtils;
import com.mia.studio.generation.ui.jface.internal.viewers.tracestep.parameterssection.utils.ArrayElement;

import java.lang.reflect.Field;

import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.trace.TraceActionStep;

public class ParameterNameLabelProvider extends ColumnLabelProvider {

	@Override
	public String getText(Object element) {
		StringBuilder text = new StringBuilder();
		if (element instanceof TraceActionStep.ParameterMap) {
			text.append(((TraceActionStep.ParameterMap) element).getParameter().getName());
		} else if (element instanceof Field) {
			text.append(((Field) element).getName());
		} else if (element instanceof ArrayElement) {
			text.append('[');
			text.append(((ArrayElement) element).getIndex());
			text.append(']');
		} else if (element instanceof EStructuralFeature) {
			text.append(((EStructuralFeature) element).getName());
		}
		// The trailing space is added to every label, so an element of an unhandled type yields a
		// single space, not an empty string.
		text.append(' ');
		return text.toString();
	}

	@Override
	public Image getImage(Object element) {
		Image image = null;
		if (element instanceof TraceActionStep.ParameterMap) {
			ManageableAction.Parameter parameter = ((TraceActionStep.ParameterMap) element).getParameter();
			// The name test comes first, so a parameter named "current" gets the model icon even
			// when its type is a metamodel type.
			if ("current".equals(parameter.getName())) {
				image = GenerationImageUtils.getImage("icons/full/obj16/model.gif");
			} else if (parameter.getType().isMetaModelType()) {
				image = GenerationImageUtils.getImage("icons/full/obj16/parameter_model.gif");
			} else {
				image = GenerationImageUtils.getImage("icons/full/obj16/parameter_object.gif");
			}
		}
		return image;
	}
}
