package com.mia.studio.transformation.ui.jface.internal.widgets;

import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationViewHelper;

import java.util.Comparator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * A superclass group dedicated to edit fields shared by most transformation artefact elements.
 */
public class TransformationArtefactInfoGroup extends Group {
    /**
     * Sorts labels in natural string order, with null placed before any non-null label. Two nulls
     * compare equal.
     */
    private static class LabelComparator implements Comparator<String> {

        /**
         * Constructor.
         */
        public LabelComparator() {
            // Nothing
        }

        @Override
        public int compare(String label1, String label2) {
            int result = 0;

            if (label1 == null) {
                result = label2 == null ? 0 : -1;
            } else if (label2 == null) {
                result = 1;
            } else {
                result = label1.compareTo(label2);
            }

            return result;
        }
    }

    /**
     * Constructor.
     *
     * @param parent The parent SWT container. Must not be <code>null</code>.
     * @param style The SWT style bits.
     */
    public TransformationArtefactInfoGroup(Composite parent, int style) {
        // The superclass constructor runs before the fields of this class are initialized. So when
        // createContent runs, initialName and initialDocumentation are still null, and the
        // overridable create methods run before any subclass fields are set.
        super(parent, style);

        createContent();
    }

    /**
     * The label comparator used to compare two labels String.
     *
     * @return the label comparator.
     */
    protected LabelComparator getLabelComparator() {
        return labelComparator;
    }

    /**
     * Creates the content of this group.
     */
    protected void createContent() {
        // Create the parent layout
        GridLayout layout = new GridLayout(3, false);
        setLayout(layout);

        // Create the name and documentation fields
        createNameSection(this);
        createDocumentationArea(this);
    }

    /**
     * Creates the name section.
     *
     * @param container The parent SWT container. Must not be <code>null</code>.
     */
    protected void createNameSection(final Composite container) {
        // Create the labels and text used to render the name of the transformation artefact
        CLabel nameLabel = new CLabel(this, SWT.NONE);
        nameLabel.setText(Messages.TransformationArtefactInfoGroup_Name);
        nameLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
        nameText = TransformationViewHelper.createText(container, SWT.BORDER);
        nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        nameText.addListener(SWT.Modify, new Listener() {
            @Override
            public void handleEvent(Event event) {
                artefactNameChanged(event);
            }
        });

        // Set after the Modify listener is attached, so a non-null initial name fires
        // artefactNameChanged.
        if (initialName != null) {
            nameText.setText(initialName);
        }

        // Add a filler label
        new Label(this, SWT.NONE)
                .setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
    }

    /**
     * Creates the documentation area.
     *
     * @param container The parent SWT container. Must not be <code>null</code>.
     */
    protected void createDocumentationArea(Composite container) {
        // Create the labels and text used to render the documentation of the transformation artefact
        CLabel documentationLabel = new CLabel(container, SWT.NONE);
        documentationLabel.setText(Messages.TransformationArtefactInfoGroup_Documentation);
        documentationLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        // The text is parented to this group, while the label is parented to container. The two
        // only line up when they are the same.
        documentationText = TransformationViewHelper.createText(this, SWT.BORDER | SWT.WRAP | SWT.MULTI);
        GridData docTextData = new GridData(SWT.FILL, SWT.FILL, true, true);
        // The documentation field is given a preferred height of 100 pixels and also grows
        // vertically with the group.
        docTextData.heightHint = 100;
        documentationText.setLayoutData(docTextData);

        // The initial text is set before the listener is added, so documentationChanged is not
        // fired for it. The name field behaves the opposite way.
        if (initialDocumentation != null) {
            documentationText.setText(initialDocumentation);
        }

        documentationText.addListener(SWT.Modify, new Listener() {
            @Override
            public void handleEvent(Event event) {
                documentationChanged(event);
            }
        });

        // Add a filler label
        new Label(this, SWT.NONE)
                .setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
    }

    /**
     * Notified when the name text changes.
     *
     * @param event the SWT event.
     */
    protected void artefactNameChanged(Event event) {
        // Nothing
    }

    /**
     * Notified when the documentation text changes.
     *
     * @param event the SWT event.
     */
    protected void documentationChanged(Event event) {
        // Nothing
    }

    /**
     * @return the artefact name
     */
    public String getArtefactName() {
        String result = null;

        // Returns null until the name section has been created.
        if (nameText != null) {
            result = nameText.getText();
        }

        return result;
    }

    /**
     * @param artefactName the artefactName to set
     */
    public void setArtefactName(String artefactName) {
        // Before the widgets exist, the value is stored for use when they are created. Afterwards,
        // a null value leaves the current text unchanged.
        if (nameText == null) {
            initialName = artefactName;
        } else if (artefactName != null) {
            nameText.setText(artefactName);
        }
    }

    /**
     * @return the documentation
     */
    public String getDocumentation() {
        String result = null;

        if (documentationText != null) {
            result = documentationText.getText();
        }

        return result;
    }

    /**
     * @param documentation the documentation to set
     */
    public void setDocumentation(String documentation) {
        if (documentationText == null) {
            initialDocumentation = documentation;
        } else if (documentation != null) {
            documentationText.setText(documentation);
        }
    }

    /**
     * SWT's Group forbids subclassing unless checkSubclass is overridden. Leaving this empty
     * allows this class and its subclasses to exist.
     */
    protected final void checkSubclass() {
        // Nothing
    }

    private Text nameText;
    private Text documentationText;
    private String initialName;
    private String initialDocumentation;

    private final LabelComparator labelComparator = new LabelComparator();
}
