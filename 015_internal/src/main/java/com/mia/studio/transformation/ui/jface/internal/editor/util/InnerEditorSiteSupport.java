/*
 * Gives an inner editor a site that forwards almost every call to the outer (root) editor's site
 * while intercepting a few calls. The site proxy answers getPage and getActionBars with further
 * proxies. The page proxy answers getNavigationHistory with a history proxy, and that proxy marks
 * locations against the root editor. The action-bars proxy sends setGlobalActionHandler to an
 * ActionSupport instead of the shared bars. Each proxy is built on first request and cached in a
 * field for the life of this object.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.util;

import com.mia.studio.transformation.ui.jface.internal.editor.action.ActionSupport;
import com.mia.studio.transformation.ui.jface.internal.editor.action.IActionSupport;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationViewHelper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.INavigationHistory;
import org.eclipse.ui.IWorkbenchPage;

public class InnerEditorSiteSupport {

	/**
	 * Methods are matched by name and an empty parameter list, so any overload that takes
	 * arguments falls through to the root site.
	 */
	protected class SiteProxy implements InvocationHandler {

		@Override
		public Object invoke(Object proxy, Method method, Object[] args)
				throws Throwable {
			Object result;
			if (isGetPage(method)) {
				result = getPage();
			} else if (isGetActionBars(method)) {
				result = getActionBars();
			} else {
				// Method.invoke wraps any exception thrown by the root site in
				// InvocationTargetException, and this handler passes that wrapper on unchanged.
				result = method.invoke(getRootSite(), args);
			}
			return result;
		}

		public boolean isGetActionBars(Method method) {
			if ("getActionBars".equals(method.getName())
					&& (method.getParameterTypes().length == 0)) {
				return true;
			}
			return false;
		}

		public boolean isGetPage(Method method) {
			if ("getPage".equals(method.getName())
					&& (method.getParameterTypes().length == 0)) {
				return true;
			}
			return false;
		}
	}

	protected class PageProxy implements InvocationHandler {

		@Override
		public Object invoke(Object proxy, Method method, Object[] args)
				throws Throwable {
			Object result = null;
			if (isGetNavigationHistory(method)) {
				result = getNavigationHistory();
			} else {
				// The page is looked up on the root site again on every call, not taken from the
				// page that existed when the proxy was built.
				result = method.invoke(getRootSite().getPage(), args);
			}
			return result;
		}

		public boolean isGetNavigationHistory(Method method) {
			if ("getNavigationHistory".equals(method.getName())
					&& (method.getParameterTypes().length == 0)) {
				return true;
			}
			return false;
		}

	}

	protected class NavigationHistoryProxy implements InvocationHandler {

		@Override
		public Object invoke(Object proxy, Method method, Object[] args)
				throws Throwable {
			Object result = null;
			if (isMarkLocation(method)) {
				// The editor passed by the caller is ignored, so history entries always refer to
				// the root editor; the result stays null, which fits a void method.
				getRootSite().getPage().getNavigationHistory()
						.markLocation(getRootEditor());
			} else {
				result = method.invoke(getRootSite().getPage()
						.getNavigationHistory(), args);
			}
			return result;
		}

		private boolean isMarkLocation(Method method) {
			if ("markLocation".equals(method.getName())
					&& (method.getParameterTypes().length == 1)
					&& IEditorPart.class.equals(method.getParameterTypes()[0])) {
				return true;
			}
			return false;
		}
	}

	protected class ActionBarsProxy implements InvocationHandler {

		@Override
		public Object invoke(Object proxy, Method method, Object[] args)
				throws Throwable {
			Object result = null;
			if (isSetGlobalActionHandler(method)) {
				// Handlers that the inner editor registers are kept in the action support rather
				// than written to the action bars it shares with the root editor.
				getActionSupport().setAction((String) args[0],
						(IAction) args[1]);
			} else {
				// Other calls go to the action bars of the root editor's own site, reached through
				// getRootEditor(), not through fRootSite.
				result = method.invoke(getRootEditor().getEditorSite()
						.getActionBars(), args);
			}
			return result;
		}

		public boolean isSetGlobalActionHandler(Method method) {
			Class[] paramTypes = method.getParameterTypes();
			if ("setGlobalActionHandler".equals(method.getName())
					&& (paramTypes.length == 2)
					&& String.class.equals(paramTypes[0])
					&& IAction.class.equals(paramTypes[1])) {
				return true;
			}
			return false;
		}
	}

	private final IEditorPart fRootEditor;
	private final IEditorSite fRootSite;
	/**
	 * The four proxy fields stay null until their getters first run; after that, each getter
	 * returns the same cached object.
	 */
	private IEditorSite fSiteProxy;
	private IWorkbenchPage fPage;
	private INavigationHistory fHistory;
	private IActionBars fActionBars;
	private final IActionSupport fActionSupport;

	protected InnerEditorSiteSupport(IEditorPart rootEditor,
			IEditorSite rootSite) {
		this.fRootEditor = rootEditor;
		this.fRootSite = rootSite;
		fActionSupport = new ActionSupport();
	}

	/**
	 * @return the actionSupport
	 */
	public IActionSupport getActionSupport() {
		return fActionSupport;
	}

	/**
	 * @return the rootEditor
	 */
	public IEditorPart getRootEditor() {
		return fRootEditor;
	}

	/**
	 * @return the rootSite
	 */
	public IEditorSite getRootSite() {
		return fRootSite;
	}

	/**
	 * Always return the same proxy.
	 * 
	 * @return proxy on {@link #getRootSite()}
	 */
	public IEditorSite getInnerSite() {
		IEditorSite siteProxy;
		// Locking on this makes concurrent first callers share one site proxy.
		synchronized (this) {
			if (fSiteProxy == null) {
				fSiteProxy = (IEditorSite) TransformationViewHelper
						.createProxy(getRootSite().getClass(), new SiteProxy());
			}
			siteProxy = fSiteProxy;
		}
		return siteProxy;
	}

	public IWorkbenchPage getPage() {
		if (fPage == null) {
			IWorkbenchPage page = getRootSite().getPage();
			// The proxy is built from the runtime class of the page found on first call; it is not
			// rebuilt later.
			fPage = (IWorkbenchPage) TransformationViewHelper.createProxy(page
					.getClass(), new PageProxy());
		}
		return fPage;
	}

	public INavigationHistory getNavigationHistory() {
		if (fHistory == null) {
			INavigationHistory originalHistory = getRootSite().getPage()
					.getNavigationHistory();
			fHistory = (INavigationHistory) TransformationViewHelper
					.createProxy(originalHistory.getClass(),
							new NavigationHistoryProxy());
		}
		return fHistory;
	}

	public IActionBars getActionBars() {
		if (fActionBars == null) {
			// The source here is the root editor's site, which may differ from the rootSite passed
			// to the constructor.
			IActionBars original = getRootEditor().getEditorSite()
					.getActionBars();
			fActionBars = (IActionBars) TransformationViewHelper.createProxy(
					original.getClass(), new ActionBarsProxy());
		}
		return fActionBars;
	}

	public static InnerEditorSiteSupport create(IEditorPart rootEditor,
			IEditorSite rootSite) {
		return new InnerEditorSiteSupport(rootEditor, rootSite);
	}
}
