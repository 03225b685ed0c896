/*
 * Predicates that sort MOFActions into the four script kinds shown under the "File Templates",
 * "Text Templates", "Macros" and "Services" labels. PkgFsUtils.getSelectorFor and getChildren pick
 * one of these shared stateless instances by label and pass it to getScripts as the filter.
 */
package com.mia.studio.generation.core.internal.fs.util;

import scriptor.generic.kernel.FileTemplate;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.Macro;
import scriptor.generic.kernel.MacroService;
import scriptor.generic.kernel.Property;
import scriptor.generic.kernel.Template;

public interface IActionSelector {
    boolean validate(MOFAction action);

    IActionSelector FILE_TEMPLATE_SELECTOR = new IActionSelector() {
        public boolean validate(MOFAction action) {
            return action instanceof FileTemplate;
        }

    };
    /**
     * A text template is any Template that is neither a FileTemplate nor owned by another
     * Template, so templates nested inside a template are left out.
     */
    IActionSelector TEXT_TEMPLATE_SELECTOR = new IActionSelector() {
        public boolean validate(MOFAction action) {
            boolean valid = action instanceof Template && !(action instanceof FileTemplate);
            if (valid) {
                Template template = (Template) action;
                if (valid) {
                    valid = !(template.getOwner() instanceof Template);
                }
            }
            return valid;
        }

    };
    /**
     * A Macro is rejected when it is also a MacroService or a Property, which keeps services in
     * their own label and keeps properties out of every label.
     */
    IActionSelector MACRO_SELECTOR = new IActionSelector() {
        public boolean validate(MOFAction action) {
            if (action instanceof Macro && !(action instanceof MacroService) && !(action instanceof Property)) {
                return true;
            }
            return false;
        }

    };
    IActionSelector SERVICE_SELECTOR = new IActionSelector() {
        public boolean validate(MOFAction action) {
            return action instanceof MacroService;
        }

    };
}
