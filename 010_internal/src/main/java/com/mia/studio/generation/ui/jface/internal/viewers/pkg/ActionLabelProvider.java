package com.mia.studio.generation.ui.jface.internal.viewers.pkg;

import com.mia.common.Resolvable;
import com.mia.common.ResolveException;
import com.mia.studio.common.core.internal.utils.StringUtils;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationImageUtils;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationViewUtils;
import com.mia.studio.generation.ui.jface.internal.viewers.ItemNode;

import java.text.MessageFormat;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Display;

import scriptor.generic.common.Documentable;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MacroService;
import scriptor.generic.kernel.PackageElement;
import scriptor.generic.kernel.Scenario;

/**
 * Provide labels for objects in the package explorer tree. The objects
 * displayed are scenarios, actions or kinds of actions. The display of a
 * scenario is its name. For an action, the display is based on its short
 * signature. The text color depends on the state of the displayed item
 * (warning/error found during the resolution, overridden or inherited action).
 */
public class ActionLabelProvider extends StyledCellLabelProvider implements ILabelProvider {

	/**
	 * For a {@link PackageElement} object, returns true if this element is
	 * inherited. The default implementation doesn't handle the inheritance
	 * display.
	 * 
	 * @param action
	 *            the action to process
	 * @return true if this element is inherited.
	 */
	protected boolean isInherited(PackageElement action) {
		return false;
	}

	/**
	 * For a MOFAction object, returns true if this action can be overridden.
	 * The default implementation doesn't handle the inheritance display.
	 * 
	 * @param action
	 *            the action to process
	 * @return true if this action can be overridden
	 */
	protected boolean isOverridable(MOFAction action) {
		return false;
	}

	/**
	 * Returns true if there are children of the given kind.
	 * 
	 * @param kind
	 *            the kind of child
	 * @return true if there are children of this kind
	 */
	protected boolean thereAreChildrenOfKind(String kind) {
		return false;
	}

	/**
	 * Return a color for scenario or actions. The scenario or the action can
	 * have a warning or an error. The action can also be overridden,
	 * overridable or inherited. In any other case, the list foreground color
	 * is returned.
	 * 
	 * @param elem
	 *            an action or a scenario
	 * @return color of the element
	 */
	private Color getElementForegroundColor(PackageElement elem) {
		// Warning wins over error; the override, overridable and inherited shading applies only
		// when neither is set, and the list foreground color is the fallback, so the result is
		// never null.
		Color color = null;
		if (elem.hasWarning()) {
			color = GenerationViewUtils.getColorTextWarning();
		} else if (elem.hasError()) {
			color = GenerationViewUtils.getColorTextError();
		}

		if (color == null) {
			if (elem instanceof MOFAction) {
				// For an action
				MOFAction action = (MOFAction) elem;
				if (action.isOverridden() || isOverridable(action) || isInherited(action)) {
					color = GenerationViewUtils.getColorTextEmpty();
				}
			}
		}
		if (color == null) {
			// Display.getCurrent() is non-null only on the UI thread, so this must run there.
			color = Display.getCurrent().getSystemColor(SWT.COLOR_LIST_FOREGROUND);
		}
		return color;
	}

	/**
	 * Returns a formatted text corresponding to the action value. If the action
	 * is a macro or service with a return meta-object, the returned metaclass's
	 * name is printed. If the action is inherited, its metaclass's name is
	 * appended; if it is overridable, its package name is appended.
	 * 
	 * @param value
	 *            the action
	 * @return the formatted string returned
	 */
	private String getText(MOFAction value) {
		StringBuilder name = new StringBuilder(value.getTextualShortSignature());
		// A removed action shows only its short signature, without return type, metaclass or
		// package suffixes.
		if (!value.isRemoved()) {
			if ((value instanceof MacroService) && (((MacroService) value).getReturnMeta() != null)) {
				// For example a macro returning a metaclass named M displays as "sig->M".
				name.append("->");
				name.append(((MacroService) value).getReturnMeta().getMetaObjectUnambiguousName());
			}
			if (isInherited(value)) {
				name.append(" - ");
				name.append(value.getMetaObjectFacade().getMetaObjectUnambiguousName());
			}
			if (isOverridable(value)) {
				name.append(" - ");
				name.append(value.getPackage().getName());
			}
		}
		return name.toString();
	}

	@Override
	public void update(ViewerCell cell) {
		// The same foreground is applied both as a style range and as the cell foreground.
		StyledString text = getStyledText(cell.getElement());
		cell.setText(text.getString());
		cell.setStyleRanges(text.getStyleRanges());
		cell.setImage(getImage(cell.getElement()));
		cell.setFont(GenerationViewUtils.getFontPackageElement());

		Color fgColor = getForegroundColor(cell.getElement());
		if (fgColor != null) {
			cell.setForeground(fgColor);
		}
	}

	/**
	 * @param element
	 *            the object for which the StyledString are expected
	 * @return a styled string corresponding to the element specified.
	 */
	public StyledString getStyledText(final Object element) {
		StyledString text = new StyledString();
		// An empty text yields an empty StyledString with no style range.
		final String basicText = getText(element);
		if (!StringUtils.isEmpty(basicText)) {
			text.append(basicText);
			final Color fgColor = getForegroundColor(element);
			if (fgColor != null) {
				// The style covers the whole text, from 0 to its length.
				text.setStyle(0, basicText.length(), new StyledString.Styler() {

					@Override
					public void applyStyles(TextStyle textStyle) {
						textStyle.foreground = fgColor;
					}
				});
			}
		}
		return text;

	}

	/**
	 * @param selectedObject
	 * @return If this element is an ItemNode, the item it wraps. Otherwise, the
	 *         element itself is returned.
	 */
	protected Object getDisplayableObject(Object selectedObject) {
		Object result;
		if (selectedObject instanceof ItemNode) {
			// Unwraps ItemNode so scenarios and actions inside nodes get the same image, text and
			// color.
			result = ((ItemNode) selectedObject).getItem();
		} else {
			result = selectedObject;
		}
		return result;
	}

	/**
	 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
	 */
	@Override
	public Image getImage(Object element) {
		Object selectedObject = getDisplayableObject(element);
		Image image = null;
		if (selectedObject instanceof Scenario) {
			Scenario scenario = (Scenario) selectedObject;
			image = GenerationImageUtils.getIconScenario(scenario, false, true, isInherited(scenario));
		} else if (selectedObject instanceof MOFAction) {
			MOFAction action = (MOFAction) selectedObject;
			image = GenerationImageUtils.getIconAction(action, false, true, isInherited(action), isOverridable(action));
		} else if (selectedObject instanceof String) {
			// A kind string with no children gets the "empty" form of its image.
			image = GenerationImageUtils.getKindsImage((String) selectedObject,
					!thereAreChildrenOfKind((String) selectedObject));
		}
		return image;
	}

	/**
	 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
	 */
	public String getText(Object object) {
		Object selectedObject = getDisplayableObject(object);
		String text;
		if (selectedObject instanceof Scenario) {
			text = ((Scenario) selectedObject).getName();
		} else if (selectedObject instanceof MOFAction) {
			MOFAction action = (MOFAction) selectedObject;
			// This check mirrors getForegroundColor: these actions show only their name and get no
			// specific color.
			if (action.isRemoved() || action.getMetaObjectFacade() == null) {
				// If the action is removed or has no metaObjectFacade, only
				// its name is displayed
				text = action.getName();
			} else {
				text = getText(action);
				// If the action has been overridden
				if (action.isOverridden()) {
					// Overridden actions are wrapped in parentheses, for example "( sig )".
					text = MessageFormat.format("( {0} )", text);
				}
			}
		} else {
			text = String.valueOf(selectedObject);
		}
		return text;
	}

	/**
	 * Returns the foreground color of the element, or null for a removed action
	 * or an action without metaObjectFacade.
	 */
	public Color getForegroundColor(Object element) {
		Object selectedObject = getDisplayableObject(element);
		Color color = null;
		if (selectedObject instanceof Scenario) {
			color = getElementForegroundColor((Scenario) selectedObject);
		} else if (selectedObject instanceof MOFAction) {
			MOFAction action = (MOFAction) selectedObject;
			if (!action.isRemoved() && action.getMetaObjectFacade() != null) {
				// For an action
				color = getElementForegroundColor(action);
			}
		} else {
			// Anything other than a scenario or action is treated as a kind name.
			String kind = String.valueOf(selectedObject);
			if (!thereAreChildrenOfKind(kind)) {
				// No children of this kind
				color = GenerationViewUtils.getColorTextEmpty();
			} else {
				color = Display.getCurrent().getSystemColor(SWT.COLOR_LIST_FOREGROUND);
			}
		}
		return color;
	}

	/**
	 * @see org.eclipse.jface.viewers.CellLabelProvider#getToolTipText(java.lang.Object)
	 */
	public String getToolTipText(Object element) {
		StringBuilder text = new StringBuilder();
		text.append("<html>");
		text.append("<body style=\"font:10pt;background-color:#F9F6DB;\">");
		StringBuilder body = new StringBuilder();

		// The tooltip tests the raw element, not the ItemNode-unwrapped object, so wrapped items
		// show no tooltip.
		if (element instanceof Resolvable) {
			Resolvable resolvable = (Resolvable) element;
			ResolveException rex = resolvable.getLastError();
			if (rex != null) {
				if (rex.isWarning()) {
					// Warnings are shown in orange, errors in red.
					body.append(MessageFormat.format("<div style='color:orange'>{0}</div>", rex.getMessage()));
				} else {
					body.append(MessageFormat.format("<div style='color:red'>{0}</div>", rex.getMessage()));
				}
			}
		}

		if (element instanceof Documentable) {
			String documentation = ((Documentable) element).getDocumentation();
			// Documentation that is empty or only whitespace is skipped.
			if (documentation != null && !documentation.matches("\\s*")) {
				body.append("<hline />");
				body.append(MessageFormat.format("<div style='font-style:italic'>{0}</div>", documentation));
			}
		}
		String result = null;
		// Returns null when there is nothing to show, so no tooltip appears; the body tag is never
		// closed.
		if (body.length() > 0) {
			text.append(body);
			text.append("</html>");
			result = text.toString();
		}
		return result;
	}

	/**
	 * @see org.eclipse.jface.viewers.CellLabelProvider#getToolTipShift(java.lang.Object)
	 */
	public Point getToolTipShift(Object object) {
		return new Point(-1, -1);
	}

	/**
	 * @see org.eclipse.jface.viewers.CellLabelProvider#getToolTipTimeDisplayed(java.lang.Object)
	 */
	public int getToolTipTimeDisplayed(Object object) {
		// Tooltip shown for 10000 ms after a 500 ms delay.
		return 10000;
	}

	/**
	 * @see org.eclipse.jface.viewers.CellLabelProvider#getToolTipDisplayDelayTime(java.lang.Object)
	 */
	public int getToolTipDisplayDelayTime(Object object) {
		return 500;
	}

}
