package com.mia.studio.common.ui.jface.views;

import com.mia.common.IResolvableContainer;
import com.mia.common.Resolvable;
import com.mia.common.ResolveException;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.ui.jface.MiaCommonUiJfacePlugin;
import com.mia.studio.common.ui.jface.internal.utils.ImageUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.UniqueEList;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.VerticalRuler;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * A view which shows the resolutions errors Resolvable objects can log
 * 
 * It is a ViewPart which contain :
 * <ul>
 * <li> A Tree which represent the resolvable objects, when an object is selected 
 * we display its last error
 * <li> A message text, to display the error message (displayed above the stack trace)
 * <li> A text area to display the stack for the error
 * </ul>
 */
public class ResolutionErrorView extends ViewPart {
	public static final String VIEW_ID = "com.mia.studio.common.ui.jface.lastErrorView";

	private TreeViewer fTree;
	private Text fMessageText;
	private SourceViewer fStackText;

	private static class ResolvableContentProvider implements
			ITreeContentProvider {

		public void dispose() {
			// nothing to do in the disposal
		}

		public void inputChanged(final Viewer viewer, final Object oldInput,
				final Object newInput) {
			// do nothing here
		}

		public Object[] getElements(final Object inputElement) {
			Object[] result = new Object[0];

			// A non-null component type means the input is an array, which is handed over as is.
			if (inputElement != null && inputElement.getClass().getComponentType() != null) {
				result = (Object[]) inputElement;
			} else if (inputElement instanceof List) {
				final List<?> list = (List<?>)inputElement;
				// Any other input type, null included, yields no root elements.
				result = list.toArray(new Object[list.size()]);
			}

			return result;
		}

		public Object[] getChildren(final Object parentElement) {
			Object[] result = new Object[0];

			if (parentElement instanceof IResolvableContainer) {
				final Collection<?> col = ((IResolvableContainer) parentElement)
						.getContainedElements();
				// A container with a null collection is treated as having no children.
				if (col != null) {
					result = col.toArray(new Object[col.size()]);
				}
			}

			return result;
		}

		public Object getParent(final Object element) {
			return null;
		}

		public boolean hasChildren(final Object element) {
			// Every node shows an expand arrow, even a leaf whose getChildren gives an empty
			// array.
			return true;
		}

	}

	@Override
	public void createPartControl(final Composite parent) {
		// create a container using a grid layout on 2 column
		final Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(2, false));

		// create the tree in the container
		createTree(container);

		Group group = new Group(container, SWT.NONE);
		group.setText("Message");
		group.setLayout(new FillLayout());
		group.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
				true, 1, 1));
		fMessageText = new Text(group, SWT.READ_ONLY);

		group = new Group(container, SWT.NONE);
		group.setText("Stack Trace");
		group.setLayout(new FillLayout());
		group.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
				true, 1, 1));
		// The ruler is 10 pixels wide; text wraps so long stack lines stay visible.
		fStackText = new SourceViewer(group, new VerticalRuler(10),
				SWT.WRAP);

		fillToolBar(getViewSite().getActionBars().getToolBarManager());
	}

	/**
	 * Fill the tool bar action manager
	 * 
	 * @param toolBarManager
	 */
	private void fillToolBar(final IToolBarManager toolBarManager) {
		// create a refresh action
		IAction refreshAction = new Action("Refresh") {
			@Override
			public void run() {
				getTree().refresh(true);
			}
		};

		// add action to the manager
		toolBarManager.add(refreshAction);
	}

	protected final TreeViewer getTree() {
		return fTree;
	}

	private void createTree(final Composite container) {
		fTree = new TreeViewer(container);
		fTree.setContentProvider(new ResolvableContentProvider());
		// The tree spans two rows so it sits beside both the message and the stack trace groups.
		fTree.getControl().setLayoutData(
				new GridData(GridData.FILL, GridData.FILL, true, true, 1, 2));

		fTree.setLabelProvider(new LabelProvider() {
			@Override
			public Image getImage(final Object obj) {
				Image result = null;
				if (obj instanceof Resolvable) {
					final ResolveException error = ((Resolvable) obj)
							.getLastError();
					// A warning takes the warning icon; any other error takes the error icon; no
					// error gives no image.
					if (error != null && error.isWarning()) {
						result = ImageUtils.getImage(
								"com.mia.studio.common.ui.jface",
								"icons/ovr16/warning.gif");
					} else if (error != null) {
						result = ImageUtils.getImage(
								"com.mia.studio.common.ui.jface",
								"icons/ovr16/error.gif");
					}
				}
				return result;
			}
		});

		// A unique list as input keeps the same resolvable from showing twice when added again.
		fTree.setInput(new UniqueEList<Resolvable>());

		fTree.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(final SelectionChangedEvent event) {
				final Object selection = ((IStructuredSelection) event
						.getSelection()).getFirstElement();
				// Only a Resolvable selection updates the text areas; other selections leave the
				// last message.
				if (selection instanceof Resolvable) {
					displayMessage((Resolvable) selection);
				}
			}
		});
	}

	@Override
	public void setFocus() {
		// no need to set the focus here
	}

	/**
	 * Displays a resolvable object message
	 * 
	 * @param resolvable
	 *            the object to display message for
	 */
	protected final void displayMessage(final Resolvable resolvable) {
		final ResolveException lastError = resolvable.getLastError();
		if (lastError == null) {
			fMessageText.setText("No error");
			fStackText.setDocument(new Document());
		} else {
			fMessageText.setText(lastError.getMessage());
			final StringWriter stackTrace = new StringWriter();
			// The wrapped cause's trace is shown in preference to the wrapper's own trace.
			if (lastError.getTargetException() != null) {
				lastError.getTargetException().printStackTrace(
						new PrintWriter(stackTrace));
			} else {
				lastError.printStackTrace(new PrintWriter(stackTrace));
			}
			fStackText.setDocument(new Document(stackTrace.toString()));
		}

	}

	/**
	 * Add a list of resolvables to the already existing ones, refresh the tree
	 * 
	 * This method does not dispose the first Resolvables
	 * 
	 * @param resolvables
	 *            the resolvables to add
	 */
	protected final void addToInput(final List<Resolvable> resolvables) {
		// The cast assumes the input is a list set by this view; addAll on a UniqueEList drops
		// elements already present.
		List<Object> input = (List<Object>) fTree.getInput();
		if (input == null) {
			input = new UniqueEList<Object>();
		}
		input.addAll(resolvables);
		// Setting the input again refreshes the whole tree so the added elements appear.
		fTree.setInput(input);
	}

	/**
	 * Sets the resolvables as the list of resolvables displayed
	 * 
	 * all previous values are discarded
	 * 
	 * @param resolvables
	 *            the complete list of resolvables to show in this view
	 */
	private void setInput(final List<Resolvable> resolvables) {
		// The control may have been disposed before the async call runs; then nothing is set.
		if (!fTree.getControl().isDisposed()) {
			final List<Object> newInput = new UniqueEList<Object>();
			newInput.addAll(resolvables);
			fTree.setInput(newInput);
		}
	}

	/**
	 * Opens an existing instance of this view if there is one
	 * 
	 * if not a new instance is opened
	 * 
	 * @return the view part opened, can be null if an error occur
	 */
	public static IViewPart open() {
		final IWorkbench bench = PlatformUI.getWorkbench();

		// A one-slot array carries the view out of the syncExec runnable, which can only see final
		// locals.
		final IViewPart[] part = new IViewPart[1];

		// get the part from the workbench
		bench.getDisplay().syncExec(new Runnable() {

			public void run() {
				// Assumes an active window and page; with none this throws inside syncExec.
				final IWorkbenchPage page = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getActivePage();

				part[0] = page.findView(VIEW_ID);
				// An existing view is only focused, and that view's setFocus does nothing.
				if (part[0] instanceof ResolutionErrorView) {
					// if the view exist set the focus on it
					part[0].setFocus();
				} else {
					try {
						// else display the view in the active part
						part[0] = page.showView(VIEW_ID);
					} catch (final PartInitException ex) {
						// A failed showView is only logged at debug level and null is returned.
						DebugUtils.debug(
								MiaCommonUiJfacePlugin.getDefault(),
								ex.getMessage());
					}
				}
			}
		});

		return part[0];
	}

	/**
	 * Add the resolvable object in the resolution view
	 * 
	 * @param resolvable
	 *            the resolvable object to display
	 */
	public static void addResolvable(final Resolvable resolvable) {

		final IViewPart part = open();

		if (part instanceof ResolutionErrorView) {
			// if a resolution view is displayed
			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
				public void run() {
					((ResolutionErrorView) part)
							.addToInput(Collections.singletonList(resolvable));
				}
			});
		}

	}

	/**
	 * Displays the resolvable object in the resolution view
	 * 
	 * if a resolution view is displayed, this method clear all elements of a
	 * the view and puts the resolvable object as the only object. If the view
	 * is not opened, this method opens it and display the object
	 * 
	 * @param resolvable
	 *            the resolvable object to display
	 */
	public static void showResolvable(final Resolvable resolvable) {
		final IViewPart part = open();

		if (part instanceof ResolutionErrorView) {
			// if a resolution view is displayed
			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
				public void run() {
					((ResolutionErrorView) part)
							.setInput(Collections.singletonList(resolvable));
				}
			});
		}
	}

}
