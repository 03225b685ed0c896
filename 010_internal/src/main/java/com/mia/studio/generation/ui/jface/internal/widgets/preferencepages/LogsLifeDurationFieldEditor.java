/*
 * A preference field editor for how long log files are kept, edited as a count plus a unit. The
 * unit is stored as a java.util.Calendar field constant, and the Units enum maps between that
 * constant and the label shown in the combo. doFillIntoGrid builds the controls. doLoad and
 * doLoadDefault read both ints from the preference store into the spinner and combo, and doStore
 * writes them back. adjustForNumColumns relies on top, which only doFillIntoGrid sets.
 */
package com.mia.studio.generation.ui.jface.internal.widgets.preferencepages;

import java.util.Calendar;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

/**
 * This field editor is dedicated to the log files life duration parameters
 * (mia.logs.lifeDuration and mia.logs.lifeDurationUnit).   
 */
public class LogsLifeDurationFieldEditor extends FieldEditor {

	private Composite top;
	private Spinner logsLifeDuration;
	private Combo logsLifeDurationUnit;

	/**
	 * Each constant pairs the combo label with the Calendar field int that is actually persisted.
	 */
	private enum Units {
	// One value and one label per calendar field
		minutes ("minutes", Calendar.MINUTE),
		hours ("hours", Calendar.HOUR_OF_DAY),
		days ("days", Calendar.DAY_OF_YEAR),
		weeks ("weeks", Calendar.WEEK_OF_YEAR),
		months ("months", Calendar.MONTH),
		years ("years", Calendar.YEAR);
		
		private int calendarFieldValue;
		private String label;

		// Constructor
		Units(String label, int calendarFieldValue) {
			this.label = label;
			this.calendarFieldValue = calendarFieldValue;			
		}
		
		/**
		 * Linear search over the constants; returns null when no unit has the given field value.
		 */
		public static String getUnitLabel(int calendarFieldValue) {
			String label = null;
			for (Units u : Units.values()) {
				if (u.getCalendarFieldValue() == calendarFieldValue) {
					label = u.getLabel();
					break;
				}
			}
			return label;
		}

		/**
		 * Returns 0 when no label matches, for example when the combo text is empty because
		 * nothing is selected.
		 */
		public static int getUnitcalendarFieldValue(String label) {
			int calendarFieldValue = 0;
			for (Units u : Units.values()) {
				if (u.getLabel().equals(label)) {
					calendarFieldValue = u.getCalendarFieldValue();
					break;
				}
			}
			return calendarFieldValue;
		}		
		
		/**
		 * Labels come out in declaration order, so combo index 0 is "minutes" and index 5 is
		 * "years".
		 */
		public static String[] getUnitsLabels() {
			String[] units = new String[Units.values().length];
			int indx = 0;
			for (Units u: Units.values()) {
				units[indx++] = u.getLabel();
			}
			return units;
		}

		public int getCalendarFieldValue() {
			return calendarFieldValue;
		}

		public String getLabel() {
			return label;
		}
	}
	    
    public LogsLifeDurationFieldEditor(Composite parent) {
        super("name", "Save log files for", parent);
    }

	@Override
	protected void adjustForNumColumns(int numColumns) {
    	((GridData) top.getLayoutData()).horizontalSpan = numColumns;		
	}

	@Override
	protected void doFillIntoGrid(Composite parent, int numColumns) {
		// Kept so that adjustForNumColumns can later change this composite's horizontal span.
		top = parent;

		// GridData for the main, top composite
    	GridData topGridData = new GridData(GridData.FILL, GridData.FILL, true, true);
    	topGridData.horizontalSpan = numColumns;
    	top.setLayoutData(topGridData);
    	
		Group logsGroup = new Group(parent, SWT.NONE);
    	GridData logsGroupGridData = new GridData(GridData.FILL, GridData.FILL, true, false);
    	logsGroupGridData.horizontalSpan = numColumns;
    	logsGroup.setLayoutData(logsGroupGridData);
    	logsGroup.setText("Backup log files");
    	// Three columns hold the label, spinner and combo on one row.
    	logsGroup.setLayout(new GridLayout(3, false));
		Label logsLifeDurationLabel = getLabelControl(logsGroup);
		GridData labelGridData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		logsLifeDurationLabel.setLayoutData(labelGridData); 
		
		logsLifeDuration = new Spinner(logsGroup, SWT.BORDER);
		logsLifeDuration.setIncrement(1);
		logsLifeDuration.setMinimum(1);
		// The range is 1 to 99 inclusive; an out-of-range stored value is clamped by the spinner,
		// so a stored 0 shows as 1.
		logsLifeDuration.setMaximum(99);
		logsLifeDurationUnit = new Combo(logsGroup, SWT.BORDER | SWT.READ_ONLY | SWT.DROP_DOWN);
		logsLifeDurationUnit.setItems(Units.getUnitsLabels());
	}

	@Override
	protected void doLoad() {
		int logsLifeDurationValue = getPreferenceStore().getInt("mia.logs.lifeDuration");
		logsLifeDuration.setSelection(logsLifeDurationValue);
		int logsLifeDurationUnitValue = getPreferenceStore().getInt("mia.logs.lifeDurationUnit");
		// For example, a stored Calendar.HOUR_OF_DAY resolves to "hours", which is at combo index
		// 1 and is then selected.
		logsLifeDurationUnit.select(logsLifeDurationUnit.indexOf(Units.getUnitLabel(logsLifeDurationUnitValue)));
	}

	@Override
	protected void doLoadDefault() {
		int defaultlogsLifeDurationValue = getPreferenceStore().getDefaultInt("mia.logs.lifeDuration");
		logsLifeDuration.setSelection(defaultlogsLifeDurationValue);
		int defaultlogsLifeDurationUnitValue = getPreferenceStore().getDefaultInt("mia.logs.lifeDurationUnit");
		logsLifeDurationUnit.select(logsLifeDurationUnit.indexOf(Units.getUnitLabel(defaultlogsLifeDurationUnitValue)));
	}

	@Override
	protected void doStore() {
		// The count is written as the spinner's text and read back with getInt in doLoad.
		getPreferenceStore().setValue("mia.logs.lifeDuration", logsLifeDuration.getText());
		// Converts the label back to its Calendar constant, so "days" is stored as
		// Calendar.DAY_OF_YEAR.
		getPreferenceStore().setValue("mia.logs.lifeDurationUnit", Units.getUnitcalendarFieldValue(logsLifeDurationUnit.getText()));
	}

	@Override
	public int getNumberOfControls() {
		// One control each for the label, the spinner and the unit combo.
		return 3;
	}
}
