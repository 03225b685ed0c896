package com.mia.studio.common.ui.jface.internal.utils;

import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.util.IRegistration;
import com.mia.studio.common.ui.jface.MiaCommonUiJfacePlugin;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.WeakHashMap;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.bindings.TriggerSequence;
import org.eclipse.jface.bindings.keys.KeySequence;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;

/**
 * A key listeners that will intercept a keystroke coming from a control. The
 * keystrokes may come from a command or a series of keystrokes. If a match is
 * found, the corresponding action is run. If activation only is set to true,
 * the action will be run at most once.<br />
 * 
 */
public class ShortcutAction implements KeyListener, Listener {

	/**
	 * Minimum gap between two runs of the same action; a second matching key release within 100 ms
	 * of the last run is ignored.
	 */
	private static final long REPEAT_DELAY_IN_MILLIS = 100;
	/**
	 * Shared across all instances and keyed by action, so two interceptors bound to one action
	 * throttle each other; weak keys let actions be collected, and every access is synchronized.
	 */
	private static final Map<IAction, Long> LAST_RUN = new WeakHashMap<IAction, Long>();

	private final Control fControl;
	private final String fCommandId;
	private final boolean fActivationOnly;
	private final IAction fAction;
	private final List<IRegistration> fRegistrations;
	private final List<KeyStroke> fKeyStrokes;
	private int fRunCount;

	private ShortcutAction(Control control, String commandId, boolean activationOnly, IAction action,
			List<IRegistration> registrations, List<KeyStroke> keyStrokes) {
		fControl = control;
		fCommandId = commandId;
		fActivationOnly = activationOnly;
		fAction = action;
		fRegistrations = registrations;
		fKeyStrokes = keyStrokes;
	}

	/**
	 * @param control the control that will receive the keystrokes
	 * @param commandId the command used to retrieve the keystrokes.
	 * @param activationOnly if set to <code>true</code>, the shortcut will expire after its first usage
	 * @param action the action to execute if a matching keystroke is found
	 * @param registrations a non-null listener contexts that will allow us to unregister the associated listeners.
	 */
	public ShortcutAction(Control control, String commandId, boolean activationOnly, IAction action,
			List<IRegistration> registrations) {
		this(control, commandId, activationOnly, action, registrations, null);
	}

	/**
	 * @param control the control that will receive the keystrokes
	 * @param activationOnly if set to <code>true</code>, the shortcut will expire after its first usage
	 * @param action the action to execute if a matching keystroke is found
	 * @param registrations a non-null listener contexts that will allow us to unregister the associated listeners.
	 * @param keyStrokes the keystrokes to intercept
	 */
	public ShortcutAction(Control control, boolean activationOnly, IAction action,
			List<IRegistration> registrations, List<KeyStroke> keyStrokes) {
		this(control, null, activationOnly, action, registrations, keyStrokes);
	}

	@Override
	public void keyPressed(KeyEvent evt) {
		;
	}

	@Override
	public void keyReleased(KeyEvent evt) {
		if (!checkControl() || !hasFocus()) {
			return;
		}
		// Disposal and focus are checked first, so a key release on an unrelated control never
		// runs the action, even when the keystroke matches.
		if (shouldIntercept(evt)) {
			// With activation only, the first match runs the action and the next match unregisters
			// instead of running, so the action runs at most once.
			if (fActivationOnly && fRunCount > 0) {
				unregister();
			} else if (couldRun()) {
				synchronized (LAST_RUN) {
					LAST_RUN.put(fAction, System.currentTimeMillis());
				}
				fRunCount++;
				fAction.run();
			}
		}
	}

	/**
	 * A disposed control tears down every registration, so the display filter removes itself the
	 * first time it sees an event after disposal.
	 */
	private boolean checkControl() {
		boolean valid = true;

		if (fControl.isDisposed()) {
			unregister();
			valid = false;
		}
		return valid;
	}

	private void unregister() {
		for (IRegistration registration : fRegistrations) {
			registration.unregister();
		}
	}

	/**
	 * With a command id, the active bindings are fetched on every call, so binding changes take
	 * effect without re-registering; each trigger is cast to KeySequence.
	 */
	public boolean shouldIntercept(KeyStroke keyStroke) {
		boolean keyStrokeFound = false;
		if (fCommandId == null) {
			// With no command id and no keystroke list, nothing is ever intercepted.
			keyStrokeFound = fKeyStrokes != null && fKeyStrokes.contains(keyStroke);
		} else {
			IBindingService bindingService = PlatformUI.getWorkbench().getAdapter(
					IBindingService.class);
			TriggerSequence[] triggers = bindingService.getActiveBindingsFor(fCommandId);
			for (int i = 0; i < triggers.length && !keyStrokeFound; i++) {
				KeyStroke[] keyStrokes = ((KeySequence) triggers[i]).getKeyStrokes();
				for (int j = 0; j < keyStrokes.length && !keyStrokeFound; j++) {
					// Any stroke of a multi-stroke sequence matches on its own, so the second
					// stroke of a two-stroke binding alone also triggers the action.
					keyStrokeFound = keyStroke.equals(keyStrokes[j]);
					if (keyStrokeFound) {
						log(keyStrokes[j]);
					}
				}
			}
		}
		return keyStrokeFound;
	}

	public boolean shouldIntercept(KeyEvent evt) {
		KeyStroke evtStroke = ViewUtils.getKeyStroke(evt);
		return shouldIntercept(evtStroke);
	}

	/**
	 * Depth-first walk of the control tree that stops at the first focused control; disposed
	 * controls are skipped and never expanded.
	 */
	private boolean hasFocus() {
		Stack<Control> stack = new Stack<Control>();
		stack.push(fControl);

		boolean focus;
		do {
			Control control = stack.pop();
			focus = !control.isDisposed() && control.isFocusControl();
			if (!focus && !control.isDisposed() && control instanceof Composite) {
				for (Control child : ((Composite) control).getChildren()) {
					stack.push(child);
				}
			}
		} while (!focus && !stack.isEmpty());
		return focus;
	}

	private void log(KeyStroke keyStroke) {
		if (Platform.inDebugMode()) {
			DebugUtils.debug(MiaCommonUiJfacePlugin.getDefault(), MessageFormat.format(
					"Running {0} from {1} trigger by {2}", fAction.getId(), fControl.getClass().getSimpleName(),
					keyStroke.format()));
		}
	}

	public String getCommandId() {
		return fCommandId;
	}

	private boolean couldRun() {
		Long lastRunTime;
		synchronized (LAST_RUN) {
			lastRunTime = LAST_RUN.get(fAction);
		}
		// The gap must be strictly greater than the delay: a run 100 ms after the last one is
		// refused, 101 ms is allowed.
		if (lastRunTime == null || System.currentTimeMillis() - lastRunTime > REPEAT_DELAY_IN_MILLIS) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void handleEvent(Event event) {
		// Registered as a display filter, so every key-up event in the display arrives here and is
		// converted to a KeyEvent.
		keyReleased(new KeyEvent(event));
	}

}
