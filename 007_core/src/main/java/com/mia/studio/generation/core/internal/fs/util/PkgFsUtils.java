/*
 * Static helpers that build a tree of scripts for one meta-object. getChildren maps a kind label
 * ("Scenarios", "File Templates", "Text Templates", "Macros", "Services") or a Scenario or
 * Template node to its child objects. Labels lead to getScenarios or getScripts, which walk the
 * configured packages, categories and super types, filter each candidate and stop once a positive
 * limit is passed. The visibility predicates (isScenarioVisible, isActionVisible and the
 * inheritance and override tests they use) take every setting from the IActionViewConfig. The same
 * config must therefore be passed through a whole listing for results to agree.
 */
package com.mia.studio.generation.core.internal.fs.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Assert;

import scriptor.generic.common.VisibilityKind;
import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.FileTemplate;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.Macro;
import scriptor.generic.kernel.MacroService;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.Package;
import scriptor.generic.kernel.PackageElement;
import scriptor.generic.kernel.Scenario;
import scriptor.generic.kernel.ScriptProperty;
import scriptor.generic.kernel.Template;

@SuppressWarnings("nls")
public final class PkgFsUtils {

    /**
     * Any limit below 1 disables the size check in checkLimit, so passing this value lists every
     * match.
     */
    public static final int MAX_LIMIT = -1;

    private PkgFsUtils() {
    }

    /**
     * Return <code>true</code> <i>iif</i> the element is of the specified kind.
     * 
     * @param element
     * @param kind
     * @return
     */
    public static boolean isOfKind(PackageElement element, String kind) {
        // An unknown kind, including null, yields false. "Text Templates" matches any Template,
        // without the exclusion of file templates and nested templates that TEXT_TEMPLATE_SELECTOR
        // applies.
        boolean result = false;
        if ("Scenarios".equals(kind)) {
            result = element instanceof Scenario;
        } else if ("File Templates".equals(kind)) {
            result = element instanceof FileTemplate;
        } else if ("Text Templates".equals(kind)) {
            result = element instanceof Template;
        } else if ("Macros".equals(kind)) {
            result = element instanceof Macro;
        } else if ("Services".equals(kind)) {
            result = element instanceof MacroService;
        }
        return result;
    }

    /**
     * Returns <code>true</code> <i>iif</i> the {@link PackageElement} is inherited by the provided meta-object through one of its super types.
     * 
     * @param packageElement
     * @param metaObject
     * @return
     */
    public static boolean packageElementCanBeInheritedBy(PackageElement packageElement, MetaObjectFacade metaObject) {
        MetaObjectFacade actionMeta = packageElement.getMetaObjectFacade();
        // A removed element, an element with no meta-object, or a null target all give false.
        // Otherwise the element's meta-object must be among the target's super types, so an
        // element defined on the target itself does not count as inherited.
        if (!packageElement.isRemoved() && actionMeta != null && metaObject != null) {
            if (metaObject.getAllSuperTypes().contains(actionMeta)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Indicates if class' action can be overridden by a meta-object action.
     * 
     * @param action
     * @param packages
     * @return when class state is live and action package does not belong to the 'packages' list
     */
    public static boolean isOverridableAction(MOFAction action, List<Package> packages) {
        Package actionPackage = action.getPackage();
        // True only for a live action that has a package lying outside the given list. A null list
        // gives false.
        if (!action.isRemoved() && actionPackage != null && packages != null) {
            if (!packages.contains(actionPackage)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Indicates if a {@link Scenario} belongs to the meta-object from the portal perspective.
     * 
     * @param scenario
     * @param meta
     * @param packages
     * @param categories
     * @param considerInheritedActions
     * @param canSeePrivates
     * @return
     */
    public static boolean isScenarioVisible(Scenario scenario, MetaObjectFacade meta, List<Package> packages, List<Category> categories, boolean considerInheritedActions, boolean canSeePrivates) {
        // Every argument must be non-null, otherwise Assert.isNotNull throws an
        // AssertionFailedException.
        Assert.isNotNull(meta);
        Assert.isNotNull(packages);
        Assert.isNotNull(categories);
        Assert.isNotNull(scenario);

        // Private scenarios pass only when canSeePrivates is set, and the scenario must apply
        // exactly to meta. A scenario whose applicable type is a super type fails here and can
        // only be accepted by the inherited search below.
        boolean result = canSeePrivates || scenario.getVisibility() == VisibilityKind.PUBLIC;
        result = result && meta.equals(scenario.getApplicableType());

        // looks in categories
        if (result) {
            result = isInCategories(scenario, categories);
        }

        // if not found and hierarchy must be considered
        if (!result && considerInheritedActions) {
            // The inner loop looks for the given scenario among the super type's scenarios, then
            // tests its package and category.
            for (Iterator<MetaObjectFacade> i = meta.getAllSuperTypes().iterator(); i.hasNext() && !result;) {
                MetaObjectFacade m = i.next();
                for (Iterator<Scenario> j = m.getScenarios().iterator(); j.hasNext() && !result;) {
                    result = scenario.equals(j.next()) && packages.contains(scenario.getPackage())
                            && isInCategories(scenario, categories);
                }
            }
        }
        return result;
    }

    private static boolean isInCategories(Scenario scenario, List<Category> categories) {
        // An empty category list means no category filter: the loop never runs and true is
        // returned. Otherwise categories are matched by name, not by object identity.
        boolean result = categories.isEmpty();
        for (Iterator<Category> i = categories.iterator(); i.hasNext() && !result;) {
            result = i.next().getName().equals(scenario.getCategory().getName());
        }
        return result;
    }

    /**
     * Indicates if a {@link MOFAction} belongs to the meta-object from the portal perspective.
     * 
     * @param action
     * @param meta
     * @param packages
     * @param categories
     * @param considerInheritedActions
     * @param considerOverridableActions
     * @return
     */
    public static boolean isActionVisible(MOFAction action, MetaObjectFacade meta, List<Package> packages, List<Category> categories, boolean considerInheritedActions, boolean considerOverridableActions) {
        Assert.isNotNull(meta);
        Assert.isNotNull(packages);
        Assert.isNotNull(categories);
        Assert.isNotNull(action);

        // The first decision is made by package and then by category. An empty category list
        // accepts any category, while a non-empty one is tested with contains on Category objects
        // rather than by name.
        boolean visible = packages.contains(action.getPackage());
        visible = visible && (categories.isEmpty() || categories.contains(action.getCategory()));

        // The inherited flag then overrides that decision in both directions. Without it, an
        // action defined on a super type of meta is hidden even when its package is selected. With
        // it, such an action is shown even when its package or category was rejected. Example:
        // flag false, action in a selected package but owned by a super type, so visible flips to
        // false.
        if (visible && !considerInheritedActions) {
            visible = !PkgFsUtils.packageElementCanBeInheritedBy(action, meta);
        } else if (!visible && considerInheritedActions) {
            visible = PkgFsUtils.packageElementCanBeInheritedBy(action, meta);
        }
        // The overridable flag works the same way on live actions whose package is outside the
        // selected list. With the flag off, an action let in by the inherited branch from an
        // unselected package is hidden again. With the flag on, any such action is shown whatever
        // its category.
        if (visible && !considerOverridableActions) {
            visible = !PkgFsUtils.isOverridableAction(action, packages);
        } else if (!visible && considerOverridableActions) {
            visible = PkgFsUtils.isOverridableAction(action, packages);
        }
        return visible;
    }

    /**
     * Indicates if a MetaObject is empty from the portal perspective.
     * 
     * @param packages
     * @param meta
     * @return
     */
    public static boolean isMetaObjectEmpty(List<Package> packages, MetaObjectFacade meta) {
        // The meta-object is non-empty as soon as one non-property action or one scenario lies in
        // the given packages. The scenario loop runs only when no action matched. Unlike
        // isCategoryEmpty, removed elements are counted here.
        boolean result = true;
        for (MOFAction action : meta.getActions()) {
            if (packages.contains(action.getPackage()) && !action.isProperty()) {
                result = false;
                break;
            }
        }
        if (result) {
            for (Scenario scenario : meta.getScenarios()) {
                if (packages.contains(scenario.getPackage())) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Indicates if the {@link Category} is empty from the portal perspective.
     * 
     * @param packages
     * @param category
     * @return
     */
    public static boolean isCategoryEmpty(List<Package> packages, Category category) {
        // This applies the same test as isMetaObjectEmpty to the category's actions and scenarios,
        // but ignores removed elements. A category holding only removed scripts therefore counts
        // as empty.
        boolean result = true;
        for (MOFAction action : category.getActions()) {
            if (!action.isRemoved() && packages.contains(action.getPackage()) && !action.isProperty()) {
                result = false;
                break;
            }
        }
        if (result) {
            for (Scenario scenario : category.getScenarios()) {
                if (!scenario.isRemoved() && packages.contains(scenario.getPackage())) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Return an {@link IActionSelector} corresponding to the provided type (kind).
     * 
     * @param kinds
     * @return
     */
    public static IActionSelector getSelectorFor(String kinds) {
        // Returns null for "Scenarios" and for any unknown label, so callers must check the result
        // before calling validate.
        IActionSelector selector = null;
        if ("File Templates".equals(kinds)) {
            selector = IActionSelector.FILE_TEMPLATE_SELECTOR;
        } else if ("Text Templates".equals(kinds)) {
            selector = IActionSelector.TEXT_TEMPLATE_SELECTOR;
        } else if ("Macros".equals(kinds)) {
            selector = IActionSelector.MACRO_SELECTOR;
        } else if ("Services".equals(kinds)) {
            selector = IActionSelector.SERVICE_SELECTOR;
        }
        return selector;
    }

    /**
     * The result depends on the parent node. A kind label lists that kind's scenarios or scripts
     * for the config, a Scenario or Template lists its parts, and anything else, including null,
     * yields an empty array. Only the label branches use the limit.
     */
    public static Object[] getChildren(IActionViewConfig config, Object parentElement, int limit) {
        Object[] children = new Object[0];

        if (parentElement instanceof String) {
            if ("Scenarios".equals(parentElement)) {
                children = getScenarios(config, limit);
            } else if ("File Templates".equals(parentElement)) {
                children = getScripts(config, IActionSelector.FILE_TEMPLATE_SELECTOR, limit);
            } else if ("Text Templates".equals(parentElement)) {
                children = getScripts(config, IActionSelector.TEXT_TEMPLATE_SELECTOR, limit);
            } else if ("Macros".equals(parentElement)) {
                children = getScripts(config, IActionSelector.MACRO_SELECTOR, limit);
            } else if ("Services".equals(parentElement)) {
                children = getScripts(config, IActionSelector.SERVICE_SELECTOR, limit);
            }
        } else if (parentElement instanceof Scenario) {
            children = getScenarionChildren((Scenario) parentElement);
        } else if (parentElement instanceof Template) {
            children = getTemplateChildren((Template) parentElement);
        }
        return children;
    }

    /**
     * Check if limit is exceeded or not.
     * 
     * @param elements
     *            of type Object.
     * @param limit
     *            of type int.
     * @return boolean.
     */
    private static boolean checkLimit(List<?> elements, int limit) {
        // A limit of 1 or more caps the list, and any smaller value, such as MAX_LIMIT, means
        // unlimited. The loops test this before adding, and the test passes while size equals the
        // limit, so a list can end with limit + 1 elements. Example: limit 2, size 2 passes, a
        // third element is added, then size 3 fails and iteration stops.
        if (limit >= 1 && elements.size() > limit) {
            return false;
        }
        return true;
    }

    /**
     * Returns the Scenarios
     * 
     * @param config
     *            The view configuration
     * @param limit
     *            The maximum number of elements
     * 
     * @return An array of Scenarios.
     */
    public static Object[] getScenarios(IActionViewConfig config, int limit) {
        List<Object> result = new ArrayList<Object>();

        // With an empty package or category list nothing is collected and an empty array is
        // returned.
        if (!config.getPackages().isEmpty() && !config.getCategories().isEmpty()) {
            MetaObjectFacade meta = config.getMetaObject();

            // retrieve scenarios
            for (Iterator<Package> it = config.getPackages().iterator(); it.hasNext() && checkLimit(result, limit);) {
                Package pkg = it.next();
                for (Iterator<Scenario> scnIt = pkg.getScenarios().iterator(); scnIt.hasNext() && checkLimit(result, limit);) {
                    Scenario scenario = scnIt.next();
                    // Direct scenarios are those whose applicable type is exactly meta; a null
                    // meta skips them all. elementCanBeSelected reruns isScenarioVisible with the
                    // config's category, privacy and inheritance settings.
                    if (meta != null && meta.equals(scenario.getApplicableType()) && elementCanBeSelected(scenario, config)) {
                        result.add(scenario);
                    }
                }
            }

            // look in super types
            if (meta != null) {
                // Super-type scenarios come after the direct ones and must lie in a selected
                // package. Unless their applicable type is meta itself, they pass
                // elementCanBeSelected only through the inherited search, which needs
                // showInheritedActions.
                for (Iterator<MetaObjectFacade> i = meta.getAllSuperTypes().iterator(); i.hasNext() && checkLimit(result, limit);) {
                    MetaObjectFacade m = i.next();
                    for (Iterator<Scenario> j = m.getScenarios().iterator(); j.hasNext() && checkLimit(result, limit);) {
                        Scenario scenario = j.next();
                        if (config.getPackages().contains(scenario.getPackage()) && elementCanBeSelected(scenario, config)) {
                            result.add(scenario);
                        }
                    }
                }
            }
        }

        return result.toArray();
    }

    /**
     * Get children of a scenario.
     * 
     * @param scenario
     * @return
     */
    public static Object[] getScenarionChildren(Scenario scenario) {
        // Children follow a fixed order: pre-condition, pre-action, post-action, each only when
        // present. A scenario with none of them yields an empty array.
        List<Object> result = new ArrayList<Object>();
        if (scenario.hasPreCondition()) {
            result.add(scenario.getPreCondition());
        }
        if (scenario.hasPreAction()) {
            result.add(scenario.getPreAction());
        }
        if (scenario.hasPostAction()) {
            result.add(scenario.getPostAction());
        }
        return result.toArray();
    }

    /**
     * Get scripts depending on a filter
     * 
     * @param config
     * @param filter
     * @param limit
     * @return
     */
    public static Object[] getScripts(IActionViewConfig config, IActionSelector filter, int limit) {
        // Actions accepted by the filter are collected in up to four passes that share one
        // signature list. The passes are category actions, actions overridden within a category,
        // super-type actions and actions from extended packages. The later two passes skip any
        // signature already listed.
        List<MOFAction> actions = new ArrayList<MOFAction>();
        if (!config.getPackages().isEmpty() && !config.getCategories().isEmpty()) {
            MetaObjectFacade meta = config.getMetaObject();

            // ACTIONS FOR THE SELECTED PACKAGES
            List<ManageableAction.Signature> signatures = new ArrayList<ManageableAction.Signature>();

            // Each selected category contributes its own actions from selected packages first,
            // then the overridden actions found through meta.
            for (Category category : config.getCategories()) {
                // In current Category
                for (Iterator<MOFAction> i = category.getActions().iterator(); i.hasNext() && checkLimit(actions, limit);) {
                    MOFAction action = i.next();
                    if (filter.validate(action) && config.getPackages().contains(action.getPackage())) {
                        actions.add(action);
                        // Recording the signature lets the super-type and extended-package passes
                        // skip other actions with the same signature.
                        signatures.add(action.getSignature());
                    }
                }

                // Overridden
                // we are looking for meta-object actions overriding an action of the current category
                if (meta != null) {
                    for (Iterator<MOFAction> i = meta.getActions().iterator(); i.hasNext() && checkLimit(actions, limit);) {
                        MOFAction action = i.next();
                        // A meta action that overrides an action of this category, while itself
                        // filed under a different category, brings in the overridden action rather
                        // than itself. The overridden action's package must be selected.
                        // Categories are compared by reference here.
                        if (filter.validate(action) && (action.getCategory() != category) && action.isOverriding() && (action.getOverriddenAction().getCategory() == category)
                                && config.getPackages().contains(action.getOverriddenAction().getPackage())) {
                            actions.add(action.getOverriddenAction());
                            signatures.add(action.getOverriddenAction().getSignature());
                        }
                    }
                }
            }

            // IN SUPER TYPES CATEGORY
            if (config.isShowInheritedActions() && checkLimit(actions, limit) && meta != null) {
                // This pass runs only when showInheritedActions is set, meta is non-null and the
                // limit is not yet exceeded. It iterates over a copy of each super type's action
                // list. The first definition of a signature met, in the order getAllSuperTypes
                // returns, is the one kept.
                for (MetaObjectFacade m : meta.getAllSuperTypes()) {
                    for (Iterator<MOFAction> j = new ArrayList<MOFAction>(m.getActions()).iterator(); j.hasNext() && checkLimit(actions, limit);) {
                        MOFAction action = j.next();
                        ManageableAction.Signature signature = action.getSignature();
                        if (filter.validate(action) && !signatures.contains(signature) && config.getPackages().contains(action.getPackage())) {
                            actions.add(action);
                            signatures.add(signature);
                        }
                    }
                }
            }
            // IN PACKAGES EXTENDED BY THE SELECTED PACKAGES
            if (config.isShowOverridableActions() && checkLimit(actions, limit) && meta != null) {

                // This pass runs only when showOverridableActions is set. For each selected
                // package, meta's own actions whose package is one the selected package extends
                // are added, provided they are not already overridden and their signature is not
                // yet listed.
                for (Package p : config.getPackages()) {
                    List<Package> extendedPackages = p.getExtendedPackages();

                    // In Type
                    for (Iterator<MOFAction> i = meta.getActions().iterator(); i.hasNext() && checkLimit(actions, limit);) {
                        MOFAction action = i.next();
                        ManageableAction.Signature signature = action.getSignature();
                        if (filter.validate(action) // script is of the selected kind
                                && extendedPackages.contains(action.getPackage()) // extended packages contains action's package
                                && !action.isOverridden() // not already overridden
                                && !signatures.contains(signature)) {
                            actions.add(action);
                            signatures.add(signature);
                        }
                    }
                }
            }
            // The final order follows MOFAction's natural ordering. The order of the passes
            // therefore only decides which actions get in before the limit stops collection.
            Collections.sort(actions);
        }
        return actions.toArray();
    }

    /**
     * Get children of a Template
     * 
     * @param template
     * @return
     */
    public static Object[] getTemplateChildren(Template template) {
        // Properties are read by ScriptProperty key in a fixed order: begin and end tags as a
        // pair, then pre-condition, pre-action and post-action. For file templates, the post-write
        // action follows when present, and the file name is always added last.
        List<Object> result = new ArrayList<Object>();
        if (template.hasTags()) {
            result.add(template.getProperty(ScriptProperty.BEGIN_TAG.getValue()));
            result.add(template.getProperty(ScriptProperty.END_TAG.getValue()));
        }
        if (template.hasPreCondition()) {
            result.add(template.getProperty(ScriptProperty.PRECONDITION.getValue()));
        }
        if (template.hasPreAction()) {
            result.add(template.getProperty(ScriptProperty.PREACTION.getValue()));
        }
        if (template.hasPostAction()) {
            result.add(template.getProperty(ScriptProperty.POSTACTION.getValue()));
        }
        // The cast is reached only after isFileTemplate returns true, because && evaluates left to
        // right.
        if (template.isFileTemplate() && ((FileTemplate) template).hasPostWriteAction()) {
            result.add(template.getProperty(ScriptProperty.POSTWRITEACTION.getValue()));
        }
        if (template.isFileTemplate()) {
            result.add(template.getProperty(ScriptProperty.FILENAME.getValue()));
        }
        return result.toArray();
    }

    /**
     * Indicates if the element is visible with the provided view configuration.
     * 
     * @param element
     * @param config
     * @return
     */
    public static boolean elementCanBeSelected(Object element, IActionViewConfig config) {
        // A kind label is selectable. When showOnlyGenerationSteps is set, only "Scenarios" and
        // "File Templates" stay selectable.
        boolean valid = element instanceof String;

        if (valid && config.isShowOnlyGenerationSteps()) {
            valid = "Scenarios".equals(element) || "File Templates".equals(element);
        }

        // Scenarios go through isScenarioVisible with the config's settings. It asserts a non-null
        // meta-object, so a config without one throws here rather than returning false.
        if (!valid) {
            valid = element instanceof Scenario && PkgFsUtils.isScenarioVisible((Scenario) element, config.getMetaObject(), config.getPackages(), config.getCategories(),
                    config.isShowInheritedActions(), config.isCanSeePrivateScripts());
        }

        // Actions are tested only when generation steps are not restricted or the action is a
        // FileTemplate. Any other element, including null, ends as false.
        if (!valid && element instanceof MOFAction && (!config.isShowOnlyGenerationSteps() || PkgFsUtils.isOfKind((MOFAction) element, "File Templates"))) {
            valid = PkgFsUtils.isActionVisible((MOFAction) element, config.getMetaObject(), config.getPackages(), config.getCategories(), config.isShowInheritedActions(),
                    config.isShowOverridableActions());
        }
        return valid;
    }
}
