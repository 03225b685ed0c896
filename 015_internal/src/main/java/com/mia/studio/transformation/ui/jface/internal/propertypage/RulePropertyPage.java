/*
 * A property page that edits one rule's name, query factory, action factory, read-only and enabled
 * flags, and documentation. Each attribute has a setter and getter that work both before and after
 * createContents. Before the widgets exist, values are kept in the fInitial* fields.
 * createContents then builds the widgets in a three-column grid and seeds them from those fields,
 * or else from the page element adapted to Rule or QARule. Afterwards the getters read the
 * widgets. Edits to the name and to both combo selections are forwarded to a lazily created
 * ListenerSupport.
 */
package com.mia.studio.transformation.ui.jface.internal.propertypage;

import com.mia.studio.common.core.internal.utils.IAdapterUtils;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.utils.ListenerSupport;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationViewHelper;

import java.text.MessageFormat;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PropertyPage;

import scriptor.trans.rules.QARule;
import scriptor.trans.rules.Rule;
import scriptor.trans.rules.RuleActionFactory;
import scriptor.trans.rules.RuleQueryFactory;
import scriptor.trans.rules.internal.AbstractFactory;
import scriptor.trans.rules.java.JavaAction;
import scriptor.trans.rules.java.JavaQuery;
import scriptor.trans.rules.miatl.MIAAction;
import scriptor.trans.rules.miatl.MIAQuery;
import scriptor.trans.rules.rltl.RLAction;
import scriptor.trans.rules.rltl.RLQuery;

public class RulePropertyPage extends PropertyPage {

	/**
	 * Labels each combo entry with the factory's getName(); every element given to it must be an
	 * AbstractFactory, or the cast fails.
	 */
	private static class ServiceFactoryLabelProvider extends LabelProvider {

		/**
		 * Constructor.
		 */
		public ServiceFactoryLabelProvider() {
			super();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public String getText(Object element) {
			return ((AbstractFactory) element).getName();
		}
	}
	
	/**
	 * Values supplied before the widgets exist; the create* methods copy them into the widgets.
	 * The Boolean wrappers let null mean "never set", which leaves the checkbox at its default.
	 */
	private String fInitialRuleName;
	private RuleQueryFactory fInitialQueryFactory;
	private RuleActionFactory fInitialActionFactory;
	private String fInitialDoc;
	private Boolean fInitialReadOnly;
	private Boolean fInitialEnabled;
	private Button fReadOnlyButton;
	private Button fEnabledButton;
	private Text fDocText;
	private Text fNameText;
	private ComboViewer fQueryFactoryViewer;
	private ComboViewer fActionFactoryViewer;
	/**
	 * Built on the first call to getModifyListenerSupport(), so listeners can be registered before
	 * or after createContents.
	 */
	private ListenerSupport fModifyListenerSupport;

	@Override
	public Control createContents(Composite parent) {
		// Three columns: label, colon, field. Fields span numColumns - 2 = 1 column, while
		// separators and the attribute and documentation sections span all 3.
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(3, false));

		// Each section appends its children to the same grid in this order. addSeparator only
		// draws once earlier children exist, so the name, query and action rows must come first.
		createNameSection(container);
		createQuerySection(container);
		createActionSection(container);

		createAttributesSection(container);

		createDocumentationSection(container);

		return container;
	}

	/**
	 * Create the rule query section.
	 * 
	 * @param parent
	 */
	private void createQuerySection(Composite parent) {
		Label label = new Label(parent,SWT.NONE);
		label.setText(Messages.RulePropertyPage_QueryKind);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,false, false));

		label = new Label(parent,SWT.NONE);
		label.setText(":  "); //$NON-NLS-1$
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,false, false));

		Combo combo = new Combo(parent, SWT.READ_ONLY);
		// The span is derived from the parent's column count, so the field always takes whatever
		// is left after the label and colon.
		combo.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true,false, ((GridLayout) parent.getLayout()).numColumns - 2, 1));

		// Viewer
		fQueryFactoryViewer = new ComboViewer(combo);
		fQueryFactoryViewer.setContentProvider(new ArrayContentProvider());
		fQueryFactoryViewer.setLabelProvider(new ServiceFactoryLabelProvider());
		// The choices are fixed to these three factories. A factory passed to setQueryFactory only
		// shows in the combo if it equals one of these instances.
		fQueryFactoryViewer.setInput(new RuleQueryFactory[] { MIAQuery.FACTORY, RLQuery.FACTORY, JavaQuery.FACTORY });
		// Default selection
		fQueryFactoryViewer.setSelection(new StructuredSelection(MIAQuery.FACTORY));
		// Forwards selection changes to the modify listeners as a fresh, empty Event.
		fQueryFactoryViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {
		
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				getModifyListenerSupport().fire(new Event());
			}
		});

		// Initial choice, in order of precedence: the value from setQueryFactory, then the query
		// factory of the element adapted to QARule, then MIAQuery.FACTORY. For example, a QARule
		// whose getQuery() is null keeps MIAQuery.FACTORY.
		Object element = MIAQuery.FACTORY;
		if (fInitialQueryFactory != null)
			element = fInitialQueryFactory;
		else if (getElement() != null) {
			final QARule rule = IAdapterUtils.adapt(getElement(),QARule.class);
			if (rule != null && rule.getQuery() != null)
				element = rule.getQuery().getFactory();
		}
		// Covers a rule query whose getFactory() returns null.
		if (element == null)
			element = MIAQuery.FACTORY;

		fQueryFactoryViewer.setSelection(new StructuredSelection(element));
	}

	/**
	 * Create the rule action section.
	 * 
	 * @param parent
	 */
	private void createActionSection(Composite parent) {
		Label label = new Label(parent,SWT.NONE);
		label.setText(Messages.RulePropertyPage_ActionKind);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,false, false));

		label = new Label(parent,SWT.NONE);
		label.setText(":  "); //$NON-NLS-1$
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,false, false));

		Combo combo = new Combo(parent, SWT.READ_ONLY);
		combo.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true,false, ((GridLayout) parent.getLayout()).numColumns - 2, 1));

		// Viewer
		fActionFactoryViewer = new ComboViewer(combo);
		fActionFactoryViewer.setContentProvider(new ArrayContentProvider());
		fActionFactoryViewer.setLabelProvider(new ServiceFactoryLabelProvider());
		// Same fixed-list rule as the query combo, using the three action factories.
		fActionFactoryViewer.setInput(new RuleActionFactory[] { MIAAction.FACTORY, RLAction.FACTORY, JavaAction.FACTORY });

		// Default selection
		fActionFactoryViewer.setSelection(new StructuredSelection(MIAAction.FACTORY));
		fActionFactoryViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {
		
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				getModifyListenerSupport().fire(new Event());
			}
		});

		// Precedence: setActionFactory value, then the adapted QARule's action factory, then
		// MIAAction.FACTORY.
		Object element = MIAAction.FACTORY;
		if (fInitialActionFactory != null)
			element = fInitialActionFactory;
		else if (getElement() != null) {
			final QARule rule = IAdapterUtils.adapt(getElement(),QARule.class);
			if (rule != null && rule.getAction() != null)
				element = rule.getAction().getFactory();
		}

		// Falls back when the rule's action reports a null factory.
		if (element == null)
			element = MIAAction.FACTORY;
		fActionFactoryViewer.setSelection(new StructuredSelection(element));
	}

	/**
	 * Create the rule name section.
	 * 
	 * @param parent
	 */
	private void createNameSection(Composite parent) {
		Label label = new Label(parent,SWT.NONE);
		label.setText(Messages.RulePropertyPage_RuleName);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,false, false));

		label = new Label(parent,SWT.NONE);
		label.setText(":  "); //$NON-NLS-1$
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,false, false));

		fNameText = TransformationViewHelper.createText(parent, SWT.BORDER);
		fNameText.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true,false, ((GridLayout) parent.getLayout()).numColumns - 2, 1));
		// Attached before the initial setText below, so seeding the name also sends a Modify event
		// to the modify listeners.
		fNameText.addListener(SWT.Modify, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				getModifyListenerSupport().fire(event);
			}
		});

		// The name comes from setRuleName if given, else from the element adapted to Rule; if
		// neither exists, the field stays empty.
		if (fInitialRuleName != null)
			fNameText.setText(fInitialRuleName);
		else if (getElement() != null) {
			final Rule rule = IAdapterUtils.adapt(getElement(), Rule.class);
			if (rule != null)
				fNameText.setText(rule.getName());
		}
	}

	/**
	 * Create the rule documentation text box.
	 * 
	 * @param parent
	 */
	private void createDocumentationSection(Composite parent) {
		addSeparator(parent);
		CTabFolder container = new CTabFolder(parent, SWT.BORDER);

		// Spans all columns and grows in both directions; the 180 by 280 hints and minimums keep
		// the documentation area visible when the page is small.
		GridData containerData = new GridData(SWT.FILL, SWT.FILL, true, true,
				((GridLayout) parent.getLayout()).numColumns, 1);
		containerData.heightHint = 180;
		containerData.minimumHeight = 180;
		containerData.widthHint = 280;
		containerData.minimumWidth = 280;
		container.setLayoutData(containerData);

		container.setLayout(new FillLayout());

		// Documentation
		CTabItem item = new CTabItem(container, SWT.NONE);
		item.setText(Messages.ServicePropertyPage_Documentation);

		// Only fInitialDoc seeds this text; unlike the name and factories, nothing is read from
		// the page element.
		fDocText = TransformationViewHelper.createText(container, SWT.BORDER
				| SWT.WRAP);
		if (fInitialDoc != null)
			fDocText.setText(fInitialDoc);

		item.setControl(fDocText);

		// Selects the single tab so that its text control is shown.
		container.setSelection(container.getItem(0));
	}

	/**
	 * Return the rule initial name.
	 * 
	 * @return the rule initial name or the name entered in the property page if
	 *         the page is opened.
	 */
	public String getRuleName() {
		// Before createContents this returns the stored value; afterwards it returns the live
		// text.
		String name = fInitialRuleName;
		if (fNameText != null)
			name = fNameText.getText();
		return name;
	}

	/**
	 * Set the rule name.
	 * 
	 * @param name
	 */
	public void setRuleName(String name) {
		// Also stored, so a later createContents will pick it up.
		fInitialRuleName = name;
		if (fNameText != null)
			fNameText.setText(name);
	}

	/**
	 * Return the rule query factory.
	 * 
	 * @return the rule query factory or null.
	 */
	public RuleQueryFactory getQueryFactory() {
		RuleQueryFactory factory = fInitialQueryFactory;
		// After creation, returns the combo's first selected element, which is null if nothing is
		// selected.
		if (fQueryFactoryViewer != null)
			factory = (RuleQueryFactory) ((IStructuredSelection) fQueryFactoryViewer.getSelection()).getFirstElement();
		return factory;
	}

	/**
	 * Set the rule query factory.
	 * 
	 * @param queryFactory
	 */
	public void setQueryFactory(final RuleQueryFactory queryFactory) {
		fInitialQueryFactory = queryFactory;
		// A null factory is stored but does not clear the combo; at creation time a null falls
		// back to the element or the default.
		if (fQueryFactoryViewer != null && queryFactory != null)
			fQueryFactoryViewer.setSelection(new StructuredSelection(queryFactory));
	}

	/**
	 * Return the rule action factory or null.
	 * 
	 * @return the rule action factory or null.
	 */
	public RuleActionFactory getActionFactory() {
		RuleActionFactory factory = fInitialActionFactory;
		if (fActionFactoryViewer != null)
			factory = (RuleActionFactory) ((IStructuredSelection) fActionFactoryViewer.getSelection()).getFirstElement();
		return factory;
	}

	/**
	 * Set the rule action factory.
	 * 
	 * @param actionFactory
	 */
	public void setActionFactory(final RuleActionFactory actionFactory) {
		fInitialActionFactory = actionFactory;
		if (fActionFactoryViewer != null && actionFactory != null)
			fActionFactoryViewer.setSelection(new StructuredSelection(actionFactory));
	}

	/**
	 * Set the documentation.
	 * 
	 * @param documentation
	 */
	public void setDocumentation(final String documentation) {
		// After creation only the widget is updated, so fInitialDoc keeps its earlier value.
		if (fDocText == null)
			fInitialDoc = documentation;
		else
			fDocText.setText(documentation);
	}

	/**
	 * Return the documentation.
	 * 
	 * @return the documentation.
	 */
	public String getDocumentation() {
		String result = null;
		if (fDocText != null)
			result = fDocText.getText();
		else
			result = fInitialDoc;
		return result;
	}

	/* ** Utility methods ** */

	/**
	 * Add a horizontal separator if parent has at least one control.
	 * 
	 * @param parent
	 */
	protected static void addSeparator(Composite parent) {
		// Draws nothing when the parent is empty. Otherwise, in a GridLayout parent, the separator
		// spans every column with an 18-pixel height hint.
		if (parent.getChildren().length > 0) {
			Label separator = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
			// Under any other layout the separator keeps default layout data.
			if (parent.getLayout() instanceof GridLayout) {
				GridLayout parentLayout = (GridLayout) parent.getLayout();
				GridData gData = new GridData(GridData.FILL, SWT.CENTER,
						true, false, parentLayout.numColumns, 1);
				gData.heightHint = 18;
				separator.setLayoutData(gData);
			}
		}
	}

	/**
	 * Create the group for attributes.
	 * 
	 * @param parent
	 */
	protected void createAttributesSection(Composite parent) {
		addSeparator(parent);

		GridLayout parentLayout = (GridLayout) parent.getLayout();
		// A nested two-column composite spanning the full width: the title and read-only box form
		// the first row, and createAdditionalAttributesSection fills the next.
		Composite attrContainer = new Composite(parent, SWT.NONE);
		attrContainer.setLayoutData(new GridData(GridData.FILL,
				SWT.CENTER, true, false, parentLayout.numColumns, 1));

		attrContainer.setLayout(new GridLayout(2, false));
		Label title = new Label(attrContainer, SWT.NONE);
		title.setText(MessageFormat.format(
				"{0} :", Messages.ServicePropertyPage_Attributes)); //$NON-NLS-1$
		title.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
				true, false));

		// Add the read-only check button.
		fReadOnlyButton = new Button(attrContainer, SWT.CHECK);
		GridData gData = new GridData(SWT.LEFT, SWT.CENTER,
				false, false);
		gData.widthHint = 150;
		fReadOnlyButton.setLayoutData(gData);
		fReadOnlyButton.setText(Messages.ServicePropertyPage_ReadOnly);

		// The read-only box is always disabled; isReadOnly still reports its selection.
		fReadOnlyButton.setEnabled(false);
		if (fInitialReadOnly != null)
			fReadOnlyButton.setSelection(fInitialReadOnly);

		// Overridable hook; it receives the two-column container, not the page grid.
		createAdditionalAttributesSection(attrContainer);
	}

	/**
	 * Creates the additional attribute section.
	 * 
	 * @param parent
	 */
	protected void createAdditionalAttributesSection(Composite parent) {

		// An empty label fills the first column so that the Enabled box lines up under the
		// read-only box.
		Label title = new Label(parent, SWT.NONE);
		title.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
				true, false));

		// Add Enabled button.
		fEnabledButton = new Button(parent, SWT.CHECK);
		fEnabledButton.setLayoutData(new GridData(SWT.LEFT,
				SWT.CENTER, false, false));
		fEnabledButton.setText(Messages.ServicePropertyPage_Enabled);

		// A null fInitialEnabled leaves the box unchecked.
		if (fInitialEnabled != null)
			fEnabledButton.setSelection(fInitialEnabled);
	}

	/**
	 * Return true if the rule is read only.
	 * 
	 * @return true if the rule is read only.
	 */
	public boolean isReadOnly() {
		// Before the page is created this returns the value from setReadOnly; afterwards it
		// returns the button selection.
		if (fReadOnlyButton != null)
			return fReadOnlyButton.getSelection();
		// A null stored value counts as false.
		return fInitialReadOnly != null && fInitialReadOnly.booleanValue();
	}

	/**
	 * Set rule read only attribute.
	 * 
	 * @param readOnly
	 */
	public void setReadOnly(boolean readOnly) {
		// Before creation the value is stored; afterwards only the button changes.
		if (fReadOnlyButton == null)
			fInitialReadOnly = readOnly;
		else
			fReadOnlyButton.setSelection(readOnly);
	}

	/**
	 * Return true if the rule is enabled.
	 * 
	 * @return true if the rule is enabled.
	 */
	public boolean isRuleEnabled() {
		// Reads only the live button, which must exist, be enabled and be checked; fInitialEnabled
		// is not consulted, so before creation this returns false.
		if (fEnabledButton != null && fEnabledButton.isEnabled()
				&& fEnabledButton.getSelection())
			return true;
		return false;
	}

	/**
	 * Set the rule enable state.
	 * 
	 * @param value
	 */
	public void setRuleEnabled(boolean value) {

		// The stored value is applied when createAdditionalAttributesSection builds the button.
		if (fEnabledButton == null)
			fInitialEnabled = value;
		else
			fEnabledButton.setSelection(value);
	}

	/**
	 * Return the ListenerSupport
	 * @return the ListenerSupport
	 */
	public ListenerSupport getModifyListenerSupport() {
		// Lazy creation lets the section listeners and outside callers share one instance whatever
		// the call order.
		if (fModifyListenerSupport == null)
			fModifyListenerSupport = new ListenerSupport();
		return fModifyListenerSupport;
	}
}
