/*
 * Supplies names and icons for project tree elements, which may be project image elements, paths,
 * workspace resources or any other object. getText takes the file name, the last path segment, the
 * resource name or toString, in that order of type tests. getImage asks isPackage and isProfile,
 * which check the element's declared type first and otherwise fall back on the text from getText
 * ending in .pkg or .prf. Elements matching neither get no image.
 */
package com.mia.studio.generation.ui.jface.internal.viewers;

import com.mia.studio.common.ui.jface.internal.utils.ImageUtils;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

import scriptor.generic.kernel.ProjectImage;

/**
 * Label provider of project elements.
 */
public class ProjectElementLabelProvider extends LabelProvider {

    @Override
    public Image getImage(Object element) {
        Image result = null;
        // Package is tested before profile, so an element that would match both gets the package
        // icon.
        if (isPackage(element)) {
            result = ImageUtils.getImage("com.mia.studio.generation.ui.jface", "icons/full/etool16/newpack_wiz.gif");
        } else if (isProfile(element)) {
            result = ImageUtils.getImage("com.mia.studio.generation.ui.jface", "icons/full/etool16/newtypes_wiz.gif");
        }
        return result;
    }

    @Override
    public String getText(Object element) {
        String text = null;
        if (element instanceof ProjectImage.Element) {
            text = ((ProjectImage.Element) element).getFile().getName();
        } else if (element instanceof IPath) {
            // For a path such as src/a/b.pkg this yields b.pkg, which isPackage then recognises by
            // its suffix.
            text = ((IPath) element).lastSegment();
        } else if (element instanceof IResource) {
            text = ((IResource) element).getName();
        } else {
            text = element.toString();
        }
        return text;
    }

    private boolean isPackage(Object element) {
        boolean result = false;
        if (element instanceof ProjectImage.Element) {
            ProjectImage.Element projectElement = (ProjectImage.Element) element;
            result = "package".equals(projectElement.getType());
        }
        // The suffix check also covers paths, resources and project elements whose declared type
        // is not package; for example, a resource named core.pkg gets the package icon.
        if (!result) {
            String text = getText(element);
            result = text.endsWith(".pkg");
        }
        return result;
    }

    private boolean isProfile(Object element) {
        boolean result = false;
        if (element instanceof ProjectImage.Element) {
            ProjectImage.Element projectElement = (ProjectImage.Element) element;
            result = "profile".equals(projectElement.getType());
        }
        if (!result) {
            String text = getText(element);
            result = text.endsWith(".prf");
        }
        return result;
    }
}
