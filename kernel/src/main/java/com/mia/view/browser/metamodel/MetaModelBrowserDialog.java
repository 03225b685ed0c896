package com.mia.view.browser.metamodel;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.metamodel.MetamodelRepository;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A modeless dialog that lists the classes of a metamodel of a repository: the user picks the
 * metamodel, and callers may select a metamodel and one of its classes.
 */
public class MetaModelBrowserDialog extends Dialog {

	/**
	 * How the dialog presents the classes.
	 */
	public interface Preferences {

		/**
		 * @return true to list the classes by name, false to list them in metamodel order
		 */
		boolean isSortedByName();
	}

	private final MetamodelRepository repository;

	private final Preferences preferences;

	private ComboViewer metamodelViewer;

	private TableViewer classViewer;

	private MetamodelDefinition selectedMetamodel;

	private EClassifier selectedClassifier;

	/**
	 * @param parentShell the parent shell, or null for a top-level dialog
	 * @param repository the metamodels to browse
	 * @param preferences how the classes are presented
	 */
	public MetaModelBrowserDialog(final Shell parentShell, final MetamodelRepository repository,
			final Preferences preferences) {
		super(parentShell);
		this.repository = repository;
		this.preferences = preferences;
		// Modeless and not blocking, so open returns at once; the caller keeps the dialog and
		// shows it again through setVisible.
		setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.MODELESS);
		setBlockOnOpen(false);
	}

	@Override
	protected void configureShell(final Shell shell) {
		super.configureShell(shell);
		shell.setText("Metamodel Browser"); //$NON-NLS-1$
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		final Composite area = (Composite) super.createDialogArea(parent);
		((GridLayout) area.getLayout()).numColumns = 2;
		new Label(area, SWT.NONE).setText("Metamodel:"); //$NON-NLS-1$
		metamodelViewer = new ComboViewer(area, SWT.READ_ONLY);
		metamodelViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		metamodelViewer.setContentProvider(ArrayContentProvider.getInstance());
		metamodelViewer.setLabelProvider(new LabelProvider());
		metamodelViewer.setInput(repository.getMetamodels());
		metamodelViewer.addSelectionChangedListener(
				event -> showClasses((MetamodelDefinition) ((IStructuredSelection) event.getSelection()).getFirstElement()));

		classViewer = new TableViewer(area, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		final GridData classData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		classData.widthHint = 400;
		classData.heightHint = 400;
		classViewer.getControl().setLayoutData(classData);
		classViewer.setContentProvider(ArrayContentProvider.getInstance());
		classViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(final Object element) {
				// Only elements that are EClass may be listed. The table gets its input only
				// through showClasses, which sets selectedMetamodel first.
				final EClass eClass = (EClass) element;
				return selectedMetamodel.getUnambiguousName(eClass) + (eClass.isAbstract() ? " (abstract)" : ""); //$NON-NLS-1$ //$NON-NLS-2$
			}
		});
		// ViewerComparator sorts by label text, so the order follows the unambiguous name and its
		// " (abstract)" suffix.
		if (preferences.isSortedByName()) {
			classViewer.setComparator(new ViewerComparator());
		}
		// Applies a selection given before the dialog was opened, now that the widgets exist.
		showSelection();
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
	}

	@Override
	protected void buttonPressed(final int buttonId) {
		// Close is the only button, so any press closes.
		close();
	}

	private void showClasses(final MetamodelDefinition metamodel) {
		selectedMetamodel = metamodel;
		// An empty combo selection empties the table.
		classViewer.setInput(metamodel == null ? new Object[0] : metamodel.getAllMetaObjects().toArray());
	}

	private void showSelection() {
		// Before open or after close the widgets are missing or disposed. The selection is then
		// only kept in the fields and is applied by the next createDialogArea.
		if (classViewer != null && !classViewer.getControl().isDisposed() && selectedMetamodel != null) {
			final EClassifier classifier = selectedClassifier;
			// The combo goes first: its listener fills the table with this metamodel's classes,
			// and only then can the class be selected.
			metamodelViewer.setSelection(new StructuredSelection(selectedMetamodel), true);
			if (classifier != null) {
				// A classifier the table does not list, such as one that is not an EClass, selects
				// nothing.
				classViewer.setSelection(new StructuredSelection(classifier), true);
			}
		}
	}

	/**
	 * Opens the dialog, or brings it to front, or closes it.
	 * 
	 * @param visible true to show the dialog
	 */
	public void setVisible(final boolean visible) {
		if (!visible) {
			close();
		} else if (getShell() == null || getShell().isDisposed()) {
			// A closed dialog gets a new shell, and the kept selection is shown again in it.
			open();
		} else {
			getShell().setVisible(true);
			getShell().forceActive();
		}
	}

	/**
	 * Shows a metamodel with one of its classes selected; a classifier that is not a class is not
	 * selected.
	 * 
	 * @param metamodel the metamodel
	 * @param classifier the class to select
	 */
	public void setSelectedMetaObject(final MetamodelDefinition metamodel, final EClassifier classifier) {
		selectedMetamodel = metamodel;
		selectedClassifier = classifier;
		showSelection();
	}

	/**
	 * Shows a metamodel with the first class of one of its packages selected.
	 * 
	 * @param metamodel the metamodel
	 * @param ePackage the package
	 */
	public void setSelectedMetaObject(final MetamodelDefinition metamodel, final EPackage ePackage) {
		EClassifier firstClass = null;
		for (final EClassifier classifier : ePackage.getEClassifiers()) {
			// Keeps the first EClass in package order. It stays null when the package has none,
			// and then only the metamodel is selected.
			if (firstClass == null && classifier instanceof EClass) {
				firstClass = classifier;
			}
		}
		setSelectedMetaObject(metamodel, firstClass);
	}
}
