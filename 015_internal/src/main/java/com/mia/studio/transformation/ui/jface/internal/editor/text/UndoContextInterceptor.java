package com.mia.studio.transformation.ui.jface.internal.editor.text;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import org.eclipse.core.commands.operations.IUndoContext;

/**
 * <p>
 * An invocation handler that answers getUndoContext with the given undo context and forwards every other call to the target.
 * </p>
 */
public class UndoContextInterceptor implements InvocationHandler {

    /** The undo context of the source viewer */
    private final IUndoContext fUndoContext;

    /** The target object */
    private final Object fTarget;

    /**
     * Constructor
     */
    public UndoContextInterceptor(Object target, IUndoContext undoContext) {
        super();
        this.fTarget = target;
        this.fUndoContext = undoContext;
    }

    /**
     * Only the method name is compared, so every overload named getUndoContext returns the stored
     * context whatever its arguments.
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object result = null;
        if ("getUndoContext".equals(method.getName())) { //$NON-NLS-1$
            result = fUndoContext;
        } else {
            // Reflective calls wrap the target's exceptions in InvocationTargetException, which
            // reaches the proxy caller as an undeclared throwable.
            result = method.invoke(fTarget, args);
        }
        return result;
    }
}
