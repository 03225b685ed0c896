/*
 * Turns a service invocation in RLTL text into hyperlinks to the services it calls.
 * detectHyperlinks finds the last '#' before the first '(' at or after the given offset, then
 * measures the balanced call text with computeInvocationLength and parses it with RLParser. If the
 * first parsed element is an InvokeOperator, it walks that call and its nested invocation
 * arguments. Each call name and argument count is resolved through the provider of the wrapper's
 * service, and each resolved service gets a ServiceHyperlink spanning the whole invocation.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.text.rltl;

import com.mia.resource.VisibilityKind;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.editor.text.ServiceDocumentProvider;
import com.mia.studio.transformation.ui.jface.internal.editor.text.ServiceHyperlink;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.AbstractHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlink;

import scriptor.trans.rules.Service;
import scriptor.trans.rules.rltl.InvokeOperand;
import scriptor.trans.rules.rltl.InvokeOperator;
import scriptor.trans.rules.rltl.Operand;
import scriptor.trans.rules.rltl.ServiceCall;
import scriptor.trans.rules.rltl.io.ParseException;
import scriptor.trans.rules.rltl.io.RLParser;

public class RLTLHyperlinkDetector 
	extends AbstractHyperlinkDetector {

	private final ServiceDocumentProvider.ServiceWrapper fServiceWrapper;
	
	/**
	 * With no wrapper, getService returns null, so no link ever resolves.
	 */
	public RLTLHyperlinkDetector() {
		this(null);
	}
	
	public RLTLHyperlinkDetector(ServiceDocumentProvider.ServiceWrapper serviceWrapper){
		fServiceWrapper = serviceWrapper;
	}

	@Override
	public IHyperlink[] detectHyperlinks(
			ITextViewer textViewer, 
			IRegion region,
			boolean canShowMultipleHyperlinks) {
		
		IHyperlink[] result = null;
		
		
		IDocument document = textViewer.getDocument();
		
		List<?> result2 = null;
		
		InvokeOperator invokeOperator = null;
		// Any negative value means no invocation start was found.
		int absSrvCallOffset = computeInvocationOffset(document, region);
		int relSrvCallOffset = 0;
		if (absSrvCallOffset > -1){	
			// A length of -1 marks an invalid or unbalanced call, and parsing is skipped.
			relSrvCallOffset = computeInvocationLength(document, absSrvCallOffset);
			if (relSrvCallOffset > 0){
				try {
					// Parse and location failures are only logged at debug level and produce no
					// links.
					result2 = RLParser.parseService(document.get(absSrvCallOffset, relSrvCallOffset));
				} catch (ParseException e) {
					DebugUtils.debug(TransformationUiJfacePlugin.getDefault(), e.getMessage());
				} catch (BadLocationException e) {
					DebugUtils.debug(TransformationUiJfacePlugin.getDefault(), e.getMessage());
				}
			}
		}
		if (result2 != null && (!result2.isEmpty())){
			Object o = result2.get(0);
			if (o instanceof InvokeOperator){
				invokeOperator = (InvokeOperator) o;
			}
		}


		List<IHyperlink> hyperlinks = new ArrayList<IHyperlink>();
		Set<ServiceCall> already = new HashSet<ServiceCall>();
		if (invokeOperator != null){
			IRegion hyperlinkRegion = new Region(absSrvCallOffset, relSrvCallOffset);
			IRegion visibleRegion = textViewer.getVisibleRegion();
			int documentOffset = visibleRegion.getOffset();
			// Links are produced only when the invocation starts at or after the start of the
			// visible region.
			if (documentOffset <= hyperlinkRegion.getOffset()){
				gatherHyperlinks(hyperlinks, hyperlinkRegion, invokeOperator.getCall(), already);
			}
		}
		
		// Returns null rather than an empty array when nothing was found.
		if (! hyperlinks.isEmpty()){
			result = new IHyperlink[hyperlinks.size()];
			hyperlinks.toArray(result);
		}
	
		return result;
	}
	
	/**
	 * Visits the call, then each nested invocation argument depth-first, and all links share one
	 * region; for #a(#b(x)) the links point to a and then b, both covering the full text.
	 */
	private void gatherHyperlinks(
			List<IHyperlink> list, 
			IRegion linkRegion,
			ServiceCall call, 
			Set<ServiceCall> allCalls){
		
		if (! allCalls.contains(call)){
			Service service = findService(call);
			if (service != null){
				list.add(new ServiceHyperlink(service, linkRegion));
			}
		}
		
		for (Operand aCallParam : call.getCallParameters()) {
			if (aCallParam instanceof InvokeOperand){
				InvokeOperand invoke = (InvokeOperand) aCallParam;
				gatherHyperlinks(list, linkRegion, invoke.getCall(), allCalls);
			}	
		}
		
	}

	/**
	 * Finds the first '(' at or after the region offset, then scans backward for '#'. In "x =
	 * #foo(1)" with offset 2, the '(' is at 8, the '#' is found at 4, and the candidate "foo"
	 * passes, so 4 is returned. The text between '#' and '(' must be non-empty and contain no
	 * parentheses, else -1 is returned. With no '(' after the offset, the result is -2.
	 */
	public static int computeInvocationOffset(IDocument document, IRegion region){
		String content = document.get();
		
		int inlIndex = -1;
		int invIndex = -1;
		inlIndex = content.indexOf('(', region.getOffset());
		invIndex = inlIndex - 1;
		while (invIndex > -1){
			char aChar = content.charAt(invIndex);
			if (aChar == '#'){
				break;
			}
			invIndex--;
		}
		if (invIndex > -1){
			String invCandidate = content.substring(invIndex + 1, inlIndex);
			if (! invCandidate.matches("[^\\(\\)]+")){
				invIndex = -1;
			}
		}
		return invIndex;
	}

	/**
	 * Counts parentheses outside double-quoted strings from offset, stopping when the depth
	 * returns to zero or at an unquoted ';'. The result is the number of characters consumed: from
	 * offset 4 in "x = #foo(1)" it stops after ')' with 7, covering "#foo(1)".
	 */
	public static int computeInvocationLength(IDocument document, int offset){
	
		String content = document.get();
		
		int counter = 0;
		boolean inString = false;
		boolean inSChar = false;
		boolean escape = false;
		boolean broken = false;
		int offset2 = 0;
		boolean finished = false;
		while ( offset2 + offset < content.length() &&
				(! broken) &&
				(!finished) ){
			char aChar = content.charAt(offset2 + offset);
			switch (aChar) {
			case '(':
				if (escape){
					escape = false;
				}
				else if (! inString){
					counter++;
				}
				break;
			case ')':
				if (escape){
					escape = false;
				}
				else if (! inString){
					counter--;
					if (counter == 0){
						finished = true;
					}	
				}
				break;
			// Inside a string, a backslash toggles escaping of the next special character; outside
			// a string it aborts the scan.
			case '\\':
				if (! inString){
					broken = true;
				}
				else{
					escape = ! escape;
				}
				break;
			case '\"':
				if (escape){
					escape = false;
				}
				else{
					inString = ! inString;
				}
				break;
			case '\'':
				if (escape){
					escape = false;
				}
				else if (! inString){
					inSChar = ! inSChar;
				}
				break;
			case ';':
				if (escape){
					escape = false;
				}
				else if (! inString){
					finished = true;
				}
				break;
			default:
				break;
			}
			offset2++;
		}
		
		int result = -1;
		// The result is -1 if the depth is non-zero, the scan was broken, or a double- or
		// single-quote run is left open.
		if (! ((counter != 0) ||
				  broken ||
				  inString ||
				  inSChar)){
			
			result = offset2;
		}
		
		return result;
		
	}
	
	public Service getService(){
		Service result = null;
		if (fServiceWrapper != null){
			result = fServiceWrapper.getService();
		}
		
		return result;
	}
	
	/**
	 * Looks up the call by name and parameter count through the caller's provider with PRIVATE
	 * visibility, and returns null when there is no caller service or no match.
	 */
	public Service findService(ServiceCall call){
		Service callerService = getService();
		Service result = null;
		if (callerService != null){
			Service.FindResult findResult = callerService.getProvider().findService(
					call.getCallName(), 
					call.getCallParameters().length,
					VisibilityKind.PRIVATE);
			if (findResult != null){
				if (findResult.getService() != null){
					result = findResult.getService();
				}
			}
			
		}
		
		return result;
	}
	
}
