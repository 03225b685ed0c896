/*
 * Builds the icons shown for generation model elements (scenarios, macros, services, templates,
 * kind folders, visibility) by choosing a base GIF from the generation UI plugin and stacking
 * overlays on it for pre/post actions, tags, hierarchy, inheritance, disabled state and
 * warning/error status. Each stacked image is requested through ImageUtils under a key made by
 * appending a tag such as "{pre}" or "[dis]" to the base path, so one combination of decorations
 * maps to one key. The action path runs getActionBaseImagePath, then getImage, then the disabled,
 * template-property, hierarchy and error steps. Those helpers share and extend one StringBuilder
 * key, so the order of calls shapes every later key.
 */
package com.mia.studio.generation.ui.jface.internal.utils;

import com.mia.common.Resolvable;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.ErrorStatus;
import com.mia.studio.common.ui.jface.internal.utils.ImageUtils;
import com.mia.studio.generation.MiaGenerationPlugin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

import scriptor.generic.common.VisibilityKind;
import scriptor.generic.kernel.FileTemplate;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.Macro;
import scriptor.generic.kernel.MacroCondition;
import scriptor.generic.kernel.MacroPostWriteAction;
import scriptor.generic.kernel.MacroPostaction;
import scriptor.generic.kernel.MacroPreAction;
import scriptor.generic.kernel.MacroPropertyAware;
import scriptor.generic.kernel.MacroService;
import scriptor.generic.kernel.Scenario;
import scriptor.generic.kernel.Template;

/**
 * Set of utility methods that are related to image display
 */
public class GenerationImageUtils extends ImageUtils {

	/** No default constructor since this is an utility class */
	private GenerationImageUtils() {
		// No need to instantiate this
	}

	/**
	 * Scenario icons are gray-scaled last, after the property and inherited overlays, so the
	 * disabled image includes them; only the error overlay is drawn on top of the gray image. The
	 * withHierarchyInfo flag is not read here.
	 */
	public final static Image getIconScenario(Scenario scenario,
			boolean disabled, boolean withHierarchyInfo, boolean inherited) {
		StringBuilder imageId = new StringBuilder();
		VisibilityKind visibility = scenario.getVisibility();
		// A null visibility falls to the else branch and gets the public icon.
		if (visibility != null && !visibility.isPublic())
			imageId.append("icons/full/obj16/scenario_private.gif");
		else
			imageId.append("icons/full/obj16/scenario_alt.gif");

		Image scenarioIcon = getImage("com.mia.studio.generation.ui.jface",
				imageId.toString());
		// addPropertiesInfo draws the pre/post overlays and appends "{pre}"/"{post}" to imageId
		// itself.
		scenarioIcon = addPropertiesInfo(scenario, imageId, scenarioIcon);
		// These appends draw nothing; they only lengthen the key used by the inherited, disabled
		// and error steps that follow.
		if (scenario.hasPreCondition())
			imageId.append("{pre}");

		if (scenario.hasPostAction() || scenario.hasPreAction())
			imageId.append("{post}");

		if (inherited) {
			ImageDescriptor inheritedIcon = ImageUtils.getImageDescriptor(
					"com.mia.studio.generation.ui.jface",
					"icons/full/eview16/inherited.gif");
			imageId.append("{inherited}");
			scenarioIcon = ImageUtils.getOverlayImage(
					"com.mia.studio.generation.ui.jface", imageId.toString(),
					scenarioIcon, inheritedIcon);
		}

		if (disabled) {
			imageId.append("{disabled}");
			scenarioIcon = ImageUtils.getDisabledImage(
					"com.mia.studio.generation.ui.jface", imageId.toString(),
					scenarioIcon);
		}
		// The error overlay goes on after disabling, so its key is the full accumulated key plus
		// "{warn}" or "{error}".
		return addErrorDecoration(scenario, scenarioIcon, imageId.toString());
	}

	/**
	 * Warning and Error add a bottom-left overlay under imageId plus "{warn}" or "{error}"; any
	 * other status returns baseImage unchanged. Switching on a null status throws
	 * NullPointerException.
	 */
	public static Image addErrorDecoration(Image baseImage, String imageId,
			ErrorStatus status) {
		Image result = null;
		switch (status) {
		case Warning:
			result = ImageUtils.getOverlayImage(
					"com.mia.studio.generation.ui.jface", imageId + "{warn}",
					baseImage,
					getImageDescriptor("icons/full/ovr16/warning.gif"),
					IDecoration.BOTTOM_LEFT);
			break;
		case Error:
			result = ImageUtils.getOverlayImage(
					"com.mia.studio.generation.ui.jface", imageId + "{error}",
					baseImage,
					getImageDescriptor("icons/full/ovr16/error.gif"),
					IDecoration.BOTTOM_LEFT);
			break;
		default:
			result = baseImage;
			break;
		}
		return result;
	}

	private static Image addErrorDecoration(Resolvable resolvable,
			Image baseImage, String imageId) {
		// The status comes from GenerationViewUtils.getErrorStatus for the element, so callers
		// only pass the element, image and key.
		return addErrorDecoration(baseImage, imageId,
				GenerationViewUtils.getErrorStatus(resolvable));
	}

	/**
	 * Picks the base icon path from the action's runtime type, and the first matching instanceof
	 * branch wins, so reordering the branches changes the icon for any type that matches several.
	 * Returns null for an action matching no branch, and for a template property that is none of
	 * its owner's begin tag, end tag or filename.
	 */
	private static String getActionBaseImagePath(MOFAction action) {
		String imagePath = null;
		if (action instanceof MacroCondition) {
			imagePath = "icons/full/obj16/precondition.gif";
		} else if (action instanceof MacroPreAction) {
			// Pre-actions, post-actions and post-write actions all share the postaction icon.
			imagePath = "icons/full/obj16/postaction.gif";
		} else if (action instanceof MacroPostaction) {
			imagePath = "icons/full/obj16/postaction.gif";
		} else if (action instanceof MacroPostWriteAction) {
			imagePath = "icons/full/obj16/postaction.gif";
		} else if (action instanceof MacroService) {
			if (action.getUseSingleEvaluation())
				imagePath = "icons/full/obj16/service_single.gif";
			else
				imagePath = "icons/full/obj16/service.gif";
		} else if (action instanceof Macro) {
			if (action.getUseSingleEvaluation())
				imagePath = "icons/full/obj16/macro_single.gif";
			else
				imagePath = "icons/full/obj16/macro.gif";
		} else if (action instanceof Template) {
			// A template property (begin/end tag, filename) gets a special
			// image
			if (action.isProperty()) {
				// A property template's owner is cast to Template; the checks below compare by
				// identity against the owner's begin tag, end tag and filename.
				Template owner = (Template) action.getOwner();
				if (owner.getBeginTag() == action) {
					imagePath = "icons/full/obj16/begin_tag.gif";
				} else if (owner.getEndTag() == action) {
					imagePath = "icons/full/obj16/end_tag.gif";
				} else if (owner.isFileTemplate() && ((FileTemplate) owner).getFilename() == action) {
					imagePath = "icons/full/obj16/filename.gif";
				}
			} else if (action instanceof FileTemplate) {
				FileTemplate template = (FileTemplate) action;
				if (template.getVisibility().isPrivate())
					imagePath = "icons/full/obj16/file_template_private.gif";
				else
					imagePath = "icons/full/obj16/file_template.gif";
			} else {
				// Plain text templates differ only by the single-evaluation flag, as macros and
				// services do.
				if (action.getUseSingleEvaluation())
					imagePath = "icons/full/obj16/text_template_single.gif";
				else
					imagePath = "icons/full/obj16/text_template.gif";
			}
		}
		return imagePath;
	}

	/**
	 * Unlike scenarios, the disabled step runs first, so the template and hierarchy overlays are
	 * drawn onto the gray base and keep their colors. Example: a non-single macro, disabled, with
	 * withHierarchyInfo and only a super-type action, gets the key
	 * "icons/full/obj16/macro.gif{disabled}{over_mo}". A null base path returns null with no error
	 * decoration.
	 */
	public final static Image getIconAction(MOFAction action,
			boolean disabled, boolean withHierarchyInfo, boolean inherited,
			boolean overridable) {
		Image actionIcon = null;
		String baseImagePath = getActionBaseImagePath(action);
		if (baseImagePath != null) {
			StringBuilder imagePath = new StringBuilder(baseImagePath);
			actionIcon = GenerationImageUtils.getImage(imagePath.toString());
			// When the base image cannot be loaded every overlay step is skipped, but the error
			// step below still runs with the null image.
			if (actionIcon != null) {

				if (disabled) {
					imagePath.append("{disabled}");
					actionIcon = ImageUtils.getDisabledImage(
							"com.mia.studio.generation.ui.jface",
							imagePath.toString(), actionIcon);
				}

				// Only templates get the pre/post and tags overlays here; macros and services do
				// not.
				if (action instanceof Template) {
					actionIcon = addTemplatePropertiesInfo((Template) action,
							imagePath, actionIcon);
				}
				// The inherited and overridable flags are only applied inside addHierarchyInfo, so
				// they have no effect unless withHierarchyInfo is true.
				if (withHierarchyInfo) {
					actionIcon = addHierarchyInfo(action, imagePath,
							actionIcon, inherited, overridable);
				}
			}
			actionIcon = addErrorDecoration(action, actionIcon,
					imagePath.toString());
		}
		return actionIcon;
	}

	/**
	 * Returns null for a null base image and leaves the key untouched. Otherwise a precondition
	 * adds a top-left overlay and any pre-action, post-action or file-template post-write action
	 * adds a bottom-left one, each appending its tag before the overlay so the key names every
	 * overlay already in the image.
	 */
	private static Image addPropertiesInfo(MacroPropertyAware template,
			StringBuilder imagePath, Image baseImage) {
		Image result = null;

		if (baseImage != null) {
			result = baseImage;

			if (template.hasPreCondition()) {
				ImageDescriptor preconditionIcon = getImageDescriptor("icons/full/ovr16/large_precondition.gif");
				imagePath.append("{pre}");
				result = ImageUtils.getOverlayImage(
						"com.mia.studio.generation.ui.jface",
						imagePath.toString(), result, preconditionIcon,
						IDecoration.TOP_LEFT);
			}

			if (template.hasPostAction() || template.hasPreAction()
					|| (template instanceof FileTemplate && ((FileTemplate) template)
							.hasPostWriteAction())) {
				ImageDescriptor postActionIcon = getImageDescriptor("icons/full/ovr16/large_postcondition.gif");
				imagePath.append("{post}");
				result = ImageUtils.getOverlayImage(
						"com.mia.studio.generation.ui.jface",
						imagePath.toString(), result, postActionIcon,
						IDecoration.BOTTOM_LEFT);
			}
		}
		return result;
	}

	/**
	 * Runs addPropertiesInfo first, then appends "{pre}"/"{post}" again without drawing, so the
	 * "{tags}" key carries those tags twice. The tags overlay uses the same bottom-left corner as
	 * the post-action overlay and is drawn after it.
	 */
	private static Image addTemplatePropertiesInfo(Template template,
			StringBuilder imagePath, Image baseImage) {
		Image result = null;

		if (baseImage != null) {
			result = addPropertiesInfo(template, imagePath, baseImage);

			if (template.hasPreCondition())
				imagePath.append("{pre}");

			if (template.hasPostAction() || template.hasPreAction()
					|| (template instanceof FileTemplate && ((FileTemplate) template)
							.hasPostWriteAction()))
				imagePath.append("{post}");
			if (template.hasTags()) {
				ImageDescriptor tagsIcon = getImageDescriptor("icons/full/ovr16/tags.gif");
				imagePath.append("{tags}");
				result = ImageUtils.getOverlayImage(
						"com.mia.studio.generation.ui.jface",
						imagePath.toString(), result, tagsIcon,
						IDecoration.BOTTOM_LEFT);
			}
		}
		return result;
	}

	/**
	 * The super side maps the two flags (action on super type, isOverriding) to over_mo, over_pa
	 * or over_mo_pa at top right, and the sub side maps (action on sub type, isOverridden) to
	 * under_mo, under_pa or under_mo_pa at bottom right; when both flags on a side are false that
	 * side adds nothing. Returns null for a null base image.
	 */
	private static Image addHierarchyInfo(MOFAction action,
			StringBuilder overlayPath, Image baseImage, boolean inherited,
			boolean overridable) {
		Image result = null;
		if (baseImage != null) {
			result = baseImage;

			// These two calls are not guarded, so an exception here propagates to the caller,
			// unlike the sub-type queries below.
			boolean hasActionOnSuperType = action.hasActionOnSuperType();
			boolean hasSuperImposedAction = action.isOverriding();

			if (hasActionOnSuperType && !hasSuperImposedAction) {
				ImageDescriptor superIcon = getImageDescriptor("icons/full/ovr16/over_mo.gif");
				overlayPath.append("{over_mo}");
				result = ImageUtils.getOverlayImage(
						"com.mia.studio.generation.ui.jface",
						overlayPath.toString(), result, superIcon,
						IDecoration.TOP_RIGHT);
			} else if (!hasActionOnSuperType && hasSuperImposedAction) {
				ImageDescriptor superIcon = getImageDescriptor("icons/full/ovr16/over_pa.gif");
				overlayPath.append("{over_pa}");
				result = ImageUtils.getOverlayImage(
						"com.mia.studio.generation.ui.jface",
						overlayPath.toString(), result, superIcon,
						IDecoration.TOP_RIGHT);
			} else if (hasActionOnSuperType && hasSuperImposedAction) {
				ImageDescriptor superIcon = getImageDescriptor("icons/full/ovr16/over_mo_pa.gif");
				overlayPath.append("{over_mo_pa}");
				result = ImageUtils.getOverlayImage(
						"com.mia.studio.generation.ui.jface",
						overlayPath.toString(), result, superIcon,
						IDecoration.TOP_RIGHT);
			}

			// If a sub-type query throws, the message is logged through DebugUtils and the flag
			// stays false, so the icon is still built without that overlay.
			boolean hasActionOnSubType = false;
			try {
				hasActionOnSubType = action.hasActionOnSubType();
			} catch (Exception e) {
				DebugUtils.debug(MiaGenerationPlugin.getDefault(),
						e.getMessage());
			}

			boolean hasSubAction = false;
			try {
				hasSubAction = action.isOverridden();
			} catch (Exception e) {
				DebugUtils.debug(MiaGenerationPlugin.getDefault(),
						e.getMessage());
			}

			if (hasActionOnSubType && !hasSubAction) {
				ImageDescriptor subIcon = getImageDescriptor("icons/full/ovr16/under_mo.gif");
				overlayPath.append("{under_mo}");
				result = ImageUtils.getOverlayImage(
						"com.mia.studio.generation.ui.jface",
						overlayPath.toString(), result, subIcon,
						IDecoration.BOTTOM_RIGHT);
			} else if (!hasActionOnSubType && hasSubAction) {
				ImageDescriptor subIcon = getImageDescriptor("icons/full/ovr16/under_pa.gif");
				overlayPath.append("{under_pa}");
				result = ImageUtils.getOverlayImage(
						"com.mia.studio.generation.ui.jface",
						overlayPath.toString(), result, subIcon,
						IDecoration.BOTTOM_RIGHT);
			} else if (hasActionOnSubType && hasSubAction) {
				ImageDescriptor subIcon = getImageDescriptor("icons/full/ovr16/under_mo_pa.gif");
				overlayPath.append("{under_mo_pa}");
				result = ImageUtils.getOverlayImage(
						"com.mia.studio.generation.ui.jface",
						overlayPath.toString(), result, subIcon,
						IDecoration.BOTTOM_RIGHT);
			}

			// These two overlays build on result, so every earlier hierarchy overlay is kept,
			// matching the tags in the key. If both flags are set, both overlays are applied.
			if (inherited) {
				// Inherited and overridable overlays are requested without a position argument, so
				// their placement is whatever the ImageUtils overload without a position uses.
				ImageDescriptor subIcon = getImageDescriptor("icons/full/eview16/inherited.gif");
				overlayPath.append("{inherited}");
				result = ImageUtils.getOverlayImage(
						"com.mia.studio.generation.ui.jface",
						overlayPath.toString(), result, subIcon);
			}

			if (overridable) {
				ImageDescriptor subIcon = getImageDescriptor("icons/full/obj16/overridable.gif");
				overlayPath.append("{overridable}");
				result = ImageUtils.getOverlayImage(
						"com.mia.studio.generation.ui.jface",
						overlayPath.toString(), result, subIcon);
			}
		}
		return result;
	}

	/**
	 * Returns an image within the generation UI plugin. Note that the image
	 * registry owns all of the image objects registered with it, and
	 * automatically disposes of them when the SWT Display is disposed.
	 * 
	 * @param imagePath
	 * @return
	 * @see org.eclipse.jface.resource.ImageRegistry#get(String)
	 */
	public final static Image getImage(String imagePath) {
		return GenerationImageUtils.getImage(
				"com.mia.studio.generation.ui.jface", imagePath);
	}

	/**
	 * Uses the warning/error icons from the common UI plugin and registers the overlay under that
	 * plugin with the suffix "{warn}" or "{err}", so these keys never coincide with those built by
	 * addErrorDecoration. A null status, or any status other than Warning or Error, returns the
	 * plain image.
	 */
	public final static Image getImage(String imagePath, ErrorStatus status) {
		Image result = GenerationImageUtils.getImage(
				"com.mia.studio.generation.ui.jface", imagePath);
		if (status != null) {
			ImageDescriptor overlay = null;
			StringBuilder imageId = new StringBuilder(imagePath);
			switch (status) {
			case Warning:
				imageId.append("{warn}");
				overlay = GenerationImageUtils.getImageDescriptor(
						"com.mia.studio.common.ui.jface",
						"icons/ovr16/warning.gif");
				break;
			case Error:
				imageId.append("{err}");
				overlay = GenerationImageUtils.getImageDescriptor(
						"com.mia.studio.common.ui.jface",
						"icons/ovr16/error.gif");
				break;
			default:
				break;
			}
			if (overlay != null) {
				result = ImageUtils.getOverlayImage(
						"com.mia.studio.common.ui.jface", imageId.toString(),
						result, overlay, IDecoration.BOTTOM_LEFT);
			}
		}
		return result;
	}

	/**
	 * Returns an image descriptor for an image within the generation UI
	 * plugin. Note that the image registry owns all of the image objects
	 * registered with it, and automatically disposes of them when the SWT
	 * Display is disposed.
	 * 
	 * @param imagePath
	 * @return
	 * @see org.eclipse.jface.resource.ImageRegistry#getDescriptor(String)
	 */
	public final static ImageDescriptor getImageDescriptor(String imagePath) {
		return ImageUtils.getImageDescriptor(
				"com.mia.studio.generation.ui.jface", imagePath);
	}

	/**
	 * The "{up}" suffix keeps this package image apart from the plain package icon and from the
	 * "{down}" variant built the same way below.
	 */
	public static Image getPackageUpImage() {
		Image packageImage = GenerationImageUtils
				.getImage("icons/full/obj16/package_obj.gif");
		return ImageUtils.getOverlayImage(
				"com.mia.studio.generation.ui.jface",
				"icons/full/obj16/package_obj.gif" + "{up}", packageImage,
				getUpImageDescriptor());
	}

	public static Image getPackageDownImage() {
		Image packageImage = GenerationImageUtils
				.getImage("icons/full/obj16/package_obj.gif");
		return ImageUtils.getOverlayImage(
				"com.mia.studio.generation.ui.jface",
				"icons/full/obj16/package_obj.gif" + "{down}", packageImage,
				getDownImageDescriptor());
	}

	/**
	 * Takes plural kind labels; an unrecognized kind leaves overlayId null, so the result is null
	 * even when disabled is true. Example: "Macros" gives the key
	 * "icons/full/eview16/directory.gif[Macros]", and when disabled the gray version is keyed
	 * "icons/full/eview16/directory.gif[Macros][dis]".
	 */
	public static Image getKindsImage(String kind, boolean disabled) {
		Image result = null;
		String overlayId = null;
		if ("Macros".equals(kind)) {
			overlayId = "icons/full/ovr16/macro.gif";
		} else if ("Services".equals(kind)) {
			overlayId = "icons/full/ovr16/service.gif";
		} else if ("File Templates".equals(kind)) {
			overlayId = "icons/full/ovr16/file_template.gif";
		} else if ("Text Templates".equals(kind)) {
			overlayId = "icons/full/ovr16/text_template.gif";
		} else if ("Scenarios".equals(kind)) {
			overlayId = "icons/full/ovr16/scenario.gif";
		}
		String imageId = null;
		if (overlayId != null) {
			imageId = new StringBuilder(
					"icons/full/eview16/directory.gif").append('[').append(
					kind).append(']').toString();

			result = GenerationImageUtils
					.getImage("icons/full/eview16/directory.gif");
			result = ImageUtils.getOverlayImage(
					"com.mia.studio.generation.ui.jface", imageId, result,
					GenerationImageUtils.getImageDescriptor(overlayId),
					IDecoration.TOP_RIGHT);
		}
		if (result != null && disabled) {
			// This uses getGrayedImage rather than getDisabledImage, which the scenario and action
			// icons use.
			result = ImageUtils.getGrayedImage(
					"com.mia.studio.generation.ui.jface", imageId + "[dis]",
					result);
		}
		return result;
	}

	/**
	 * Takes singular kind labels, unlike getKindsImage, and returns the plain obj16 icon or null
	 * for an unrecognized kind; getKindImageDescriptor below maps the same labels to descriptors.
	 */
	public static Image getKindImage(String kind) {
		Image result = null;
		String imageId = null;
		if ("Macro".equals(kind)) {
			imageId = "icons/full/obj16/macro.gif";
		} else if ("Service".equals(kind)) {
			imageId = "icons/full/obj16/service.gif";
		} else if ("File Template".equals(kind)) {
			imageId = "icons/full/obj16/file_template.gif";
		} else if ("Text Template".equals(kind)) {
			imageId = "icons/full/obj16/text_template.gif";
		} else if ("Scenario".equals(kind)) {
			imageId = "icons/full/obj16/scenario.gif";
		}
		if (imageId != null) {
			result = getImage(imageId);
		}
		return result;
	}

	public static ImageDescriptor getKindImageDescriptor(String kind) {
		ImageDescriptor result = null;
		String imageId = null;
		if ("Macro".equals(kind)) {
			imageId = "icons/full/obj16/macro.gif";
		} else if ("Service".equals(kind)) {
			imageId = "icons/full/obj16/service.gif";
		} else if ("File Template".equals(kind)) {
			imageId = "icons/full/obj16/file_template.gif";
		} else if ("Text Template".equals(kind)) {
			imageId = "icons/full/obj16/text_template.gif";
		} else if ("Scenario".equals(kind)) {
			imageId = "icons/full/obj16/scenario.gif";
		}
		if (imageId != null) {
			result = getImageDescriptor(imageId);
		}
		return result;
	}

	/**
	 * PRIVATE and PUBLIC add a bottom-right overlay keyed as the base path with the overlay path
	 * in brackets, e.g.
	 * "icons/full/eview16/visibility.gif[icons/full/eview16/visibility_private.gif]". Any other
	 * value, including null, returns the undecorated visibility icon.
	 */
	public static Image getIconVisibility(VisibilityKind visibilityKind) {
		Image image = null;
		String overlayKey = null;
		if (VisibilityKind.PRIVATE == visibilityKind) {
			overlayKey = "icons/full/eview16/visibility_private.gif";
		} else if (VisibilityKind.PUBLIC == visibilityKind) {
			overlayKey = "icons/full/eview16/visibility_public.gif";
		}
		if (overlayKey == null) {
			image = GenerationImageUtils
					.getImage("icons/full/eview16/visibility.gif");
		} else {
			String imageKey = new StringBuilder(
					"icons/full/eview16/visibility.gif").append('[').append(
					overlayKey).append(']').toString();

			image = ImageUtils.getOverlayImage(
					"com.mia.studio.generation.ui.jface", imageKey,
					GenerationImageUtils
							.getImage("icons/full/eview16/visibility.gif"),
					GenerationImageUtils.getImageDescriptor(overlayKey),
					IDecoration.BOTTOM_RIGHT);
		}
		return image;
	}

	public static Image getNewImage(String imageId) {
		String newId = "new:" + imageId;
		// Looks up "new:" plus imageId in the JFace registry first and builds the top-right "new"
		// overlay only on a miss.
		Image image = JFaceResources.getImage(newId);
		if (image == null) {
			image = ImageUtils.getOverlayImage(
					"com.mia.studio.generation.ui.jface", newId,
					GenerationImageUtils.getImage(imageId),
					GenerationImageUtils
							.getImageDescriptor("icons/full/ovr16/new.gif"),
					IDecoration.TOP_RIGHT);
		}
		return image;
	}

	public static ImageDescriptor getNewImageDescriptor(final String imageId) {
		// The descriptor is cached in the shared JFace registry under a "desc:" key derived from
		// the plugin id and imageId, so later calls return the same descriptor.
		String imageKey = getImageRegistryKey("desc:",
				"com.mia.studio.generation.ui.jface", imageId);
		ImageRegistry imageRegistry = JFaceResources.getImageRegistry();
		ImageDescriptor descriptor = imageRegistry.getDescriptor(imageKey);
		if (descriptor == null) {
			final Image image = getNewImage(imageId);
			// When no image can be built, null is returned and nothing is stored, so the next call
			// tries again.
			if (image != null) {
				descriptor = new ImageDescriptor() {

					@Override
					public ImageData getImageData() {
						// Image data is read from the wrapped Image each time the descriptor is
						// asked for it.
						return image.getImageData();
					}

				};
				imageRegistry.put(imageKey, descriptor);
			}
		}
		return descriptor;
	}
}
