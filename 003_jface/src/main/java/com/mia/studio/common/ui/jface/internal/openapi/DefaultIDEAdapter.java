/*
 * Opens, raises and minimizes a workbench that runs on its own daemon thread with its own Display,
 * and answers the host's questions about it. openMia either restores and activates the remembered
 * shell on that workbench's display thread, or starts a new workbench thread. The advisor's
 * postStartup records the active window's shell in fShell, and closeMia refreshes that field
 * before minimizing the window. Running state and visibility both come from
 * PlatformUI.isWorkbenchRunning, while getService caches one OsgiServiceProvider per requested
 * interface. Connection is not supported: isConnected returns false, and connectAdapter and
 * disconnect throw.
 */
package com.mia.studio.common.ui.jface.internal.openapi;

import com.mia.openapi.ideAdapter.IDEAdapter;
import com.mia.openapi.oem.EngineErrorReporter;
import com.mia.openapi.oem.EngineException;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.core.util.OsgiServiceProvider;
import com.mia.studio.common.ui.jface.MiaCommonUiJfacePlugin;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.internal.ide.application.IDEWorkbenchAdvisor;

/**
 * Default IDE adapter implementation.
 * This IDE adapter opens a new IDE with a new Display
 * 
 */
public class DefaultIDEAdapter implements IDEAdapter {
    
    /**
     * Shared default IDE adapter instance.
     */
    public static final IDEAdapter INSTANCE = new DefaultIDEAdapter();
    
    /**
     * Returned as the initial perspective of the first workbench window opened by the advisor.
     */
    private static final String DEFAULT_PERSPECTIVE = "com.mia.studio.generation.ui.jface.perspective.GenerationArchitect"; //$NON-NLS-1$
    
    /**
     * Null until the workbench has started and reported an active window; it can still hold a
     * disposed shell after the workbench closes.
     */
    private Shell fShell;
    
    /**
     * Keys are the requested interface classes; an entry is added the first time an interface is
     * requested and reused after that.
     */
    private final Map<Class<?>, OsgiServiceProvider<?>> serviceToProviderMap = new HashMap<Class<?>, OsgiServiceProvider<?>>();
    
    @SuppressWarnings("restriction")
    private void launchWorkench(final EngineErrorReporter errorReporter) {
        // createAndRunWorkbench blocks until the workbench exits, so it runs here rather than on
        // the caller's thread; later shell work is posted to this thread's Display through
        // asyncExec.
        final Thread iDEThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Display display = PlatformUI.createDisplay();
                    // Extends the IDE advisor only to fix the starting perspective and to capture
                    // the window shell once startup is done.
                    final WorkbenchAdvisor advisor = new IDEWorkbenchAdvisor() {
                        @Override
                        public String getInitialWindowPerspectiveId() {
                            return DEFAULT_PERSPECTIVE;
                        }

                        @Override
                        public void postStartup() {
                            super.postStartup();
                            // Queued instead of run directly, so the active window is looked up on
                            // a later pass of the event loop.
                            display.asyncExec(new Runnable() {
                                @Override
                                public void run() {
                                    final IWorkbenchWindow window = PlatformUI.getWorkbench()
                                            .getActiveWorkbenchWindow();
                                    // If no window is active at that moment, fShell keeps its old
                                    // value and a later openMia launches again.
                                    if (window != null) {
                                        DefaultIDEAdapter.this.basicSetShell(window.getShell());
                                    }
                                }
                            });
                        }
                    };
                    PlatformUI.createAndRunWorkbench(display, advisor);
                }
                catch (final Throwable ex) {
                    MiaStudioLogger.logError(ex, MiaCommonUiJfacePlugin.getDefault());
                    if (errorReporter != null) {
                        errorReporter
                                .reportError(new EngineException(
                                        "An error occurred when trying to open the Mia-Studio IDE.\nRemember that Mia-Studio can only be opened once.\nOnce close you have to restart the host IDE", ex)); //$NON-NLS-1$
                    }
                }
            }
        });
        // A daemon thread does not keep the JVM running once the host's own threads end.
        iDEThread.setDaemon(true);
        iDEThread.start();

    }
    
    /**
     * Set this IDE Adapter shell to the given shell reference.
     * 
     * @param aShell
     */
    protected final void basicSetShell(final Shell aShell) {
        fShell = aShell;
    }
    
    @Override
    public void openMia(final EngineErrorReporter errorReporter) {
        
        // A live shell means the workbench is already open, so it is brought forward instead of
        // creating a second Display; a null or disposed shell leads to a new launch.
        if (getShell() != null && !getShell().isDisposed()) {
            // Shell calls must run on the thread that owns the display, hence asyncExec.
            PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
                @Override
                public void run() {
                    getShell().setMinimized(false);
                    getShell().forceActive();
                }
            });
        }else{
            launchWorkench(errorReporter);
        }
    }
    
    @Override
    public void closeMia() {
        // Does nothing when no workbench is running.
        if (PlatformUI.isWorkbenchRunning()) {
            final IWorkbench workbench = PlatformUI.getWorkbench();
            workbench.getDisplay().asyncExec(new Runnable() {
                @Override
                public void run() {
                    final IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
                    // The shell is refreshed from the active window first; with no active window
                    // the previously stored shell is minimized.
                    if (window != null) {
                        DefaultIDEAdapter.this.basicSetShell(window.getShell());
                    }
                    if (getShell() != null) {
                        getShell().setMinimized(true);
                    }
                }
            });
        
        }
    }
    
    /**
     * Returns the shell managed by this IDE Adapter.
     * 
     * @return the managed shell or {@code null}
     */
    protected final Shell getShell() {
        return fShell;
    }
    
    @Override
    public boolean isMiaStarted() {
        return PlatformUI.isWorkbenchRunning();
    }
    
    @Override
    public boolean isConnected() {
        return false;
    }
    
    @Override
    public void connectAdapter(final IDEAdapter ideAdapter) {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public void disconnect() {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public boolean getMiaVisibility() {
        return PlatformUI.isWorkbenchRunning();
    }
    
    @Override
    public String getMiaDistribution() {
        return null;
    }

    @Override
    public boolean isMagicDrawAdapter() {
        return false;
    }

    @Override
    public String getEnvironmentPropertyValue(String propertyName) {
        return null;
    }

    @Override
    public boolean isMiaVisible() {
        // Delegates so that both visibility queries always agree.
        return this.getMiaVisibility();
    }

    @Override
    public String getWorkspaceDirectory() {
        // Return the Eclipse location
        return Platform.getLocation().toFile().getAbsolutePath();
    }

    @Override
    public <T> T getService(Class<T> serviceInterface) {
        @SuppressWarnings("unchecked")
        OsgiServiceProvider<T> serviceProvider = (OsgiServiceProvider<T>) this.serviceToProviderMap.get(serviceInterface);
        // The first request for an interface builds a provider from this plugin's bundle context;
        // the service itself is fetched from the provider on every call.
        if (serviceProvider == null) {
            serviceProvider = new OsgiServiceProvider<T>(MiaCommonUiJfacePlugin.getDefault().getBundle().getBundleContext(), serviceInterface);
            this.serviceToProviderMap.put(serviceInterface, serviceProvider);
        }
        return serviceProvider.getService();
    }

}
