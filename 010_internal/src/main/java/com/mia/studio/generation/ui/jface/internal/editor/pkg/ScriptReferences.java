/*
 * Answers reference queries for script navigation, anchored on one package element and one
 * reference kind. getReferencesOf resolves the given element reference and picks one of that
 * element's relation lists according to the requested kind. It passes the list's iterator to
 * collectReferences, which wraps each package element in a new reference and drops repeats by
 * qualified name. The result is an unmodifiable list, and it is empty when the element cannot be
 * resolved.
 */
package com.mia.studio.generation.ui.jface.internal.editor.pkg;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.core.util.PackageElementReference;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.view.script.IScriptReferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.util.UniqueEList;

import scriptor.generic.kernel.PackageElement;

public final class ScriptReferences implements IScriptReferences {

	/**
	 * The anchor is kept as a PackageElementReference built at construction, not as the element
	 * itself, and getReferencesOf compares against it by resolving it again.
	 */
	private final PackageElementReference fElement;
	private final RefType fType;

	public ScriptReferences(RefType referenceType, PackageElement element) {
		fElement = new PackageElementReference(element);
		fType = referenceType;
	}

	public RefType getType() {
		return fType;
	}

	public PackageElementReference getElement() {
		return fElement;
	}

	public List<PackageElementReference> getReferencesOf(RefType referenceType, PackageElementReference elementRef) {
		PackageElement element = null;
		// A resolution failure is logged as a warning instead of being thrown. It leaves element
		// null, which leads to an empty result.
		try {
			element = elementRef.getPackageElement();
		} catch (Exception ex) {
			MiaStudioLogger.logWarning(ex, GenerationUiJfacePlugin.getDefault());
		}

		Iterator<?> iterator = null;
		if (element == null) {
			iterator = Collections.emptyList().iterator();
		} else {
			switch (referenceType) {
			case ReferenceToThis:
				iterator = element.getPotentialInvokers().iterator();
				break;
			case ReferenceToCalled:
				// Only the anchor element itself lists the objects it calls. For any other
				// element, this kind falls back to that element's potential invokers.
				if (getElement().getPackageElement() == element) {
					iterator = element.getPotentialCalledObjects().iterator();
				} else {
					iterator = element.getPotentialInvokers().iterator();
				}
				break;
			case DeclarationOfThis:
				iterator = element.getSynonymObjects().iterator();
				break;
			case DeclarationOfCalled:
				iterator = element.getPotentialCalledObjects().iterator();
				break;
			// Any kind not handled above yields no references.
			default:
				iterator = Collections.emptyList().iterator();
				break;
			}
		}

		return collectReferences(iterator);
	}

	private static List<PackageElementReference> collectReferences(Iterator<?> iterator) {
		List<PackageElementReference> references = new ArrayList<PackageElementReference>();
		// Holds the qualified names already emitted, so the first element with a given name wins.
		// For example, two entries both named "a.b" produce a single reference.
		List<String> addedElements = new UniqueEList<String>();

		while (iterator.hasNext()) {
			Object nextObj = iterator.next();
			// Items that are not package elements are skipped without error.
			if (nextObj instanceof PackageElement) {
				PackageElement next = (PackageElement) nextObj;
				String nextQName = next.getQualifiedName();
				if (!addedElements.contains(nextQName)) {
					references.add(new PackageElementReference(next));
					addedElements.add(nextQName);
				}
			}
		}

		return Collections.unmodifiableList(references);
	}

}
