package com.mia.studio.generation.ui.jface.internal.editor.text;

import com.mia.studio.common.ui.jface.internal.editor.text.TextUtil;
import com.mia.studio.generation.ui.jface.internal.editor.IEditorUtils;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.PackageElementEditorPart;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationViewUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.hyperlink.AbstractHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlink;

import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.Template;

/**
 * Detects hyperlinks from a name under the cursor to the actions it may call, resolving the
 * current action like ActionDocumentProvider.
 */
public class ActionHyperlinkDetector extends AbstractHyperlinkDetector {

	//// FIELDS ////
	
	private final ActionDocumentProvider.ActionProvider fActionProvider;
	
	
	//// CONSTRUCTION ////

	public ActionHyperlinkDetector(ActionDocumentProvider.ActionProvider actionProvider) {
		this.fActionProvider = actionProvider;
	}
	
	public ActionHyperlinkDetector() {
		this(null);
	}

	
	//// OPERATIONS ////
	
	@Override
	public IHyperlink[] detectHyperlinks(ITextViewer textViewer,
			IRegion region, boolean canShowMultipleHyperlinks) {
		// Variables de travail :
		// 		Déclaration de la liste de TRAVAIL :
		List<IHyperlink> list = new ArrayList<IHyperlink>();
		// 		Un identifiant pour la région microscopique :
		IRegion microRegionID = null;
		//		Une référence sur la MÉTHODE :
		MOFAction action = null;
		// 		Une référence sur la région macroscopique :
		IRegion macroRegion = textViewer.getVisibleRegion();
		// 		La référence sur l'éventuel éditeur sous-jacent :
		PackageElementEditorPart editor = (PackageElementEditorPart) textViewer.getTextWidget().getData(PackageElementEditorPart.class.getName());
		// Méthode :
		//		Si le fournisseur d'actions est non null, on la récupère
		//		via lui :
		if (this.fActionProvider != null) {
			// The provider takes priority over the editor input stored on the text widget.
			action = this.fActionProvider.getAction();
		}
		// 		Si aucune méthode n'a été obtenue, on la récupère depuis l'entrée
		// de l'éditeur sous-jacent :
		if (action == null) {
			if (editor != null) {
				if (editor.getEditorInput().getPackageElement() instanceof MOFAction) {
					action = (MOFAction) editor.getEditorInput().getPackageElement();
				}
			}
		}
		// On procède à la production de l'identifiant sur une région microscopique
		// seulement si la méthode est non null :
		if (action != null) {
			// The literal scan differs for TEMPLATE sources, signalled by the last argument.
			microRegionID = TextUtil.computeLiteralAround(textViewer.getDocument().get(), region.getOffset(), action instanceof Template);
		}

		// On ne produit une proposition que si l'identifiant de région microscopique et la méthode
		// ne sont pas null et si cet identifiant se trouve dans la région macroscopique :
		if (action != null && microRegionID != null && macroRegion.getOffset() <= microRegionID.getOffset()) {
			// Récupération de la liste des actions qu'il est possible d'appeler
			// depuis microRegionID.getOffset() :
			Collection<MOFAction> actions = action.getPotentialCalledActionsAt(microRegionID.getOffset() - macroRegion.getOffset());
			// Si la liste est vide, l'action n'est pas appelable depuis l'emplacement où
			// se trouve le curseur. Toutefois on doit proposer les actions possibles,
			// on se base donc sur le nom sous le curseur pour connaître les actions possibles :
			if (actions.isEmpty()) {
				// Fallback: with no callable action at that position, every project action with
				// the same name is offered.
				String actionName = TextUtil.substring(textViewer.getDocument().get(), microRegionID);
				actions = action.getPackage().getProject().getActions(actionName);
			}
			// Pour chacune des dites actions, on produit une proposition de hyperlien :
			for (MOFAction calledAction : actions) {
				list.add(createHyperlink(microRegionID, calledAction, editor));
			}
		}
		IHyperlink[] result = null;
		if (!list.isEmpty()) {
			result = new IHyperlink[list.size()];
			list.toArray(result);
		}
		// Returns null rather than an empty array when nothing matches, as the hyperlink framework
		// expects.
		return result;
	}

	
	//// FACTORY ////
	
	/*
	 * Production d'un hyperlien.
	 */
	private static IHyperlink createHyperlink(final IRegion region, final MOFAction calledAction, final PackageElementEditorPart editorFrom) {
		return new IHyperlink() {
			
			@Override
			public void open() {
				if (editorFrom != null) {
					// The current element editor is closed before the target opens.
					editorFrom.closeElementEditor();
				}
				IEditorUtils.INSTANCE.openPackageEditorFor(calledAction);
			}
			
			@Override
			public String getTypeLabel() {
				return calledAction.getKind();
			}
			
			@Override
			public String getHyperlinkText() {
				String result = null;
				try {
					// Any failure building the qualified name falls back to the textual signature.
					result = GenerationViewUtils.getQualifiedDisplayName(calledAction);
				} catch (Exception exc) {
					result = calledAction.getTextualSignature();
				}
				return result;
			}
			
			@Override
			public IRegion getHyperlinkRegion() {
				return region;
			}
		};
	}

}
