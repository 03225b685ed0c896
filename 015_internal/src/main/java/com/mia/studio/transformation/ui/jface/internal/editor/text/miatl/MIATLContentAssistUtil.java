package com.mia.studio.transformation.ui.jface.internal.editor.text.miatl;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.editor.text.TextUtil;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.editor.text.contentassist.IProposalInfo;
import com.mia.studio.transformation.ui.jface.internal.editor.text.contentassist.KeywordProposalInfo;
import com.mia.studio.transformation.ui.jface.internal.editor.text.contentassist.LinkNameProposalInfo;
import com.mia.studio.transformation.ui.jface.internal.editor.text.contentassist.LinkPrefix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jface.text.IDocument;

import scriptor.trans.rules.ModelDeclaration;
import scriptor.trans.rules.ModelDeclarationUnit;
import scriptor.trans.rules.Service;
import scriptor.trans.rules.TypeKind;
import scriptor.trans.rules.Variable;
import scriptor.trans.rules.miatl.LinkOperator;
import scriptor.trans.rules.miatl.MIAAbstractService;
import scriptor.trans.rules.miatl.MIAActionService;
import scriptor.trans.rules.miatl.MIAQueryService;
import scriptor.trans.rules.miatl.MIAVariable;
import scriptor.trans.rules.miatl.io.MIAParser;
import scriptor.trans.rules.miatl.io.Token;

/**
 * Utility class for the MIATL language content assist.
 */
public final class MIATLContentAssistUtil {

	private MIATLContentAssistUtil() {
		// Prevent instantiation
	}

	/**
	 * check is keyword is enable for the current service
	 * 
	 * @param service service to be tested
	 * @param keyword keyword to be tested
	 * @return return true if, the keyword is allowed
	 */
	private static boolean checkKeyword(MIAAbstractService service, String keyword) {
		boolean accept = true;

		if (service instanceof MIAQueryService || service instanceof MIAActionService) {
			// Query and action services are not offered the "return" keyword. Every other service
			// kind, or null, accepts all keywords.
			accept = !"return".equals(keyword); //$NON-NLS-1$
		}

		return accept;
	}

	/**
	 * Collects MIATL keywords
	 * 
	 * @param element current element
	 * @param document current document
	 * @param result collected proposal information
	 */
	public static void collectKeyworksProposalInfos(MIAAbstractService element, IDocument document,
			Collection<IProposalInfo> result) {

		/* main keywords */
		for (String keyword : MIATLContentType.KEYWORDS) {
			if (checkKeyword(element, keyword)) {
				result.add(new KeywordProposalInfo(keyword));
			}
		}

		/* operators */
		for (String keyword : MIATLContentType.OPERATOR_KEYWORDS) {
			result.add(new KeywordProposalInfo(keyword));
		}

		/* constants */
		for (String keyword : MIATLContentType.CONSTANT_KEYWORDS) {
			result.add(new KeywordProposalInfo(keyword));
		}
	}

	/**
	 * Collects link names from the specified variable, or if the variable is {@code null} or if associated metaobject
	 * can't be found, use all link name in the model set.
	 * 
	 * @param element MIATL service
	 * @param variableName variable name
	 * @param modifiableOnly only collects modifiable feature if {@code true}
	 * @param result proposal information
	 */
	public static void collectLinkNameProposalInfos(Service element, String variableName, boolean modifiableOnly,
			Collection<IProposalInfo> result) {

		// variable declaration
		EClass eClass = null;

		// get type represented by the variable name
		TypeKind type = null;
		// Local variables are looked up before parameters, so a local hides a parameter of the
		// same name.
		Variable localVariable = element.getBuilderHelper().findLocalVariable(variableName);
		if (localVariable != null) {
			type = localVariable.getType();
		} else {
			// look in the parameter
			Service.Parameter param = element.getParameter(variableName);
			if (param != null) {
				type = param.getType();
			}
		}

		// get associated metaobject
		if ((type != null) && type.isModelType()) {
			// Only model types resolve to a metaobject; a primitive type or an unknown name gives
			// null and the fallback below.
			eClass = element.getBuilderHelper().findMetaObject((((TypeKind.ModelType) type).getModelID()).getID(),
					((TypeKind.ModelType) type).getName());
		}

		if (eClass != null) {

			for (EStructuralFeature feature : eClass.getEAllStructuralFeatures()) {
				// When modifiableOnly is set, features that are not changeable are skipped.
				if (modifiableOnly && !feature.isChangeable()) {
					continue;
				} else {
					result.add(new LinkNameProposalInfo(feature));
				}
			}

		} else {

			// Fallback when no metaobject is found: modifiableOnly is ignored, and only changeable
			// features are listed, each name once.
			collectAllLinkProposalInfos(element, result);
		}

	}

	/**
	 * Collects link names based on the operator left hand operand.<br>
	 * 
	 * @param element MIATL service to be evaluated
	 * @param document current document
	 * @param prefix link prefix
	 * @param modifiableOnly only collect modifiable link if {@code true}
	 * @param result proposal information
	 */
	public static void collectLinkNameProposalInfos(Service element, IDocument document, LinkPrefix prefix,
			boolean modifiableOnly, Collection<IProposalInfo> result) {

		/* retrieve the file content from the document */
		String text = document.get();
		LinkOperator linkOperator = null;
		// Finds the last occurrence of the operation at or before the caret offset. If it is
		// missing this is -1, and the substring below throws.
		int textShift = text.lastIndexOf(prefix.getOperation(), prefix.getOffset());

		/* get the link prefix */
		List<Token> tokens = new ArrayList<Token>();
		try {
			// Parse errors are only traced; tokens read before the failure are still used.
			MIAParser.parseTokens(text.substring(textShift), tokens);
		} catch (Exception ex) {
			DebugUtils.debug(TransformationUiJfacePlugin.getDefault(), ex.getMessage());
		}

		Token startToken = null;
		Token endToken = null;

		for (Token token : tokens) {
			// The first token that matches the operation text marks the start of the link
			// expression.
			if (startToken == null && prefix.getOperation().equals(token.image)) {
				startToken = token;
				continue;
			}

			// token kind ending the link operation
			if (token.kind == 43) {
				endToken = token;
				break;
			}
		}

		/* try to find the link emission name from left hand operand */
		if ((endToken != null) && (startToken != null)) {
			try {

				// Token columns are 1-based, so beginLine and endColumn are shifted to 0-based
				// before converting. Subtracting the image length gives the token start, and
				// textShift maps the offset back into the full text.
				int startIndex = textShift
						+ TextUtil.getCharacterOffset(document, startToken.beginLine - 1, startToken.endColumn - 1)
						- startToken.image.length() + 1;
				int endIndex = textShift
						+ TextUtil.getCharacterOffset(document, endToken.beginLine - 1, endToken.endColumn - 1) + 1;
				String linkOperation = text.substring(startIndex, endIndex);
				// The extracted fragment is reparsed on its own so its first operator can be
				// checked as a link.
				List<?> operators = MIAParser.parseAction(linkOperation);

				if (operators != null && !operators.isEmpty()) {
					if (operators.get(0) instanceof LinkOperator) {
						linkOperator = (LinkOperator) operators.get(0);
					}
				}
			} catch (Exception ex) {
				MiaStudioLogger.logWarning(ex, TransformationUiJfacePlugin.getDefault());
			}

		}

		// The link names are narrowed to one type only when the left operand is a plain variable;
		// any other operand lists all links.
		if ((linkOperator != null) && (linkOperator.getStart() instanceof MIAVariable)) {

			collectLinkNameProposalInfos(element, ((MIAVariable) linkOperator.getStart()).getName(), modifiableOnly,
					result);

		} else {

			collectAllLinkProposalInfos(element, result);

		}

	}

	/**
	 * Collects all declared changeable link features, once per feature name.
	 * 
	 * @param element current service
	 * @param result result set
	 */
	private static void collectAllLinkProposalInfos(Service element, Collection<IProposalInfo> result) {
		ModelDeclarationUnit unit = element.getModelDeclarationUnit();
		if (unit != null) {
			// Used as a set of feature names already added, so features that share a name across
			// classes or models are proposed once.
			Map<String, String> processedFeatures = new HashMap<String, String>();

			for (ModelDeclaration modelDeclaration : unit.getAllModelDeclarations()) {

				MetamodelDefinition metamodel = modelDeclaration.getMetaModel();
				if (metamodel != null) {
					for (EClass eClass : metamodel.getAllMetaObjects()) {

						for (EStructuralFeature feature : eClass.getEAllStructuralFeatures()) {
							if (processedFeatures.containsKey(feature.getName())) {
								continue;
							}

							// A name is recorded only when the feature is changeable, so a later
							// changeable feature with the same name can still be added.
							if (feature.isChangeable()) {
								processedFeatures.put(feature.getName(), feature.getName());
								result.add(new LinkNameProposalInfo(feature));
							}

						}
					}
				}
			}
		}

	}

}
