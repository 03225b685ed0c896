package com.mia.studio.generation.ui.jface.internal.viewers.pkg;

import com.mia.studio.generation.core.internal.fs.util.IActionViewConfig;
import com.mia.studio.generation.core.internal.fs.util.PkgFsUtils;

import org.eclipse.core.runtime.Assert;

import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.PackageElement;

/**
 * This Label Provider is an {@link ActionLabelProvider} which access to the meta-model to get some information that are not visible on {@link scriptor.generic.kernel.PackageElement}
 * 
 */
@SuppressWarnings("restriction")
public class ExtendedActionLabelProvider extends ActionLabelProvider {

    /**
     * Supplies the meta-object and packages this provider consults; the constructor rejects null.
     */
    protected final IActionViewConfig config;

    public ExtendedActionLabelProvider(IActionViewConfig viewConfig) {
        super();
        Assert.isNotNull(viewConfig);
        this.config = viewConfig;
    }

    @Override
    protected boolean isInherited(PackageElement action) {
        // Check if the action can be inherited
        // Call PkgFsUtils.packageElementCanBeInheritedBy
        MetaObjectFacade metaObject = this.config.getMetaObject();
        // Without a meta-object nothing is reported as inherited.
        if (metaObject != null && PkgFsUtils.packageElementCanBeInheritedBy(action, metaObject)) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean isOverridable(MOFAction action) {
        // Check if the action can be overridden
        return PkgFsUtils.isOverridableAction(action, config.getPackages());
    }

    @Override
    protected boolean thereAreChildrenOfKind(String kind) {
        // Check if there are any children of kind 'kind' that can be selected
        Object[] objs = PkgFsUtils.getChildren(this.config, kind, -1);
        // Limit -1 is passed through to getChildren; the loop stops at the first child that can be
        // selected, and an empty result yields false.
        boolean result = false;
        for (int i = 0; i < objs.length && !result; i++) {
            result = PkgFsUtils.elementCanBeSelected(objs[i], this.config);
        }
        return result;
    }
}
