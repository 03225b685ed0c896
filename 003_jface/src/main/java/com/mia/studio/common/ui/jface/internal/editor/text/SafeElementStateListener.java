/*
 * Wraps an element state listener so that each event reaches the delegate inside a try/catch, with
 * any exception logged as a debug stack trace instead of reaching the caller. A listening flag,
 * toggled through setListening, gates every forwarded event. The three extension events are also
 * forwarded only when the delegate implements the extension interface. The dirty, content, delete
 * and move events go through canRun, which also stops them once the workbench is closing.
 */
package com.mia.studio.common.ui.jface.internal.editor.text;

import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.ui.jface.MiaCommonUiJfacePlugin;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.core.runtime.Assert;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.IElementStateListener;
import org.eclipse.ui.texteditor.IElementStateListenerExtension;

/**
 * An IElementStateListener that forwards events to a delegate listener and
 * catches the exceptions thrown by it. If listening is turned off, these events are
 * not forwarded anymore.
 */
public class SafeElementStateListener implements IElementStateListener, IElementStateListenerExtension {
	/**
	 * The wrapped listener. The constructor rejects null, though the field is assigned before that
	 * check.
	 */
	private final IElementStateListener fDelegate;
	/**
	 * Starts true. While false, no event of any kind reaches the delegate.
	 */
	private boolean fListening;

	public SafeElementStateListener(IElementStateListener delegate) {
		this.fDelegate = delegate;
		Assert.isNotNull(delegate);
		this.fListening = true;
	}

	public void elementStateValidationChanged(final Object element, final boolean isStateValidated) {
		// Extension events check only the flag and the delegate's type. They skip the
		// workbench-closing test that canRun applies to the other events.
		if (fListening && fDelegate instanceof IElementStateListenerExtension) {
			safeRun(new Runnable() {
				public void run() {
					((IElementStateListenerExtension) getDelegate()).elementStateValidationChanged(element,
							isStateValidated);
				}
			});
		}
	}

	public void elementStateChanging(final Object element) {
		if (fListening && fDelegate instanceof IElementStateListenerExtension) {
			safeRun(new Runnable() {
				public void run() {
					((IElementStateListenerExtension) getDelegate()).elementStateChanging(element);
				}
			});
		}
	}

	public void elementStateChangeFailed(final Object element) {
		if (fListening && fDelegate instanceof IElementStateListenerExtension) {
			safeRun(new Runnable() {
				public void run() {
					((IElementStateListenerExtension) getDelegate()).elementStateChangeFailed(element);
				}
			});

		}
	}

	public void elementDirtyStateChanged(final Object element, final boolean isDirty) {
		if (canRun()) {
			safeRun(new Runnable() {
				public void run() {
					getDelegate().elementDirtyStateChanged(element, isDirty);
				}
			});
		}
	}

	/**
	 * Returns true only when listening is on and the workbench is not closing. A false result
	 * makes the caller drop the event silently.
	 */
	private boolean canRun() {
		// only forward while listening and while the workbench is open
		if (!fListening || PlatformUI.getWorkbench().isClosing()) {
			return false;
		}

		return true;
	}

	public void elementContentAboutToBeReplaced(final Object element) {
		if (canRun()) {
			safeRun(new Runnable() {
				public void run() {
					getDelegate().elementContentAboutToBeReplaced(element);
				}
			});
		}
	}

	public void elementContentReplaced(final Object element) {
		if (canRun()) {
			safeRun(new Runnable() {
				public void run() {
					getDelegate().elementContentReplaced(element);
				}
			});

		}
	}

	public void elementDeleted(final Object element) {
		if (canRun()) {
			safeRun(new Runnable() {
				public void run() {
					getDelegate().elementDeleted(element);

				}
			});
		}
	}

	public void elementMoved(final Object originalElement, final Object movedElement) {
		if (canRun()) {
			safeRun(new Runnable() {
				public void run() {
					getDelegate().elementMoved(originalElement, movedElement);
				}
			});
		}
	}

	public IElementStateListener getDelegate() {
		return fDelegate;
	}

	/**
	 * Catches Exception but not Error. The stack trace is printed into a string so that it can be
	 * passed to DebugUtils as a debug message.
	 */
	private static void safeRun(Runnable runnable) {
		try {
			runnable.run();
		} catch (Exception ex) {
			StringWriter writer = new StringWriter();
			ex.printStackTrace(new PrintWriter(writer));
			DebugUtils.debug(MiaCommonUiJfacePlugin.getDefault(), writer.toString());
		}
	}

	/**
	 * Affects only events that arrive after this call.
	 */
	public void setListening(boolean listen) {
		this.fListening = listen;
	}

	/**
	 * Reports the listening flag, not whether this object is registered with a provider.
	 */
	public boolean isListener() {
		return fListening;
	}
}
