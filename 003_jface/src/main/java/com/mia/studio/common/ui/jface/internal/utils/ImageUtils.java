package com.mia.studio.common.ui.jface.internal.utils;

import com.mia.studio.common.core.internal.utils.ErrorStatus;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.MiaCommonUiJfacePlugin;

import java.text.MessageFormat;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Image utility class.<br>
 * 
 */
public class ImageUtils {

    /**
     * Private class attribute, shift in pixel size for hover images
     */
    private static final int HOVER_SHIFT = 2;

    /**
     * the prefix for id of images
     */
    protected static final String IMAGE_PREFIX = "img:"; //$NON-NLS-1$

    /**
     * The prefix for descriptor of images
     */
    protected static final String DESCRIPTOR_PREFIX = "desc:"; //$NON-NLS-1$

    /**
     * The plugin id
     */
    public static final String PI_COMMON_UI = "com.mia.studio.common.ui.jface"; //$NON-NLS-1$

    /**
     * The meta object icon
     */
    public static final String ICON_META_OBJECT = "icons/obj16/metaobject.gif"; //$NON-NLS-1$

    /**
     * The data type icon
     */
    public static final String ICON_DATATYPE = "icons/obj16/datatype.gif"; //$NON-NLS-1$

    /**
     * The meta object abstract icon
     */
    public static final String ICON_META_OBJECT_ABSTRACT = "icons/obj16/metaobject_abstract.gif"; //$NON-NLS-1$

    /**
     * The up icon
     */
    public static final String ICON_UP = "icons/obj16/up.gif"; //$NON-NLS-1$

    /**
     * The down icon
     */
    public static final String ICON_DOWN = "icons/obj16/down.gif"; //$NON-NLS-1$

    /**
     * The super icon
     */
    public static final String ICON_SUPER = "icons/obj16/super.gif"; //$NON-NLS-1$

    /**
     * The type icon
     */
    public static final String ICON_TYPE = "icons/obj16/type.gif"; //$NON-NLS-1$

    /**
     * The format icon
     */
    public static final String ICON_FORMAT = "icons/obj16/format.gif"; //$NON-NLS-1$

    /**
     * The model icon
     */
    public static final String ICON_MODEL = "icons/obj16/model.gif"; //$NON-NLS-1$

    /**
     * The laod model icon
     */
    public static final String ICON_LOAD_MODEL = "icons/obj16/load_model.gif"; //$NON-NLS-1$

    /**
     * the error overlay icon
     */
    public static final String ICON_OVR_ERROR = "icons/ovr16/error.gif"; //$NON-NLS-1$

    /**
     * the warning overlay icon
     */
    public static final String ICON_OVR_WARNING = "icons/ovr16/warning.gif"; //$NON-NLS-1$

    /**
     * the icon to display in overlay, representing a logo
     */
    public static final String ICON_OVERLAY_LOGO = "icons/ovr16/logo.gif"; //$NON-NLS-1$

    /**
     * the icon representing a directory
     */
    public static final String ICON_DIRECTORY = "icons/obj16/directory.gif"; //$NON-NLS-1$

    /**
     * the first icon representing a loading progress
     */
    public static final String ICON_LOADING_1 = "icons/eview16/loading1.gif"; //$NON-NLS-1$

    /**
     * the second icon representing a loading progress
     */
    public static final String ICON_LOADING_2 = "icons/eview16/loading2.gif"; //$NON-NLS-1$

    /**
     * the warning overlay icon
     */
    public static final String ICON_OVERLAY_WARNING = "icons/ovr16/warning.gif"; //$NON-NLS-1$

    /**
     * the error overlay icon
     */
    public static final String ICON_OVERLAY_ERROR = "icons/ovr16/error.gif"; //$NON-NLS-1$

    public static final String ICON_OPEN = "icons/eview16/open.gif"; //$NON-NLS-1$

    /**
     * the workspace overlay icon
     */
    public static final String ICON_OVERLAY_WORKSPACE = "icons/ovr16/workspace.gif"; //$NON-NLS-1$

    /**
     * the warning icon
     */
    public static final String ICON_WARNING = "icons/eview16/warning_big.gif"; //$NON-NLS-1$

    /**
     * the problem icon
     */
    public static final String ICON_PROBLEM = "icons/eview16/problem.gif"; //$NON-NLS-1$

    /**
     * the export icon
     */
    public static final String ICON_EXPORT = "icons/obj16/export.gif"; //$NON-NLS-1$

    /**
     * the target directory icon
     */
    public static final String ICON_TARGET_DIR = "icons/eview16/target_dir.gif"; //$NON-NLS-1$

    /**
     * the classpath icon
     */
    public static final String ICON_CLASSPATH = "icons/obj16/classpath.gif"; //$NON-NLS-1$

    /**
     * the jar file icon
     */
    public static final String ICON_JAR_OBJ = "icons/obj16/jar_obj.gif"; //$NON-NLS-1$

    /**
     * Protected utility class constructor, restricts public instantiation
     */
    protected ImageUtils() {
        super();
    }

    /**
     * Register the image defined from the plugin id and relative path
     * 
     * @param pluginId
     *            the plugin id where the image could be retrieved
     * @param path
     *            the image path into the plugin
     * @return the image that could be null if an error occurs
     */
    public static Image getImage(String pluginId, String path) {
        // Images and descriptors for the same path use different prefixes, so they never collide
        // in the shared JFace registry.
        String id = getImageRegistryKey(IMAGE_PREFIX, pluginId, path);
        ImageRegistry imageRegistry = JFaceResources.getImageRegistry();
        Image image = imageRegistry.get(id);
        if (image == null) {
            ImageDescriptor imgDescriptor = ImageUtils.getImageDescriptor(pluginId, path);
            if (imgDescriptor != null) {
                image = imgDescriptor.createImage();
                // The created image is owned by the JFace registry; callers must not dispose it.
                imageRegistry.put(id, image);
            }
        }

        return image;
    }

    /**
     * Register the image descriptor defined from the plugin id and relative path
     * 
     * @param pluginId
     *            the plugin id where the image could be retrieved
     * @param path
     *            the image path into the plugin
     * @return the image descriptor that could be null if an error occurs
     */
    public static ImageDescriptor getImageDescriptor(String pluginId, String path) {
        String id = getImageRegistryKey(DESCRIPTOR_PREFIX, pluginId, path);
        ImageRegistry imageRegistry = JFaceResources.getImageRegistry();
        ImageDescriptor imgDescriptor = imageRegistry.getDescriptor(id);
        if (imgDescriptor == null) {
            // A missing file is logged and a null descriptor is still stored under the key, so the
            // lookup is retried on a later call only because getDescriptor returns null again.
            imgDescriptor = AbstractUIPlugin.imageDescriptorFromPlugin(pluginId, path);
            if (imgDescriptor == null) {
                MiaStudioLogger.logWarning(MessageFormat.format("The image path {1} does not seems to exist into the plugin {0}", //$NON-NLS-1$
                    pluginId, path), MiaCommonUiJfacePlugin.getDefault());
            }
            imageRegistry.put(id, imgDescriptor);
        }

        return imgDescriptor;
    }

    protected static String getImageRegistryKey(String prefix, String pluginId, String path) {
        // The key has the form prefix:pluginId/path. For example, "img:" with the common UI plugin
        // id and "icons/obj16/up.gif" gives
        // "img::com.mia.studio.common.ui.jface/icons/obj16/up.gif", with a double colon because
        // the prefix already ends in one.
        return MessageFormat.format("{0}:{1}/{2}", prefix, pluginId, path); //$NON-NLS-1$
    }

    /*
     * OUTLINE MANIPULATION METHODS
     */

    /**
     * Get the icon symbolizing the given EClassifier.<br>
     * If you want to draw a warning or error overlay, please use
     * {@link #getClassifierImage(EClassifier, ErrorStatus)}.
     * 
     * @param classifier
     *            the classifier
     * @return the icon for the given EClassifier
     */
    public static Image getClassifierImage(EClassifier classifier) {

        return getClassifierImage(classifier, ErrorStatus.Correct);
    }

    /**
     * Get the icon symbolizing the given EClassifier, with an overlay matching the given status.
     * 
     * @param classifier
     *            the classifier
     * @param status
     *            the state of the object
     * @return the icon for the given EClassifier
     */
    public static Image getClassifierImage(EClassifier classifier, final ErrorStatus status) {

        Image result = null;
        StringBuilder idBuilder = new StringBuilder();

        // An abstract EClass takes priority; concrete EClasses and any other classifier, including
        // null, fall back to the meta object icon.
        if (classifier instanceof EClass && ((EClass) classifier).isAbstract()) {
            idBuilder.append(ICON_META_OBJECT_ABSTRACT);
        } else if (classifier instanceof EDataType) {
            idBuilder.append(ICON_DATATYPE);
        } else {
            idBuilder.append(ICON_META_OBJECT);
        }

        // The base icon path also serves as the id; a status suffix is appended below so each
        // overlay variant gets its own cache entry.
        result = ImageUtils.getImage(PI_COMMON_UI, idBuilder.toString());
        // Only Warning and Error add an overlay; any other status returns the plain icon.
        if (status != null) {
            ImageDescriptor overlay = null;
            switch (status) {
                case Warning:
                    idBuilder.append("{warn}"); //$NON-NLS-1$
                    overlay = ImageUtils.getImageDescriptor(PI_COMMON_UI, ICON_OVR_WARNING);
                    break;
                case Error:
                    idBuilder.append("{err}"); //$NON-NLS-1$
                    overlay = ImageUtils.getImageDescriptor(PI_COMMON_UI, ICON_OVR_ERROR);
                    break;
                default:
                    break;
            }

            if (overlay != null) {
                result = ImageUtils.getOverlayImage(PI_COMMON_UI, idBuilder.toString(), result, overlay, IDecoration.BOTTOM_LEFT);
            }
        }

        return result;
    }

    /**
     * Get the icon descriptor symbolizing the given EClassifier.
     * 
     * @param classifier
     *            the classifier
     * @return the icon for the given EClassifier
     */
    public static ImageDescriptor getClassifierImageDescriptor(EClassifier classifier) {
        ImageDescriptor result = null;

        if (classifier instanceof EClass && ((EClass) classifier).isAbstract()) {
            result = ImageUtils.getImageDescriptor(PI_COMMON_UI, ICON_META_OBJECT_ABSTRACT);
        } else if (classifier instanceof EDataType) {
            result = ImageUtils.getImageDescriptor(PI_COMMON_UI, ICON_DATATYPE);
        } else {
            result = ImageUtils.getImageDescriptor(PI_COMMON_UI, ICON_META_OBJECT);
        }

        return result;
    }

    /***
     * Add an overlay icon to the given image descriptor symbolizing the given id
     * 
     * @param pluginId
     *            the plugin id
     * @param id
     *            the current image id
     * @param baseImage
     *            the current image
     * @param superOverlay
     *            the overlay icon to add
     * @param position
     *            the position
     * @return image descriptor
     */
    public static ImageDescriptor getOverlayImageDescriptor(String pluginId, String id, Image baseImage, ImageDescriptor superOverlay, int position) {

        String descriptorId = getImageRegistryKey(DESCRIPTOR_PREFIX, pluginId, id);
        ImageRegistry imageRegistry = JFaceResources.getImageRegistry();
        ImageDescriptor imgDescriptor = imageRegistry.getDescriptor(descriptorId);
        // A null base image yields the cached descriptor if there is one, otherwise null; nothing
        // is created or stored.
        if (baseImage != null && imgDescriptor == null) {

            // DecorationOverlayIcon takes five slots: top-left, top-right, bottom-left,
            // bottom-right and underlay. Position 1 maps to top-right, 2 to bottom-left and 3 to
            // bottom-right; any other value maps to top-left.
            switch (position) {
                case IDecoration.TOP_RIGHT:
                    imgDescriptor = new DecorationOverlayIcon(baseImage, new ImageDescriptor[] {null, superOverlay, null, null, null});
                    break;

                case IDecoration.BOTTOM_LEFT:
                    imgDescriptor = new DecorationOverlayIcon(baseImage, new ImageDescriptor[] {null, null, superOverlay, null, null});
                    break;

                case IDecoration.BOTTOM_RIGHT:
                    imgDescriptor = new DecorationOverlayIcon(baseImage, new ImageDescriptor[] {null, null, null, superOverlay, null});
                    break;

                default: // TOP LEFT
                    imgDescriptor = new DecorationOverlayIcon(baseImage, new ImageDescriptor[] {superOverlay, null, null, null, null});
                    break;
            }

            imageRegistry.put(descriptorId, imgDescriptor);
        }

        return imgDescriptor;
    }

    /***
     * Add an overlay icon to the given image descriptor symbolizing the given id
     * 
     * @param pluginId
     *            the plugin id
     * @param id
     *            the current image id
     * @param baseImage
     *            the current image
     * @param superOverlay
     *            the overlay icon to add
     * @return image descriptor
     */
    public static ImageDescriptor getOverlayImageDescriptor(String pluginId, String id, Image baseImage, ImageDescriptor superOverlay) {
        // Position 0 maps to the top-left slot.
        return getOverlayImageDescriptor(pluginId, id, baseImage, superOverlay, IDecoration.TOP_LEFT);
    }

    /***
     * Add an overlay icon to the given image symbolizing the given id
     * 
     * @param pluginId
     *            the plugin id
     * @param id
     *            the current image id
     * @param baseImage
     *            the current image
     * @param superOverlay
     *            the overlay icon to add
     * @param position
     *            the position
     * @return image
     */
    public static Image getOverlayImage(String pluginId, String id, Image baseImage, ImageDescriptor superOverlay, int position) {

        // The overlay id must be unique per base image and overlay combination, because the cached
        // result is returned without checking baseImage or superOverlay.
        String imageId = getImageRegistryKey(IMAGE_PREFIX, pluginId, id);
        ImageRegistry imageRegistry = JFaceResources.getImageRegistry();
        Image image = imageRegistry.get(imageId);
        if (image == null) {

            ImageDescriptor imgDescriptor = getOverlayImageDescriptor(pluginId, id, baseImage, superOverlay, position);
            if (imgDescriptor != null) {
                image = imgDescriptor.createImage();
                imageRegistry.put(imageId, image);
            }
        }

        return image;
    }

    /***
     * Add an overlay icon to the given image symbolizing the given id
     * 
     * @param pluginId
     *            the plugin id
     * @param id
     *            the current image id
     * @param baseImage
     *            the current image
     * @param superOverlay
     *            the overlay icon to add
     * @return image
     */
    public static Image getOverlayImage(String pluginId, String id, Image baseImage, ImageDescriptor superOverlay) {

        return getOverlayImage(pluginId, id, baseImage, superOverlay, IDecoration.TOP_LEFT);
    }

    /**
     * Generates a gray representation of the base image and returns the gray version
     * 
     * @param pluginId
     *            the plugin id
     * @param id
     *            the extended id
     * @param baseImage
     *            the base image
     * @return the gray image
     */
    public static Image getGrayedImage(String pluginId, String id, Image baseImage) {

        String imageId = getImageRegistryKey(IMAGE_PREFIX, pluginId, id);
        ImageRegistry imageRegistry = JFaceResources.getImageRegistry();
        Image image = imageRegistry.get(imageId);
        if (image == null) {
            // The first call fixes the cached result for this id; later calls with a different
            // base image still get that first gray image.
            image = new Image(baseImage.getDevice(), baseImage, SWT.IMAGE_GRAY);
            imageRegistry.put(imageId, image);
        }

        return image;
    }

    /**
     * Generates a disable representation of the base image and returns the disabled version
     * 
     * @param pluginId
     *            the plugin id
     * @param id
     *            the extended id
     * @param baseImage
     *            the base image
     * @return the disabled image
     */
    public static Image getDisabledImage(String pluginId, String id, Image baseImage) {

        String imageId = getImageRegistryKey(IMAGE_PREFIX, pluginId, id);
        ImageRegistry imageRegistry = JFaceResources.getImageRegistry();
        Image image = imageRegistry.get(imageId);
        if (image == null) {
            // As with the gray variant, the id alone keys the cache, so it must be distinct for
            // each base image.
            image = new Image(baseImage.getDevice(), baseImage, SWT.IMAGE_DISABLE);
            imageRegistry.put(imageId, image);
        }

        return image;
    }

    /**
     * The up image
     */
    public static Image getUpImage() {
        return ImageUtils.getImage(ImageUtils.PI_COMMON_UI, ICON_UP);
    }

    /**
     * The up image descriptor
     */
    public static ImageDescriptor getUpImageDescriptor() {
        return ImageUtils.getImageDescriptor(ImageUtils.PI_COMMON_UI, ICON_UP);
    }

    /**
     * The down image
     */
    public static Image getDownImage() {
        return ImageUtils.getImage(ImageUtils.PI_COMMON_UI, ICON_DOWN);
    }

    /**
     * The down image descriptor
     */
    public static ImageDescriptor getDownImageDescriptor() {
        return ImageUtils.getImageDescriptor(ImageUtils.PI_COMMON_UI, ICON_DOWN);
    }

    /**
     * The meta object image
     */
    public static Image getMetaObjectImage() {
        return ImageUtils.getImage(ImageUtils.PI_COMMON_UI, ICON_META_OBJECT);
    }

    /**
     * The meta object image descriptor
     */
    public static ImageDescriptor getMetaObjectImageDescriptor() {
        return ImageUtils.getImageDescriptor(ImageUtils.PI_COMMON_UI, ICON_META_OBJECT);
    }

    /**
     * The meta object up image
     */
    public static Image getMetaObjectUpImage() {
        // The suffix keeps the overlaid variant apart from the plain meta object icon in the
        // registry.
        String id = ICON_META_OBJECT + "{up}"; //$NON-NLS-1$
        Image baseImage = getMetaObjectImage();
        return ImageUtils.getOverlayImage(ImageUtils.PI_COMMON_UI, id, baseImage, getUpImageDescriptor());
    }

    /**
     * The meta object down image
     */
    public static Image getMetaObjectDownImage() {
        String id = ICON_META_OBJECT + "{down}"; //$NON-NLS-1$
        Image baseImage = getMetaObjectImage();
        return ImageUtils.getOverlayImage(ImageUtils.PI_COMMON_UI, id, baseImage, getDownImageDescriptor());
    }

    /**
     * The type image with an arrow super to the top
     */
    public static Image getTypeSuperImage() {
        Image imgType = ImageUtils.getImage(ImageUtils.PI_COMMON_UI, ICON_TYPE);
        ImageDescriptor idSuper = ImageUtils.getImageDescriptor(ImageUtils.PI_COMMON_UI, ICON_SUPER);
        return ImageUtils.getOverlayImage(ImageUtils.PI_COMMON_UI, ICON_TYPE + "{super}", imgType, idSuper); //$NON-NLS-1$
    }

    /**
     * Gets the image sized for hover popup context
     * 
     * @param image
     *            the base image
     * @return the hover image
     */
    public static final Image getHoverImage(Image image) {
        Rectangle bounds = image.getBounds();
        // The image grows by HOVER_SHIFT on each side; for example a 16x16 icon becomes 20x20 and
        // is stretched to fill it.
        return resize(image, bounds.width + HOVER_SHIFT * 2, bounds.height + HOVER_SHIFT * 2);
    }

    /**
     * Resize the image toward the given pixel size
     * 
     * @param image
     *            the base image
     * @param w
     *            the desired width
     * @param h
     *            the desired height
     * @return the resized image
     */
    public static Image resize(Image image, int w, int h) {
        // The key embeds the Image's toString and the target size, so each source image and size
        // pair is scaled once and then kept in the registry.
        String id = getImageRegistryKey("scaled", ImageUtils.PI_COMMON_UI, String.format("%s[%d][%d]", image, w, h)); //$NON-NLS-1$ //$NON-NLS-2$
        Image scaled = JFaceResources.getImage(id);
        if (scaled == null) {
            scaled = new Image(image.getDevice(), w, h);
            // The GC must be disposed before the image is shared, which happens right after
            // drawing.
            GC ctx = new GC(scaled);
            ctx.setAntialias(SWT.ON);
            ctx.setInterpolation(SWT.HIGH);
            ctx.drawImage(image, 0, 0, image.getBounds().width, image.getBounds().height, 0, 0, w, h);
            ctx.dispose();
            JFaceResources.getImageRegistry().put(id, scaled);
        }
        return scaled;
    }

    /**
     * Merges a series of images. The size of the returning image will match the size of the first image list
     * 
     * @param baseImages
     *            the images to merge in the same order than rendering
     * @return the merged image
     */
    public static Image mergeImages(String imageId, Image... baseImages) {
        Image image = JFaceResources.getImageRegistry().get(imageId);

        // With no images, or an id already cached, the method returns whatever the registry holds,
        // possibly null.
        if (image == null && baseImages.length > 0) {
            Rectangle bounds = baseImages[0].getBounds();
            // The merged image is created on the workbench display, not on the base images'
            // device.
            image = new Image(PlatformUI.getWorkbench().getDisplay(), bounds.width, bounds.height);
            GC ctx = new GC(image);
            ctx.setAntialias(SWT.ON);
            ctx.setInterpolation(SWT.HIGH);
            for (Image baseImage : baseImages) {
                // Each layer is clipped to the first image's size and drawn unscaled at the
                // origin, in argument order, so later images paint over earlier ones.
                int w = Math.min(bounds.width, baseImage.getBounds().width);
                int h = Math.min(bounds.height, baseImage.getBounds().height);
                ctx.drawImage(baseImage, 0, 0, w, h, 0, 0, w, h);
            }
            ctx.dispose();
            JFaceResources.getImageRegistry().put(imageId, image);
        }

        return image;
    }

    /**
     * The model object image
     */
    public static Image getModelImage() {
        return ImageUtils.getImage(ImageUtils.PI_COMMON_UI, ICON_MODEL);
    }

    /**
     * The format image icon
     */
    public static Image getFormatImage() {
        return ImageUtils.getImage(ImageUtils.PI_COMMON_UI, ICON_FORMAT);
    }

    /**
     * The load model image
     */
    public static Image getLoadModelImage() {
        return ImageUtils.getImage(ImageUtils.PI_COMMON_UI, ICON_LOAD_MODEL);
    }

    /***
     * Add an overlay logo image to the icon
     * 
     * @param baseId
     *            the current image id
     * @param baseImage
     *            the current image
     * @param position
     *            the position
     * @return image
     */
    public static Image addLogoOverlay(String baseId, Image baseImage, int position) {

        // The registry is checked under the raw overlayId, while getOverlayImage stores under a
        // prefixed key. This early check therefore does not find those entries, and the lookup
        // goes through getOverlayImage on each call.
        String overlayId = baseId + "[logo]"; //$NON-NLS-1$
        ImageRegistry imageRegistry = JFaceResources.getImageRegistry();
        Image image = imageRegistry.get(overlayId);
        if (image == null) {
            image = ImageUtils.getOverlayImage(ImageUtils.PI_COMMON_UI, overlayId, baseImage, ImageUtils.getImageDescriptor(ImageUtils.PI_COMMON_UI, ImageUtils.ICON_OVERLAY_LOGO),
                position);
        }

        return image;
    }

    /**
     * Gets the warning icon
     * 
     * @return the warning icon
     */
    public static Image getWarningImage() {
        return ImageUtils.getImage(ImageUtils.PI_COMMON_UI, ICON_WARNING);
    }

    /**
     * Gets the problem icon
     * 
     * @return the problem icon
     */
    public static Image getProblemImage() {
        return ImageUtils.getImage(ImageUtils.PI_COMMON_UI, ICON_PROBLEM);
    }
}
