package com.mia.studio.transformation.ui.jface.internal.dnd;

import com.mia.common.Resolvable;
import com.mia.common.util.Strings;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationViewHelper;

import scriptor.trans.rules.Project;
import scriptor.trans.rules.ProjectManager;
import scriptor.trans.rules.ProjectUnit;

/**
 * Base implementation of {@link ITransferable}.
 *  This object survives being serialized.
 */
public class BasicTransferable implements ITransferable {

	private static final long serialVersionUID = 3896270058980600052L;

	private String fName;
	
	/**
	 * Kept unchanged from construction so isRenamed and findMatch can locate the element under its
	 * old name.
	 */
	private final String fOriginalName;
	
	private String fDocumentation;
	
	private boolean fEnabled;
	
	private String fParentPath;
	
	/**
	 * Constructor
	 * 
	 * @param name name of this item
	 */
	public BasicTransferable(String name) {
		this(name, null, true);
	}
	
	/**
	 * Creates a copy 
	 * 
	 * @param element
	 */
	public BasicTransferable(BasicTransferable element) {
		// The copy constructor does not carry over the parent path, and the new copy's original
		// name is the source's current name, not its original one.
		this(element.getName(), element.getDocumentation(), element.isEnabled());
	}
	
	/**
	 * Constructor
	 * 
	 * @param name name of this item
	 * @param documentation documentation text
	 * @param enabled enabled state
	 */
	public BasicTransferable(String name,  String documentation, boolean enabled) {
		fName = name;
		fOriginalName = name;
		fDocumentation = documentation;
		fEnabled = enabled;
	}
	
	/**
	 * Returns the name of this item.
	 * 
	 * @return name of this item
	 */
	public String getName() {
		return fName;
	}
	
	
	/**
	 * Sets a new name for this item
	 *  
	 * @param name new name
	 */
	public void setName(String name) {
		fName = name;
	}
	
	
	/**
	 * Returns documentation text 
	 * 
	 * @return documentation text
	 */
	public String getDocumentation() {
		return fDocumentation;
	}

	/**
	 * Sets documentation for this item
	 * 
	 * @param documenation new documentation
	 */
	public void setDocumentation(String documenation) {
		fDocumentation = documenation;
	}
	
	/**
	 * Returns the original name of this node
	 * @return original name of this node
	 */
	public String getOriginalName() {
		return fOriginalName;
	}
	
	/**
	 * Returns <code>true</code> if the current name differs from the original name
	 */
	public boolean isRenamed() {
		// A null original name never counts as renamed, even if a name was set later.
		if(getOriginalName() != null && !getOriginalName().equals(getName())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the enabled state of this node
	 */
	public boolean isEnabled() {
		return fEnabled;
	}
	
	/**
	 * Sets the enabled state of this node
	 * @param value
	 */
	public void setEnabled(boolean value) {
		fEnabled = value;
	}

	
	/**
	 * Set parent path. A parent path is a string contaning the name
	 * of the project, the name of the ProjectUnit and any elements
	 * that come before it. The string is parsed and the underlying element
	 * a reference to is located.
	 *  
	 * @param parentPath parent path string
	 */
	public void setParentPath(String parentPath) {
		fParentPath = parentPath;
	}
	
	/**
	 * Gets the parent path string for this node
	 * 
	 * @return parent path string
	 */
	public String getParentPath() {
		return fParentPath;
	}

	
	/**
	 * Returns a reference to the parent element
	 * 
	 * @param projectManager the project manager that models the current workspace
	 * @param kind the elements kind. This should be the recourse kind of the element that should be returned if found.
	 * @return the element
	 */
	public Resolvable resolveParent(ProjectManager projectManager, String kind) {
		return resolve(projectManager, kind, getParentPath());
	}
	
	/**
	 * Given a path, this method finds and returns the element referred to or <code>null</code> if the element
	 * cannot be found.
	 * @param projectManager
	 * @param kind
	 * @param path
	 * @return the element or <code>null</code>
	 */
	protected static Resolvable resolve(ProjectManager projectManager, String kind, String path) {
		//See if we can resolve the node
		Resolvable element = null;
		if(kind != null && path != null) {
			
			// The backslash is escaped so split treats it literally rather than as a regex escape.
			String[] pathElements = path.split(Strings.escapeRegex("\\")); //$NON-NLS-1$
			Project project = projectManager.getProject(pathElements[0]);
			ProjectUnit unit = null;
			if(project != null) {
				 // A path with only a project segment would throw ArrayIndexOutOfBoundsException
				 // here.
				 unit = project.getUnit(pathElements[1]);
			}


			if(unit != null) {
				// Only project and unit (length 2) resolves to the unit itself. E.g. "P\U\R"
				// passes {"U","R"} to findElement, with the unit name still first.
				if(pathElements.length > 2) {
					String[] remainingPath = new String[pathElements.length-1];
					System.arraycopy(pathElements, 1, remainingPath, 0, remainingPath.length);			
					element = TransformationViewHelper.findElement(unit, kind, remainingPath);
				} else {
					element = unit;
				}
			}
		}
		return element;
	}
	
	@Override public String toString() {
		 return getName();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((fDocumentation == null) ? 0 : fDocumentation.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (fEnabled ? 1231 : 1237);
		result = prime * result + ((fName == null) ? 0 : fName.hashCode());
		result = prime
				* result
				+ ((fOriginalName == null) ? 0 : fOriginalName.hashCode());
		result = prime * result
				+ ((fParentPath == null) ? 0 : fParentPath.hashCode());
		return result;
	}

	/**
	 * Compares every field, including parent path and original name, so a renamed copy is not
	 * equal to its source.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BasicTransferable other = (BasicTransferable) obj;
		if (fDocumentation == null) {
			if (other.fDocumentation != null)
				return false;
		} else if (!fDocumentation.equals(other.fDocumentation))
			return false;
		if (fEnabled != other.fEnabled)
			return false;
		if (fName == null) {
			if (other.fName != null)
				return false;
		} else if (!fName.equals(other.fName))
			return false;
		if (fOriginalName == null) {
			if (other.fOriginalName != null)
				return false;
		} else if (!fOriginalName.equals(other.fOriginalName))
			return false;
		if (fParentPath == null) {
			if (other.fParentPath != null)
				return false;
		} else if (!fParentPath.equals(other.fParentPath))
			return false;
		return true;
	}
	
	
	
	

}
