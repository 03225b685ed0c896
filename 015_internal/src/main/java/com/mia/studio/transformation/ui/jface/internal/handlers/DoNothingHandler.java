/*
 * Supplies a command handler whose execution does nothing and returns null, plus an extension
 * factory that hands these handlers out. The factory first receives its configuration element and
 * reads the command id from it. It then creates a handler for that id, or reuses the one already
 * stored in a static map shared by all factory instances, so repeated creations for the same id
 * yield the same object.
 */
package com.mia.studio.transformation.ui.jface.internal.handlers;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.ui.ExtensionFactory;

public class DoNothingHandler extends AbstractHandler {
    public final static DoNothingHandler INSTANCE = new DoNothingHandler();

    /**
     * Handler factory guaranteeing one handler instance per command id.
     * 
     */
    public static class Factory extends ExtensionFactory {

        /**
         * Shared by every factory instance; a configuration without a commandId attribute yields a
         * null key, which HashMap accepts, so all such configurations share one handler.
         */
        private static final Map<String, Object> COMMAND_TO_HANDLER_MAP = new HashMap<String, Object>();
        private String fCommandId;

        /*
         * (non-Javadoc)
         * 
         * @see
         * org.eclipse.ui.ExtensionFactory#setInitializationData(org.eclipse.core.runtime.IConfigurationElement,
         * java.lang.String, java.lang.Object)
         */
        @Override
        public void setInitializationData(IConfigurationElement config, String propertyName, Object data)
                throws CoreException {
            fCommandId = config.getAttribute("commandId");
            // The command id is passed to the superclass in place of the incoming data argument.
            super.setInitializationData(config, propertyName, fCommandId);
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.ui.ExtensionFactory#create()
         */
        @Override
        public Object create() throws CoreException {
            // Relies on setInitializationData having run first, otherwise fCommandId is still null
            // and the handler is cached under the null key.
            Object handler = COMMAND_TO_HANDLER_MAP.get(fCommandId);
            if (handler == null) {
                handler = new DoNothingHandler();
                COMMAND_TO_HANDLER_MAP.put(fCommandId, handler);
            }
            return handler;
        }
    };

    @Override
    public Object execute(final ExecutionEvent event) throws ExecutionException {
        // Returning null means the command runs without any effect or result.
        return null;
    }
}
