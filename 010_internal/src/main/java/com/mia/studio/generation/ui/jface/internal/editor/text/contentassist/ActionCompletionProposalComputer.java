package com.mia.studio.generation.ui.jface.internal.editor.text.contentassist;

import com.mia.studio.generation.ui.jface.internal.editor.pkg.PackageElementEditorPart;
import com.mia.studio.generation.ui.jface.internal.editor.text.ActionDocumentProvider;
import com.mia.studio.kernel.compiler.ActionParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.ui.text.java.ContentAssistInvocationContext;
import org.eclipse.jdt.ui.text.java.IJavaCompletionProposalComputer;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MacroService;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.PackageElement;
import scriptor.generic.kernel.Template;
import scriptor.generic.kernel.template.TemplateActionCall;

/**
 * Content assist for MÉTHODE and TEMPLATE editors, usable both as a JDT computer and as a plain
 * JFace processor.
 */
public class ActionCompletionProposalComputer
	implements IJavaCompletionProposalComputer, IContentAssistProcessor {
	
	//// CONSTRUCTION ////
	
	public ActionCompletionProposalComputer() {
		super();
	}

	
	//// CALCUL ASSISTANT ÉDITEUR JDT ////

	@Override
	public List<ICompletionProposal> computeCompletionProposals(
			ContentAssistInvocationContext context, IProgressMonitor monitor) {
		List<ICompletionProposal> result = new ArrayList<ICompletionProposal>();
		// Récupération de la référence sur l'éditeur associé à cette propriété :
		PackageElementEditorPart editor = (PackageElementEditorPart) context.getViewer().getTextWidget().getData(PackageElementEditorPart.class.getName());
		// Si l'éditeur est non nul :
		if (editor != null) {
			// In the JDT path, proposals are only computed when a PackageElementEditorPart is
			// attached to the widget.
			collectCompletionProposals(context.getViewer(), context.getInvocationOffset(), result);
		}
		return Collections.unmodifiableList(result);
	}
	
	private static void collectCompletionProposals(ITextViewer viewer, int offset, List<ICompletionProposal> result) {
		// Pour mettre à jour l'assistant à la saisie, on récupère les données dans
		// l'état :
		//		Récupération de l'élément de paquetage :
		PackageElement packageElement = (PackageElement) viewer.getTextWidget().getData(PackageElement.class.getName());
		//		Si le tout récupéré est null, on recherche le fournisseur
		//		d'actions :
		if (packageElement == null 
			&& viewer.getTextWidget().getData(ActionDocumentProvider.ActionProvider.class.getName()) != null) {
			packageElement = ((ActionDocumentProvider.ActionProvider) viewer.getTextWidget().getData(ActionDocumentProvider.ActionProvider.class.getName())).getAction();
		}
		// Calcul de la proposition :
		if (packageElement != null) {
			collectCompletionProposals(viewer.getDocument(), packageElement, offset, result);			
		}
	}
	
	/**
	 * Collecte dans le tableau associé les propositions de complétion pour le document
	 * donné en argument à partir de l'élément de paquetage de référence (le conteneur
	 * de l'action en cours d'édition par exemple), adapaté à la position de curseur
	 * fournie également en argument.
	 * 
	 * @param document un document
	 * @param packageElement l'élément de paquetage de référence
	 * @param offset une position de curseur de référence dans le document
	 * @param result une liste à compléter des propositions trouvées
	 */
	public static void collectCompletionProposals(IDocument document,
			                                      PackageElement packageElement,
			                                      int offset,
			                                      List<ICompletionProposal> result) {
		IPrefix prefix = ContentAssistUtil.getProposalPrefix(document.get(), offset,
															 packageElement instanceof Template);
		// Si le préfixe n'est pas vide, on produit une sélection par la nomenclature
		// sachant que si on est dans un TEMPLATE, on produit toujours une sélection par
		// la nomenclature seule puisqu'il est toujours possible d'utiliser le nom du
		// TEMPLATE courant :
		if (!IPrefix.NULL.equals(prefix) && (!IPrefix.EMPTY.equals(prefix) || packageElement instanceof Template)) {
			collectNameProposal(document, offset,
			                    packageElement, prefix, result); 
		} else {
			// Otherwise the text is scanned for an action-name prefix used for implicit manager
			// calls.
			prefix = ContentAssistUtil.getProposalPrefixActionName(document.get(), offset);
			//  Implémentation d'un préfixe indiquant que l'on est dans un emplacement où
			// le manager peut être invoqué pour appeler une action :
			if (!IPrefix.NULL.equals(prefix)) {
				collectManagerInvocationProposal(offset, packageElement, prefix, result);
			}
		}
	}
	
	 /*
	  * Collecte une proposition d'appel implicite à une action par simple
	  * invocation du manager dans le cas où l'élément de paquetage de référence
	  * n'est pas un TEMPLATE.
	  */
	private static void collectManagerInvocationProposal(int offset,
			PackageElement element, IPrefix prefix,
			List<ICompletionProposal> result) {
		// Primo, si l'élément n'est pas une action, on n'effectue pas ce type de
		// recherche :
		if (element instanceof MOFAction) {
			// Proposal IDs already added are tracked so duplicate IDs are proposed only once.
			Map<Integer, Integer> proposedSig = new HashMap<Integer, Integer>();
			Collection<IProposalInfo> rawProposals = 
				getPotentialReplacers(element, prefix);
			for (IProposalInfo proposalInfo : ContentAssistUtil.camelCaseFiltering(rawProposals,
					                                                                prefix.getValue())) {
				Integer infoID = proposalInfo.getID();
				if (proposedSig.get(infoID) == null) {
					proposedSig.put(infoID, infoID);
					// Calcul des données de remplacement :
					int replacementStart = offset - prefix.length();
					int replacementLength = prefix.length();
					result.add(new ActionCompletionProposal(proposalInfo, replacementStart,
															replacementLength, true));
				}
			}
		}
	}


	private static void collectNameProposal(IDocument document, int offset,
			PackageElement element, IPrefix prefix,
			List<ICompletionProposal> result) {
		// Liste de travail permettant d'éviter de proposer deux entrées portant
		// le même identifiant :
		Map<Integer, Integer> proposedElements = new HashMap<Integer, Integer>();
		// Calcul de la position de curseur et de la longueur de la chaîne
		// de caractères à remplacer :
		ReplacementData replacement = null;
		// On collecte l'entièreté des éléments qu'il est possible de
		// proposer, ie l'entièreté des propriétés et des méthodes
		// appelables depuis l'objet en cours d'édition  :
		Collection<IProposalInfo> rawProposals = 
			getPotentialReplacers(element, prefix);
		Collection<IProposalInfo> filteredProposals; 
		// Selon le type du préfixe, on choisit la partie du préfixe utilisée
		// pour le filtrage par camel-case :
		if (prefix instanceof TemplateArgsPrefix) {
			filteredProposals = ContentAssistUtil.camelCaseFiltering(rawProposals,
													   ((TemplateArgsPrefix) prefix).getArgumentNamePrefix());
		} else if (prefix instanceof TemplateCallPrefix) {
			filteredProposals = ContentAssistUtil.camelCaseFiltering(rawProposals,
					                                   ((TemplateCallPrefix) prefix).getCallPrefix());
		} else {
			filteredProposals = ContentAssistUtil.camelCaseFiltering(rawProposals,
					                                                 prefix.getValue());
		}
		// Pour les propositions finalement retenues, on produit une entrée
		// dédiée :	
		for (IProposalInfo proposalInfo : filteredProposals) {
			// On évite d'ajouter deux fois la même proposition :
			Integer infoID = proposalInfo.getID();
			if (proposedElements.get(infoID) == null) {
				proposedElements.put(infoID, infoID);
				if (replacement == null) {
					// Replacement data is computed once, lazily, only if at least one proposal
					// survives the filtering.
					replacement = computeReplacementData(document, offset, element, prefix);
				}
				result.add(new ActionCompletionProposal(proposalInfo,
									  replacement.getStart(),
									  replacement.getLength(),
									  replacement.isCall()));
			}
		}
	}
	
	/*
	 * Calcule les données de remplacement si l'élément de paquetage en cours d'édition
	 * est une MÉTHODE ou calcule les données de remplacement si l'élément de paquetage
	 * en cours d'édition est un TEMPLATE.
	 */
	private static ReplacementData computeReplacementData(IDocument document,
			int offset, PackageElement element, IPrefix prefix) {
		ReplacementData data = null;
		//  Calcul des données du remplacement si l'élément en cours d'édition est un
		// TEMPLATE :
		if (element instanceof Template) {
			data = new TemplateProposalReplacementComputer(document.get(),
									   prefix, offset).process();
		//  Sinon, on affecte toujours la taille du préfixe auquel des informations
		// potentielles sur la fin de la chaîne de caractères sont ajoutées :
		} else {
			String text = document.get();
			String suffix = ContentAssistUtil.getProposalSuffix(text, offset);
			int replacementStart;
			// Si le préfixe correspond à un espace vide mais qu'en fait l'élément en 
			// cours d'édition est une MÉTHODE, on se trouve dans un emplacement
			// où l'activation est spécifique, comme avec un '(' ou un ','. Les informations du
			// remplacement sont donc basées sur la seule position du curseur :
			if (IPrefix.EMPTY.equals(prefix)) {
				// An empty prefix has no meaningful offset, so the insertion starts at the cursor.
				replacementStart = offset;
			} else {
				replacementStart = prefix.getOffset();
			}
			// Replaces the prefix plus the identifier tail after the cursor, e.g. prefix "ge" and
			// suffix "tX" give length 4.
			int replacementLength = prefix.length() + suffix.length();
			data = new ReplacementData(replacementStart, replacementLength, false);
		}
		return data;
	}
	
	/*
	 * Parcourt les paramètres de l'action en cours d'édition et les ajoute comme
	 * propositions potentielles.
	 */
	private static void collectParameterProposalInfos(MOFAction element, Collection<IProposalInfo> result) {
		// Parameters flagged as system are never proposed.
		for (ActionParameter parameter : element.getCode().getParameters()) {
			if (!parameter.isSystem()) {
				result.add(new ActionParameterProposalInfo(parameter));
			}
		}
	}

	/*
	 * Retourne la liste des éléments que l'élément de paquetage de référence
	 * passé en argument peut appeler.
	 */
	private static Collection<IProposalInfo> getPotentialReplacers(PackageElement element, IPrefix prefix) {
		Collection<IProposalInfo> result = new ArrayList<IProposalInfo>();
		// Si l'élément est un TEMPLATE :
		if (element instanceof Template) {
			if (prefix instanceof TemplateCallPrefix) {
				collectTemplateCallProposalInfos((Template) element, (TemplateCallPrefix) prefix, result);
			} else {
				// Collecte des paramètres et des actions depuis le gestionnaire
				// d'objets :
				// 		Les propositions de paramètres sont toujours ajoutées.
				// 		On ajoute les propositions d'actions seulement si le
				// préfixe n'est pas une suite d'arguments TEMPLATE ; pour un
				// argument d'appel, seules les actions sans paramètre sont retenues :
				collectParameterProposalInfos((Template) element, result);
				if (!(prefix instanceof TemplateArgsPrefix)) {
					int maxParamCount = -1;
					if (prefix instanceof TemplateCallArgumentPrefix) {
						// For a call argument, only actions with zero parameters are kept; -1
						// means no limit.
						maxParamCount = 0;
					}
					collectProposalInfos(element,
												 ((Template)element).getMetaObjectFacade().getAllActions(),
							                     result, maxParamCount, null);					
				}
			}
		} else {
			// Sinon on suppose qu'il s'agit d'activer simplement les propositions
			// d'appels de méthodes lors de l'invocation du manager :
			collectProposalInfos(element,
								 element.getPackage().getAllActionsInContainer(), result, -1, null);			
		}
		return Collections.unmodifiableCollection(result);
	}
	
	/*
	 * Calcule et ajoute les propositions correspondant à la suite
	 * de succession dans l'appel représenté par le préfixe passé en argument
	 * pour l'élément en cours d'édition.
	 */
	private static void collectTemplateCallProposalInfos(Template element,
			TemplateCallPrefix prefix, Collection<IProposalInfo> result) {
		TemplateActionCall call = prefix.getCall();
		MetaObjectFacade metaObject = element.getMetaObjectFacade();
		MOFAction action = metaObject.getActionNamed(new ManageableAction.Signature(call.getActionName(), call.getParameters()));
		// Si on est sur une action de type macro-service, on calcule
		// les métas suivantes selon le modèle d'appel indiqué dans le
		// préfixe :
		if (action instanceof MacroService) {
			// Walks the call chain, moving to each macro-service's return meta (or its own meta)
			// until the chain ends.
			do {
				if (action instanceof MacroService) {
					MetaObjectFacade newMeta = ((MacroService) action).getReturnMeta();
					// Si l'appel ne reconnait pas le concept de meta-retournée,
					// on considère la meta de l'action :
					if (newMeta == null) {
						metaObject = action.getMetaObjectFacade();
					} else {
						metaObject = newMeta;
					}
				} else {
					// Cette situation se produit lorsqu'on est déjà sur
					// une action simple mais qu'on continue malgré tout
					// à vouloir compléter via le préfixe. On dédicace alors
					// la métaObjectRetournée à null... à la fin de cette
					// boucle, les propositions seront donc inexistantes.
					if (action != null) {
						// A plain action in mid-chain clears the meta, which stops the loop and
						// yields no proposals.
						metaObject = null;
					}
				}
				// Appel suivant :
				call = call.getNextCall();
				// Si l'appel suivant et la métaObjet retournée sont non null
				// on recherche à nouveau l'action :
				if (call != null && metaObject != null) {
					action = metaObject.getActionNamed(new ManageableAction.Signature(call.getActionName(), call.getParameters()));
				}
			} while (call != null && metaObject != null);
		}
		// Si la métaObjet retournée est non null, on produit les propositions résultantes
		if (metaObject != null) {
			collectProposalInfos(element, metaObject.getAllActions(), result, -1, prefix.getValue());
		}
	}

	
	private static void collectProposalInfos(PackageElement target, Collection<MOFAction> actions, Collection<IProposalInfo> result, int maxParameterCount, String replacementPrefix) {
		// Toutes les propositions scalaires peuvent le cas échéant être ajoutées :
		for (MOFAction action : actions) {
			// On n'ajoute les propriétés que si l'objet en cours d'édition leur correspondent :
			if (!isForbiddenProperty(action) && checkPropertyOwner(action, target)
				&& (maxParameterCount < 0 || action.getParameters().length == maxParameterCount)) {
				if (action.isProperty()) {
					result.add(new ActionPropertyProposalInfo(target, action));
				} else {
					result.add(new ActionProposalInfo(target, action, replacementPrefix));
				}
			}
		}
	}

	/*
	 * Vérifie que le propriétaire de l'action est l'objet en cours d'édition.
	 * Pour des méthodes ordinaires, dédicace toujours {@code true}.
	 */
	private static boolean checkPropertyOwner(final MOFAction action, final PackageElement element) {
		boolean result = true;
		// Properties are offered only to their owner; ordinary actions always pass.
		if (action.isProperty() && !element.equals(action.getOwner())) {
			result = false;
		}
		return result;
	}
	
	/*
	 * Vérifie si une propriété est autorisée à être proposée ou non.
	 */
	private static boolean isForbiddenProperty(MOFAction action) {
		boolean result = false;
		String name = action.getName();
		// Names with "$" are hidden except those ending in "$BeginTag" or "$EndTag", e.g.
		// "a$BeginTag" is allowed.
		if (name.contains("$") && !name.matches(".+\\$(BeginTag|EndTag)")) {
			result = true;
		}
		return result;
	}

	@Override
	public List<IContextInformation> computeContextInformation(
			ContentAssistInvocationContext context, IProgressMonitor monitor) {
		return Collections.emptyList();
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public void sessionStarted() {
		// Nothing to do.
	}

	@Override
	public void sessionEnded() {
		// Nothing to do.
	}

	
	//// CALCULATE ////
	
	/*
	 * Calcul des propositions d'assistant à la saisie pour les classes ordinaires.
	 */
	@Override
	public ICompletionProposal[] computeCompletionProposals(
			ITextViewer viewer, int offset) {
		List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
		// Calcul des propositions :
		collectCompletionProposals(viewer, offset, proposals);
		// Tri et retour :
		ICompletionProposal[] result = new ICompletionProposal[proposals.size()];
		proposals.toArray(result);
		// Only this JFace path sorts the proposals; the JDT path returns them in collection order.
		Arrays.sort(result, new ActionProposalSorter());
		return result;
	}

	@Override
	public IContextInformation[] computeContextInformation(ITextViewer viewer,
			int offset) {
		// On ne propose aucune information de contexte.
		return null;
	}

	@Override
	public char[] getCompletionProposalAutoActivationCharacters() {
		return null;
	}

	@Override
	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	@Override
	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}

}
