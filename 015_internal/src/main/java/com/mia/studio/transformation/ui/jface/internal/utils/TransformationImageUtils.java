/*
 * Maps transformation-model objects to SWT icons that are looked up by path within this plug-in:
 * rule-unit kinds, visibilities, scenario elements, trace points, trace steps and EMF features.
 * Simple cases return one image from the inherited plug-in lookup. Composite icons are built by
 * `getMergedImage` or by `getOverlayImage`, using a string key that encodes every input affecting
 * the picture. Decorations stack: a caller can pass the result of one method, such as
 * `getVariableImage`, into `addErrorDecoration` or `addTracePointsDecoration`. Most methods return
 * null when no case matches.
 */
package com.mia.studio.transformation.ui.jface.internal.utils;

import com.mia.common.Resolvable;
import com.mia.common.ResolveException;
import com.mia.resource.VisibilityKind;
import com.mia.studio.common.ui.jface.internal.utils.ImageUtils;
import com.mia.studio.transformation.ui.jface.internal.viewers.UnitElementLabelProvider;
import com.mia.trans.trace.EndTracePoint;
import com.mia.trans.trace.FilterTracePoint;
import com.mia.trans.trace.StartTracePoint;
import com.mia.trans.trace.TracePoint;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.graphics.Image;

import scriptor.trans.rules.QARule;
import scriptor.trans.rules.ScenarioElement;
import scriptor.trans.rules.ScenarioLoadModel;
import scriptor.trans.rules.ScenarioRuleSetCall;
import scriptor.trans.rules.ScenarioWriteModel;
import scriptor.trans.rules.Variable;
import scriptor.trans.rules.VariableInfo;
import scriptor.trans.trace.RuleActionStep;
import scriptor.trans.trace.RuleActionsStep;
import scriptor.trans.trace.RuleQueryStep;
import scriptor.trans.trace.RuleSetCallerStep;
import scriptor.trans.trace.RuleSetStep;
import scriptor.trans.trace.RuleStep;
import scriptor.trans.trace.ScenarioLoadModelStep;
import scriptor.trans.trace.ScenarioStep;
import scriptor.trans.trace.ScenarioWriteModelStep;
import scriptor.trans.trace.ServiceStep;
import scriptor.trans.trace.SubRuleStep;
import scriptor.trans.trace.TraceStep;

public final class TransformationImageUtils extends ImageUtils {

	/**
	 * Bundle id under which every icon path here is resolved; it also prefixes the keys of merged
	 * and overlaid images.
	 */
	private static final String PLUGIN_ID = "com.mia.studio.transformation.ui.jface";

	/**
	 * Only static helpers, so no instances.
	 */
	private TransformationImageUtils() {
	}

	/**
	 * Resolves a path relative to this bundle through the inherited two-argument lookup.
	 */
	public static Image getImage(String imagePath) {
		return getImage(PLUGIN_ID, imagePath);
	}

	public static ImageDescriptor getImageDescriptor(String imagePath) {
		return getImageDescriptor(PLUGIN_ID, imagePath);
	}

	/**
	 * 
	 * Get the image associated with a kind of rule unit.
	 * 
	 * @param kind the rule unit kind
	 * @return corresponding image.
	 */
	public static Image getKindImage(String kind) {
		// Unknown or null kinds leave imageId null and the method returns null. "RuleSetCall" and
		// the scenario rule-set-call kind share the call icon.
		String imageId = null;
		Image image = null;
		if ("Import".equals(kind)) {
			imageId = "icons/full/obj16/import.gif";
		} else if ("RuleSetCall".equals(kind)) {
			imageId = "icons/full/obj16/call.gif";
		} else if ("QARule".equals(kind)) {
			imageId = "icons/full/obj16/rule.gif";
		} else if ("Service".equals(kind)) {
			imageId = "icons/full/obj16/service.gif";
		} else if ("ServiceSet".equals(kind)) {
			imageId = "icons/full/obj16/service_set.gif";
		} else if ("RuleSet".equals(kind)) {
			imageId = "icons/full/obj16/rule_set.gif";
		} else if ("Scenario".equals(kind)) {
			imageId = "icons/full/obj16/scenario.gif";
		} else if (ScenarioRuleSetCall.kind().equals(kind)) {
			imageId = "icons/full/obj16/call.gif";
		} else if (ScenarioLoadModel.kind().equals(kind)) {
			imageId = "icons/full/eview16/scenario_load_model.gif";
		} else if (ScenarioWriteModel.kind().equals(kind)) {
			imageId = "icons/full/eview16/scenario_write_model.gif";
		}

		if (imageId != null) {
			image = getImage(imageId);
		}
		return image;
	}

	/**
	 * A null visibility returns null. Any value other than the three public kinds falls to the
	 * private icon.
	 */
	public static Image getVisibilityImage(VisibilityKind visibility) {
		Image result = null;
		if (visibility != null) {
			switch (visibility) {
			case PUBLIC:
				result = getImage("icons/full/eview16/visibility_public.gif");
				break;
			case PUBLIC_QUERY:
				result = getImage("icons/full/eview16/visibility_public_query.gif");
				break;
			case PUBLIC_ACTION:
				result = getImage("icons/full/eview16/visibility_public_action.gif");
				break;
			default:
				result = getImage("icons/full/eview16/visibility_private.gif");
				break;
			}
		}
		return result;
	}

	/**
	 * Builds a key from the bundle id and the paths in order. For example, paths "a.gif" and
	 * "b.gif" give "com.mia.studio.transformation.ui.jface:a.gif-b.gif". Different orders
	 * therefore produce different keys. With no paths the key is just the id plus ':' and the
	 * image array is empty.
	 */
	public static Image getMergedImage(String... imagesPath) {
		StringBuilder imageKey = new StringBuilder();
		Image[] images = new Image[imagesPath.length];
		for (int i = 0; i < imagesPath.length; i++) {
			if (imageKey.length() > 0) {
				imageKey.append('-');
			}
			imageKey.append(imagesPath[i]);
			images[i] = getImage(imagesPath[i]);
		}
		// The prefix is inserted after the loop so the separator check above sees only path text.
		imageKey.insert(0, PLUGIN_ID);
		imageKey.insert(PLUGIN_ID.length(), ':');
		return mergeImages(imageKey.toString(), images);
	}

	/**
	 * Picks source and target end icons from containment and changeability. This end's containment
	 * is tested before the opposite's, and changeable containment is tested before plain
	 * containment. References without an opposite get an extra directional layer first. The
	 * intermodel variants appear only for proxies that are not containment on either end.
	 */
	public static Image getIconReference(EReference reference) {
		Image result = null;
		if (reference.getEOpposite() != null) {
			if (reference.isContainment() && reference.isChangeable()) {
				result = getMergedImage("icons/full/obj16/association_composite_source.gif",
				                        "icons/full/obj16/association_none_target.gif");
			} else if (reference.isContainment()) {
				result = getMergedImage("icons/full/obj16/association_aggregate_source.gif",
				                        "icons/full/obj16/association_none_target.gif");
			} else if (reference.getEOpposite().isContainment() && reference.getEOpposite().isChangeable()) {
				result = getMergedImage("icons/full/obj16/association_none_source.gif",
				                        "icons/full/obj16/association_composite_target.gif");
			} else if (reference.getEOpposite().isContainment()) {
				result = getMergedImage("icons/full/obj16/association_none_source.gif",
				                        "icons/full/obj16/association_aggregate_target.gif");
			} else {
				if (reference.eIsProxy()) {
					result = getMergedImage("icons/full/obj16/association_none_source_intermodel.gif",
					                        "icons/full/obj16/association_none_target_intermodel.gif");
				} else {
					result = getMergedImage("icons/full/obj16/association_none_source.gif",
					                        "icons/full/obj16/association_none_target.gif");
				}
			}
		} else {
			if (reference.isContainment() && reference.isChangeable()) {
				result = getMergedImage("icons/full/obj16/association_directional.gif",
				                        "icons/full/obj16/association_composite_source.gif",
				                        "icons/full/obj16/association_none_target.gif");
			} else if (reference.isContainment()) {
				result = getMergedImage("icons/full/obj16/association_directional.gif",
				                        "icons/full/obj16/association_aggregate_source.gif",
				                        "icons/full/obj16/association_none_target.gif");
			} else {
				if (reference.eIsProxy()) {
					result = getMergedImage("icons/full/obj16/association_directional_intermodel.gif",
					                        "icons/full/obj16/association_none_source_intermodel.gif",
					                        "icons/full/obj16/association_none_target_intermodel.gif");
				} else {
					result = getMergedImage("icons/full/obj16/association_directional.gif",
					                        "icons/full/obj16/association_none_source.gif",
					                        "icons/full/obj16/association_none_target.gif");
				}
			}
		}
		return result;
	}

	/**
	 * An attribute typed by an EClass gets the same three-layer icon as a non-proxy,
	 * non-containment reference without an opposite. Other attributes get the plain attribute
	 * icon.
	 */
	public static Image getIconAttribute(EAttribute attribute) {
		Image result = null;
		if (attribute.getEType() instanceof EClass) {
			result = getMergedImage("icons/full/obj16/association_directional.gif",
			                        "icons/full/obj16/association_none_source.gif",
			                        "icons/full/obj16/association_none_target.gif");
		} else {
			result = getImage("icons/full/obj16/attribute.gif");
		}
		return result;
	}

	public static Image getIconFeature(EStructuralFeature feature) {
		Image result = null;
		// Any feature that is not an EAttribute is cast to EReference.
		if (feature instanceof EAttribute) {
			result = getIconAttribute((EAttribute) feature);
		} else {
			result = getIconReference((EReference) feature);
		}
		return result;
	}

	/**
	 * Starts from the visibility icon and adds a filter overlay at position 3 only for Variable
	 * instances that have a filter trace point. The cache key uses the variable's class, its
	 * visibility and the filter state.
	 */
	public static Image getVariableImage(VariableInfo variable) {
		// Non-Variable infos, and Variables without a filter trace point, return the bare
		// visibility icon.
		Image baseImage = getVisibilityImage(variable.getVisibility());
		if (variable instanceof Variable) {
			Variable typedVariable = (Variable) variable;
			if (typedVariable.hasFilterTracePoint()) {
				FilterTracePoint tracePoint = typedVariable.getTraceFilter();
				if (tracePoint.enabled()) {
					// The key embeds Class.toString, for example "class
					// x.VarImpl{PUBLIC}{filter_on}", so each class and visibility pair gets its
					// own overlay per filter state.
					baseImage = getOverlayImage(PLUGIN_ID,
					                            variable.getClass() + "{" + variable.getVisibility() + "}{filter_on}",
					                            baseImage,
					                            getImageDescriptor("icons/full/ovr16/filter.gif"),
					                            IDecoration.BOTTOM_RIGHT);
				} else {
					baseImage = getOverlayImage(PLUGIN_ID,
					                            variable.getClass() + "{" + variable.getVisibility() + "}{filter_off}",
					                            baseImage,
					                            getImageDescriptor("icons/full/ovr16/filter_off.gif"),
					                            IDecoration.BOTTOM_RIGHT);
				}
			}
		}
		return baseImage;
	}

	/**
	 * Anything that is neither a load nor a write element, including null, gets the call icon.
	 */
	public static Image getScenarioElementImage(ScenarioElement element) {
		Image image = null;
		if (element instanceof ScenarioLoadModel) {
			image = getImage("icons/full/eview16/scenario_load_model.gif");
		} else if (element instanceof ScenarioWriteModel) {
			image = getImage("icons/full/eview16/scenario_write_model.gif");
		} else {
			image = getImage("icons/full/obj16/call.gif");
		}
		return image;
	}

	/**
	 * Trace points of other types, or null, yield null.
	 */
	public static Image getTracePointImage(TracePoint point) {
		Image image = null;
		if (point instanceof EndTracePoint) {
			image = getImage("icons/full/obj16/end_trace_point.gif");
		} else if (point instanceof StartTracePoint) {
			image = getImage("icons/full/obj16/start_trace_point.gif");
		} else if (point instanceof FilterTracePoint) {
			image = getImage("icons/full/obj16/filter_trace_point.gif");
		}
		return image;
	}

	/**
	 * The first matching instanceof wins. Rule, scenario and service steps reuse the unit label
	 * provider's icon for their model element, so the trace view matches the unit view. Unmatched
	 * steps yield null.
	 */
	public static Image getStepImage(TraceStep element) {
		Image image = null;
		if (element instanceof RuleStep) {
			image = UnitElementLabelProvider.INSTANCE.getImage(((RuleStep) element).getRule());
		} else if (element instanceof ScenarioStep) {
			image = UnitElementLabelProvider.INSTANCE.getImage(((ScenarioStep) element).getScenario());
		} else if (element instanceof ScenarioLoadModelStep) {
			image = getImage("icons/full/eview16/scenario_load_model.gif");
		} else if (element instanceof ScenarioWriteModelStep) {
			image = getImage("icons/full/eview16/scenario_write_model.gif");
		} else if (element instanceof RuleSetCallerStep) {
			image = getImage("icons/full/obj16/call.gif");
		} else if (element instanceof RuleQueryStep) {
			image = getImage("icons/full/obj16/query.gif");
		} else if (element instanceof RuleActionStep) {
			image = getImage("icons/full/obj16/action.gif");
		} else if (element instanceof ServiceStep) {
			image = UnitElementLabelProvider.INSTANCE.getImage(((ServiceStep) element).getService());
		} else if (element instanceof RuleSetStep) {
			RuleSetStep step = (RuleSetStep) element;
			// Top-level rule sets get a distinct icon from nested ones.
			if (step.getRuleSet().isTopLevel()) {
				image = getImage("icons/full/obj16/rule_set_top_level.gif");
			} else {
				image = getImage("icons/full/obj16/rule_set.gif");
			}
		} else if (element instanceof RuleActionsStep) {
			image = getImage("icons/full/obj16/actions.gif");
		} else if (element instanceof SubRuleStep) {
			image = getImage("icons/full/obj16/rules.gif");
		}
		return image;
	}

	/**
	 * A warning takes precedence over an error. forceError adds the error overlay only when the
	 * exception is not a warning. A null exception, or one that is neither a warning nor an error
	 * and not forced, returns the input image unchanged. The key is imageId plus the suffix, for
	 * example "x.RuleImpl{error}".
	 */
	public static Image addErrorDecoration(String imageId,
	                                       Image image,
	                                       ResolveException element,
	                                       int position,
	                                       boolean forceError) {
		Image result = image;
		ImageDescriptor overlayIcon = null;
		String suffix = null;
		if (element != null) {
			if (element.isWarning()) {
				overlayIcon = getImageDescriptor("icons/full/ovr16/warning.gif");
				suffix = "{warning}";
			} else if (element.isError() || forceError) {
				overlayIcon = getImageDescriptor("icons/full/ovr16/error.gif");
				suffix = "{error}";
			}
			if (overlayIcon != null) {
				result = getOverlayImage(PLUGIN_ID, imageId + suffix, image, overlayIcon, position);
			}
		}
		return result;
	}

	/**
	 * Uses the element's class name as the key stem. The key therefore depends on the class and
	 * the severity, not on which base image is passed in.
	 */
	public static Image addErrorDecoration(Image image, Resolvable element, int position, boolean forceError) {
		return addErrorDecoration(element.getClass().getName(), image, element.getLastError(), position, forceError);
	}

	/**
	 * Precedence is start plus end, then start only, then end only, then filter. The combined
	 * start and end case ignores the enabled states. With no trace point the input image is
	 * returned as is.
	 */
	public static Image addTracePointsDecoration(Image image, QARule element) {
		Image result = image;
		ImageDescriptor overlayIcon = null;
		StringBuilder imageKey = new StringBuilder();
		imageKey.append('#');
		// Every trace-point overlay except the filter one also receives the debug marker.
		boolean addDebug = true;
		if (element.hasStartTracePoint() && element.hasEndTracePoint()) {
			imageKey.append("{start_point}{end_point}");
			overlayIcon = getImageDescriptor("icons/full/ovr16/start_and_end_point.gif");
		} else if (element.hasStartTracePoint()) {
			imageKey.append("{start_point}");
			if (element.getStartTracePoint().enabled()) {
				overlayIcon = getImageDescriptor("icons/full/ovr16/start_point.gif");
			} else {
				overlayIcon = getImageDescriptor("icons/full/ovr16/start_point_disabled.gif");
				imageKey.append("{disabled");
			}
		} else if (element.hasEndTracePoint()) {
			imageKey.append("{end_point}");
			if (element.getEndTracePoint().enabled()) {
				overlayIcon = getImageDescriptor("icons/full/ovr16/end_point.gif");
			} else {
				overlayIcon = getImageDescriptor("icons/full/ovr16/end_point_disabled.gif");
				imageKey.append("{disabled}");
			}
		} else if (element.hasFilterTracePoint()) {
			addDebug = false;
			imageKey.append("{filter}");
			if (element.hasEnabledFilterTracePoint()) {
				overlayIcon = getImageDescriptor("icons/full/ovr16/filter.gif");
			} else {
				overlayIcon = getImageDescriptor("icons/full/ovr16/filter_off.gif");
				imageKey.append("{disabled}");
			}
		}

		if (overlayIcon != null) {
			// The class name is prepended last, giving keys such as
			// "x.RuleImpl#{end_point}{disabled}".
			imageKey.insert(0, element.getClass().getName());
			result = getOverlayImage(PLUGIN_ID, imageKey.toString(), image, overlayIcon, IDecoration.BOTTOM_RIGHT);
			// The debug marker is overlaid on the already decorated image at the top-left corner.
			// Its key extends the first key with "{debug}", so the two images are kept under
			// different keys.
			if (addDebug) {
				ImageDescriptor debugOverlay = getImageDescriptor("icons/full/ovr16/debug_rule.gif");
				imageKey.append("{debug}");
				result = getOverlayImage(PLUGIN_ID, imageKey.toString(), result, debugOverlay, IDecoration.TOP_LEFT);
			}
		}
		return result;
	}
}
