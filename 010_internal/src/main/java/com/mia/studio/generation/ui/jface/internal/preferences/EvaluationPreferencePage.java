/*
 * Shows a workspace preference page backed by the generation UI plugin's preference store, in
 * three groups: history capacity, whether to open the evaluation perspective on launch, and use of
 * the analysis module. On OK the field editors store their values first. Then any open traces tree
 * or generation results view is told to apply the history capacity, and if the analysis flag
 * changed, a restart prompt is queued on the UI thread.
 */
package com.mia.studio.generation.ui.jface.internal.preferences;

import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.view.history.IGenerationHistoryManager;
import com.mia.studio.generation.ui.jface.internal.widgets.SpacerFieldEditor;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * This class represents a preference page that is contributed to the
 * Preferences dialog. By subclassing <samp>FieldEditorPreferencePage</samp>, we
 * can use the field support built into JFace that allows us to create a page
 * that is small and knows how to save, restore and apply itself.
 * <p>
 * This page is used to modify preferences (persisted
 * in the Preference Store) scoped
 * to the entire workspace.
 * <p>
 * 
 */
public class EvaluationPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public static final String PAGE_ID = "com.mia.studio.generation.ui.jface.preferences.Evaluation";
	/**
	 * GRID lays the field editors out in grid columns, and each group below asks for a span of two
	 * of those columns.
	 */
	public EvaluationPreferencePage() {
		super(GRID);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
		// All field editors on this page load from and store to this store.
		setPreferenceStore(GenerationUiJfacePlugin.getDefault().getPreferenceStore());
	}

	/**
	 * Create field editors for this preference page.
	 */
	protected void createFieldEditors() {

		// Create the section for the History Stack
		Group generationHistoryGroup = new Group(getFieldEditorParent(), SWT.NONE);
		GridData generationhistoryGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		generationhistoryGridData.horizontalSpan = 2;
		generationHistoryGroup.setLayoutData(generationhistoryGridData);
		generationHistoryGroup.setText("Generation History");

		SpacerFieldEditor spacer = new SpacerFieldEditor(generationHistoryGroup);
		addField(spacer);

		// Stored under historyStackCapacity. performOk asks the open history views to apply it by
		// calling setHistoryStackCapacity.
		IntegerFieldEditor generationHistoryCapacity = new IntegerFieldEditor("historyStackCapacity", "Maximum generations to display",
				generationHistoryGroup);
		// An entry outside 1 to 10, such as 0 or 11, or text that is not a number, marks the
		// editor invalid, and the page then does not store it.
		generationHistoryCapacity.setValidRange(1, 10);
		addField(generationHistoryCapacity);


		// Create new group for display preferences
		Group viewsPreferencesGroup = new Group(getFieldEditorParent(), SWT.NONE);
		GridData viewsPreferencesGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		viewsPreferencesGridData.horizontalSpan = 2;
		viewsPreferencesGroup.setLayoutData(viewsPreferencesGridData);
		viewsPreferencesGroup.setText("Views Preferences");

		SpacerFieldEditor spacer2 = new SpacerFieldEditor(viewsPreferencesGroup);
		addField(spacer2);

		// The stored value is the second entry of each pair, such as "prompt". The last argument
		// draws the choices inside their own group box.
		RadioGroupFieldEditor switchEvaluationPerspective = new RadioGroupFieldEditor("SwitchEvaluationPerspective",
				"Open the evaluation perspective when launching", 3, new String[][] {
						{ "Always", "always" },
						{ "Never", "never" },
						{ "Prompt", "prompt" } }, viewsPreferencesGroup, true);
		addField(switchEvaluationPerspective);

		Group analysisGroup = new Group(getFieldEditorParent(), SWT.NONE);
		analysisGroup.setText("Analysis");
		GridData analysisGroupLayoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
		analysisGroupLayoutData.horizontalSpan = 2;
		analysisGroup.setLayoutData(analysisGroupLayoutData);
		addField(new SpacerFieldEditor(analysisGroup));
		// A change to this flag triggers the restart prompt in performOk.
		addField(new BooleanFieldEditor("mia.traces.useAnalysisModule", "Use Analysis module to get more informations on generated files.", analysisGroup));
		// The label is a plain widget, not a field editor, so nothing is stored for it.
		Label label = new Label(analysisGroup, SWT.WRAP);
		label.setText("Analysis module is intended to :" + "\n" 
				+ "\t- display advanced file and portions status\n" 
				+ "\t- history all code portions of the last generation from a launcher\n" 
				+ "\t- alert to lost code and not regenerated files\n"
				+ "\t- generate metrics");

	}
	@Override
	public boolean performOk() {
		// This is read before super.performOk writes the editors' values into the store, because
		// the old value is needed to detect a change afterwards.
		boolean oldUseAnalysis = this.getPreferenceStore().getBoolean("mia.traces.useAnalysisModule");
		boolean okPerformed = super.performOk();
		// This is null when no workbench window is active, and then no view is updated.
		IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if(activeWindow !=null){
			// findView returns null when the view is not open on the active page, so only open
			// views are updated.
			if(activeWindow.getActivePage().findView("com.mia.studio.generation.ui.jface.TracesTreeView") != null){
				// The view is cast to IGenerationHistoryManager, so the class registered under
				// this id must implement that interface.
				IGenerationHistoryManager view = (IGenerationHistoryManager) activeWindow.getActivePage().findView("com.mia.studio.generation.ui.jface.TracesTreeView");
				view.setHistoryStackCapacity();
			}
			if(activeWindow.getActivePage().findView("com.mia.studio.generation.ui.jface.GenerationResultsView") != null){
				IGenerationHistoryManager view = (IGenerationHistoryManager) activeWindow.getActivePage().findView("com.mia.studio.generation.ui.jface.GenerationResultsView");
				view.setHistoryStackCapacity();
			}
		}
		// Compares against the value just stored. For example, false before and true after leads
		// to the prompt, while false both times does not.
		if (oldUseAnalysis != this.getPreferenceStore().getBoolean("mia.traces.useAnalysisModule")) {
			// asyncExec defers the question dialog to a later run of the UI event loop, after
			// performOk has returned.
			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable(){

				@Override
				public void run() {
					String message="You will need to restart Eclipse for the changes to take effect. Would you like to restart now?";
					IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
					// With no active window, or if the user declines, no restart happens.
					if (window != null && MessageDialog.openQuestion(window.getShell(),"Forge-Suite preferences",message)) 
					{
						PlatformUI.getWorkbench().restart();
					}
				}});
		}
		return okPerformed;
	}
}
