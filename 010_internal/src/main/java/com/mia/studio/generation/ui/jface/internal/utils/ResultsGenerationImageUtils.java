package com.mia.studio.generation.ui.jface.internal.utils;

import com.mia.openapi.oem.GenerationFileStatus;
import com.mia.studio.common.ui.jface.internal.utils.ImageUtils;
import com.mia.studio.generation.ui.jface.internal.viewers.results.utils.ResultContent;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.graphics.Image;

import scriptor.generic.generation.BuildFileScriptResult;
import scriptor.generic.generation.CodePortion;
import scriptor.generic.generation.GeneratedCode;
import scriptor.generic.generation.NotRegeneratedFile;

/**
 * The imageId StringBuilder is shared and appended by each helper, so the final cache id records
 * every step taken; two states that reach the same id would share one cached image.
 */
public class ResultsGenerationImageUtils extends ImageUtils {

	/**
	 * Private constructor to avoid instance
	 */
	private ResultsGenerationImageUtils() {
		super();
	}

	/**
	 * Retourne l'image associée au contenu de résultat de génération.
	 * @param resultContent le contenu résultat dont on veut l'image
	 * @return l'image associée au contenu résultat
	 */
	public static final Image getIconResultContent(ResultContent resultContent) {
	    StringBuilder imageId = new StringBuilder();
	    Image resultContentIcon = null;

        if (resultContent.getKind() == ResultContent.Kind.Results) {
            imageId = imageId.append("icons/full/obj16/result_content_generated.gif"); //$NON-NLS-1$
        } else {
            imageId = imageId.append("icons/full/obj16/result_content_not_regenerated.gif"); //$NON-NLS-1$
        }
        resultContentIcon = ImageUtils.getImage("com.mia.studio.generation.ui.jface", imageId.toString()); //$NON-NLS-1$

	    return resultContentIcon;
	}


	/**
	 * Retourne l'image associée à un fichier généré au cours d'une génération
	 * @param result le fichier généré
	 * @return l'image associée au fichier généré
	 */
	public static final Image getIconGeneratedFile(BuildFileScriptResult result) {
		StringBuilder imageId = new StringBuilder();
		Image generatedFileIcon = null;

		// Screen results always get the greyed base and then exactly one of the error or screen
		// overlays; the status, manual and warning overlays below apply only to non-screen
		// results.
		if (result.getGenerationKind().isScreen()) {
			imageId = imageId.append("icons/full/obj16/file_modified.gif"); //$NON-NLS-1$
			generatedFileIcon = ImageUtils.getImage("com.mia.studio.generation.ui.jface", imageId.toString()); //$NON-NLS-1$

			// The suffix makes the greyed image's id differ from the plain "file_modified.gif" id,
			// so the coloured image cached under that id is not replaced.
			imageId = imageId.append("disable"); //$NON-NLS-1$
			generatedFileIcon = ImageUtils.getGrayedImage("com.mia.studio.generation.ui.jface", imageId.toString(), generatedFileIcon); //$NON-NLS-1$

			if (result.hasError()) {
				generatedFileIcon = addErrorIcon(generatedFileIcon, imageId);
			}
			else {
				generatedFileIcon = addScreenIcon(generatedFileIcon, imageId);
			}
		}
		else {
			// getFileStatus() is dereferenced, so a null status throws here; any status not listed
			// falls to the modified icon.
			if (result.getFileStatus().equals(GenerationFileStatus.NEW)) {
				imageId = imageId.append("icons/full/obj16/file_new.gif"); //$NON-NLS-1$
				generatedFileIcon = ImageUtils.getImage("com.mia.studio.generation.ui.jface", imageId.toString()); //$NON-NLS-1$
			} else if (result.getFileStatus().equals(GenerationFileStatus.UNMODIFIED)) {
				imageId = imageId.append("icons/full/obj16/file_modified.gif"); //$NON-NLS-1$
				generatedFileIcon = ImageUtils.getImage("com.mia.studio.generation.ui.jface", imageId.toString()); //$NON-NLS-1$
				// Same icon as the modified case, told apart only by greying; the "unmodified"
				// suffix keeps both cached separately.
				imageId = imageId.append("unmodified"); //$NON-NLS-1$
				generatedFileIcon = ImageUtils.getGrayedImage("com.mia.studio.generation.ui.jface", imageId.toString(), generatedFileIcon); //$NON-NLS-1$
			} else if (result.getFileStatus().equals(GenerationFileStatus.MODIFIED_FORMAT)) {
				imageId = imageId.append("icons/full/obj16/file_modified_format.gif"); //$NON-NLS-1$
				generatedFileIcon = ImageUtils.getImage("com.mia.studio.generation.ui.jface", imageId.toString()); //$NON-NLS-1$
			} else {
				imageId = imageId.append("icons/full/obj16/file_modified.gif"); //$NON-NLS-1$
				generatedFileIcon = ImageUtils.getImage("com.mia.studio.generation.ui.jface", imageId.toString()); //$NON-NLS-1$
			}
	
			// Overlays stack in a fixed order, manual then warning, and each appends to imageId,
			// e.g. "icons/full/obj16/file_new.gifmanuallymodifiablealert".
			if (result.isManuallyModifiable()) {
				generatedFileIcon = addManuallyModificationIcon(result, generatedFileIcon, imageId);
			}
	
			if (result.hasWarning()) {
				generatedFileIcon = addAlertIcon(generatedFileIcon, imageId);
			}
		}

		return generatedFileIcon;
	}


	/**
	 * Retourne l'image associée à un fichier non regénéré lors d'une génération.
	 * @param notRegenartedFile le fichier non regénéré
	 * @return l'image associée au fichier non regénéré
	 */
	public static final Image getIconNotRegeneratedFile(NotRegeneratedFile notRegenartedFile) {
		StringBuilder imageId = new StringBuilder();
		Image NotRegeneratedFileIcon = null;

		imageId = imageId.append("icons/full/obj16/file_not_regenerated.gif"); //$NON-NLS-1$
		NotRegeneratedFileIcon = ImageUtils.getImage("com.mia.studio.generation.ui.jface", imageId.toString()); //$NON-NLS-1$

		return NotRegeneratedFileIcon;
	}

	/**
	 * Retourne l'image associée à un portion de code généré au cours d'une génératoin
	 * @param codePortion le portion de code
	 * @return l'image associée au portion de code
	 */
	public static final Image getIconCodePortion(CodePortion codePortion) {
		StringBuilder imageId = new StringBuilder();
		Image codePortionIcon = null;

		// Unmodified is tested before modified, so a portion reporting both is drawn greyed with
		// no kind overlay.
		if (codePortion.isUnmodified()) {
			imageId = imageId.append("icons/full/obj16/code_portion_modified.gif"); //$NON-NLS-1$
			codePortionIcon = ImageUtils.getImage("com.mia.studio.generation.ui.jface", imageId.toString()); //$NON-NLS-1$
			imageId = imageId.append("unmodified"); //$NON-NLS-1$
			codePortionIcon = ImageUtils.getGrayedImage("com.mia.studio.generation.ui.jface", imageId.toString(), codePortionIcon); //$NON-NLS-1$
		} else if (codePortion.isModified()) {
			imageId = imageId.append("icons/full/obj16/code_portion_modified.gif"); //$NON-NLS-1$
			codePortionIcon = ImageUtils.getImage("com.mia.studio.generation.ui.jface", imageId.toString()); //$NON-NLS-1$
			// Only GeneratedCode portions carry a modification kind; other modified portions keep
			// the plain modified icon.
			if (codePortion instanceof GeneratedCode) {
				codePortionIcon = addPortionKindModificationIcon((GeneratedCode) codePortion, codePortionIcon, imageId);
			}
		} else {
			imageId = imageId.append("icons/full/obj16/code_portion_new.gif"); //$NON-NLS-1$
			codePortionIcon = ImageUtils.getImage("com.mia.studio.generation.ui.jface", imageId.toString()); //$NON-NLS-1$
		}

		// The manual and warning overlays apply on every branch, stacking on whatever icon the
		// state branch produced.
		if (codePortion.isManualCode()) {
			codePortionIcon = addManuallyModificationIcon(codePortion, codePortionIcon, imageId);
		}

		if (codePortion.hasWarning()) {
			codePortionIcon = addAlertIcon(codePortionIcon, imageId);
		}

		return codePortionIcon;
	}

	/**
	 * Ajoute une icone indiquant la possibilité de modification manuelle d'un fichier
	 * généré, à une autre icone indiquant son état.
	 * L'image générée est mise en cache dans le gestionnaire d'images et retournée.
	 * 
	 * @param result fichier généré dont on recherche l'icone
	 * @param fileIcon une icone indiquant l'état générique du fichier
	 * @param imageId une chaine qui sera modifiée par la fonction pour contenir l'identifiant unique de l'icone dans le cache du gestionnaire d'images
	 * @return L'icone d'origine surchargée par l'icone indiquant la modification manuelle du fichier.
	 * 
	 * @see ImageUtils#getOverlayImage(String, String, Image, ImageDescriptor, int)
	 */
	private static Image addManuallyModificationIcon(BuildFileScriptResult result, Image fileIcon, StringBuilder imageId) {
		// Manually modified wins over modifiable; the suffix chosen must match the overlay drawn
		// or the cache would return the wrong image.
		ImageDescriptor manuallyModifIcon = null;
		if (result.isManuallyModified()) {
			manuallyModifIcon = ImageUtils.getImageDescriptor("com.mia.studio.generation.ui.jface", "icons/full/ovr16/file_manually_modified.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			imageId.append("manuallymodified");	 //$NON-NLS-1$
		} else {
			manuallyModifIcon = ImageUtils.getImageDescriptor("com.mia.studio.generation.ui.jface", "icons/full/ovr16/file_manually_modifiable.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			imageId.append("manuallymodifiable"); //$NON-NLS-1$
		}
		// Position 1 keeps this overlay apart from the alert (2) and error/screen/kind (3)
		// positions, so it can combine with them.
		return getOverlayImage("com.mia.studio.generation.ui.jface", imageId.toString(), fileIcon, manuallyModifIcon, IDecoration.TOP_RIGHT); //$NON-NLS-1$
	}

	/**
	 * Ajoute une icone indiquant la possibilité de modification manuelle d'un
	 * portion de fichier généré, à une autre icone indiquant son état.
	 * L'image générée est mise en cache dans le gestionnaire d'images et retournée.
	 * 
	 * @param codePortion porion de fichier généré dont on recherche l'icone
	 * @param portionIcon une icone indiquant l'état générique du portion de code
	 * @param imageId une chaine qui sera modifiée par la fonction pour contenir l'identifiant unique de l'icone dans le cache du gestionnaire d'images
	 * @return L'icone d'origine surchargée par l'icone indiquant la modification manuelle d'un portion de code.
	 * 
	 * @see ImageUtils#getOverlayImage(String, String, Image, ImageDescriptor)
	 */
	private static Image addManuallyModificationIcon(CodePortion codePortion, Image portionIcon, StringBuilder imageId) {
		// The "portion" prefix keeps these ids distinct from the file variants even though the
		// same overlay images are used.
		ImageDescriptor manuallyModifIcon = null;
		if (codePortion.isModified()) {
			manuallyModifIcon = ImageUtils.getImageDescriptor("com.mia.studio.generation.ui.jface", "icons/full/ovr16/file_manually_modified.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			imageId.append("portionmanuallymodified"); //$NON-NLS-1$
		} else {
			manuallyModifIcon = ImageUtils.getImageDescriptor("com.mia.studio.generation.ui.jface", "icons/full/ovr16/file_manually_modifiable.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			imageId.append("portionmanuallymodifiable"); //$NON-NLS-1$
		}

		// Uses the overload without a position argument, unlike the file variant.
		return getOverlayImage("com.mia.studio.generation.ui.jface", imageId.toString(), portionIcon, manuallyModifIcon); //$NON-NLS-1$
	}


	/**
	 * Ajoute une icone indiquant le type de modification d'un
	 * portion de code généré : modification du code généré,
	 * modification de la mise en forme du code généré.,
	 * suppression lignes ou ajout lignes... du code généré
	 * à une autre icone indiquant son état.
	 * L'image générée est mise en cache dans le gestionnaire d'images et retournée.
	 * 
	 * @param gPortion porion de code généré
	 * @param portionIcon une icone indiquant l'état générique du portion de code
	 * @param imageId une chaine qui sera modifiée par la fonction pour contenir l'identifiant unique de l'icone dans le cache du gestionnaire d'images
	 * @return L'icone d'origine surchargée par l'icone indiquant le type de modification d'un portion de code
	 */
	private static Image addPortionKindModificationIcon(GeneratedCode gPortion, Image portionIcon, StringBuilder imageId) {
		// Checks run in order format, plus, less, then the generic modified kind; only the first
		// match is drawn.
		ImageDescriptor kindModifIcon = null;
		// Position 3 is shared with error and screen overlays, which never apply to code portions,
		// so they do not collide here.
		int iconOverlayPosition = 3;
		if (gPortion.isFormatModified()) {
			kindModifIcon = ImageUtils.getImageDescriptor("com.mia.studio.generation.ui.jface", "icons/full/ovr16/code_portion_format_modified.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			imageId.append("portionformatmodified");	 //$NON-NLS-1$
		} else if(gPortion.isPlusModified()) {
			kindModifIcon = ImageUtils.getImageDescriptor("com.mia.studio.generation.ui.jface", "icons/full/ovr16/code_portion_plus_modified.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			imageId.append("portionplusmodified");	 //$NON-NLS-1$
		} else if(gPortion.isLessModified()) {
			kindModifIcon = ImageUtils.getImageDescriptor("com.mia.studio.generation.ui.jface", "icons/full/ovr16/code_portion_less_modified.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			imageId.append("portionlessmodified");	 //$NON-NLS-1$
		} else {
			kindModifIcon = ImageUtils.getImageDescriptor("com.mia.studio.generation.ui.jface", "icons/full/ovr16/code_portion_modified_generated.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			imageId.append("portionmodifiedgenerated");	 //$NON-NLS-1$
		}
		return getOverlayImage("com.mia.studio.generation.ui.jface", imageId.toString(), portionIcon, kindModifIcon, iconOverlayPosition); //$NON-NLS-1$
	}


	/**
	 * Ajoute une icone d'alerte à une autre icone.
	 * L'image générée est mise en cache dans le gestionnaire d'images et retournée.
	 * 
	 * @param icon une icone indiquant l'état générique de l'élément
	 * @param imageId une chaine qui sera modifiée par la fonction pour contenir l'identifiant unique de l'icone dans le cache du gestionnaire d'images
	 * @return L'icone d'origine surchargée par une icone d'alerte.
	 * 
	 * @see ImageUtils#getOverlayImage(String, String, Image, ImageDescriptor, int)
	 */
	private static Image addAlertIcon(Image icon, StringBuilder imageId) {
		ImageDescriptor alertIcon = ImageUtils.getImageDescriptor("com.mia.studio.generation.ui.jface", "icons/full/ovr16/warning.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		imageId.append("alert"); //$NON-NLS-1$
		// Position 2 lets the warning coexist with the manual overlay at 1 and a kind overlay at
		// 3.
		return getOverlayImage("com.mia.studio.generation.ui.jface", imageId.toString(), icon, alertIcon, IDecoration.BOTTOM_LEFT); //$NON-NLS-1$
	}
	
	/**
	 * Ajoute une icone d'erreur à une autre icone.
	 * L'image générée est mise en cache dans le gestionnaire d'images et retournée.
	 * 
	 * @param fileIcon une icone indiquant l'état générique du fichier
	 * @param imageId une chaine qui sera modifiée par la fonction pour contenir l'identifiant unique de l'icone dans le cache du gestionnaire d'images
	 * @return L'icone d'origine surchargée par une icone d'erreur.
	 * 
	 * @see ImageUtils#getOverlayImage(String, String, Image, ImageDescriptor, int)
	 */
	private static Image addErrorIcon(Image fileIcon, StringBuilder imageId) {
		ImageDescriptor errorIcon = ImageUtils.getImageDescriptor("com.mia.studio.generation.ui.jface", "icons/full/ovr16/error.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		imageId.append("error"); //$NON-NLS-1$
		return getOverlayImage("com.mia.studio.generation.ui.jface", imageId.toString(), fileIcon, errorIcon, IDecoration.BOTTOM_RIGHT); //$NON-NLS-1$
	}

	/**
	 * Ajoute une icone indiquant le rendu en console d'un fichier,
	 * à une autre icone indiquant son état.
	 * L'image générée est mise en cache dans le gestionnaire d'images et retournée.
	 * 
	 * @param fileIcon une icone indiquant l'état générique du fichier
	 * @param imageId une chaine qui sera modifiée par la fonction pour contenir l'identifiant unique de l'icone dans le cache du gestionnaire d'images
	 * @return L'icone d'origine surchargée par une icone indiquant le rendu en console d'un fichier.
	 * 
	 * @see ImageUtils#getOverlayImage(String, String, Image, ImageDescriptor, int)
	 */
	private static Image addScreenIcon(Image fileIcon, StringBuilder imageId) {
		ImageDescriptor screenIcon = ImageUtils.getImageDescriptor("com.mia.studio.generation.ui.jface", "icons/full/ovr16/screen.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		imageId.append("onscreen"); //$NON-NLS-1$
		return getOverlayImage("com.mia.studio.generation.ui.jface", imageId.toString(), fileIcon, screenIcon, IDecoration.BOTTOM_RIGHT); //$NON-NLS-1$
	}
}
