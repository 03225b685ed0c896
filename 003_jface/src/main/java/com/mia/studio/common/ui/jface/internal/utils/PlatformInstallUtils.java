package com.mia.studio.common.ui.jface.internal.utils;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.MiaCommonUiJfacePlugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.eclipse.core.runtime.Platform;

/**
 * The class providing utility methods related to the platform installation, such as customized preferences.
 * 
 */
public final class PlatformInstallUtils {

    private static final String DEFAULT_VMARGS = "-Xmx1024m -XX:ThreadStackSize=4096 -XX:MaxPermSize=256m"; //$NON-NLS-1$

    /**
     * Constructor. Restricts the instantiation.
     */
    private PlatformInstallUtils() {

    }

    /**
     * Gets the application ini file. Retrieve the relevant configuration preference to fill the proposals of VM
     * arguments of launch dialogs.
     * 
     * @return the application settings
     */
    public static String getDefautVMArgsForPluginsRunConfigs() {
        // The install location URL is treated as a local file path.
        File ideDir = new File(Platform.getInstallLocation().getURL().getFile());
        // eclipse.ini is preferred; Mia-Studio.ini is tried only when it is absent.
        File iniFile = new File(ideDir, "eclipse.ini"); //$NON-NLS-1$
        if (!iniFile.exists()) {
            iniFile = new File(ideDir, "Mia-Studio.ini"); //$NON-NLS-1$
        }

        BufferedReader reader = null;
        StringBuffer vmArgStringBuf = new StringBuffer();
        // DEFAULT_VMARGS is used only when neither ini file exists. An existing file with no
        // -vmargs line gives an empty string.
        if (iniFile.exists()) {
            try {
                reader = new BufferedReader(new FileReader(iniFile));
                boolean read = false;
                // Every line after the first exact "-vmargs" line is joined with single spaces.
                // The flag is set after the check, so the marker line itself is never included.
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    if (read) {
                        if (vmArgStringBuf.length() > 0) vmArgStringBuf.append(' ');
                        vmArgStringBuf.append(line);
                    }
                    read |= "-vmargs".equals(line); //$NON-NLS-1$
                }
            } catch (IOException e) {
                MiaStudioLogger.logWarning(e, MiaCommonUiJfacePlugin.getDefault());
            } finally {
                if (reader != null) {
                    try {
                        // Close failures are logged but not rethrown, so whatever was read is
                        // still returned.
                        reader.close();
                    } catch (IOException e) {
                        MiaStudioLogger.logWarning(e, MiaCommonUiJfacePlugin.getDefault());
                    }
                }
            }
        } else {
            vmArgStringBuf.append(DEFAULT_VMARGS);
        }

        return vmArgStringBuf.toString();
    }
}
