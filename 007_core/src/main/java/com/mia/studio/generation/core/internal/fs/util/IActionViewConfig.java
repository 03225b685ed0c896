/*
 * The read-only view settings consumed by PkgFsUtils: the selected packages and categories, the
 * target meta-object, and flags controlling inheritance, overriding, private scripts and
 * generation-step filtering.
 */
package com.mia.studio.generation.core.internal.fs.util;

import java.util.List;

import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.Package;

public interface IActionViewConfig {

    List<Package> getPackages();

    MetaObjectFacade getMetaObject();

    List<Category> getCategories();

    boolean isShowInheritedActions();

    boolean isCanSeePrivateScripts();

    boolean isShowOverridableActions();

    boolean isShowOnlyGenerationSteps();

    boolean isEditable();
}
