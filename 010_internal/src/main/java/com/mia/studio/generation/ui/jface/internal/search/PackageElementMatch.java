/*
 * Holds one search hit: the package artefact, the action signature, and the kind, meta-object and
 * category strings. equals and hashCode ignore the category, so two hits that differ only in
 * category count as the same match. createReference turns a hit into a PackageElementReference for
 * a given project.
 */
package com.mia.studio.generation.ui.jface.internal.search;

import com.mia.resource.NoSuchMetaObjectException;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.generation.core.util.PackageElementReference;

import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.Project;

public class PackageElementMatch {

	private final ManageableAction.Signature fSignature;
	private final String fKind;
	private final String fMetaObject;
	private final String fCategory;
	private final MSPackage fArtefact;

	public PackageElementMatch(MSPackage artefact, ManageableAction.Signature signature,
			String kind, String metaObject, String category) {
		fSignature = signature;
		fKind = kind;
		fMetaObject = metaObject;
		fCategory = category;
		fArtefact = artefact;
	}

	public ManageableAction.Signature getSignature() {
		return fSignature;
	}

	public String getKind() {
		return fKind;
	}

	/**
	 * Mixes artefact, meta-object, kind and signature with the usual 31-multiplier scheme, with
	 * null counting as 0; the category is left out, as in equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fArtefact == null) ? 0 : fArtefact.hashCode());
		result = prime * result + ((fMetaObject == null) ? 0 : fMetaObject.hashCode());
		result = prime * result + ((fKind == null) ? 0 : fKind.hashCode());
		result = prime * result + ((fSignature == null) ? 0 : fSignature.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = (this == obj);
		if (!result) {
			if (obj == null || getClass() != obj.getClass()) {
				result = false;
			} else {
				PackageElementMatch other = (PackageElementMatch) obj;
				// Each of the four fields must be non-null on this side, so an instance with a
				// null field equals only itself, never another copy.
				result = (fArtefact != null && fArtefact.equals(other.fArtefact)
						&& fMetaObject != null && fMetaObject.equals(other.fMetaObject)
						&& fKind != null && fKind.equals(other.fKind)
						&& fSignature != null && fSignature.equals(other.fSignature));
			}
		}
		return result;
	}

	/**
	 * Formats as signature name, colon, parameter count, for example "generate:2" for a
	 * two-parameter action.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(fSignature.getName());
		builder.append(':');
		builder.append(fSignature.getParametersCount());
		return builder.toString();
	}

	public MSPackage getArtifact() {
		return fArtefact;
	}

	public String getMetaObject() {
		return fMetaObject;
	}

	public String getCategory() {
		return fCategory;
	}

	/**
	 * The meta-object name is resolved through the project's script container;
	 * NoSuchMetaObjectException propagates when the project has no meta-object with that name.
	 */
	public PackageElementReference createReference(Project project)
			throws NoSuchMetaObjectException {
		return new PackageElementReference(getArtifact().getName(), project
				.getMMScriptsContainer().getMetaObjectFacade(getMetaObject()),
				getCategory(), getKind(), getSignature().getName(),
				getSignature().getParametersCount());
	}

}
