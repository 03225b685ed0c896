package com.mia.studio.transformation.ui.jface.internal.search;

import com.mia.common.util.Strings;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Display;

/**
 * Transformation element match
 *
 */
public class TransformationElementMatch {
	
	/**
	 * Where in an element the match was found; Name is the default and is left out of labels.
	 */
	public enum ContentSource {
		Source,
		Documentation,
		Name
	}
	
	/** Details style */
	public static final StyledString.Styler DETAILS_STYLE = new StyledString.Styler() { 
		public void applyStyles(TextStyle textStyle) { 
			// Display.getCurrent() is null outside the UI thread, so styles must be applied on
			// that thread.
			textStyle.foreground = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_YELLOW); 
		} 
	}; 
	
	private final String fSignature;
	private final String fKind;
	private final MSTransformationArtefact fArtefact;
	private final ContentSource fSource;
	private String fPath;
	private int fParamCount = 0;
	
	/**
	 * Constructor
	 * 
	 * @param artefact
	 * 			the artifact
	 * @param signature
	 * 			the element signature
	 * @param kind
	 * 			the element kind
	 * @param aSource
	 * 			the source of the match
	 */
	public TransformationElementMatch(MSTransformationArtefact artefact, String signature, String kind, ContentSource aSource) {
		fSignature = signature;
		fKind = kind;
		fArtefact = artefact;
		fSource = aSource;
	}
	
	/**
	 * Constructor
	 * 
	 * @param artefact
	 * 			the artifact
	 * @param signature
	 * 			the element signature
	 * @param kind
	 * 			the element kind
	 */
	public TransformationElementMatch(MSTransformationArtefact artefact, String signature, String kind) {
		this(artefact, signature, kind, ContentSource.Name);
	}
	
	/**
	 * @return the contentSource
	 */
	public ContentSource getSource() {
		return fSource;
	}
	
	/**
	 * @return the signature
	 */
	public String getSignature() {
		return fSignature;
	}
	
	/**
	 * @return the kind
	 */
	public String getKind() {
		return fKind;
	}
	
	public StyledString getLabel() {
		StyledString str = new StyledString(); 

		// Matches found in source or documentation get a styled " [in X] " prefix; name matches
		// get none.
		if (fSource != null && !ContentSource.Name.equals(fSource)) {
			str.append(" [in ", DETAILS_STYLE); //$NON-NLS-1$
			str.append(String.valueOf(fSource), DETAILS_STYLE); 
			str.append(']', DETAILS_STYLE);
			str.append(' ');
		}
		
		// The path is used when set and not empty; otherwise the signature is shown.
		String label = getPath();
		if (Strings.isEmpty(label)) {
			label = getSignature();
		}
		str.append(label);
		
		return str;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Path and parameter count are not part of the hash or equality, so two matches differing
		// only in those values are equal.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fArtefact == null) ? 0 : fArtefact.hashCode());
		result = prime * result + ((fKind == null) ? 0 : fKind.hashCode());
		result = prime * result + ((fSignature == null) ? 0 : fSignature.hashCode());
		result = prime * result + ((fSource == null) ? 0 : fSource.hashCode());
		return result;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		boolean result = this == obj;
		if (!result) {
			if (obj == null || getClass() != obj.getClass()) {
				result = false;
			} else {
				TransformationElementMatch other = (TransformationElementMatch) obj;
				
				// A null artifact, kind or signature makes a match unequal even to a copy of
				// itself, although hashCode treats null as 0.
				result = (fArtefact != null && fArtefact.equals(other.fArtefact))
						 && (fKind != null && fKind.equals(other.fKind))
						 && (fSignature != null && fSignature.equals(other.fSignature))
						 && (fSource == null && other.fSource == null || (fSource != null && fSource.equals(other.fSource)));
			}
		}
		return result;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();

		String label = getPath();
		if (Strings.isEmpty(label)) {
			label = getSignature();
		}
		str.append(label);
		
		// The source is given as a suffix here, unlike the prefix used in getLabel.
		if (fSource != null && !ContentSource.Name.equals(fSource)) {
			str.append(" (in "); //$NON-NLS-1$
			str.append(fSource);
			str.append(')');
		}
		
		return str.toString();
	}
	
	/**
     * @return the artefact
     */
    public MSTransformationArtefact getArtifact() {
        return fArtefact;
    }

	/**
	 * @param path the path to set
	 */
	public void setPath(String path) {
		fPath = path;
	}

	/**
	 * @return the path
	 */
	public String getPath() {
		return fPath;
	}

	/**
	 * @return the parametersCount
	 */
	public int getParametersCount() {
		return fParamCount;
	}

	/**
	 * @param parametersCount the parametersCount to set
	 */
	public void setParametersCount(int parametersCount) {
		fParamCount = parametersCount;
	}

}
