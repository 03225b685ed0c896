package com.mia.studio.generation.ui.jface.internal.utils;

import com.mia.core.lm.MiaConfiguration;
import com.mia.studio.common.ui.jface.internal.utils.ImageUtils;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.graphics.Image;

/**
 * Builds configuration icons by stacking overlays on a base image; each overlay extends a single
 * StringBuilder key so every combination gets its own cache id.
 */
public class PreferencePagesImageUtils extends ImageUtils {

	private PreferencePagesImageUtils() {
		super();
	}



	/**
	 * Retourne l'image associée à une configuration de chaine de génération.
	 * @param configuration la configuration de chaine de génération
	 * @return l'image associée à la configurazion
	 */
	public static Image getIconMiaConfiguration(MiaConfiguration configuration) {

		Image configurationIcon = null;
		StringBuilder imageId = new StringBuilder("icons/full/obj16/configuration.gif"); //$NON-NLS-1$
		configurationIcon = getImage("com.mia.studio.generation.ui.jface", imageId.toString()); //$NON-NLS-1$

		// Order matters: the key overlay is applied before greying, so a disabled configuration
		// with a token shows a greyed key too, under id
		// "...configuration.gif{withToken}{disabled}".
		if (configuration.getHasToken()) {
			imageId.append("{withToken}"); //$NON-NLS-1$
			ImageDescriptor keyIcon = getImageDescriptor("com.mia.studio.generation.ui.jface", "icons/full/obj16/key.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			configurationIcon = getOverlayImage("com.mia.studio.generation.ui.jface", imageId.toString(), configurationIcon, keyIcon, IDecoration.BOTTOM_RIGHT); //$NON-NLS-1$
		}

		// A null configuration fails here or above with a NullPointerException; there is no
		// fallback icon.
		if (!configuration.getAvailable()) {
			imageId.append("{disabled}"); //$NON-NLS-1$
			configurationIcon = getDisabledImage("com.mia.studio.generation.ui.jface", imageId.toString(), configurationIcon); //$NON-NLS-1$
		}

		return configurationIcon;
	}

}
