package com.mia.studio.generation.ui.jface.internal.preferences;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.widgets.MultiPreferencesFieldEditor;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import scriptor.generic.ScriptorProperties;

/**
 * This class represents a preference page that is contributed to the
 * Preferences dialog. By subclassing <samp>FieldEditorPreferencePage</samp>, we
 * can use the field support built into JFace that allows us to create a page
 * that is small and knows how to save, restore and apply itself.
 * <p>
 * This page is used to modify (default) preferences (persisted in the Preference Store) scoped
 * to the entire workspace.
 * <p>
 * 
 */
public class DefaultTextPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	private MultiPreferencesFieldEditor defaultTextFieldEditor;
	/**
	 * Linked map keeps insertion order, so the labels appear in the order added below.
	 */
	private final Map<String, String> actionTemplatesPreferences = new LinkedHashMap<String, String>();

	public DefaultTextPreferencePage() {
		super(GRID);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
		setPreferenceStore(GenerationUiJfacePlugin.getDefault().getPreferenceStore());
	}

	@Override
	protected void createFieldEditors() {
		// Initialize field editors for the DefaultTextPreferencePage
		addActionTemplatesItems();
		defaultTextFieldEditor = new MultiPreferencesFieldEditor("", "Action templates", getFieldEditorParent());
		// Index 0 selects the first entry, "Begin Tag", as the initial item.
		defaultTextFieldEditor.setItems(actionTemplatesPreferences, 0);
		addField(defaultTextFieldEditor);
	}

	@Override
	public boolean performOk() {
		boolean okPerformed = super.performOk();
		// Runs after the store is saved, so a failure here is only logged and the page still
		// closes with the result of the store save.
		setScriptorProperty();
		return okPerformed;
	}

	/**
	 * Add items sets to the action templates items.
	 */
	private void addActionTemplatesItems() {
		actionTemplatesPreferences.put("Begin Tag", "mia.scripts.defaultText.beginTag");
		actionTemplatesPreferences.put("Script", "mia.scripts.defaultText.script");
		actionTemplatesPreferences.put("Service", "mia.scripts.defaultText.macroService");
		actionTemplatesPreferences.put("End Tag", "mia.scripts.defaultText.endTag");
		actionTemplatesPreferences.put("PostAction", "mia.scripts.defaultText.postaction");
		// Unlike the other entries, this preference key has no "mia.scripts.defaultText." prefix;
		// the matching branch in setScriptorProperty uses the same bare key, so both must change
		// together.
		actionTemplatesPreferences.put("PostWriteAction", "PostWriteAction");
		actionTemplatesPreferences.put("PreCondition", "mia.scripts.defaultText.precondition");
		actionTemplatesPreferences.put("FileName", "mia.scripts.defaultText.filename");
		actionTemplatesPreferences.put("Macro", "mia.scripts.defaultText.macro");
	}

	/**
	 * Set scriptor new properties.
	 */
	private void setScriptorProperty() {
		String preferenceName = defaultTextFieldEditor.getPreferenceName();
		String value = defaultTextFieldEditor.getStringValue();
		try {
			ScriptorProperties properties = IScriptorFactory.INSTANCE.getScriptor().getProperties();
			// Only the one preference name reported by the field editor is written to the
			// scriptor; an unmatched name leaves the properties unchanged but still saves them.
			if ("mia.scripts.defaultText.beginTag".equals(preferenceName))
				properties.setBeginTagText(value);
			else if ("mia.scripts.defaultText.endTag".equals(preferenceName))
				properties.setEndTagText(value);
			else if ("mia.scripts.defaultText.macro".equals(preferenceName))
				properties.setMacroText(value);
			else if ("mia.scripts.defaultText.filename".equals(preferenceName))
				properties.setFileNameText(value);
			else if ("mia.scripts.defaultText.postaction".equals(preferenceName))
				properties.setPostActionText(value);
			else if ("PostWriteAction".equals(preferenceName))
				properties.setPostWriteActionText(value);
			else if ("mia.scripts.defaultText.precondition".equals(preferenceName))
				properties.setPreconditionText(value);
			else if ("mia.scripts.defaultText.script".equals(preferenceName))
				properties.setScriptText(value);
			else if ("mia.scripts.defaultText.macroService".equals(preferenceName))
				properties.setMacroServiceText(value);

			// Persisting happens even when no setter ran, so saving must tolerate unchanged
			// properties.
			properties.saveProperties();
		} catch (CoreException e) {
			// Errors are logged with the message only; the preference store keeps its new value
			// even if the scriptor save fails.
			MiaStudioLogger.logError(e.getMessage(), GenerationUiJfacePlugin.getDefault());
		} catch (IOException e) {
			MiaStudioLogger.logError(e.getMessage(), GenerationUiJfacePlugin.getDefault());
		}
	}
}
