package com.mia.studio.transformation.ui.jface.internal.editor.text.contentassist;

import com.mia.common.Resolvable;
import com.mia.metamodel.MetamodelDefinition;
import com.mia.resource.VisibilityKind;
import com.mia.studio.transformation.ui.jface.internal.editor.text.ServiceDocumentProvider;
import com.mia.studio.transformation.ui.jface.internal.editor.text.miatl.MIATLContentAssistUtil;
import com.mia.studio.transformation.ui.jface.internal.editor.text.rltl.RLTLContentAssistUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.jdt.ui.text.java.ContentAssistInvocationContext;
import org.eclipse.jdt.ui.text.java.IJavaCompletionProposalComputer;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.swt.custom.StyledText;

import scriptor.trans.rules.ModelDeclaration;
import scriptor.trans.rules.Service;
import scriptor.trans.rules.ServiceProvider;
import scriptor.trans.rules.java.JavaService;
import scriptor.trans.rules.miatl.MIAAbstractService;
import scriptor.trans.rules.rltl.RLAbstractService;

/**
 * Content assist of the service editors (MIA-TL, RL-TL) and of Java services edited in the Java
 * editor, usable both as a JDT computer and as a plain JFace processor. The edited service is read
 * from the text widget, where the service editors store it.
 */
public class ServiceCompletionProposalComputer implements IJavaCompletionProposalComputer, IContentAssistProcessor {

	/**
	 * Only this operation is told apart from addLink and removeLink when link names are collected.
	 */
	private static final String QUERY_LINK = "queryLink"; //$NON-NLS-1$

	public ServiceCompletionProposalComputer() {
		super();
	}

	/**
	 * @return the service edited in the widget, or null
	 */
	private static Service getService(StyledText widget) {
		Service result = null;
		if (widget != null) {
			// The service editors store the service under the Resolvable class name. Otherwise a
			// ServiceWrapper, if present, supplies it.
			final Object data = widget.getData(Resolvable.class.getName());
			if (data instanceof Service) {
				result = (Service) data;
			} else if (widget.getData(ServiceDocumentProvider.ServiceWrapper.class.getName()) != null) {
				result = ((ServiceDocumentProvider.ServiceWrapper) widget.getData(ServiceDocumentProvider.ServiceWrapper.class
						.getName())).getService();
			}
		}
		return result;
	}

	/**
	 * Collects the proposals for the text of the document of the given service at the offset.
	 * 
	 * @param document the edited text
	 * @param service the edited service
	 * @param offset the caret offset
	 * @param result the proposals found, appended
	 */
	public static void collectCompletionProposals(IDocument document, Service service, int offset,
			List<ICompletionProposal> result) {
		final String text = document.get();
		final boolean java = service instanceof JavaService;
		// Java services follow the prefix rules of the Java kind, and the service languages use
		// name prefixes.
		final IPrefix prefix = java ? ContentAssistUtil.getProposalPrefix(text, offset, JavaService.FACTORY.getKind())
				: ContentAssistUtil.getNamePrefix(text, offset);
		// When there is no prefix at the caret, nothing is proposed.
		if (prefix == null || IPrefix.NULL.equals(prefix)) {
			return;
		}
		final Collection<IProposalInfo> raw = new ArrayList<IProposalInfo>();
		// In Java and after invoke( or #, only the service name is written: no call code.
		boolean smart = !java && !(prefix instanceof InvocationPrefix);
		// Link and type prefixes are tested before the Java and invocation branch. This way a Java
		// service still gets link names or metaclasses for them.
		if (prefix instanceof LinkPrefix) {
			// The last argument is false only for queryLink.
			MIATLContentAssistUtil.collectLinkNameProposalInfos(service, document, (LinkPrefix) prefix,
					!QUERY_LINK.equals(((LinkPrefix) prefix).getOperation()), raw);
		} else if (prefix instanceof AbstractModelPrefix || prefix instanceof OfTypePrefix) {
			// A model prefix limits metaclasses to that model. ofType and ofClass pass null and
			// get the classes of every model the service sees.
			collectMetaClassProposalInfos(service, prefix instanceof AbstractModelPrefix ? ((AbstractModelPrefix) prefix)
					.getModelID() : null, raw);
		} else if (java || prefix instanceof InvocationPrefix) {
			collectServiceProposalInfos(service, raw);
		} else {
			// Only MIA-TL and RL-TL services get keywords. Other kinds get parameters and services
			// only.
			if (service instanceof MIAAbstractService) {
				MIATLContentAssistUtil.collectKeyworksProposalInfos((MIAAbstractService) service, document, raw);
			} else if (service instanceof RLAbstractService) {
				RLTLContentAssistUtil.collectKeyworksProposalInfos((RLAbstractService) service, document, raw);
			}
			// Parameters are offered as variables, which the proposal ordering puts first.
			for (Service.Parameter parameter : service.getParameters()) {
				raw.add(new VariableProposalInfo(parameter.getName(), parameter.getType(), VisibilityKind.PRIVATE));
			}
			// After a dot, only keywords and parameters are offered, and nothing is inserted as
			// call code.
			if (!(prefix instanceof DotPrefix)) {
				collectServiceProposalInfos(service, raw);
			} else {
				smart = false;
			}
		}
		// Filtering runs before deduplication, so for each ID the first info kept wins.
		final Set<Integer> proposed = new HashSet<Integer>();
		for (IProposalInfo info : ContentAssistUtil.camelCaseFiltering(raw, prefix.getValue())) {
			if (proposed.add(info.getID())) {
				// Every proposal replaces the whole prefix, from its offset for its length.
				result.add(new ServiceCompletionProposal(info, prefix.getOffset(), prefix.length(), smart));
			}
		}
	}

	/**
	 * The services of the scope of the edited one, itself excluded.
	 */
	private static void collectServiceProposalInfos(Service service, Collection<IProposalInfo> result) {
		// The edited service is left out by identity, not by name.
		for (ServiceProvider provider : service.getScope()) {
			for (Service called : provider.getServices()) {
				if (called != service) {
					result.add(new ServiceProposalInfo(service, called));
				}
			}
		}
	}

	/**
	 * The metaclasses of the model of the given ID, or of every model the service sees when the ID
	 * is null.
	 */
	private static void collectMetaClassProposalInfos(Service service, String modelID, Collection<IProposalInfo> result) {
		// Without a model declaration unit there are no metaclass proposals.
		if (service.getModelDeclarationUnit() == null) {
			return;
		}
		for (ModelDeclaration declaration : service.getModelDeclarationUnit().getAllModelDeclarations()) {
			final MetamodelDefinition metamodel = declaration.getMetaModel();
			// Declarations without a metamodel are skipped.
			if (metamodel != null && (modelID == null || modelID.equals(declaration.getModelID()))) {
				for (EClass eClass : metamodel.getAllMetaObjects()) {
					result.add(new StringProposalInfo(eClass.getName()));
				}
			}
		}
	}

	@Override
	public List<ICompletionProposal> computeCompletionProposals(ContentAssistInvocationContext context,
			IProgressMonitor monitor) {
		final List<ICompletionProposal> result = new ArrayList<ICompletionProposal>();
		final Service service = getService(context.getViewer().getTextWidget());
		if (service != null) {
			collectCompletionProposals(context.getDocument(), service, context.getInvocationOffset(), result);
		}
		// This list is returned unsorted, while the JFace path below sorts with
		// ServiceProposalSorter.
		return Collections.unmodifiableList(result);
	}

	@Override
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		final List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
		final Service service = getService(viewer.getTextWidget());
		if (service != null) {
			collectCompletionProposals(viewer.getDocument(), service, offset, proposals);
		}
		final ICompletionProposal[] result = proposals.toArray(new ICompletionProposal[proposals.size()]);
		Arrays.sort(result, new ServiceProposalSorter());
		return result;
	}

	@Override
	public List<IContextInformation> computeContextInformation(ContentAssistInvocationContext context,
			IProgressMonitor monitor) {
		return Collections.emptyList();
	}

	@Override
	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		return null;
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

	@Override
	public char[] getCompletionProposalAutoActivationCharacters() {
		// Completion opens after a dot, after '#' starting an RL-TL invocation, or after the quote
		// that opens a link or type name.
		return new char[] { '.', '#', '"' };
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
