package com.mia.studio.generation.ui.jface.internal.widgets;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * This class provides the preferences field editor widget for MIA Studio
 * Workbench preferences.
 * <p>
 * This class allows to store preferences into multiple named nodes. Of course,
 * only one set of preferences is active at a time and only for one given page.
 * It is up to the user to select which preferences set he wants to manage.
 * </p>
 * 
 */
public class MultiPreferencesFieldEditor extends FieldEditor
{

	/**
	 * Group widget containing the other&nbsp;UI&nbsp;elements of this widget.
	 */
	private Composite top;
	
	/**
	 * Entry field widget.
	 */
	private Text textField;
	
	/**
	 * The preferences names list. Keys are labels and values are the
	 * corresponding node names.
	 */
	protected Map<String, String> preferences = new LinkedHashMap<String, String>(
			1);

	/**
	 * List displaying all available preferences sets.
	 */
	protected Combo preferencesNamesList;

	/**
	 * Default constructor.
	 * 
	 * @param name
	 *            the name of the preference this field editor works on.
	 * @param labelText
	 *            the label text of the field editor.
	 * @param parent
	 *            the parent of the field editor's top level UI element.
	 */
	public MultiPreferencesFieldEditor(String name, String labelText,
			Composite parent)
	{
		super(name, labelText, parent);
	}

	/**
	 * Requires doFillIntoGrid to have run first, since the cast relies on the GridData set there.
	 */
	@Override
	protected void adjustForNumColumns(int numColumns)
	{
		((GridData) top.getLayoutData()).horizontalSpan = numColumns;
	}

	@Override
	protected void doFillIntoGrid(Composite parent, int numColumns)
	{
		// The parent composite itself is used as the group, so its layout data is replaced here
		// and adjustForNumColumns later edits that same GridData.
		top = parent;
		GridData topGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		topGridData.horizontalSpan = numColumns;
		top.setLayoutData(topGridData);

		Label label = getLabelControl(top);
		GridData labelGridData = new GridData(SWT.CENTER, SWT.CENTER, false,
				false);
		label.setLayoutData(labelGridData);

		preferencesNamesList = new Combo(top, SWT.BORDER | SWT.V_SCROLL
				| SWT.READ_ONLY | SWT.DROP_DOWN);
		GridData preferencesNameListGridData = new GridData(SWT.CENTER,
				SWT.CENTER, false, false);
		preferencesNamesList.setLayoutData(preferencesNameListGridData);
		preferencesNamesList.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent event)
			{
				// The combo shows labels; the map turns the chosen label back into its node name
				// before the load.
				String itemText = preferencesNamesList.getText();
				setPreferenceName(preferences.get(itemText));
				// Reloads the text from the newly chosen node, discarding any unsaved edits in the
				// field.
				load();
			}
		});

		textField = new Text(top, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.BORDER);
		GridData textFieldGridData = new GridData(SWT.FILL, SWT.FILL, true,
				true);
		textFieldGridData.horizontalSpan = numColumns;
		textField.setLayoutData(textFieldGridData);
	}

	@Override
	protected void doLoad()
	{
		String value = getPreferenceStore().getString(getPreferenceName());
		textField.setText(value);
	}

	@Override
	protected void doLoadDefault()
	{
		String defaultValue = getPreferenceStore().getDefaultString(
				getPreferenceName());
		textField.setText(defaultValue);
	}

	@Override
	protected void doStore()
	{
		getPreferenceStore().setValue(getPreferenceName(), textField.getText());
	}

	@Override
	public int getNumberOfControls()
	{
		// The label and the combo share a row; the text field spans the full row below them.
		return 2;
	}

	/**
	 * Set the preferences list.
	 * 
	 * @param items
	 *            the preferences list.
	 * @param defaultSelectedItemIndex
	 *            the default selected item's index.
	 */
	public void setItems(Map<String, String> items, int defaultSelectedItemIndex)
	{
		// Copies the map so later changes to the caller's map do not alter the labels; insertion
		// order becomes the combo order.
		preferences = new LinkedHashMap<String, String>(items);

		preferencesNamesList.setItems(getPreferencesLabel());
		// An index out of range falls back to the first item; with an empty map nothing is
		// selected and getText is empty.
		if (defaultSelectedItemIndex < 0 || defaultSelectedItemIndex >= items.size())
			preferencesNamesList.select(0);
		else
			preferencesNamesList.select(defaultSelectedItemIndex);
		String itemText = preferencesNamesList.getText();
		// Only switches the node; the text field is not reloaded until doLoad runs.
		setPreferenceName(preferences.get(itemText));
	}

	@Override
	public void setPreferenceName(String name)
	{
		// Spaces are removed from node names, so "My Set" is stored as "MySet"; null or names that
		// end up empty leave the current name unchanged.
		String preferenceName = name == null ? null : name.replaceAll(" ", "");
		if (preferenceName != null && preferenceName.length() > 0)
			super.setPreferenceName(preferenceName);
	}

	/**
	 * {@link #preferences} replacement which only handle <code>String</code>
	 * keys.
	 * 
	 * @return the list of registered preferences labels.
	 */
	private String[] getPreferencesLabel()
	{
		String[] preferencesLabel = new String[preferences.size()];
		return preferences.keySet().toArray(preferencesLabel);
	}

	/**
	 * Set the preferences list.
	 * 
	 * @param preferences
	 *            the new preferences list.
	 */
	public void setPreferences(Map<String, String> preferences)
	{
		// Keeps the caller's map without copying and does not refresh the combo; setItems is what
		// updates the display.
		this.preferences = preferences;
	}

	public String getStringValue()
	{
		return textField.getText();
	}
}
