/*
 * Maps each element of a transformation tree or table to a cell's look: styled text, icon and
 * font. `update` is the entry point: it asks the private helpers for text and font and `getImage`
 * for the icon, then writes all three into the cell. Elements that are turned off are drawn in
 * grey. Icons get decorations layered on in a fixed order: project unit errors, then resolve
 * errors, then trace points. The plain `getText` reuses the styled text, so both views show the
 * same words. Tooltips come from an element's documentation and use a fixed colour and delay.
 */
package com.mia.studio.transformation.ui.jface.internal.viewers;

import com.mia.common.Resolvable;
import com.mia.common.ResolveException;
import com.mia.common.util.Strings;
import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.transformation.artefact.metamodel.MSRuleSet;
import com.mia.studio.transformation.artefact.metamodel.MSServiceSet;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationScenario;
import com.mia.studio.transformation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationImageUtils;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationViewHelper;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Display;

import scriptor.trans.common.Documentable;
import scriptor.trans.rules.QARule;
import scriptor.trans.rules.Rule;
import scriptor.trans.rules.RuleSetCall;
import scriptor.trans.rules.Scenario;
import scriptor.trans.rules.ScenarioRuleSetCall;
import scriptor.trans.rules.Service;
import scriptor.trans.rules.ServiceSetImport;

public class UnitElementLabelProvider extends StyledCellLabelProvider implements ILabelProvider {
	/**
	 * Returns the unique instance of the receiver
	 */
	public static final UnitElementLabelProvider INSTANCE = new UnitElementLabelProvider();

	/**
	 * Shared by every element that is turned off; it only swaps the foreground for the display's
	 * grey system colour and keeps font and background.
	 */
	public static final StyledString.Styler DISABLED_STYLE = new StyledString.Styler() {
		@Override
		public void applyStyles(TextStyle textStyle) {
			textStyle.foreground = Display.getDefault().getSystemColor(SWT.COLOR_GRAY);
		}
	};

	public void update(final ViewerCell cell) {
		Object element = cell.getElement();
		StyledString text = getStyledText(element);
		Image image = getImage(element);
		Font font = getFont(element);

		cell.setText(text.getString());
		cell.setStyleRanges(text.getStyleRanges());
		cell.setImage(image);
		// When no font is chosen the cell keeps the font it already had.
		if (font != null) {
			cell.setFont(font);
		}
	}

	private static Font getFont(Object element) {
		Font result = null;

		// An MSRuleSet takes this branch even if it is also a Resolvable, because the first
		// matching test wins; anything else gets null.
		if (element instanceof String || element instanceof MSRuleSet) {
			result = TransformationViewHelper.getFontElementKind();
		} else if (element instanceof Resolvable) {
			result = TransformationViewHelper.getFontElement();
		}

		return result;
	}

	@Override
	public Image getImage(Object element) {
		Image img = null;
		// The first matching type picks the icon, so call types are checked before Rule and win if
		// an element is both; an element of no listed type gets no icon and no decoration.
		if (element instanceof RuleSetCall || element instanceof ScenarioRuleSetCall) {
			img = TransformationImageUtils.getImage("icons/full/obj16/call.gif"); //$NON-NLS-1$
		} else if (element instanceof Rule) {
			img = TransformationImageUtils.getImage("icons/full/obj16/rule.gif"); //$NON-NLS-1$
		} else if (element instanceof Service) {
			img = TransformationImageUtils.getImage("icons/full/obj16/service.gif"); //$NON-NLS-1$
		} else if (element instanceof ServiceSetImport) {
			img = TransformationImageUtils.getImage("icons/full/obj16/import.gif"); //$NON-NLS-1$
		} else if (element instanceof MSRuleSet) {
			img = TransformationImageUtils.getImage("icons/full/obj16/rule_set.gif"); //$NON-NLS-1$
		} else if (element instanceof MSServiceSet) {
			img = TransformationImageUtils.getImage("icons/full/obj16/service_set.gif"); //$NON-NLS-1$
		} else if (element instanceof Scenario || element instanceof MSTransformationScenario) {
			img = TransformationImageUtils.getImage("icons/full/obj16/scenario.gif"); //$NON-NLS-1$
		}
		// The three decoration steps each take the previous image, so an element that is both an
		// MSArtefact and a Resolvable gets both decorations layered.
		if (img != null && element instanceof MSArtefact) {
			ResolveException e = getError((MSArtefact) element);
			img = TransformationImageUtils.addErrorDecoration(element.getClass().getName(), img, e, 2, false);
		}
		if (img != null && element instanceof Resolvable) {
			img = TransformationImageUtils.addErrorDecoration(img, (Resolvable) element, 2, false);
		}
		if (img != null && element instanceof QARule) {
			img = TransformationImageUtils.addTracePointsDecoration(img, (QARule) element);
		}
		return img;
	}

	/**
	 * Looks up the artefact's unit in its bundle's project and returns that unit's last error. It
	 * returns null when the unit has no error or when any lookup step throws. That includes a null
	 * project and a cast failure for an artefact that is not an MSTransformationArtefact.
	 */
	private static ResolveException getError(MSArtefact artefact) {
		ResolveException lastError = null;
		try {
			lastError = IScriptorFactory.INSTANCE.getScriptor().getProjectManager()
					.getProject(artefact.getBundleSymbolicName()).getUnit(((MSTransformationArtefact) artefact))
					.getLastError();
		} catch (Exception e) {
			// Exception ignored
		}
		return lastError;
	}

	/**
	 * Artefacts show their name and services their short signature, while rules and everything
	 * else use String.valueOf. A null element therefore reads "null". Rules and services that are
	 * turned off are appended with DISABLED_STYLE, which greys the whole text.
	 */
	private static StyledString getStyledText(Object element) {
		StyledString string = new StyledString();
		if (element instanceof MSArtefact) {
			string.append(((MSArtefact) element).getName());
		} else if (element instanceof Service) {
			String text = ((Service) element).getShortSignature();
			if (((Service) element).isEnabled()) {
				string.append(text);
			} else {
				string.append(text, DISABLED_STYLE);
			}
		} else if (element instanceof Rule) {
			String text = String.valueOf(element);
			if (((Rule) element).isEnabled()) {
				string.append(text);
			} else {
				string.append(text, DISABLED_STYLE);
			}
		} else {
			string.append(String.valueOf(element));
		}
		return string;
	}

	public String getText(Object element) {
		// Drops the style ranges and keeps only the characters that update would put in the cell.
		return getStyledText(element).toString();
	}

	@Override
	public String getToolTipText(Object element) {
		String text = null;

		// A documented element with empty documentation gets null rather than falling back to the
		// superclass tooltip.
		if (element instanceof Documentable) {
			String documentation = ((Documentable) element).getDocumentation();
			if (!Strings.isEmpty(documentation)) {
				text = documentation;
			}
		} else {
			text = super.getToolTipText(element);
		}

		return text;
	}

	@Override
	public Color getToolTipForegroundColor(final Object object) {
		// Reads the display through getViewer(), so it needs the provider to be attached to a
		// viewer when a tooltip is shown.
		return getViewer().getControl().getDisplay().getSystemColor(SWT.COLOR_DARK_CYAN);
	}

	@Override
	public int getToolTipDisplayDelayTime(final Object object) {
		// In milliseconds, so a tooltip appears one second after hovering.
		return 1000;
	}
}
