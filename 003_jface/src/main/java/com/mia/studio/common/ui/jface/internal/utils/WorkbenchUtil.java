package com.mia.studio.common.ui.jface.internal.utils;

import com.mia.studio.common.core.internal.utils.IFileUtils;
import com.mia.studio.common.core.internal.utils.annotation.Async;
import com.mia.studio.common.core.internal.utils.annotation.NoSync;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.eclipse.emf.common.util.UniqueEList;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;

/**
 * This class provides utility methods for UI/SWT/JFace
 * 
 */
public final class WorkbenchUtil {
  /**
   * This Display manager runs inside the display thread and takes care for
   * getting or building a new {@link Display}
   */
  private static class DisplayManager implements Runnable {

    /**
     * Stays null until run() assigns it; getDisplay() polls this field from another thread to know
     * when the display exists.
     */
    private Display display;

    @Override
    public void run() {
      try {
        // If a workbench is already running, its display is reused and run() returns at once.
        display = PlatformUI.getWorkbench().getDisplay();
      } catch (final IllegalStateException e) {
        // Display.getDefault() binds a new display to the current thread, so this thread becomes
        // the UI thread. The field is set before createAndRunWorkbench, which blocks until the
        // workbench exits, so pollers see the display while the UI is running.
        display = Display.getDefault();

        // no workbench running yet: create one on this thread
        PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
          @Override
          public String getInitialWindowPerspectiveId() {
            // Perspective opened in the first window of a workbench created here.
            return "com.mia.studio.generation.ui.jface.perspective.GenerationArchitect";
          }
        });
      }
    }

    /**
     * gets the UI-thread display.
     * 
     * @return - the display
     */
    public Display getDisplay() {
      return display;
    }

    /**
     * disposes
     */
    public void dispose() {
      // Clearing the field makes a second dispose() a no-op.
      if (display != null) {
        final Display toDispose = display;
        if (!toDispose.isDisposed()) {
          // Display.dispose() must run on the thread that owns the display.
          toDispose.syncExec(new Runnable() {
            @Override
            public void run() {
              toDispose.dispose();
            }
          });
        }
        display = null;
      }
    }
  }

  /**
   * This class allows restricting all workbench actions to be executed in the UI thread.
   * 
   */
  public static interface IWorkbenchHelper {
    /**
     * closes all editors
     * 
     * @param save
     *          - if <code>true</code> will save all edits, if <code>false</code> any changes that are not yet saved will be thrown away
     */
    void closeAllEditors(boolean save);
  }

  /**
   * This invocation handler executes method calls in the Swt-UI Thread
   * 
   * @param <T>
   *          - the proxied class type
   */
  @SuppressWarnings("unchecked")
  private static class MethodCallSynchronizer<T> implements InvocationHandler {
    private final Display display;
    private final T target;
    private Throwable lastError;

    /**
     * 
     * Constructor
     * 
     * @param display
     *          - the display
     * @param target
     *          - the proxied class type
     */
    public <U extends T> MethodCallSynchronizer(Display display, U target) {
      this.display = display;
      this.target = (T)target;
    }

    @Override
    public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
      // Single-element arrays let the anonymous Runnable hand the result and the error back across
      // threads.
      final Object[] result = new Object[1];

      // @NoSync methods run on the caller's thread. Exceptions reach the caller wrapped by
      // reflection and proxy (see unwrapRealCause).
      if (method.getAnnotation(NoSync.class) != null) {
        // default call without any synchronization overhead:
        result[0] = method.invoke(getTarget(), args);
      } else {
        // prepare the UI-sync call:
        final Throwable[] error = new Throwable[1];
        Runnable runnable = new Runnable() {
          @Override
          public void run() {
            try {
              // Lets interface methods be invoked on targets whose classes are not public.
              method.setAccessible(true);
              // this is executed in the swt thread
              result[0] = method.invoke(getTarget(), args);
            } catch (Exception e) {
              // Caught here so the failure is rethrown on the calling thread rather than escaping
              // on the UI thread.
              error[0] = e;
            }
          }
        };
        // A disposed display accepts no syncExec/asyncExec, so the call runs on the caller's
        // thread.
        if (display.isDisposed()) {
          // ui is currently closing, just call the method directly as the UI might be disposed anytime
          runnable.run();
        } else if (method.getAnnotation(Async.class) == null) {
          // syncExec blocks until the runnable has finished, so result and error are filled when
          // the check below runs.
          display.syncExec(runnable);
        } else {
          // asyncExec returns before the runnable runs, so the proxy returns null here and the
          // error check sees nothing yet.
          display.asyncExec(runnable);
        }
        // and if it threw an exception then, rethrow it:
        if (error[0] != null) {
          // One field per handler, shared by all calls through this proxy: each error overwrites
          // the previous one, and successful calls leave it unchanged.
          lastError = error[0];
          throw lastError;
        }
      }
      return result[0];
    }

    /**
     * gets the proxied instance
     * 
     * @return the target
     */
    public T getTarget() {
      return target;
    }

    /**
     * get the last error that was thrown during the last call
     * 
     * @return the lastError
     */
    public Throwable getLastError() {
      return lastError;
    }
  }

  /**
   * This impl is queried by {@link #getSafeHelper()}.<br>
   * the class is called within the UI-synced proxy to ensure ui-thread-safety
   * 
   */
  public static class WorkbenchHelper implements IWorkbenchHelper {
    @Override
    public void closeAllEditors(boolean save) {
      PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(save);
    }
  }

  /**
   * Search order: console launchers before GUI ones, ".exe" names before plain names. The first
   * existing file wins.
   */
  private static final String[] LAUNCHER_NAMES = { "eclipsec.exe", "eclipse.exe", "Mia-Studio.exe", "eclipsec", "eclipse", "Mia-Studio" };

  private static Thread uiThread;

  private static DisplayManager displayManager;

  private static IWorkbenchHelper benchHelper;

  /**
   * Hidden constructor, this class only provides static methods
   */
  private WorkbenchUtil() {
    // nothing to do
  }

  /**
   * 
   * This is the same as {@link #synchronize(Class, Object)}, but this creates a new instance of the target-class that then is synchronized in
   * the UI-thread
   * 
   * @param interfaceClass
   *          - the interface class that the new instance should be synchronized against.
   * @param targetClass
   *          - the class that will be instanced and synchronized (must have an accessible default constructor)
   * @return the created synchronized instance
   * @throws Exception
   *           - if instanting the class failed
   */
  public static <T, U extends T> T newSynchronizedInstance(Class<T> interfaceClass, final Class<U> targetClass) throws Exception {
    // Array holders carry the instance and the exception out of the UI-thread runnable.
    final Object[] target = new Object[1];
    final Exception[] error = new Exception[1];
    getDisplay().syncExec(new Runnable() {
      @Override
      public void run() {
        try {
          // Constructed on the UI thread so constructors that touch widgets run on the right
          // thread.
          target[0] = targetClass.newInstance();
        } catch (Exception e) {
          error[0] = e;
        }
      }
    });

    // This check comes before the error check, so a failed construction surfaces as
    // IllegalArgumentException.
    if (target[0] == null) {
      // target creation while sync exec failed
      throw new IllegalArgumentException("Unable to create an instance of " + targetClass.getName());
    }
    if (error[0] != null) {
      throw error[0];
    }

    // all fine, synchronize
    return synchronize(interfaceClass, (U)target[0]);
  }

  /**
   * This wraps the given target into a proxy that automatically executes each method-call in the UI-thread.<br>
   * The given target will be returned unchanged if the given target is currently synchronized
   * 
   * @param interfaceClass
   *          - the interface test to which the proxied instance should have an instanceof relation
   * @param target
   *          - the target instance to synchronize
   * @return the created proxy
   */
  public static <T, U extends T> T synchronize(Class<T> interfaceClass, U target) {
    T proxy;
    // An object that already carries a MethodCallSynchronizer is returned as is, to avoid wrapping
    // it twice.
    if (Proxy.isProxyClass(target.getClass()) && Proxy.getInvocationHandler(target) instanceof MethodCallSynchronizer) {
      // this instance is already synchronized
      proxy = target;
    } else {
      // create an invocation handler and the proxy
      MethodCallSynchronizer<T> invocationHandler = new MethodCallSynchronizer<T>(getDisplay(), target);
      proxy = createProxy(interfaceClass, invocationHandler);
    }

    return proxy;
  }

  /**
   * Create a proxy for a given target instance referenced by it's class
   * 
   * @param targetClass
   *          - the class of the target instance
   * @param handler
   *          - the invocation handler
   * @return the created proxy
   */
  @SuppressWarnings("unchecked")
  protected static <T> T createProxy(Class<?> targetClass, InvocationHandler handler) {
    // UniqueEList drops duplicates. An interface reachable by several paths would otherwise be
    // listed twice, and Proxy.newProxyInstance rejects repeated interfaces.
    List<Class<?>> interfaces = new UniqueEList<Class<?>>();

    // get all implemented interfaces of the selected instance:
    Stack<Class<?>> stack = new Stack<Class<?>>();
    stack.add(targetClass);

    while (!stack.isEmpty()) {
      Class<?> aClass = stack.pop();
      // Only interfaces are collected; classes are just walked. An interface passed in is included
      // itself, together with all its super-interfaces.
      if (aClass.isInterface()) {
        interfaces.add(aClass);
      }
      for (Class<?> extendedInterface : aClass.getInterfaces()) {
        stack.push(extendedInterface);
      }
      Class<?> superClass = aClass.getSuperclass();
      // do not let the dependency tree climb more than the object class:
      if (superClass != null && !Object.class.equals(superClass)) {
        stack.push(superClass);
      }
    }

    // proxy it:
    return (T)Proxy.newProxyInstance(targetClass.getClassLoader(), interfaces.toArray(new Class[interfaces.size()]), handler);
  }

  /**
   * Get the UI-Thread display (blocks until one is returned)
   * 
   * @return - the display
   */
  public static Display getDisplay() {
    // Lazy start: the first call spawns the UI thread. Later calls reuse it until dispose().
    if (displayManager == null) {
      displayManager = new DisplayManager();
      uiThread = new Thread(displayManager) {
        {
          setName("UI-THREAD");
        }
      };
      uiThread.start();

      // block until display is open:
      while (displayManager.getDisplay() == null) {
        try {
          Thread.sleep(150);
        } catch (InterruptedException e) {
          // ok.
        }
      }
    }
    return displayManager.getDisplay();
  }

  /**
   * get the last error that was thrown during the last call
   * 
   * @param proxy
   *          - the proxy to query the error
   * @return the lastError
   */
  public static <T> Throwable getLastInvocationError(T proxy) {
    Throwable lastError = null;
    InvocationHandler handler = Proxy.getInvocationHandler(proxy);
    if (handler instanceof MethodCallSynchronizer) {
      lastError = ((MethodCallSynchronizer<T>)handler).getLastError();
    }
    return lastError;
  }

  /**
   * Creates a more user-friendly stacktrace by unwrapping {@link UndeclaredThrowableException} and {@link InvocationTargetException}
   * recursively
   * 
   * @param undeclaredThrowable
   *          the stacktrace to unwrap
   * @return a more appropriate stacktrace
   */
  public static Throwable unwrapRealCause(Throwable undeclaredThrowable) {
    Throwable thr = undeclaredThrowable;
    // Peels nested layers. For example, Undeclared -> InvocationTarget -> IOException yields the
    // IOException.
    while (thr instanceof UndeclaredThrowableException || thr instanceof InvocationTargetException) {
      if (thr instanceof UndeclaredThrowableException) {
        thr = ((UndeclaredThrowableException)thr).getUndeclaredThrowable();
      } else {
        if (thr instanceof InvocationTargetException) {
          thr = ((InvocationTargetException)thr).getTargetException();
        }
      }
    }
    // A wrapper with no cause ends the chain in null; the original throwable is returned then.
    if (thr == null) {
      thr = undeclaredThrowable;
    }

    return thr;
  }

  /**
   * Disposes the display and all related data
   */
  public static void dispose() {
    if (displayManager != null) {
      // After this, the next getDisplay() starts a new UI thread and display.
      displayManager.dispose();
      displayManager = null;
    }
  }

  /**
   * Gets the unproxied object.
   * 
   * @param <T>
   *          - the proxied class
   * @param proxy
   *          - the proxy instance
   * @return the unproxied object or <code>null</code>, if no unproxied object could be resolved
   */
  @SuppressWarnings("unchecked")
  public static <T> T getSynchronizedObject(T proxy) {
    T object = null;
    // Proxy.getInvocationHandler throws IllegalArgumentException if the argument is not a proxy
    // instance.
    InvocationHandler handler = Proxy.getInvocationHandler(proxy);
    if (handler instanceof MethodCallSynchronizer) {
      object = ((MethodCallSynchronizer<T>)handler).getTarget();
    }
    return object;
  }

  /**
   * get a bench helper instance, that has all calls synchronized
   * 
   * @return the synchronized bench helper instance
   */
  public static IWorkbenchHelper getSafeHelper() {
    // Created once and cached, so every caller shares one synchronized helper.
    if (benchHelper == null) {
      benchHelper = synchronize(IWorkbenchHelper.class, new WorkbenchHelper());
    }
    return benchHelper;
  }

  /**
   * Restarts the current workbench w/ the given args<br>
   * the VM-args are transfered
   * 
   * @param args
   *          - the args to pass to workbench startup
   * @throws IOException
   *           - if execution or any IO-access failed
   */
  public static void restartWorkbench(String... args) throws IOException {
    Process process = null;
    try {
      // resolve the mia installation directory:
      File miaInstallationDirectory = IFileUtils.resolveFile("platform:/base/"); //$NON-NLS-1$

      // find the launcher file:
      File exeFile = findLauncher(miaInstallationDirectory);

      // now get all the parameters to use:
      List<String> cmdList = new ArrayList<String>();
      cmdList.add(exeFile.getAbsolutePath());
      for (String arg : args) {
        cmdList.add(arg);
      }

      try {
        // pass the current java VM args:
        List<String> vmArgs = new ArrayList<String>();
        // The input arguments are JVM options, not program arguments. They go after "-vmargs",
        // which must follow all launcher arguments.
        getCurrentVMArgs(vmArgs);
        if (!vmArgs.isEmpty()) {
          cmdList.add("-vmargs"); //$NON-NLS-1$
          cmdList.addAll(vmArgs);
        }
      } catch (Exception e) {
        // ignore, try without vm-args
      }

      // The whole command is built before the workbench is closed below.
      String[] cmd = new String[cmdList.size()];
      cmdList.toArray(cmd);

      // close the current workbench:
      PlatformUI.getWorkbench().close();

      // execute the new workbench process:
      process = Runtime.getRuntime().exec(cmd);

      // exit
      System.exit(0);
    } finally {
      if (process != null) {
        process.destroy();
      }
    }
  }

  /**
   * Find the launcher file inside the given exe directory
   * 
   * @param miaInstallationDirectory
   *          - the directory to search
   * @return the launcher, may be <code>null</code> if the launcher could not be resolved
   */
  private static File findLauncher(File miaInstallationDirectory) {
    File launcher = null;
    // The loop stops at the first regular file; directories with a launcher name are skipped.
    for (String launcherName : LAUNCHER_NAMES) {
      File exe = new File(miaInstallationDirectory, launcherName);
      if (exe.isFile()) {
        launcher = exe;
        break;
      }
    }
    return launcher;
  }

  /**
   * Resolve all VM-args for the current Java VM
   * 
   * @param cmdList
   *          - the command to which the vm-args should be appended
   */
  private static void getCurrentVMArgs(List<String> cmdList) {
    RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
    cmdList.addAll(runtimeMXBean.getInputArguments());
  }
}
