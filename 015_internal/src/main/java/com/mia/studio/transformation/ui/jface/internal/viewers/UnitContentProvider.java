/*
 * Presents a transformation project unit as a tree: the unit's artefact at the top, then category
 * nodes for rules, service set imports and services, then the unit's members, with rules nesting
 * their sub-rules. Each Manageable child handed to the viewer gets this provider as a property
 * listener. A lastError change refreshes that element and its label through the wrapper held in
 * fSelf, and the listener is dropped once the element is removed or the viewer control is
 * disposed. inputChanged must run before the tree is queried, because the category branches read
 * fUnit.
 */
package com.mia.studio.transformation.ui.jface.internal.viewers;

import com.mia.common.Manageable;
import com.mia.studio.common.ui.jface.internal.utils.WorkbenchUtil;
import com.mia.studio.transformation.artefact.metamodel.MSRuleSet;
import com.mia.studio.transformation.artefact.metamodel.MSServiceSet;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.Viewer;

import scriptor.trans.rules.ProjectUnit;
import scriptor.trans.rules.RootRule;
import scriptor.trans.rules.Rule;
import scriptor.trans.rules.RuleSet;
import scriptor.trans.rules.Service;
import scriptor.trans.rules.ServiceSetImport;

/**
 * A content provider in charge of listing elements in a MIA Studio Transformation project explorer.
 */
public class UnitContentProvider implements IUnitContentProvider, PropertyChangeListener {

	/**
	 * Set in inputChanged; the category branches of getChildren, getParent and hasChildren read
	 * it.
	 */
	private ProjectUnit fUnit;
	private Viewer fViewer;
	/**
	 * Wrapper built by WorkbenchUtil.synchronize around this provider; refreshes triggered by
	 * property events go through it, not through this object directly.
	 */
	private final IUnitContentProvider fSelf = WorkbenchUtil.synchronize(IUnitContentProvider.class, this);

	@Override
	public void dispose() {
	}

	public IUnitContentProvider getSelf() {
		return fSelf;
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// The input must be a ProjectUnit or null, otherwise the cast throws.
		fUnit = (ProjectUnit)newInput;
		fViewer = viewer;
	}
	
	@Override
	public void refresh(Object element, boolean updateLabels) {
		// Does nothing for viewers that are not column viewers, or once the control is disposed.
		if ((fViewer instanceof ColumnViewer) && !fViewer.getControl().isDisposed()) {
			((ColumnViewer)fViewer).refresh(element, updateLabels);
		}
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// FIXME Mutualiser la methode dans un ContentProvider distinct
		return new Object[] {
			((ProjectUnit)inputElement).getArtefact()
			};
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		Object[] result = new Object[0];
		if (parentElement instanceof MSRuleSet) {
			// A rule set shows all three categories; a service set has no rules category.
			result = new Object[] { Rule.kinds(), ServiceSetImport.kinds(), Service.kinds() };
		} else if (parentElement instanceof MSServiceSet) {
			result = new Object[] { ServiceSetImport.kinds(), Service.kinds() };
		} else if (Rule.kinds().equals(parentElement) && (fUnit instanceof RuleSet)) {
			List<Rule> subRules = ((RuleSet)fUnit).getRootRule().getSubRules();
			result = subRules.toArray(new Object[subRules.size()]);
		} else if (ServiceSetImport.kinds().equals(parentElement)) {
			List<?> imports = fUnit.getImports();
			result = imports.toArray(new Object[imports.size()]);
		} else if (Service.kinds().equals(parentElement)) {
			Collection<?> services = fUnit.getServices();
			result = services.toArray(new Object[services.size()]);
		} else if (parentElement instanceof Rule) {
			List<Rule> subRules = ((Rule)parentElement).getSubRules();
			result = subRules.toArray(new Object[subRules.size()]);
		}

		// Every call registers the listener again on the children it returns.
		hookChangeListener(result);
		return result;
	}

	private void hookChangeListener(Object[] result) {
		for (Object object : result) {
			if (object instanceof Manageable) {
				Manageable manageable = (Manageable) object;
				manageable.removePropertyChangeListener(this); // Precaution: avoid to hook several times if getChildren() is called several times in refresh()
				manageable.addPropertyChangeListener(this); 
			}
		}
	}
	
	@Override
	public Object getParent(Object element) {
		Object parent = null;
		
		// Tested ahead of the Rule branch so that a RootRule maps to the rules category rather
		// than to getParentRule.
		if (element instanceof RootRule) {
			parent = Rule.kinds();
		} else if (element instanceof Rule) {
			parent = ((Rule)element).getParentRule();
		} else if (element instanceof ServiceSetImport) {
			parent = ServiceSetImport.kinds();
		} else if (element instanceof Service) {
			parent = Service.kinds();
		} else if (element instanceof String) {
			// Any String element is mapped to the unit itself.
			parent = fUnit;
		}

		return parent;
	}

	@Override
	public boolean hasChildren(Object element) {
		boolean result = false;
		
		if (Rule.kinds().equals(element) && (fUnit instanceof RuleSet)) {
			result = ((RuleSet)fUnit).getRootRule().getSubElementsCount() > 0;
		} else if (ServiceSetImport.kinds().equals(element)) {
			result = !fUnit.getImports().isEmpty();
		} else if (Service.kinds().equals(element)) {
			result = !fUnit.getServices().isEmpty();
		} else if (element instanceof Rule) {
			result = ((Rule)element).getSubElementsCount() > 0;
		} else {
			// Every artefact reports children, whatever its kind.
			result = element instanceof MSTransformationArtefact;
		}

		return result;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		Manageable source = (Manageable)evt.getSource();
		// A null source is ignored; a removed source or a missing or disposed viewer gets the
		// listener removed, so no refresh reaches a dead control.
		if (source == null) {
			// Nothing
		} else if (source.isRemoved() || (fViewer == null) || fViewer.getControl().isDisposed()) {
			source.removePropertyChangeListener(this);
		} else {
			// Only lastError changes trigger a refresh, which also updates labels; other property
			// changes are ignored.
			if ("lastError".equals(evt.getPropertyName())) { //$NON-NLS-1$
				getSelf().refresh(source, true); 
			}
		} 
	}

}
