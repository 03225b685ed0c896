/*
 * Supplies the icon and the plain name for each configuration row in the available-configurations
 * table. Any element that is not a MiaConfiguration gets a null image and null text. The styled
 * label provider wraps this class and calls it for the name and the image.
 */
package com.mia.studio.generation.ui.jface.internal.widgets.preferencepages.licensespreferencepage;

import com.mia.core.lm.MiaConfiguration;
import com.mia.studio.generation.ui.jface.internal.utils.PreferencePagesImageUtils;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * @description Label provider for available configurations viewers custom
 *              implementation.
 */
public class AvailableConfigurationsViewerLabelProvider extends LabelProvider {

    @Override
    public Image getImage(Object element) {

        Image image = null;

        if (element instanceof MiaConfiguration) {

            final MiaConfiguration configuration = (MiaConfiguration) element;

            image = PreferencePagesImageUtils.getIconMiaConfiguration(configuration);
        }

        return image;
    }

    @Override
    public String getText(Object element) {

        String text = null;

        if (element instanceof MiaConfiguration) {

            final MiaConfiguration configuration = (MiaConfiguration) element;

            // The styled provider shows this name in bold when the row is the running
            // configuration.
            text = configuration.getName();
        }

        return text;
    }

}
