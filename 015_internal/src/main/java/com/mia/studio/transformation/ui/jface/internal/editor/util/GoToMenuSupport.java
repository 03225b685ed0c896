package com.mia.studio.transformation.ui.jface.internal.editor.util;

import com.mia.common.Resolvable;
import com.mia.studio.transformation.ui.jface.internal.editor.ITransformationEditorHelper;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.AbstractHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import scriptor.trans.rules.Service;

/**
 * Support the go to menu.
 * 
 */
public final class GoToMenuSupport {

	/**
	 * The hyperlink detector.
	 */
	private final AbstractHyperlinkDetector fLinkDetector;
	/**
	 * The service to use.
	 */
	private final Service fService;

	/**
	 * Create a go-to support.
	 * 
	 * @param linkDetector
	 *            the related link detector.
	 * @param service
	 *            the related service.
	 */
	private GoToMenuSupport(AbstractHyperlinkDetector linkDetector, Service service) {
		super();
		this.fLinkDetector = linkDetector;
		this.fService = service;
	}

	/**
	 * Compute all potential hyperlinks.
	 * 
	 * @param textViewer
	 *            the text viewer where to get the hyperlink.
	 * @return all hyperlinks.
	 */
	private IHyperlink[] getHyperlinks(ITextViewer textViewer) {
		final Point point = textViewer.getSelectedRange();

		// Tries the current selection first, then falls back to a one-character region at the
		// caret.
		IHyperlink[] hyperlinks = fLinkDetector.detectHyperlinks(textViewer,
				new Region(point.x, point.y), true);
		if (hyperlinks == null || hyperlinks.length == 0) {
			final int caretOffset = textViewer.getTextWidget().getCaretOffset();
			final int start;
			// Uses the character before the caret, so a caret right after a word still finds its
			// link; at offset 0 it uses the first character.
			if (caretOffset > 0) {
				// Show by default hyperlink of the char before the caret
				start = caretOffset - 1;
			} else {
				start = caretOffset;
			}
			hyperlinks = fLinkDetector.detectHyperlinks(textViewer,
					new Region(start, 1), true);
		}
		return hyperlinks;
	}

	/**
	 * Fill the go to editor.
	 * 
	 * @param menu
	 *            the menu to fill.
	 * @param textViewer
	 *            the related text viewer
	 */
	public void fill(Menu menu, ITextViewer textViewer) {
		// The hyperlink detector takes precedence; with neither set nothing is added.
		if (fLinkDetector != null) {
			fillFromHyperlinks(menu, textViewer);
		} else if (fService != null) {
			fillFromService(menu);
		}
	}

	/**
	 * Fill with the help of the hyperlink detector.
	 * 
	 * @param menu
	 *            the menu to fill.
	 * @param textViewer
	 *            the text viewer to use.
	 */
	public void fillFromHyperlinks(Menu menu, ITextViewer textViewer) {

		final IHyperlink[] hyperlinks = getHyperlinks(textViewer);

		// Clean menu
		GoToMenuSupport.clean(menu);

		if (hyperlinks != null && hyperlinks.length > 0) {
			// Adds a separator only when the last item is not already one, so two never sit side
			// by side.
			if (menu.getItemCount() > 0
					&& ((menu.getItem(menu.getItemCount() - 1).getStyle() & SWT.SEPARATOR) == 0)) {

				MenuItem separator = new MenuItem(menu, SWT.SEPARATOR);
				// Tagging with this key lets clean remove the item on the next fill.
				separator.setData(GoToMenuSupport.class.getName(), this);
			}

			final MenuItem subItem = new MenuItem(menu, SWT.CASCADE);
			subItem.setText(Messages.GoToMenuSupport_GoTo);
			final Menu subMenu = new Menu(menu);
			subItem.setMenu(subMenu);
			for (IHyperlink hyperlink : hyperlinks) {
				GoToMenuSupport.createItem(subMenu, hyperlink);
			}
			subItem.setData(GoToMenuSupport.class.getName(), this);
		}
	}

	/**
	 * Fill from a service.
	 * 
	 * @param menu
	 *            the menu to fill.
	 */
	public void fillFromService(Menu menu) {
		// Clean menu
		GoToMenuSupport.clean(menu);

		MenuItem separator = null;
		if (menu.getItemCount() > 0
				&& ((menu.getItem(menu.getItemCount() - 1).getStyle() & SWT.SEPARATOR) == 0)) {

			separator = new MenuItem(menu, SWT.SEPARATOR);
			separator.setData(GoToMenuSupport.class.getName(), this);
		}

		final MenuItem subItem = new MenuItem(menu, SWT.CASCADE);
		subItem.setText(Messages.GoToMenuSupport_GoTo);
		final Menu subMenu = new Menu(menu);
		subItem.setMenu(subMenu);

		for (Object object : this.fService.getPotentialCalledObjects()) {
			if (object instanceof Resolvable) {
				GoToMenuSupport.createItem(subMenu, (Resolvable) object);
			}
		}
		subItem.setData(GoToMenuSupport.class.getName(), this);

		// Removes the empty submenu and its separator again when no resolvable callee exists.
		if (subMenu.getItemCount() == 0) {
			subItem.dispose();
			if (separator != null) {
				separator.dispose();
			}
		}
	}

	/**
	 * Fill the go to editor.
	 * 
	 * @param manager
	 *            the menu to fill.
	 * @param textViewer
	 *            the text viewer.
	 */
	public void fill(IContributionManager manager, ITextViewer textViewer) {
		if (fLinkDetector != null) {
			fillFromHyperlinks(manager, textViewer);
		} else if (fService != null) {
			fillFromService(manager);
		}
	}


	/**
	 * Fill from a hyperlink detector.
	 * 
	 * @param manager
	 *            the manager to fill.
	 * @param textViewer
	 *            the text viewer.
	 */
	public void fillFromHyperlinks(IContributionManager manager,
			ITextViewer textViewer) {
		final IHyperlink[] hyperlinks = getHyperlinks(textViewer);

		// Clean menu
		GoToMenuSupport.clean(manager);

		if (hyperlinks != null && hyperlinks.length > 0) {
			final IMenuManager subMenu = new MenuManager(Messages.GoToMenuSupport_GoTo,
					GoToMenuSupport.class.getName());
			for (IHyperlink hyperlink : hyperlinks) {
				subMenu.add(GoToMenuSupport.createAction(hyperlink));
			}

			final IContributionItem[] items = manager.getItems();
			// Separator id starts with the class name, so clean(manager) removes it together with
			// the submenu.
			if (items.length > 0 && (!(items[items.length - 1] instanceof Separator))) {
				final Separator separator = new Separator();
				separator.setId(GoToMenuSupport.class.getName() + "#separator"); //$NON-NLS-1$
				manager.add(separator);
			}

			manager.add(subMenu);
		}
	}

	public void fillFromService(IContributionManager manager) {
		// Clean menu
		GoToMenuSupport.clean(manager);

		final IMenuManager subMenu = new MenuManager(Messages.GoToMenuSupport_GoTo,
				GoToMenuSupport.class.getName());
	
		for (Object object : this.fService.getPotentialCalledObjects()) {
			if (object instanceof Resolvable) {
				subMenu.add(GoToMenuSupport.createAction((Resolvable) object));
			}
		}

		if (subMenu.getItems().length > 0) {

			final IContributionItem[] items = manager.getItems();
			if (items.length > 0
					&& (!(items[items.length - 1] instanceof Separator))) {
				final Separator separator = new Separator();
				separator.setId(GoToMenuSupport.class.getName() + "#separator"); //$NON-NLS-1$
				manager.add(separator);
			}

			manager.add(subMenu);
		}
	}

	/**
	 * Clean menu count.
	 * 
	 * @param menu
	 *            the related menu.
	 */
	private static void clean(Menu menu) {
		for (MenuItem item : menu.getItems()) {
			// Matches items tagged through setData, or items whose data is a contribution manager
			// with this class name as id.
			if (item.getData(GoToMenuSupport.class.getName()) != null
					|| (item.getData() instanceof IContributionManager && GoToMenuSupport.class
							.getName().equals(
									((IContributionItem) item.getData())
											.getId()))) {
				item.dispose();
			}
		}
	}

	/**
	 * Clean a menu manager.
	 * 
	 * @param manager
	 *            the manager to clean.
	 */
	private static void clean(IContributionManager manager) {
		for (IContributionItem item : manager.getItems()) {
			// Prefix match covers both the submenu id and the separator id ending in "#separator".
			if (item.getId() != null
					&& item.getId().startsWith(GoToMenuSupport.class.getName())) {
				manager.remove(item);
			}
		}
	}

	/**
	 * Create an action for a resolvable element.
	 * 
	 * @param callable
	 *            the callable to represent.
	 * @return the action.
	 */
	private static IAction createAction(final Resolvable callable) {

		return new Action(callable.toString()) {

			@Override
			public void run() {
				// Open the element.
				ITransformationEditorHelper.INSTANCE.openEditorFor(callable);
			}
		};
	}

	/**
	 * Create an action for hyperlink.
	 * 
	 * @param hyperlink
	 *            the hyperlink for which an action has to be created.
	 * @return the action.
	 */
	private static IAction createAction(final IHyperlink hyperlink) {
		return new Action(hyperlink.getHyperlinkText()) {

			@Override
			public void run() {
				hyperlink.open();
			}
		};
	}

	/**
	 * Create a menu item for a hyperlink.
	 * 
	 * @param subMenu
	 *            the sub menu whose potential item's menu.
	 * @param hyperlink
	 *            the hyperlink to represent.
	 */
	private static void createItem(Menu subMenu, final IHyperlink hyperlink) {
		final MenuItem item = new MenuItem(subMenu, SWT.PUSH);
		item.setText(hyperlink.getHyperlinkText());
		item.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent evt) {
				hyperlink.open();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent evt) {
				hyperlink.open();
			}
		});
	}

	/**
	 * Create a menu item for a resolvable element.
	 * 
	 * @param subMenu
	 *            the sub menu whose potential item's menu.
	 * @param callable
	 *            the callable to represent.
	 */
	private static void createItem(Menu subMenu, final Resolvable callable) {

		MenuItem item = new MenuItem(subMenu, SWT.PUSH);
		item.setText(callable.toString());

		item.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent evt) {
				// Open the element.
				ITransformationEditorHelper.INSTANCE.openEditorFor(callable);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent evt) {
				// Open the element.
				ITransformationEditorHelper.INSTANCE.openEditorFor(callable);
			}
		});
	}

	/**
	 * Install a menu.
	 * 
	 * @param manager
	 *            the manager.
	 * @param viewer
	 *            the text viewer.
	 * @param linkDetector
	 *            the hyperlink detector to use.
	 */
	public static void install(IMenuManager manager, ITextViewer viewer,
			AbstractHyperlinkDetector linkDetector) {
		GoToMenuSupport support = new GoToMenuSupport(linkDetector, null);
		support.fill(manager, viewer);
	}

	/**
	 * Install a menu.
	 * 
	 * @param menu
	 *            the menu to install.
	 * @param viewer
	 *            the text viewer.
	 * @param linkDetector
	 *            the hyperlink detector to use.
	 */
	public static void install(Menu menu, ITextViewer viewer,
			AbstractHyperlinkDetector linkDetector) {
		GoToMenuSupport support = new GoToMenuSupport(linkDetector, null);
		support.fill(menu, viewer);
	}

	/**
	 * Install the menu.
	 * 
	 * @param manager
	 *            the menu to fill.
	 * @param service
	 *            the service.
	 */
	public static void install(IMenuManager manager, Service service) {
		final GoToMenuSupport support = new GoToMenuSupport(null, service);
		// A null viewer is fine because the service path never reads it.
		support.fill(manager, null);
	}

	/**
	 * Install the menu.
	 * 
	 * @param menu
	 *            the menu to fill.
	 * @param service
	 *            the service.
	 */
	public static void install(Menu menu, Service service) {
		final GoToMenuSupport support = new GoToMenuSupport(null, service);
		support.fill(menu, null);
	}

}
