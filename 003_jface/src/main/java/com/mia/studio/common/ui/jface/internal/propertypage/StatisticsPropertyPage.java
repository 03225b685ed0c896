/*
 * Property page that shows statistics for the selected project or file as a two-column tree of
 * names and values. createContents builds the tree viewer and its columns, then feeds it the list
 * from computeViewerInput. That method reads every contribution to the statistics extension point,
 * instantiates each "manager" element and keeps the rows from sources whose kind matches the
 * element's kind.
 */
package com.mia.studio.common.ui.jface.internal.propertypage;

import com.mia.studio.common.core.MiaCommonCorePlugin;
import com.mia.studio.common.core.internal.utils.IAdapterUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.propertypage.viewer.StatisticsContentProvider;
import com.mia.studio.common.ui.jface.internal.propertypage.viewer.StatisticsPropertyNameLabelProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.dialogs.PropertyPage;

public class StatisticsPropertyPage extends PropertyPage {

	private static final int MARGIN_SIZE = 15;

	private static final String PLUGIN_ID = "com.mia.studio.common.ui.jface";

	private static final String STATISTICS_MANAGER_EXT_ID = "StatisticsContentManager";
	private static final String STATISTICS_MANAGER_ELT = "manager";
	private static final String STATISTICS_MANAGER_CLASSE_ATT = "class";

	@Override
	protected Control createContents(Composite parent) {

		Composite area = new Composite(parent, SWT.NONE);
		// Two grid columns are declared but only the tree is added, so it occupies the first cell.
		GridLayout areaLayout = new GridLayout(2, false);
		areaLayout.marginWidth = MARGIN_SIZE;
		areaLayout.marginHeight = MARGIN_SIZE;
		areaLayout.verticalSpacing = 5;
		area.setLayout(areaLayout);
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		TreeViewer viewer = new TreeViewer(area, SWT.BORDER);
		viewer.getTree().setLayoutData(
				new GridData(SWT.LEFT, SWT.TOP, true, true));
		viewer.getTree().setLinesVisible(true);
		viewer.getTree().setHeaderVisible(false);
		// Level 2 opens the top-level rows so their direct children show without a click.
		viewer.setAutoExpandLevel(2);

		TreeViewerColumn propertyNameColumn = new TreeViewerColumn(viewer,
				SWT.LEFT, 0);
		// Both columns keep a fixed 200-pixel width because moving and resizing are disabled.
		propertyNameColumn.getColumn().setWidth(200);
		propertyNameColumn.getColumn().setMoveable(false);
		propertyNameColumn.getColumn().setResizable(false);
		propertyNameColumn
				.setLabelProvider(new StatisticsPropertyNameLabelProvider());

		TreeViewerColumn propertyValueColumn = new TreeViewerColumn(viewer,
				SWT.LEFT, 1);
		propertyValueColumn.getColumn().setWidth(200);
		propertyValueColumn.getColumn().setMoveable(false);
		propertyValueColumn.getColumn().setResizable(false);
		propertyValueColumn.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				String text = null;
				// Only StatisticsProperty instances get value text; any other element, including
				// other IStatisticsProperty implementations, gets null.
				if (element instanceof StatisticsProperty) {
					text = ((IStatisticsProperty) element).getValue();
				}
				return text;
			};
		});

		viewer.setContentProvider(new StatisticsContentProvider());

		// The input is computed once, when the page contents are created.
		viewer.setInput(computeViewerInput());

		return area;
	}

	protected List<IStatisticsProperty> computeViewerInput() {
		List<IStatisticsProperty> properties = new ArrayList<IStatisticsProperty>();

		// Kind stays null when the element is neither a project nor adaptable to a file, or when
		// the file has no extension, so no source matches.
		String elementKind = null;
		if (getElement() instanceof IProject) {
			elementKind = "prj";
		} else {
			IFile file = IAdapterUtils.adapt(getElement(), IFile.class);
			if (file != null) {
				// For example, report.csv yields csv, so only sources whose getKind returns csv
				// contribute rows.
				elementKind = file.getFileExtension();
			}
		}

		IExtensionRegistry registry = RegistryFactory.getRegistry();
		for (IConfigurationElement configurationElement : registry
				.getConfigurationElementsFor(PLUGIN_ID,
						STATISTICS_MANAGER_EXT_ID)) {

			if (STATISTICS_MANAGER_ELT.equals(configurationElement.getName())) {
				try {
					// A new source object is created from the class attribute on every call.
					IStatisticsSource source = (IStatisticsSource) configurationElement
							.createExecutableExtension(STATISTICS_MANAGER_CLASSE_ATT);

					if (source.getKind().equals(elementKind)) {
						properties.addAll(source.getStatistics(getElement()));
					}

				} catch (CoreException ex) {
					// A manager that fails to load is logged as a warning and skipped, and the
					// remaining managers still contribute.
					MiaStudioLogger.logWarning(ex, MiaCommonCorePlugin.getDefault());
				}
			}
		}

		return properties;
	}

}
