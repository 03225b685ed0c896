/*
 * Activator that keeps the one shared plug-in instance and, on start, registers
 * DefaultIDEAdapter.INSTANCE as the OSGi IDEAdapter service. If the PDE target platform service is
 * running, it also gives the workspace target definition default VM arguments, through reflection,
 * when it has none. On stop it disposes the AutoRefreshManager and clears the shared instance. At
 * runtime it turns two preference paths into File objects and, once, copies a registered font into
 * the JFace text font.
 */
package com.mia.studio.common.ui.jface;

import com.mia.common.util.Strings;
import com.mia.openapi.ideAdapter.IDEAdapter;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.core.internal.utils.OsgiServiceUtils;
import com.mia.studio.common.ui.jface.internal.navigator.viewer.AutoRefreshManager;
import com.mia.studio.common.ui.jface.internal.openapi.DefaultIDEAdapter;
import com.mia.studio.common.ui.jface.internal.utils.PlatformInstallUtils;

import java.io.File;
import java.lang.reflect.Method;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The activator class controls the plug-in life cycle
 */
public class MiaCommonUiJfacePlugin extends AbstractUIPlugin {

    /**
     * Bundle id, also passed to ImageUtils to find the overlay icons of ErrorStatusDecorator.
     */
    public static final String PLUGIN_ID = "com.mia.studio.common.ui.jface";   

    /**
     * Set in start after super.start and cleared in stop, so getDefault returns null outside that
     * window.
     */
    private static MiaCommonUiJfacePlugin plugin;
    /**
     * Preference flag; once it is true, setDefaultFont leaves the font registry alone.
     */
    private static final String PREF_DEFAULT_FONT = "defaultFontSet";


    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
        OsgiServiceUtils.registerOsgiService(IDEAdapter.class, context, DefaultIDEAdapter.INSTANCE);
        configureDefaultEclipseRunConfigVMArgs(context);
    }

    /**
     * The service type is named only by string, so PDE need not be on the class path; if the
     * service is absent or returns null, nothing happens.
     */
    private void configureDefaultEclipseRunConfigVMArgs(BundleContext context) {
        ServiceReference<?> serviceRef = context.getServiceReference("org.eclipse.pde.core.target.ITargetPlatformService");
        if (serviceRef != null) {
            Object service= context.getService(serviceRef);
            if (service != null) {
                configureDefaultEclipseRunConfigVMArgs(service);
            }
        }
    }
    
    /**
     * Every step goes through reflection. Any failure, such as a missing method, an invoke error
     * or a non-String result in the cast, is logged as a warning and not rethrown, so start still
     * completes.
     */
    private void configureDefaultEclipseRunConfigVMArgs(Object tgtPlatService) {
        // set up VMArgs on default target platform
        try {
            Method getWTDMEthod = tgtPlatService.getClass().getMethod("getWorkspaceTargetDefinition");
            Object wTD= getWTDMEthod.invoke(tgtPlatService);
            if(wTD != null) {
                Method getVMArgMethod = wTD.getClass().getMethod("getVMArguments");
                Method setVMArgMethod = wTD.getClass().getMethod("setVMArguments", String.class);
                Object vmArgs = getVMArgMethod.invoke(wTD);
                // Arguments are written only when the current value is null or empty, so arguments
                // already set are kept.
                if (vmArgs == null || Strings.isEmpty((String) vmArgs)) {
                    setVMArgMethod.invoke(wTD, PlatformInstallUtils.getDefautVMArgsForPluginsRunConfigs() );
                }
            }
        } catch (Exception e) {
            MiaStudioLogger.logWarning(e,
                    "Could not configure default VMArgs for Eclipse Application run configurations", this);
        }
    }
    
    /**
     * The auto-refresh manager is disposed before the shared instance is cleared and the bundle is
     * stopped.
     */
    public void stop(BundleContext context) throws Exception {
        AutoRefreshManager arm = AutoRefreshManager.getInstance();
        if (arm != null) {
            arm.dispose();
        }
        plugin = null;
        super.stop(context);
    }

    public static MiaCommonUiJfacePlugin getDefault() {
        return plugin;
    }

    /**
     * Gives null when the preference is unset or empty, and a File for any other string, without
     * checking that it exists.
     */
    public File getLmDirectory() {
        String path = getPreferenceStore().getString("mia.lm.directory");
        File result = null;
        if (path != null && path.length() > 0) {
            result = new File(path);
        }
        return result;
    }

    public File getUserDirectory() {
        String path = getPreferenceStore().getString("mia.user.directory");
        File result = null;
        if (path != null && path.length() > 0) {
            result = new File(path);
        }
        return result;
    }

    /**
     * Runs at most once per preference store: it copies the font data registered under the
     * plug-in's own text font key into JFaceResources.TEXT_FONT, then sets the flag so later calls
     * skip it.
     */
    public void setDefaultFont() {
        IPreferenceStore prefStore = getPreferenceStore();
        if (!prefStore.getBoolean(PREF_DEFAULT_FONT)) {
            FontRegistry fontRegistry = JFaceResources.getFontRegistry();
            FontData[] defaultFont = fontRegistry.getFontData("com.mia.studio.common.ui.jface.textFont");
            fontRegistry.put(JFaceResources.TEXT_FONT, defaultFont);
            prefStore.setValue(PREF_DEFAULT_FONT, true);
        }
    }
}
