package com.mia.studio.common.ui.jface.internal.utils;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.MiaCommonUiJfacePlugin;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

import org.eclipse.jdt.ui.actions.IJavaEditorActionDefinitionIds;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.ide.IIDEActionConstants;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.ui.texteditor.ITextEditorActionDefinitionIds;

/**
 * Utility class for inspecting Eclipse WB action identifiers. Will scan
 * {@link ITextEditorActionDefinitionIds}, {@link ITextEditorActionConstants},
 * {@link IIDEActionConstants}, {@link IJavaEditorActionDefinitionIds}, {@link ActionFactory}
 * and their super interfaces for fields that are actually action identifiers.
 * <p>
 * Visitors of this visitor will be notified with all the action identifiers that match an action editor/workench/text editor/ide action
 * identifier: ids and command ids of static {@link ActionFactory} fields, and static {@link String} constants, in the scanned classes.
 * </p>
 */
public final class WorkbenchActionInspector {

    private WorkbenchActionInspector() {
        ;
    }

    public static interface ActionVisitor {
        /**
         * Gets notified when an action ID has been found.
         * 
         * @param actionId the action value
         */
        void visitAction(String actionId);
    }

    /**
     * Scan Eclipse workbench, IDE and text editor actions, to notify the given visitor with each static field matching an action identifier.<br />
     * This visitor can be reused and its state leverage during the scanning process. <br />
     * 
     * @param visitor A class which will be notified with each action value found that matches an expected value.
     */
    public static void visitActionIDs(ActionVisitor visitor) {
        // Seed classes; their super-interfaces are pushed during the walk, so constants inherited
        // from them are also visited.
        Stack<Class<?>> stack = new Stack<Class<?>>();
        stack.push(ITextEditorActionDefinitionIds.class);
        stack.push(ITextEditorActionConstants.class);
        stack.push(IIDEActionConstants.class);
        stack.push(IJavaEditorActionDefinitionIds.class);
        stack.push(ActionFactory.class);

        Set<Class<?>> processed = new HashSet<Class<?>>();
        while (!stack.isEmpty()) {
            Class<?> current = stack.pop();
            // Marks the class as done so that an interface shared by several seeds is normally
            // scanned once; one pushed twice before being popped can still be scanned twice.
            processed.add(current);
            for (Field field : current.getDeclaredFields()) {
                // Only static fields of exactly String or ActionFactory type are read; subclass
                // types and instance fields are skipped.
                if ((field.getModifiers() & Modifier.STATIC) != 0
                        && (String.class.equals(field.getType()) || ActionFactory.class.equals(field.getType()))) {
                    visitAction(field, visitor);
                }
            }
            // Only interfaces are followed, never superclasses, so ActionFactory's superclass
            // fields are not scanned.
            for (Class<?> superInterface : current.getInterfaces()) {
                if (!processed.contains(superInterface)) {
                    stack.push(superInterface);
                }
            }
        }
    }

    private static void visitAction(Field field, ActionVisitor visitor) {
        Object value = null;
        try {
            // Non-public fields are read too; a field that cannot be read is logged as a warning
            // and skipped.
            field.setAccessible(true);
            value = field.get(null);
        } catch (Exception ex) {
            MiaStudioLogger.logWarning(ex, MiaCommonUiJfacePlugin.getDefault());
        }
        if (value instanceof String) {
            visitor.visitAction((String) value);
        }
        if (value instanceof ActionFactory) {
            ActionFactory factory = (ActionFactory) value;
            // A factory may report both its id and its command id, so the visitor can receive the
            // same string twice and must tolerate duplicates.
            if (factory.getId() != null) {
                visitor.visitAction(factory.getId());
            }
            if (factory.getCommandId() != null) {
                visitor.visitAction(factory.getCommandId());
            }
        }
    }
}
