/*
 * Adds a bottom-left warning or error overlay to labels, either as a composed full image
 * (decorateImage) or as a lightweight overlay (decorate). For each element, status comes from an
 * IErrorStatusAware adapter if there is one, or else from adapting the element to ErrorStatus;
 * other status values give no overlay. decorateImage remembers the last element and its status,
 * and decorate reuses them when it gets the same instance next, then forgets them.
 */
package com.mia.studio.common.ui.jface.internal.decorator;

import com.mia.studio.common.core.internal.utils.ErrorStatus;
import com.mia.studio.common.core.internal.utils.IAdapterUtils;
import com.mia.studio.common.core.internal.utils.IErrorStatusAware;
import com.mia.studio.common.ui.jface.MiaCommonUiJfacePlugin;
import com.mia.studio.common.ui.jface.internal.utils.ImageUtils;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.swt.graphics.Image;

/**
 * A decorator displaying the error status of an Object that either implements {@link IErrorStatusAware} or can be
 * adapted to {@link ErrorStatus}.
 * 
 */
public class ErrorStatusDecorator implements ILabelDecorator, ILightweightLabelDecorator {

    /**
     * One-element memo shared by decorateImage and decorate. It is filled by the former and
     * cleared by the latter.
     */
    private Object fLastElement;
    private ErrorStatus fLastStatus;

    public void addListener(ILabelProviderListener listener) {
    }

    public void dispose() {
    }

    /**
     * Returns true for every property, so any property change on an element triggers
     * re-decoration.
     */
    public boolean isLabelProperty(Object element, String property) {
        return true;
    }

    public void removeListener(ILabelProviderListener listener) {
    }

    /**
     * The base image is returned unchanged when it is null or when the status gives no overlay.
     */
    public Image decorateImage(Image image, Object element) {
        Image result= image;
        if (result != null) {
            IErrorStatusAware statusProvider =
                    IAdapterUtils.adapt(element, IErrorStatusAware.class);
            ErrorStatus status = null;
            ImageDescriptor overlay= null;
            // Identifier for the composed image: the element class name plus a status suffix, e.g.
            // "a.b.Foo{warn}". Elements of the same class and status therefore share one
            // identifier.
            StringBuilder idStr = new StringBuilder(element.getClass().getName());
            if (statusProvider != null) {
                status= statusProvider.getErrorStatus();
            } else {
                status= IAdapterUtils.adapt(element, ErrorStatus.class);
            }
            if (status != null) {
                switch (status) {
                case Warning:
                    idStr.append("{warn}");
                    overlay= ImageUtils.getImageDescriptor(MiaCommonUiJfacePlugin.PLUGIN_ID, "icons/ovr16/warning.gif");
                    break;
                case Error:
                    idStr.append("{err}");
                    overlay= ImageUtils.getImageDescriptor(MiaCommonUiJfacePlugin.PLUGIN_ID, "icons/ovr16/error.gif");
                    break;
                default:
                    break;
                }
            }

            if (overlay != null) {
                result = ImageUtils.getOverlayImage(MiaCommonUiJfacePlugin.PLUGIN_ID, idStr.toString(), image, overlay, IDecoration.BOTTOM_LEFT);
            }
            // Recorded even when no overlay was added, so a following decorate for this element
            // skips the adapter lookup.
            fLastElement=  element;
            fLastStatus= status;
        }
        return result;
    }

    public String decorateText(String text, Object element) {
        return text;
    }

    public void decorate(Object element, IDecoration decoration) {
        if (element == null) {
            return;
        }
        ErrorStatus status= null;
        ImageDescriptor overlay= null;
        // Identity comparison: the cached status is used only for the very same object that
        // decorateImage saw last.
        if (element != fLastElement) {
            IErrorStatusAware statusProvider = IAdapterUtils.adapt(element, IErrorStatusAware.class);
            if (statusProvider != null) {
                status= statusProvider.getErrorStatus();
            } else {
                status= IAdapterUtils.adapt(element, ErrorStatus.class);
            }
        } else {
            status= fLastStatus;
        }
        if (status != null) {
            switch (status) {
            case Warning:
                overlay= ImageUtils.getImageDescriptor(MiaCommonUiJfacePlugin.PLUGIN_ID, "icons/ovr16/warning.gif");
                break;
            case Error:
                overlay= ImageUtils.getImageDescriptor(MiaCommonUiJfacePlugin.PLUGIN_ID, "icons/ovr16/error.gif");
                break;
            default:
                break;
            }
        }

        if (overlay != null) {
            decoration.addOverlay(overlay, IDecoration.BOTTOM_LEFT);
        }
        // Clearing the memo makes any later decorate of the same element look up its status again.
        fLastElement= null;
        fLastStatus= null;
    }
}
