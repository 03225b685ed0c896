/*
 * Builds the tree's text, icons and colours for trace elements. Each label is bracketed: an action
 * step shows its action and object, a scenario step shows its name and its first EObject, and
 * other elements show their toString. Every TraceStep then gets its execution time and percentage
 * added. Steps with an error are drawn in red.
 */
package com.mia.studio.generation.ui.jface.internal.viewers.tracestree;

import com.mia.resource.MiaEcoreUtil;
import com.mia.studio.generation.ui.jface.internal.utils.TracesTreeImageUtils;

import java.text.NumberFormat;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;

import scriptor.generic.trace.ScenarioStep;
import scriptor.generic.trace.TraceActionStep;
import scriptor.generic.trace.TraceStep;

/**
 * Label provider of the internal scenario exploring view.
 * 
 */
public class TracesTreeLabelProvider extends LabelProvider implements IColorProvider {

	//
	// CONSTRUCTORS
	// -----------------------------------------------------------------------
	//
	/**
	 * Constructor.
	 */
	public TracesTreeLabelProvider() {
		// Nothing todo
	}
	
	//
	// BUSINESS METHODS
	// -----------------------------------------------------------------------
	//
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Image getImage(Object element) {
		// The image utility picks the icon from the element's type.
		return TracesTreeImageUtils.getIconTraceObject(element);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getText(Object element) {
		StringBuilder result = new StringBuilder();
		result.append('[');
		if (element instanceof TraceActionStep) {
			TraceActionStep actionStep = (TraceActionStep) element;
			result.append(actionStep.getAction().toString());
			result.append(", ");
			result.append(MiaEcoreUtil.toString(actionStep.getObject()));
		} else if (element instanceof ScenarioStep){
			ScenarioStep scenarioStep = (ScenarioStep) element;
			result.append(scenarioStep.getName());
			// Only the first EObject from the collection's iterator is shown, so the collection's
			// order decides which one.
			if(scenarioStep.getEObjects() != null && !scenarioStep.getEObjects().isEmpty()) {
				EObject obj = scenarioStep.getEObjects().iterator().next();
				result.append(", ");
				result.append(MiaEcoreUtil.toString(obj));
			}
		} else {
			result.append(element.toString());
		}
		// Metrics go after the name part and before the closing bracket, for example "[name, obj,
		// 12ms - 25%]".
		if(element instanceof TraceStep) {
			result = addMetrics((TraceStep)element, result);
		}
		result.append(']');
		return result.toString();
	}
	
	private static StringBuilder addMetrics(final TraceStep step, StringBuilder result) {
		// The caller's builder is appended to and returned, not copied.
		StringBuilder decoratedText = result;
		decoratedText.append(", ");
		decoratedText.append(step.getExecutionTime());
		decoratedText.append("ms - ");
		// The percent format multiplies by 100 and uses the default locale, so 0.25 becomes "25%".
		decoratedText.append(NumberFormat.getPercentInstance().format(step.getExecutionPercentage()));
		return decoratedText;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Color getForeground(Object element) {
		Color result = null;
		if(element instanceof TraceStep && ((TraceStep)element).hasError()) {
			// The colour belongs to the display, so this provider must not dispose it; null
			// elsewhere keeps the viewer default.
			result = PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_RED);
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Color getBackground(Object element) {
		return null;
	}
}
