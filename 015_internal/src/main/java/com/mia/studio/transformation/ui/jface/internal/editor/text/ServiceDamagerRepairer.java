package com.mia.studio.transformation.ui.jface.internal.editor.text;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.ITokenScanner;

/**
 * Damager and repairer of the service editors. Their scanners lex the whole text of the service,
 * and one edit (an opened string or comment) can change the tokens up to its end, so the damage
 * always runs from the start of the changed partition to the end of the document.
 */
public class ServiceDamagerRepairer extends DefaultDamagerRepairer {

	public ServiceDamagerRepairer(ITokenScanner scanner) {
		super(scanner);
	}

	@Override
	public IRegion getDamageRegion(ITypedRegion partition, DocumentEvent event, boolean documentPartitioningChanged) {
		// Taking the minimum covers an edit that starts before the partition. For example, with
		// the partition at 40, the edit at 35 and a document length of 100, the damage is offset
		// 35 with length 65.
		final int start = Math.min(partition.getOffset(), event.getOffset());
		return new Region(start, event.getDocument().getLength() - start);
	}
}
