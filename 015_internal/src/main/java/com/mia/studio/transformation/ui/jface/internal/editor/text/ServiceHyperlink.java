/*
 * Represents a clickable link to one Service over a fixed document region, showing the service's
 * short signature and opening its editor when activated.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.text;

import com.mia.studio.transformation.ui.jface.internal.editor.ITransformationEditorHelper;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.hyperlink.IHyperlink;

import scriptor.trans.rules.Service;

public class ServiceHyperlink implements IHyperlink {

    private final Service fService;
    private final IRegion fRegion;

    /**
     * The region is stored as given, so it should already cover the text to mark, as the quoted
     * span built by JavaHyperlinkDetector does.
     */
    public ServiceHyperlink(Service operator, IRegion region) {
        this.fService = operator;
        this.fRegion = region;
    }

    @Override
    public IRegion getHyperlinkRegion() {
        return this.fRegion;
    }

    @Override
    public String getTypeLabel() {
        return null;
    }

    @Override
    public String getHyperlinkText() {
        return this.fService.getShortSignature();
    }

    @Override
    public void open() {
        // Delegates to the shared editor helper instance, passing the linked service.
        ITransformationEditorHelper.INSTANCE.openEditorFor(this.fService);
    }
}
