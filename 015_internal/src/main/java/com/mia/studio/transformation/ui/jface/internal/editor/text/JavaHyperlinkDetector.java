/*
 * Turns the quoted text around the hovered offset into hyperlinks, one per service that the helper
 * finds for that text.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.text;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.AbstractHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlink;

import scriptor.trans.rules.Service;
import scriptor.trans.rules.ServiceBuilderHelper;

/**
 * A Java Hyperlink detector.
 */
public class JavaHyperlinkDetector extends AbstractHyperlinkDetector {

    private final ServiceBuilderHelper fBuildHelper;

    /**
     * Constructor
     */
    public JavaHyperlinkDetector(ServiceBuilderHelper buildHelper) {
        this.fBuildHelper = buildHelper;
    }

    /**
     * The helper
     */
    public ServiceBuilderHelper getHelper() {
        return this.fBuildHelper;
    }

    @Override
    public IHyperlink[] detectHyperlinks(ITextViewer textViewer, IRegion region, boolean canShowMultipleHyperlinks) {
        IDocument doc = textViewer.getDocument();
        String txt = doc.get();
        // Searches back from the character before the offset and forward from the offset itself;
        // for call("foo") with the offset at the first o (7), pos1 is 5 and pos2 is 9, so perhaps
        // is foo. An offset of 0 searches back from -1 and finds nothing.
        int pos1 = txt.lastIndexOf('"', region.getOffset() - 1);
        int pos2 = txt.indexOf('"', region.getOffset());
        String perhaps = null;
        if (pos1 > -1 && pos2 > -1) {
            perhaps = txt.substring(pos1 + 1, pos2);
        }

        List<IHyperlink> links = new ArrayList<IHyperlink>();
        if (perhaps != null) {
            for (Service.FindResult result : getHelper().findServices(perhaps)) {
                // The link region spans both quotes: offset pos1 and length pos2 - pos1 + 1, which
                // is 5 in the example above.
                links.add(new ServiceHyperlink(result.getService(), new Region(pos1, pos2 - pos1 + 1)));
            }
        }

        // Returns an empty array, not null, when no quote pair or no matching service is found.
        return links.toArray(new IHyperlink[links.size()]);
    }

}
