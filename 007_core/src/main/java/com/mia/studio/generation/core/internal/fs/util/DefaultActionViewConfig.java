/*
 * A mutable settings holder that PkgFsUtils reads to decide which packages, categories, scenarios
 * and scripts to list for one meta-object. The two list getters replace a null field with an
 * immutable empty list. Because of this, callers such as getScenarios and getScripts can call
 * isEmpty and contains without null checks. The boolean flags all default to false, so a fresh
 * instance hides inherited, overridable and private scripts and does not restrict the view to
 * generation steps. The inGenerationUnit flag is not part of IActionViewConfig, so only code
 * holding this concrete class can read it.
 */
package com.mia.studio.generation.core.internal.fs.util;

import java.util.Collections;
import java.util.List;

import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.Package;

public class DefaultActionViewConfig implements IActionViewConfig {
    private List<Package> packages;
    private MetaObjectFacade metaObject;
    private List<Category> categories;
    private boolean showInheritedActions;
    private boolean showOverridableActions;
    private boolean canSeePrivateScripts;
    private boolean showOnlyGenerationSteps;
    private boolean editable;
    private boolean inGenerationUnit;

    /**
     * Until setPackages is given a non-null list, this stores and returns an immutable empty list;
     * adding to that returned list throws.
     */
    public List<Package> getPackages() {
        if (packages == null) {
            packages = Collections.emptyList();
        }
        return packages;
    }

    public void setPackages(List<Package> packages) {
        this.packages = packages;
    }

    public MetaObjectFacade getMetaObject() {
        return metaObject;
    }

    public void setMetaObject(MetaObjectFacade metaObject) {
        this.metaObject = metaObject;
    }

    /**
     * This has the same lazy empty-list rule as getPackages. An empty category list makes
     * getScenarios and getScripts return nothing.
     */
    public List<Category> getCategories() {
        if (categories == null) {
            categories = Collections.emptyList();
        }
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public boolean isShowInheritedActions() {
        return showInheritedActions;
    }

    public void setShowInheritedActions(boolean showInheritedActions) {
        this.showInheritedActions = showInheritedActions;
    }

    public boolean isCanSeePrivateScripts() {
        return canSeePrivateScripts;
    }

    public void setCanSeePrivateScripts(boolean canSeePrivateScripts) {
        this.canSeePrivateScripts = canSeePrivateScripts;
    }

    public boolean isShowOverridableActions() {
        return showOverridableActions;
    }

    public void setShowOverridableActions(boolean showOverridableActions) {
        this.showOverridableActions = showOverridableActions;
    }

    public boolean isShowOnlyGenerationSteps() {
        return showOnlyGenerationSteps;
    }

    public void setShowOnlyGenerationSteps(boolean showOnlyGenerationSteps) {
        this.showOnlyGenerationSteps = showOnlyGenerationSteps;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isInGenerationUnit() {
        return inGenerationUnit;
    }

    public void setInGenerationUnit(boolean inGenerationUnit) {
        this.inGenerationUnit = inGenerationUnit;
    }

}
