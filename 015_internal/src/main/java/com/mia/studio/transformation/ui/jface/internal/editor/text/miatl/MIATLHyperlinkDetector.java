/*
 * Turns an invoke(...) expression around the caret into links to the services it calls.
 * detectHyperlinks finds where the word invoke starts before the nearest opening parenthesis
 * (computeInvocationOffset) and measures the balanced call through its closing parenthesis
 * (computeInvocationLength). It then parses that text with MIAParser and, when the first parsed
 * operator is an InvokeOperator, walks the call and its nested invoke operands through
 * gatherHyperlinks. Each call is resolved by findService against the provider of the service held
 * by the wrapper, and each resolved service becomes a ServiceHyperlink spanning the whole
 * invocation.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.text.miatl;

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
import scriptor.trans.rules.miatl.InvokeOperand;
import scriptor.trans.rules.miatl.InvokeOperator;
import scriptor.trans.rules.miatl.Operand;
import scriptor.trans.rules.miatl.ServiceCall;
import scriptor.trans.rules.miatl.io.MIAParser;
import scriptor.trans.rules.miatl.io.ParseException;

/**
 * Hyperlink Detector of the MIA Transformation Language.
 * 
 */
public class MIATLHyperlinkDetector extends AbstractHyperlinkDetector {

    /**
     * Name of the invoke operator
     */
    public static final String INVOKE = "invoke";

    /**
     * The underlying service
     */
    private final ServiceDocumentProvider.ServiceWrapper fServiceWrapper;

    /**
     * Default empty ctor
     */
    public MIATLHyperlinkDetector() {
        // With no wrapper, getService returns null, so findService never resolves a call and
        // detectHyperlinks never returns a link.
        this(null);
    }

    /**
     * Ctor
     * 
     * @param serviceWrapper
     *            the given underlying service wrapper
     */
    public MIATLHyperlinkDetector(ServiceDocumentProvider.ServiceWrapper serviceWrapper) {
        fServiceWrapper = serviceWrapper;
    }

    /**
     * The region's offset serves as the caret position; any failure along the way (no invoke
     * found, unbalanced text, parse error, non-invoke operator, no resolved service) ends in a
     * null result.
     */
    @Override
    public IHyperlink[] detectHyperlinks(final ITextViewer textViewer, IRegion region, boolean canShowMultipleHyperlinks) {
        IDocument document = textViewer.getDocument();

        // -1 when no invoke word precedes the relevant opening parenthesis; for "x = invoke (a)"
        // with the caret on a, this yields 4, the offset of the i.
        int invocationOffset = computeInvocationOffset(document, region);
        int invocationLength = 0;
        List<?> operators = null;

        if (invocationOffset > -1) {
            // Covers the text through the matching closing parenthesis, 10 for "invoke (a)" from
            // offset 4; -1 for unbalanced or unterminated text, which the test below rejects along
            // with 0.
            invocationLength = computeInvocationLength(document, invocationOffset);

            if (invocationLength > 0) {
                try {
                    // A ';' is appended before MIAParser.parseService reads the text. Parse and
                    // location errors are only written to the debug log, leaving operators null so
                    // no link results.
                    StringBuilder sb = new StringBuilder();
                    sb.append(document.get(invocationOffset, invocationLength));
                    sb.append(';');
                    operators = MIAParser.parseService(sb.toString());
                } catch (ParseException ex) {
                    DebugUtils.debug(TransformationUiJfacePlugin.getDefault(), ex.getMessage());
                } catch (BadLocationException ex) {
                    DebugUtils.debug(TransformationUiJfacePlugin.getDefault(), ex.getMessage());
                }
            }
        }

        InvokeOperator operator = null;
        // Only the first parsed operator is used, and only when it is an invoke; anything else
        // yields no links.
        if ((null != operators) && !operators.isEmpty() && (operators.get(0) instanceof InvokeOperator)) {
            operator = (InvokeOperator) operators.get(0);
        }

        List<IHyperlink> list = new ArrayList<IHyperlink>();
        Set<ServiceCall> callList = new HashSet<ServiceCall>();

        if (operator != null) {
            // Every link, including those for nested invocations, covers this same
            // whole-invocation span.
            IRegion linkRegion = new Region(invocationOffset, invocationLength);
            IRegion visible = textViewer.getVisibleRegion();
            // Links are gathered only when the invocation starts at or after the start of the
            // viewer's visible region.
            if (visible.getOffset() <= linkRegion.getOffset()) {
                gatherHyperlinks(list, linkRegion, operator.getCall(), callList);
            }
        }

        IHyperlink[] result = null;

        // IHyperlinkDetector callers expect null rather than an empty array when nothing was
        // found.
        if (!list.isEmpty()) {
            result = new IHyperlink[list.size()];
            list.toArray(result);
        }

        return result;
    }

    /**
     * Depth-first: the call is resolved first, then each parameter that is itself an invocation is
     * visited recursively, so the outer call's link comes before those of its arguments. A call
     * whose service is not found adds no link, but its nested invocations are still visited.
     */
    private void gatherHyperlinks(List<IHyperlink> list, IRegion linkRegion, ServiceCall call, Set<ServiceCall> allCalls) {
        if (!allCalls.contains(call)) {
            Service service = findService(call);

            if (service != null) {
                list.add(new ServiceHyperlink(service, linkRegion));
            }
        }

        for (Operand operand : call.getCallParameters()) {
            if ((Object) operand instanceof InvokeOperand) {
                gatherHyperlinks(list, linkRegion, ((InvokeOperand) (Object) operand).getCall(), allCalls);
            }
        }
    }

    /**
     * Computes the invocation offset for the given region.
     * 
     * @param document
     *            the given document
     * @param region
     *            the given region
     * @return the invocation offset for the given region
     */
    public static int computeInvocationOffset(IDocument document, IRegion region) {
        String text = document.get();

        int lastGroup = text.lastIndexOf('(', region.getOffset());
        // A group closed before the caret means the caret lies outside it, so no group is taken.
        if (text.lastIndexOf(')', region.getOffset() - 1) > lastGroup) {
            // With lastGroup at -1 the backward scan below starts at -2 and never runs, count
            // stays at 5, and -1 is returned.
            lastGroup = -1;
        }
        int lastClosingGroup = text.indexOf('(', region.getOffset());
        if (lastClosingGroup < 0) {
            lastClosingGroup = text.indexOf(')', region.getOffset());
        }

        // trimmable stays true only across the spaces between the parenthesis and the word; count
        // indexes INVOKE from its last letter (5) downwards, and reaching -1 means all six letters
        // matched.
        boolean trimmable = true;
        int count = INVOKE.length() - 1;

        int index;

        // walk backwards from the opening parenthesis, skipping leading spaces, matching "invoke"
        for (index = lastGroup - 1; index > 0 && count > -1; index--) {
            char c = text.charAt(index);

            if (!Character.isSpaceChar(c) || !trimmable) {
                trimmable = false;
                if (INVOKE.charAt(count) != c) {
                    break;
                }

                count--;
            }
        }

        // After the final match the loop decrements once more, stopping one before the i, so this
        // steps back onto it: for "x = invoke (a)" the loop ends at 3 and 4 is returned.
        if (index > -1) {
            index++;
        }

        // A break on a mismatching letter, or the scan ending before all six letters matched,
        // leaves count at 0 or more, so no invocation is reported.
        if (count > -1) {
            index = -1;
        }

        return index;
    }

    /**
     * Computes the invocation length from the given offset
     * 
     * @param document
     *            the given document
     * @param offset
     *            the given offset
     * @return the computed invocation length
     */
    public static int computeInvocationLength(IDocument document, int offset) {
        String text = document.get();

        // level counts open parentheses outside strings; inString and inChar track quotes; bs
        // marks a pending backslash escape inside a string; ls marks a backslash outside one,
        // which stops the scan and forces -1.
        int level = 0;
        boolean inString = false;
        boolean inChar = false;
        boolean bs = false;
        boolean ls = false;
        boolean exit = false;
        int index = 0;

        // index counts scanned characters, and the loop update runs once more after the exit
        // character, so the result includes it: "invoke (a)" from its i gives 10.
        for (index = 0; (index + offset) < text.length() && !ls && !exit; ++index) {
            char c = text.charAt(index + offset);

            switch (c) {
                case '(': {
                    if (bs) {
                        bs = false;
                    } else if (!inString) {
                        ++level;
                    }

                    break;
                }

                case ')': {
                    if (bs) {
                        bs = false;
                    } else if (!inString) {
                        // The scan ends only when a ')' brings level back to zero; a ')' at level
                        // 0 makes level negative and the scan continues.
                        exit = (--level == 0);
                    }

                    break;
                }

                // A ';' outside a string ends the expression; if parentheses are still open, level
                // is non-zero and -1 results.
                case ';': {
                    if (bs) {
                        bs = false;
                    } else if (!inString) {
                        exit = true;
                    }

                    break;
                }

                case '\"': {
                    if (bs) {
                        bs = false;
                    } else {
                        inString = !inString;
                    }

                    break;
                }

                case '\'': {
                    if (bs) {
                        bs = false;
                    } else if (!inString) {
                        inChar = !inChar;
                    }

                    break;
                }
                // Inside a string a backslash escapes the next character, and a second one toggles
                // bs back off; outside a string it sets ls, which ends the loop and makes the
                // result -1.
                case '\\': {
                    if (!inString) {
                        ls = true;
                    } else {
                        bs = !bs;
                    }

                    break;
                }
                default: {
                    // an escape only applies to the next character
                    bs = false;
                    break;
                }
            }
        }

        // Running off the end with open parentheses, ending inside a string or char literal, or
        // meeting a backslash outside a string all give -1.
        if ((level != 0) || ls || inString || inChar) {
            index = -1;
        }

        return index;
    }

    /**
     * Gets the underlying service
     * 
     * @return the underlying service
     */
    public Service getService() {
        Service service = null;

        if (fServiceWrapper != null) {
            service = fServiceWrapper.getService();
        }

        return service;
    }

    /**
     * Finds the called service from the given call
     * 
     * @param call
     *            the given call
     * @return the called service from the given call
     */
    public Service findService(ServiceCall call) {
        Service caller = getService();
        Service called = null;

        if (caller != null) {
            // Lookup goes through the calling service's provider by call name and argument count
            // with PRIVATE visibility; a null result or a result without a service leaves called
            // null.
            Service.FindResult fr = caller.getProvider().findService(call.getCallName(), call.getCallParameters().length,
                    VisibilityKind.PRIVATE);

            if ((fr != null) && (fr.getService() != null)) {
                called = fr.getService();
            }
        }

        return called;
    }
}
