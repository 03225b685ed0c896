/*
 * Static helpers for building launch tab widgets, such as path text fields that turn entries into
 * file: or platform: URIs, labels, combo viewers and toolbar items that open file-system or
 * workspace dialogs or new-resource wizards. A warning label is linked to its control through
 * widget data under WARNING_LABEL. renderFileText and createComboViewer store that link, and
 * showWarning reads it back. Browse actions write their result into the text with setText, which
 * fires Modify, so a field built with the default listener also passes the chosen value through
 * ensureIsURI.
 */
package com.mia.studio.common.ui.jface.internal.launch;

import com.mia.common.io.Files;
import com.mia.common.util.Strings;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.IFileUtils;
import com.mia.studio.common.core.internal.utils.IFolderUtils;
import com.mia.studio.common.ui.jface.MiaCommonUiJfacePlugin;
import com.mia.studio.common.ui.jface.internal.editor.text.TextUtil;
import com.mia.studio.common.ui.jface.internal.project.Messages;
import com.mia.studio.common.ui.jface.internal.utils.ImageUtils;

import java.io.File;
import java.text.MessageFormat;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;
import org.eclipse.ui.dialogs.ResourceSelectionDialog;
import org.eclipse.ui.dialogs.SelectionDialog;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.dialogs.WizardNewFolderMainPage;
import org.eclipse.ui.wizards.newresource.BasicNewFileResourceWizard;
import org.eclipse.ui.wizards.newresource.BasicNewFolderResourceWizard;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

/**
 * A helper for building ui launch tabs.
 */
@SuppressWarnings("nls")
public final class LaunchUIHelper {

	/**
	 * MessageFormat pattern that pads its argument with two spaces on each side, so "Site" becomes
	 * "  Site  ".
	 */
	public static final String TITLE_WRAPPER = "  {0}  ";

	public static final int GROUP_MARGIN = 10;

	/**
	 * Used by renderLabel as both the width hint and the minimum width, so labels built with it
	 * line up in one column.
	 */
	public static final int LABEL_MINIMUM_WIDTH = 100;

	/**
	 * The key is prefixed with the class name so that it stays apart from other data keys set on
	 * the same control.
	 */
	private static final String WARNING_LABEL = LaunchUIHelper.class.getName()
			+ ".warningLabel";

	/**
	 * While this key is set on a Text, ensureIsURI is already running for that widget and ignores
	 * nested calls.
	 */
	private static final String ENSURE_URI_DATA_KEY = LaunchUIHelper.class
			.getName() + ".ensuringIsURI";

	private LaunchUIHelper() {

	}

	/**
	 * Returns false when the plugin is not started or has no preference store, and otherwise
	 * returns the stored boolean, which is false when the preference is unset.
	 */
	public static boolean isModelOldSelectionTypeEnabled() {
		boolean enabled = false;

		if (MiaCommonUiJfacePlugin.getDefault() != null) {
			final IPreferenceStore prefs = MiaCommonUiJfacePlugin.getDefault()
					.getPreferenceStore();

			if (prefs != null) {
				enabled = prefs
						.getBoolean("DiscplayDeprecatedMiaResourceFactoryFields");
			}
		}

		return enabled;
	}

	// Takes any String representing a file and ensures it represented as a URI
	//
	public static final void ensureIsURI(final String siteName,
			final Text siteText) {

		// The data key guards against re-entry when setText fires the modify
		// listener again.
		//
		if (siteName != null && siteText.getData(ENSURE_URI_DATA_KEY) == null) {
			// The setText calls below fire Modify synchronously, and this marker makes the nested
			// ensureIsURI call return at once.
			siteText.setData(ENSURE_URI_DATA_KEY, Boolean.TRUE);

			try {
				//
				// NOT ALREADY A URI - PERFORM CONVERSION
				//
				if (!siteName.matches("(file|platform):/.+")) {

					final IPath osPath = org.eclipse.core.runtime.Path
							.fromOSString(siteName);
					final IResource newSiteRes = IFolderUtils
							.getWorkspaceContainerFromPath(osPath);

					// A path naming an existing workspace container becomes that container's
					// location URI, for example "/ws/proj" becomes "file:/ws/proj".
					if (newSiteRes != null && newSiteRes.exists()) {
						siteText.setText(newSiteRes.getLocationURI()
								.toString());
					} else {
						// Outside the workspace, a path that exists on disk becomes an absolute
						// file URI, so "/tmp/a.txt" becomes "file:/tmp/a.txt", while a path that
						// does not exist leaves the text unchanged.
						final File newSiteFile = osPath.toFile();
						if (newSiteFile.exists()) {
							siteText.setText(newSiteFile.getAbsoluteFile()
									.toURI().toString());
						}
					}
				} else if (siteName.startsWith("file:/")) {
					final IWorkspaceRoot wsRoot = ResourcesPlugin
							.getWorkspace().getRoot();

					final File siteLoc = Files.resolveFile(siteName);
					IPath newSiteLoc = org.eclipse.core.runtime.Path
							.fromOSString(siteLoc.getAbsolutePath());

					// The location counts as inside the workspace only when the workspace root
					// location is a prefix of it, for example root /ws and /ws/proj/in.txt.
					final boolean isWsResource = wsRoot.getLocation().isPrefixOf(
							newSiteLoc);

					/**
					 * Try to convert the entered value into a platform URI if
					 * it lies inside the workspace.
					 */
					IResource siteRes = null;
					if (isWsResource && siteLoc.isDirectory()) {
						siteRes = IFolderUtils
								.getWorkspaceContainerFromPath(newSiteLoc);
						// A top-level folder that the container lookup does not find is treated as
						// a project, for example /ws/proj is made relative to give "proj", which
						// has one segment, so project proj is used.
						if (siteRes == null) {
							newSiteLoc = newSiteLoc.makeRelativeTo(wsRoot
									.getLocation());
							if (newSiteLoc.segmentCount() == 1) {
								siteRes = wsRoot.getProject(newSiteLoc
										.lastSegment());
							}
						}
					} else if (isWsResource) {
						siteRes = IFileUtils.getWorkspaceFileFromPath(newSiteLoc);
						// When no workspace file matches, the parent container is resolved the
						// same way and a file handle is built under it, so a file that does not
						// exist yet can still be named.
						if (siteRes == null) {
							IPath parentLoc = newSiteLoc.removeLastSegments(1);
							IResource parentRes = IFolderUtils
									.getWorkspaceContainerFromPath(parentLoc);
							if (parentRes == null) {
								parentLoc = parentLoc.makeRelativeTo(wsRoot
										.getLocation());
								if (parentLoc.segmentCount() == 1) {
									parentRes = wsRoot.getProject(parentLoc
											.lastSegment());
								}
							}
							if (parentRes != null) {
								siteRes = ((IContainer) parentRes).getFile(new org.eclipse.core.runtime.Path(
										newSiteLoc.lastSegment()));
							}
						}
					}

					if (siteRes != null) {
						siteText.setText(IFileUtils.getPlatformURI(siteRes));
					}
				}
			} catch (final Exception ex) {
				// Any failure is only debug-logged and leaves the text as the user typed it.
				DebugUtils.debug(MiaCommonUiJfacePlugin.getDefault(),
						ex.getMessage());
			} finally {
				// Cleared in finally so the next edit is processed even after an exception.
				siteText.setData(ENSURE_URI_DATA_KEY, null);
			}
		}
	}

	public static Text renderFileText(final Composite container,
			final boolean showWarningLine, final Listener siteTextModify,
			final int style) {

		Label warningLabel = null;
		if (showWarningLine) {
			// The warning label is created before the text, so it takes the grid cell ahead of the
			// field.
			warningLabel = LaunchUIHelper.renderWarningLabel(container);
		}

		final Text siteText = new Text(container, style);
		siteText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// A null listener selects the default behaviour, where every modification runs ensureIsURI
		// on the field's current text.
		if (siteTextModify == null) {

			// Use default if no listener provided
			//
			siteText.addListener(SWT.Modify, new Listener() {

				@Override
				public void handleEvent(final Event event) {
					ensureIsURI(siteText.getText(), siteText);
				}

			});

		} else {

			// The default event management is overridden and the caller's
			// listener is attached instead.
			//
			siteText.addListener(SWT.Modify, siteTextModify);
		}
		if (showWarningLine) {
			// Links the label to the text so that showWarning can find it later from the control
			// alone.
			siteText.setData(WARNING_LABEL, warningLabel);
		}

		return siteText;
	}

	public static void renderIcon(final Composite container, final Image img) {
		final Label iconLabel = new Label(container, SWT.NONE);
		iconLabel.setImage(img);

		final GridData imgLayout = new GridData(SWT.CENTER, SWT.CENTER, false,
				false);
		iconLabel.setLayoutData(imgLayout);
	}

	public static void renderLabel(final Composite container, final String text) {
		final Label label = new Label(container, SWT.NONE);
		label.setText(text);

		final GridData layout = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		layout.widthHint = LABEL_MINIMUM_WIDTH;
		layout.minimumWidth = LABEL_MINIMUM_WIDTH;
		label.setLayoutData(layout);
	}

	/**
	 * Renders the label that will display our warning message during validation
	 * procedures.
	 * 
	 * @param container
	 *            The container that should contain the label.
	 * 
	 * @return An un-configured label that will be used to convey error
	 *         information to the user.
	 */
	public static Label renderWarningLabel(final Composite container) {
		final Label warningLabel = new Label(container, SWT.NONE);
		warningLabel.setLayoutData(new GridData(SWT.END, SWT.TOP, false, false));
		return warningLabel;
	}

	public static void showWarning(final Control hoverControl,
			final String hoverMsg, final int hoverSeverity) {

		// Nothing happens for controls that were built without a warning label.
		final Label warningLabel = (Label) hoverControl.getData(WARNING_LABEL);
		if (warningLabel != null) {

			// Only show warnings on non-null, non-blank messages
			//
			if (hoverMsg == null || hoverMsg.matches("\\s*")) {
				warningLabel.setToolTipText("");
				warningLabel.setImage(null);
			} else {
				warningLabel.setToolTipText(hoverMsg);

				String iconPath = null;

				// Severity picks the icon, with IStatus.ERROR giving the error overlay and
				// IStatus.WARNING giving the warning overlay.
				if (hoverSeverity == IStatus.ERROR) {
					iconPath = "icons/ovr16/error.gif";
				} else if (hoverSeverity == IStatus.WARNING) {
					iconPath = "icons/ovr16/warning.gif";
				}

				warningLabel.setImage(ImageUtils.getImage(
						"com.mia.studio.common.ui.jface", iconPath));
			}

			// The parent is laid out again because adding or removing the image changes the
			// label's size.
			warningLabel.getParent().layout(true);
		}
	}

	public static ComboViewer createComboViewer(final Composite container,
			final boolean editable, final Object layoutData,
			final boolean createAssociatedWarningLabel) {

		Label warningLabel = null;
		if (createAssociatedWarningLabel) {
			warningLabel = LaunchUIHelper.renderWarningLabel(container);
		}

		ComboViewer comboViewer = null;
		// An editable viewer creates its own combo with SWT.NONE, while a read-only one wraps a
		// Combo built with SWT.READ_ONLY.
		if (editable) {
			comboViewer = new ComboViewer(container, SWT.NONE);
		} else {
			final Combo combo = new Combo(container, SWT.READ_ONLY);
			comboViewer = new ComboViewer(combo);
		}

		if (layoutData != null) {
			comboViewer.getControl().setLayoutData(layoutData);
		}

		// Whichever combo type the viewer holds is limited to four visible items in its drop-down
		// list.
		if (comboViewer.getControl() instanceof CCombo) {
			comboViewer.getCCombo().setVisibleItemCount(4);
		}

		if (comboViewer.getControl() instanceof Combo) {
			comboViewer.getCombo().setVisibleItemCount(4);
		}

		if (warningLabel != null) {
			// The label is stored on the viewer's control, which is the control that showWarning
			// expects to receive.
			comboViewer.getControl().setData(WARNING_LABEL, warningLabel);
		}

		return comboViewer;
	}

	public static Image getBrowserResourceImage() {
		final Image openIcon = ImageUtils.getImage(
				"com.mia.studio.common.ui.jface", "icons/eview16/open.gif");
		final ImageDescriptor overlay = ImageUtils.getImageDescriptor(
				"com.mia.studio.common.ui.jface", "icons/ovr16/workspace.gif");

		// The open icon gets the workspace overlay in its top-right corner, and the formatted
		// string "ovr:icons/eview16/open.gif[icons/ovr16/workspace.gif]" is passed as the name of
		// the combined image.
		final Image img = ImageUtils.getOverlayImage(
				"com.mia.studio.common.ui.jface",
				MessageFormat
						.format("ovr:{0}[{1}]", "icons/eview16/open.gif",
								"icons/ovr16/workspace.gif"), openIcon,
				overlay, IDecoration.TOP_RIGHT);
		return img;
	}

	public static String actionBrowseFile(final Shell shell,
			final String initPath, final String message, final String... fileExts) {
		final FileDialog dialog = new FileDialog(shell, SWT.OPEN);
		dialog.setText(message);

		// When an initial path is given, the dialog opens in that path's parent folder with its
		// file name preselected.
		if (!TextUtil.isEmpty(initPath)) {
			final File initLocation = Files.resolveFile(initPath);
			dialog.setFilterPath(initLocation.getAbsoluteFile().getParentFile()
					.getAbsolutePath());
			dialog.setFileName(initLocation.getName());
		}

		dialog.setFilterExtensions(fileExts);
		String path = dialog.open();

		// Pass back a URI if the selection was a local file.
		//
		if (path != null) {
			// A chosen path is returned as a file URI, so "/tmp/a.txt" becomes "file:/tmp/a.txt",
			// and a cancelled dialog returns null.
			path = new File(path).toURI().toString();
		}

		return path;
	}

	public static String actionBrowseDirectory(final Shell shell,
			final String initPath, final String message) {
		final DirectoryDialog dialog = new DirectoryDialog(shell, SWT.OPEN);
		dialog.setText(message);

		String path = null;
		if (initPath != null) {

			final File initLocation = Files.resolveFile(initPath);
			// A file as the initial path seeds the dialog with its parent folder, a directory
			// seeds it with itself, and any other path leaves the filter path unset.
			if (initLocation != null && initLocation.isFile()) {
				path = initLocation.getAbsoluteFile().getParent();
			}
			else if (initLocation != null && initLocation.isDirectory()) {
				path = initLocation.getAbsolutePath();
			}

			if (path != null) {
				dialog.setFilterPath(path);
			}
		}

		path = dialog.open();

		// Pass back a URI if the selection was a local file.
		//
		if (path != null) {
			// For an existing directory, File.toURI adds a trailing slash, so "/home/u/out"
			// becomes "file:/home/u/out/".
			path = new File(path).toURI().toString();
		}

		return path;
	}

	public static String actionBrowseResource(final Shell shell,
			final boolean folderOnly, final String message,
			final IResource... initSelect) {
		SelectionDialog dialog = null;

		// The container dialog offers only folders and projects and returns IPath results, while
		// the resource dialog can return IResource objects.
		if (folderOnly) {
			dialog = new ContainerSelectionDialog(shell, ResourcesPlugin
					.getWorkspace().getRoot(), true, message);
		} else {
			dialog = new ResourceSelectionDialog(shell, ResourcesPlugin
					.getWorkspace().getRoot(), message);
		}

		dialog.setInitialSelections(initSelect);
		dialog.setBlockOnOpen(true);

		String selected = null;

		// Only the first result is used, and a cancelled dialog or an empty result returns null.
		if (dialog.open() == Window.OK
				&& dialog.getResult().length > 0) {
			final Object[] paths = dialog.getResult();

			Object selection = null;

			if (paths[0] instanceof IResource) {
				selection = (IResource) paths[0];
			} else {
				final IPath path = (IPath) paths[0];

				// A single-segment path names a project. Folder mode uses the project itself,
				// while file mode returns a file URI under the workspace location, so "/proj" with
				// root /ws gives "file:/ws/proj".
				if (path.segmentCount() == 1) {
					if (folderOnly) {
						selection = ResourcesPlugin.getWorkspace().getRoot()
								.getProject(path.lastSegment());
					} else {
						selected = ResourcesPlugin.getWorkspace().getRoot()
								.getLocation().append(path).toFile().toURI()
								.toString();
					}
				} else {
					if (folderOnly) {
						selection = ResourcesPlugin.getWorkspace().getRoot()
								.getFolder(path);
					} else {
						selection = ResourcesPlugin.getWorkspace().getRoot()
								.getFile(path);
					}
				}
			}

			if (selection != null) {
				// Every resource-based selection is returned as a platform URI.
				selected = IFileUtils.getPlatformURI((IResource) selection);
			}
		}

		return selected;
	}

	public static String actionNewResource(final Shell shell, boolean folderOnly, final String message, final IStructuredSelection selection) {
		// The one-element array lets the anonymous wizard hand the created resource back to this
		// method after the dialog closes.
		final IResource[] createdResource = new IResource[1];
		BasicNewResourceWizard wizard = null;

		if(folderOnly) {
			wizard = new BasicNewFolderResourceWizard() {
				@Override
				public boolean performFinish() {
					createdResource[0] = getPageOfKind(this, WizardNewFolderMainPage.class).createNewFolder();

					if (createdResource[0] != null) {
						selectAndReveal(createdResource[0]);
					}

					// Returning false keeps the wizard open when no resource was created.
					if (createdResource[0] != null) {
						return true;
					} else {
						return false;
					}
				}
			};
		}
		else {
			wizard = new BasicNewFileResourceWizard() {
				@Override
				public boolean performFinish() {
					createdResource[0] = getPageOfKind(this, WizardNewFileCreationPage.class).createNewFile();

					if (createdResource[0] != null) {
						selectAndReveal(createdResource[0]);
					}

					if (createdResource[0] != null) {
						return true;
					} else {
						return false;
					}
				}
			};
		}

		// The wizard is initialised with the selection before the dialog opens, so its pages can
		// start from the selected resource.
		wizard.init(PlatformUI.getWorkbench(), selection);

		final WizardDialog dialog = new WizardDialog(shell, wizard);
		dialog.setBlockOnOpen(true);
		dialog.open();

		String platformURI = null;

		// Returns null when the wizard was cancelled or created nothing.
		if (createdResource[0] != null) {
			platformURI = IFileUtils.getPlatformURI((createdResource[0]));
		}

		return platformURI;
	}

	@SuppressWarnings("unchecked")
	protected static <T extends IWizardPage> T getPageOfKind(IWizard wizard, Class<T> page) {
		T pageInstance = null;
		for (IWizardPage existing : wizard.getPages()) {
			if (page.isInstance(existing)) {
				pageInstance = (T) existing;
				break;
			}
		}

		return pageInstance;
	}

	public static ToolItem createBrowseFileItem(final ToolBar siteToolBar,
			final Text siteText, final boolean isFolderToolBrowse,
			final String dirSelDialogTitle, final Listener historyRequestListener, final String... requiredExtensions) {

		final Image openIcon = ImageUtils.getImage(
				"com.mia.studio.common.ui.jface", "icons/eview16/open.gif");

		final ToolItem siteItem = new ToolItem(siteToolBar,
				historyRequestListener == null ? SWT.PUSH : SWT.DROP_DOWN);
		siteItem.setImage(openIcon);
		siteItem.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(final Event event) {
				if ((event.detail & SWT.ARROW) != 0 && historyRequestListener != null) {
					historyRequestListener.handleEvent(event);
				} else {
					String path = null;
					// The current text seeds the dialog, and a chosen path goes back into the
					// text, which fires its Modify listeners.
					if (isFolderToolBrowse) {
						path = LaunchUIHelper.actionBrowseDirectory(siteToolBar
								.getShell(), siteText.getText(),
								dirSelDialogTitle);
					}
					else {
						path = LaunchUIHelper.actionBrowseFile(
								siteToolBar.getShell(), siteText.getText(),
								dirSelDialogTitle, requiredExtensions);
					}
					if (path != null) {
						siteText.setText(path);
					}
				}
			}
		});

		siteItem.setToolTipText(Messages.AbstractLaunchInfoGroup_BrowseLocalFileSystem);
		return siteItem;
	}

	public static ToolItem createBrowseResourceItem(
			final ToolBar siteToolBar,
			final Text siteText,
			final boolean isFolderToolBrowse,
			final String dirSelDialogTitle,
			final Listener historyActivationListener) {

		// The initial selection is worked out once here from the text's current value, so later
		// edits to the text do not change it.
		IResource siteRes = null;

		// A null text gives an empty initial selection, and any path chosen from the menu is then
		// discarded.
		if (siteText != null) {
			final String path = siteText.getText();
			final File file = IFileUtils.resolveFile(path);
			if (file != null && !Strings.isEmpty(path)) {
				if (isFolderToolBrowse) {
					// In folder mode the resolved file's absolute path is looked up as a
					// container, while in file mode the raw text is looked up as a URI.
					siteRes = IFolderUtils.getWorkspaceContainerFromPath(new org.eclipse.core.runtime.Path(file
							.getAbsolutePath()));
				} else {
					siteRes = IFileUtils.getWorkspaceFileFromURI(path);
				}
			}
		}

		final IResource[] initialSelection;
		if (siteRes == null) {
			initialSelection = new IResource[0];
		} else {
			initialSelection = new IResource[] {
					siteRes
			};
		}

		// The button's menu offers two actions, selecting an existing workspace resource or
		// creating a new one with a wizard.
		final Menu menu = new Menu(siteToolBar);

		final MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(Messages.LaunchUIHelper_SelectAnExistingResource);
		item.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				final String path = actionBrowseResource(
						siteToolBar.getShell(),
						isFolderToolBrowse,
						dirSelDialogTitle,
						initialSelection);
				if (path != null && siteText != null) {
					siteText.setText(path);
				}
			}

		});

		final MenuItem newItem = new MenuItem(menu, SWT.PUSH);
		newItem.setText(Messages.LaunchUIHelper_CreateANewResource);
		newItem.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {

				final String path = actionNewResource(
						siteToolBar.getShell(),
						isFolderToolBrowse,
						dirSelDialogTitle,
						new StructuredSelection(initialSelection));

				if (path != null && siteText != null) {
					siteText.setText(path);
				}
			}

		});

		final ToolItem siteItem = new ToolItem(siteToolBar, historyActivationListener == null ? SWT.PUSH : SWT.DROP_DOWN);
		siteItem.setImage(getBrowserResourceImage());
		siteItem.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(final Event event) {
				if ((event.detail & SWT.ARROW) != 0 && historyActivationListener != null) {
					historyActivationListener.handleEvent(event);
				} else {
					// The item bounds are relative to the toolbar, so they are converted to
					// display coordinates and the menu is placed just below the item by adding its
					// height.
					final Rectangle rect = siteItem.getBounds();
					final Point p = siteItem.getParent().toDisplay(
							new Point(rect.x, rect.y));
					menu.setLocation(p.x, p.y + rect.height);
					menu.setVisible(true);
				}
			}
		});
		siteItem.setToolTipText(Messages.AbstractLaunchInfoGroup_BrowseWorkspace);

		return siteItem;
	}


}
