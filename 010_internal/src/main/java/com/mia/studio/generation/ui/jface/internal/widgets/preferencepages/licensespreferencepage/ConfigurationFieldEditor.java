/*
 * Lets the user pick one license configuration from a checkbox table, and stores its edition and
 * distribution as two preference values. doLoad and doLoadDefault fill the table from
 * getAvailableConfiguration, using the stored or default server address and directory, and check
 * the row that matches the stored pair. doStore writes back the row that getSelectedConfiguration
 * finds checked. A listener keeps exactly one row checked, and Refresh queries again using the
 * unsaved values typed on the owning licenses page. The checked state lives only in the SWT table
 * items, so every read of the selection goes through them.
 */
package com.mia.studio.generation.ui.jface.internal.widgets.preferencepages.licensespreferencepage;

import com.mia.core.lm.LmUtil;
import com.mia.core.lm.MiaConfiguration;
import com.mia.itmf.lm.core.ILmManager;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.preferences.LicensesPreferencePage;
import com.mia.studio.generation.ui.jface.internal.preferences.MiaPreferencesInformationControl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

import scriptor.generic.Scriptor;

/**
 * @description Field editor implementation to allow user to choose mia
 *              configuration (Mia edition - Mia distribution) to use.
 */
public class ConfigurationFieldEditor extends FieldEditor {

    /**
     * This is the outer group, set by createAvailableConfigurations, so it stays null until
     * doFillIntoGrid has run.
     */
    private Composite top;

    private Table availableConfs;

    private TableViewer availableConfigurationsViewer;

    /**
     * The owning page gives the server address and directory text currently typed, and tells
     * whether floating mode is on.
     */
    private final LicensesPreferencePage licensePrefsPage;

    public ConfigurationFieldEditor(String name, String labelText, Composite parent, LicensesPreferencePage page) {
        super(name, labelText, parent);
        this.licensePrefsPage = page;
    }

    /**
     * The group spans all the page's grid columns and lays out the table and button inside it.
     */
    @Override
    protected void adjustForNumColumns(int numColumns) {
        ((GridData) top.getLayoutData()).horizontalSpan = numColumns;
    }

    @Override
    protected void doFillIntoGrid(Composite parent, int numColumns) {
        createAvailableConfigurations(parent, numColumns);
    }

    @Override
    protected void doLoad() {
        // This reads the saved store values, unlike actionRefresh, which uses the unsaved text
        // fields.
        final List<MiaConfiguration> confs = getAvailableConfiguration(
                getPreferenceStore().getString("mia.lm.serverAddress"),
                getPreferenceStore().getString("mia.lm.directory"));
        if (confs != null) {
            // setInput rebuilds the table items, so the check marks can only be applied after it.
            availableConfigurationsViewer.setInput(confs);
            final String distribution = getPreferenceStore().getString("mia.distribution");
            final String edition = getPreferenceStore().getString("mia.edition");
            // The lookup name is the edition, a space, then the distribution; for example, edition
            // E and distribution D look up "E D".
            final String configurationName = edition + " " + distribution;
            MiaConfiguration configuration = MiaConfiguration.selectMiaConfigurationByName(configurationName);
            // If the stored pair is not offered, the first entry in sorted order is checked
            // instead. The list always holds the community entries, so index 0 exists.
            if (!confs.contains(configuration))
                configuration = (confs.get(0));
            for (int i = 0; i < availableConfs.getItemCount(); i++) {
                final TableItem item = availableConfs.getItem(i);
                final MiaConfiguration conf = (MiaConfiguration) item.getData();
                item.setChecked(conf.equals(configuration));

            }
            // The refresh relabels each row, because the styled label provider reads each item's
            // checked state to add suffixes such as "(next startup)".
            availableConfigurationsViewer.refresh(true);
        }
    }

    @Override
    protected void doLoadDefault() {
        // These are the same steps as doLoad, but every value comes from the store's defaults.
        final List<MiaConfiguration> confs = getAvailableConfiguration(
                getPreferenceStore().getDefaultString("mia.lm.serverAddress"),
                getPreferenceStore().getDefaultString("mia.lm.directory"));
        if (confs != null) {
            availableConfigurationsViewer.setInput(confs);
            final String distribution = getPreferenceStore()
                    .getDefaultString("mia.distribution");
            final String edition = getPreferenceStore().getDefaultString("mia.edition");
            final String configurationName = edition + " " + distribution;

            MiaConfiguration configuration = MiaConfiguration.selectMiaConfigurationByName(configurationName);
            if (!confs.contains(configuration))
                configuration = confs.get(0);

            for (int i = 0; i < availableConfs.getItemCount(); i++) {
                final TableItem item = availableConfs.getItem(i);
                final MiaConfiguration conf = (MiaConfiguration) item.getData();
                item.setChecked(conf.equals(configuration));

            }
        }
    }

    @Override
    protected void doStore() {

        // The two parts are written separately, and doLoad joins them again into the lookup name.
        final MiaConfiguration selectedConfiguration = getSelectedConfiguration();
        getPreferenceStore().setValue("mia.distribution",
                selectedConfiguration.getDistribution());
        getPreferenceStore().setValue("mia.edition", selectedConfiguration.getEdition());

    }

    /**
     * Returns the last checked row, or else the last community architect row. It returns null only
     * when neither exists.
     */
    private MiaConfiguration getSelectedConfiguration() {

        MiaConfiguration selectedConfiguration = null;
        MiaConfiguration defaultConfiguration = null;
        for (int i = 0; i < availableConfs.getItemCount(); i++) {
            final TableItem item = availableConfs.getItem(i);
            final MiaConfiguration currentConf = (MiaConfiguration) item.getData();
            if (item.getChecked())
                selectedConfiguration = currentConf;
            // Community architect is the fallback when nothing is checked
            if (currentConf.isCommunity() && currentConf.isArchitect())
                defaultConfiguration = currentConf;

        }

        if (selectedConfiguration == null) {
            selectedConfiguration = defaultConfiguration;
        }
        return selectedConfiguration;
    }

    @Override
    public int getNumberOfControls() {
        // Three columns are requested for this editor; adjustForNumColumns stretches the group
        // over whatever count the page actually gives.
        return 3;
    }

    private Group createAvailableConfigurations(Composite parent, int numColumns) {
        final Group availableConfigurationsGroup = new Group(parent, SWT.NONE);
        // The group is kept so that adjustForNumColumns and getTop can reach it.
        top = availableConfigurationsGroup;

        final GridData availableConfigurationsGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        availableConfigurationsGridData.horizontalSpan = numColumns;
        availableConfigurationsGroup.setLayoutData(availableConfigurationsGridData);
        availableConfigurationsGroup.setText("Available Configurations");

        availableConfigurationsGroup.setLayout(new GridLayout(numColumns, false));

        // SWT.SINGLE limits row selection, not check marks. The single-check rule is enforced by
        // the listener below.
        availableConfigurationsViewer = new TableViewer(availableConfigurationsGroup,
                SWT.SINGLE | SWT.CHECK | SWT.READ_ONLY | SWT.BORDER);

        availableConfs = availableConfigurationsViewer.getTable();

        availableConfs.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetDefaultSelected(SelectionEvent event) {
                // Nothing to do
            }

            @Override
            public void widgetSelected(SelectionEvent event) {
                // Only check-box toggles matter here; plain row clicks are ignored. Clearing every
                // item and then checking the clicked one keeps exactly one check, even when the
                // user unticks the row that was checked.
                if (event.detail == SWT.CHECK) {
                    final TableItem currentItem = (TableItem) event.item;
                    final Table table = currentItem.getParent();
                    TableItem[] children = table.getItems();
                    for (int i = 0; i < children.length; i++) {
                        final TableItem item = children[i];
                        item.setChecked(false);
                    }
                    currentItem.setChecked(true);
                    // The refresh recomputes the suffixes, so the newly checked row can show
                    // "(next startup)".
                    availableConfigurationsViewer.refresh(true);
                }
            }
        });

        final GridData availableConfigurationsListGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        // The table takes all columns but one, which leaves the last column for the Refresh
        // button.
        availableConfigurationsListGridData.horizontalSpan = numColumns - 1;
        availableConfigurationsListGridData.widthHint = (50);
        availableConfigurationsViewer.getTable().setLayoutData(availableConfigurationsListGridData);

        availableConfigurationsViewer.setContentProvider(ArrayContentProvider.getInstance());

        // The styled provider takes the name and icon from the plain provider and adds status
        // suffixes.
        availableConfigurationsViewer.setLabelProvider(new MiaConfigurationStyledLabelProvider(
                new AvailableConfigurationsViewerLabelProvider()));

        final Button refreshButton = new Button(availableConfigurationsGroup, SWT.NONE);

        final GridData refreshButtonGridData = new GridData(SWT.FILL, SWT.BEGINNING, false, false);

        final int widthHint = convertHorizontalDLUsToPixels(refreshButton, IDialogConstants.BUTTON_WIDTH);

        // The button is at least the standard dialog button width, converted from dialog units,
        // and wider if its label needs more room.
        refreshButtonGridData.widthHint = Math.max(widthHint, refreshButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);

        refreshButton.setLayoutData(refreshButtonGridData);

        refreshButton.setText("Refresh");

        final String info = "\n" + "Displays the available configurations\n" + "according the licenses directory path\n"
                + "entered in licenses directory field\n";

        // Hovering over Refresh shows this text in a popup.
        addTextualInformationControl(availableConfigurationsGroup.getShell(), refreshButton, info);

        refreshButton.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent evenet) {

                actionRefresh();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent event) {

            }
        });

        return availableConfigurationsGroup;
    }

    /**
     * Queries the configurations again with the address and directory currently typed on the page,
     * not the stored ones.
     */
    public void actionRefresh() {
        final List<MiaConfiguration> confs = getAvailableConfiguration(licensePrefsPage.getServerAddressTextValue(),
                licensePrefsPage.getLicencesPathTextValue());
        if (confs != null) {
            // The selection is read before setInput, because setInput replaces the items and drops
            // their check marks.
            MiaConfiguration configuration = getSelectedConfiguration();
            availableConfigurationsViewer.setInput(confs);
            if (!confs.contains(configuration))
                configuration = (confs.get(0));

            TableItem[] children = availableConfs.getItems();
            for (int i = 0; i < children.length; i++) {
                final TableItem item = children[i];
                item.setChecked(configuration.equals(item.getData()));

            }
            availableConfigurationsViewer.refresh(true);

            // The query writes its details to the console. The user is pointed there, and the
            // Console view is brought forward when a workbench window is active.
            MessageDialog.openInformation(top.getShell(), "Mia-Studio preferences",
                    "Please check Mia-Studio Console view for more details.");

            final IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            if (activeWindow != null) {
                try {
                    activeWindow.getActivePage().showView("org.eclipse.ui.console.ConsoleView", null,
                            IWorkbenchPage.VIEW_ACTIVATE);
                } catch (PartInitException e) {
                    // If the view cannot be opened, the error is only logged; the table has
                    // already been updated.
                    MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
                }
            }
        }
    }

    /**
     * Builds the sorted, read-only list of configurations to offer. Any failure while creating the
     * license manager or querying is logged and leaves the displayable list empty. In that case
     * the result holds only the community architect and developer entries.
     */
    protected static List<MiaConfiguration> getAvailableConfiguration(String licensesServerAddress,
            String licensesDirectoryPath) {

        final List<MiaConfiguration> confs = new ArrayList<>();

        List<MiaConfiguration> dispConfs = new ArrayList<>();

        /* First, we reset all the configuration availabilities */
        MiaConfiguration.resetAvailabilities();

        try {

            // The scriptor's displayable configurations are cleared, then asked for again with a
            // license manager built from the given directory and server address.
            final Scriptor scriptor = IScriptorFactory.INSTANCE.getScriptor();

            scriptor.resetDisplayableConfigurations();

            final File licensesDirectory = new File(licensesDirectoryPath);
            final ILmManager manager = LmUtil.createLicenseManager(licensesDirectory, licensesServerAddress, null);

            dispConfs = scriptor.getDisplayableConfigurations(manager);
        } catch (Exception e) {
            MiaStudioLogger.logError(e.getMessage(), GenerationUiJfacePlugin.getDefault());
        }

        // Child configurations of each displayable one are offered too. The set merges entries
        // reached more than once, so each appears only once.
        final Set<MiaConfiguration> configurations = new HashSet<>();
        for (MiaConfiguration conf : dispConfs) {
            configurations.add(conf);
            configurations.addAll(conf.getAllChildConfigurations());
        }

        // Always display the community architect and developer configurations, even without tokens
        configurations.add(MiaConfiguration.ARCHITECT_COM);
        configurations.add(MiaConfiguration.DEVELOPER_COM);

        confs.addAll(configurations);

        // MiaConfiguration's natural ordering sets the order, and so decides which entry is index
        // 0, the fallback used in doLoad and actionRefresh.
        Collections.sort(confs);

        return Collections.unmodifiableList(confs);
    }

    /**
     * Tells whether the checked row differs from the saved edition or distribution. The active
     * license source field is the server address in floating mode, otherwise the directory. When
     * that field shows its default value, the default edition and distribution are compared
     * instead.
     */
    public boolean miaConfigurationChanged() {

        String distributionOldValue = null;
        String editionOldValue = null;

        if (licensePrefsPage.isFloatingMode() && licensePrefsPage.getServerAddress().presentsDefaultValue()
                || (!licensePrefsPage.isFloatingMode() && licensePrefsPage.getLicensesPath().presentsDefaultValue())) {
            distributionOldValue = getPreferenceStore().getDefaultString("mia.distribution");
            editionOldValue = getPreferenceStore().getDefaultString("mia.edition");
        } else {
            distributionOldValue = getPreferenceStore().getString("mia.distribution");
            editionOldValue = getPreferenceStore().getString("mia.edition");
        }

        final MiaConfiguration selectedConfiguration = getSelectedConfiguration();
        final String distributionNewValue = selectedConfiguration.getDistribution();
        final String editionNewValue = selectedConfiguration.getEdition();

        // Returns true if either part differs; the comparison is case-sensitive.
        return !distributionNewValue.equals(distributionOldValue) || !editionNewValue.equals(editionOldValue);
    }

    /**
     * One information popup is created per control and reused: hovering shows the text, and
     * leaving hides it.
     */
    private static void addTextualInformationControl(Shell shell, Control control, String info) {
        control.addMouseTrackListener(new MouseTrackListener() {

            private MiaPreferencesInformationControl infoControl = new MiaPreferencesInformationControl(shell, control);

            @Override
            public void mouseHover(MouseEvent event) {
                infoControl.displayInformation(info);
            }

            @Override
            public void mouseExit(MouseEvent event) {
                infoControl.setVisible(false);
            }

            @Override
            public void mouseEnter(MouseEvent event) {
            }
        });
    }

    /**
     * Returns null until doFillIntoGrid has run.
     */
    public Composite getTop() {
        return top;
    }
}
