/*
 * Builds a launch-dialog group with two export rows, one for a trace file and one for a metrics
 * file, and moves their state to and from launch configuration attributes. Each row has a
 * checkbox, a path field and a browse toolbar. The field and toolbar start disabled and follow
 * their checkbox through a selection listener. setExportTrace and setExportMetrics fire that
 * listener, so loading a configuration takes the same path as a click. A change listener given to
 * each path field turns a resolvable path into an absolute file URI, appending a default name when
 * the path is a directory. validate flags a checked row whose path is empty or cannot be resolved.
 */
package com.mia.studio.transformation.ui.jface.internal.launch;

import com.mia.common.io.Files;
import com.mia.studio.common.ui.jface.internal.editor.text.TextUtil;
import com.mia.studio.common.ui.jface.internal.launch.AbstractLaunchInfoGroup;
import com.mia.studio.common.ui.jface.internal.launch.LaunchUIHelper;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;

import java.io.File;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;

public class TraceExportInfoGroup extends AbstractLaunchInfoGroup implements ITraceExportInfoGroup
{
  /**
   * Used as the initial field text, and appended by the change listener when the entered path
   * resolves to a directory.
   */
  private static final String DEFAULT_TRACE_FILE_NAME = "trace.xml";
  private static final String DEFAULT_METRICS_FILE_NAME = "metrics.xml";


  private Button fExportTraceCheck;
  private Button fExportMetricsCheck;

  private Text fTraceFileText;
  private Text fMetricsFileText;

  
  public TraceExportInfoGroup(Composite parent, int style, ILaunchConfigurationDialog dialog)
  {
    super(parent, style, dialog);
  }

  @Override
  public void createContent()
  {
    // The spaces pad the title so it does not touch the group border.
    setText(MessageFormat.format("  {0}  ", Messages.TraceExportInfoGroup_GroupTitle));

    GridLayout layout = new GridLayout(4, false);
    layout.marginHeight = 10;
    layout.marginWidth = 10;
    setLayout(layout);


    // GridLayout fills cells left to right, then top to bottom, so the trace widgets are placed
    // before the metrics widgets.
    createTraceField(this);
    createMetricsField(this);
  }

  private void createTraceField(Composite parent)
  {
    // export trace button
    final Button check = new Button(parent, SWT.CHECK);
    check.setText(Messages.TraceExportInfoGroup_ExportTrace);    
    // Kept in a field so the accessors and internalInstallChangeListener can reach the checkbox
    // after createContent returns.
    fExportTraceCheck = check;

    // trace file
    final Text text = LaunchUIHelper.renderFileText(parent, true, TraceExportInfoGroup.createChangeListener(TraceExportInfoGroup.DEFAULT_TRACE_FILE_NAME), SWT.BORDER);
    // Starts disabled to match the unchecked checkbox; only the selection listener below enables
    // it.
    text.setEnabled(false);
    text.setText(TraceExportInfoGroup.DEFAULT_TRACE_FILE_NAME);
    fTraceFileText = text;
    
    // browse actions
    final ToolBar toolBar = new ToolBar(parent, SWT.FLAT);
    toolBar.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
    // The toolbar is enabled and disabled together with the text field, so browsing is only
    // possible while export is checked.
    toolBar.setEnabled(false);
    
    // browse for trace file
    createBrowseFileItem(toolBar, fTraceFileText, "mia.transformation.traceExportLocation.history", false, Messages.TraceExportInfoGroup_SelectTraceLocation, new String[] {"*.xml"});
    createBrowseResourceItem(toolBar, fTraceFileText, "mia.transformation.traceExportLocation.history", false, Messages.TraceExportInfoGroup_SelectTraceLocationFromWorkspace);
    
    check.addListener(SWT.Selection, new Listener()
    {
      @Override
      public void handleEvent(Event event)
      {
        // enable or disable after export check state
        text.setEnabled(check.getEnabled() && check.getSelection());
        toolBar.setEnabled(check.getEnabled() && check.getSelection());
      }
    });
  }

  /**
   * Each call builds a separate listener with its own guard flag and default name, so the trace
   * and metrics fields never share state.
   */
  private static Listener createChangeListener(final String defaultFileName)
  {
    return new Listener()
      {
        // Guard against re-entry: the text.setText call below can raise the event again, and while
        // the flag is false that nested call does nothing.
        boolean listening = true;

        @Override
        public void handleEvent(Event event)
        {
          if (listening)
          {
            listening = false;

            try
            {
              Text text = (Text) event.widget;
              // When the text cannot be resolved, the result is null and the field is left exactly
              // as typed.
              File file = Files.resolveFile(text.getText());
              if (file != null)
              {
                if (file.isDirectory())
                {
                  // For example, a directory "/tmp/out" becomes "/tmp/out/trace.xml" for the trace
                  // field, or "/tmp/out/metrics.xml" for the metrics field.
                  file = new File(file, defaultFileName);
                }

                // The absolute file is written back as a file URI string, for example
                // "file:/tmp/out/trace.xml".
                String uri = file.getAbsoluteFile().toURI().toString();
                text.setText(uri);
                LaunchUIHelper.ensureIsURI(uri, text);
              }
            }
            finally
            {
              // Restored in finally so that an exception in resolving or rewriting does not leave
              // the listener disabled for good.
              listening = true;
            }
          }
        }
      };
  }

  private void createMetricsField(Composite parent)
  {
    // export metrics button
    final Button check = new Button(parent, SWT.CHECK);
    check.setText(Messages.TraceExportInfoGroup_ExportMetrics);
    fExportMetricsCheck = check;

    // metrics file
    final Text text = LaunchUIHelper.renderFileText(parent, true, TraceExportInfoGroup.createChangeListener(TraceExportInfoGroup.DEFAULT_METRICS_FILE_NAME), SWT.BORDER);
    text.setEnabled(false);
    text.setText(TraceExportInfoGroup.DEFAULT_METRICS_FILE_NAME);
    fMetricsFileText = text;

    // browse actions
    final ToolBar toolBar = new ToolBar(parent, SWT.FLAT);
    // Disabled like the trace toolbar until the metrics checkbox is checked.
    toolBar.setEnabled(false);
    toolBar.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

    // browse for metrics file location
    createBrowseFileItem(toolBar, fMetricsFileText, "mia.analysis.metricsFile.history", false, Messages.TraceExportInfoGroup_SelectMetricsLocation, new String[] {"*.xml"});
    createBrowseResourceItem(toolBar, fMetricsFileText, "mia.analysis.metricsFile.history", false, Messages.TraceExportInfoGroup_SelectionMetricsLocationFromWorkspace);
    
    check.addListener(SWT.Selection, new Listener()
    {
      @Override
      public void handleEvent(Event event)
      {
        // enable or disable after export metrics check state
        text.setEnabled(check.getEnabled() && check.getSelection());
        toolBar.setEnabled(check.getEnabled() && check.getSelection());
      }
    });
  }

  @Override
  public void internalInstallChangeListener(Listener listener)
  {
    // Registering on both checkbox selection and text modification means any toggle or edit
    // notifies the given listener.
    fExportMetricsCheck.addListener(SWT.Selection, listener);
    fMetricsFileText.addListener(SWT.Modify, listener);

    fExportTraceCheck.addListener(SWT.Selection, listener);
    fTraceFileText.addListener(SWT.Modify, listener);
  }

  @Override
  public void setTraceFile(String path)
  {
    // A null path is stored as an empty string, because SWT Text.setText rejects null.
    fTraceFileText.setText(path == null ? "" : path);
  }

  @Override
  public String getTraceFile()
  {
    // Returns the raw field text, which is already in URI form if the change listener rewrote it.
    return fTraceFileText.getText();
  }

  @Override
  public void setMetricsFile(String path)
  {
    fMetricsFileText.setText(path == null ? "" : path);
  }

  @Override
  public String getMetricsFile()
  {
    return fMetricsFileText.getText();
  }

  @Override
  public void setExportTrace(boolean value)
  {
    fExportTraceCheck.setSelection(value);
    // Button.setSelection sends no Selection event, so the event is fired by hand; this runs the
    // enable listener and any installed change listeners.
    fExportTraceCheck.notifyListeners(SWT.Selection, null);
  }

  @Override
  public boolean shouldExportTrace()
  {
    return fExportTraceCheck.getSelection();
  }

  @Override
  public void setExportMetrics(boolean value)
  {
    fExportMetricsCheck.setSelection(value);
    fExportMetricsCheck.notifyListeners(SWT.Selection, null);
  }

  @Override
  public boolean shouldExportMetrics()
  {
    return fExportMetricsCheck.getSelection();
  }

  @Override
  public void internalInitializeFrom(ILaunchConfiguration config) throws CoreException
  {
    // Runs before storeHistory below, which refills the history one key at a time.
    clearHistoryMap();

    // The flags are set before the paths, and both default to false, so a configuration without
    // them leaves the fields disabled.
    setExportTrace(config.getAttribute("mia.transformation.exportTrace", false));
    setExportMetrics(config.getAttribute("mia.transformation.exportMetrics", false));

    setTraceFile(config.getAttribute("mia.transformation.traceExportLocation", ""));
    setMetricsFile(config.getAttribute("mia.analysis.metricsFile", ""));

    // store history
    for (String historyKey : Arrays.asList(new String[] { "mia.transformation.traceExportLocation.history", "mia.analysis.metricsFile.history" }))
    {
      // A missing history attribute is read as an empty list.
      storeHistory(historyKey, config.getAttribute(historyKey, Collections.emptyList()));
    }
  }

  @Override
  public void performApply(ILaunchConfigurationWorkingCopy config)
  {
    String traceLocation = getTraceFile();
    String metricsLocation = getMetricsFile();
    
    config.setAttribute("mia.transformation.exportTrace", shouldExportTrace());
    config.setAttribute("mia.transformation.exportMetrics", shouldExportMetrics());

    config.setAttribute("mia.transformation.traceExportLocation", traceLocation);
    config.setAttribute("mia.analysis.metricsFile", metricsLocation);

    // store history
    if (!TextUtil.isEmpty(traceLocation))
    {
      addToList(config, "mia.transformation.traceExportLocation.history", traceLocation, 5);
    }
    
    if (!TextUtil.isEmpty(metricsLocation))
    {
      addToList(config, "mia.analysis.metricsFile.history", metricsLocation, 5);
    }
  }

  @Override
  public boolean validate()
  {
    // Both checks always run, so each field's warning is set or cleared even when the other field
    // fails.
    boolean result = true;
    
    // An unchecked row is never flagged, whatever its text; a checked row fails on empty text or
    // text that Files.resolveFile cannot resolve.
    if (shouldExportMetrics() && (TextUtil.isEmpty(getMetricsFile()) || Files.resolveFile(getMetricsFile()) == null))
    {
      LaunchUIHelper.showWarning(fMetricsFileText, Messages.TraceExportInfoGroup_MissingMetricsExportLocation, 4);
      result = false;
    }
    else
    {
      // A null message clears any warning left by an earlier failed validation.
      LaunchUIHelper.showWarning(fMetricsFileText, null, 0);
    }
    
    if (shouldExportTrace() && (TextUtil.isEmpty(getTraceFile()) || Files.resolveFile(getTraceFile()) == null))
    {
      LaunchUIHelper.showWarning(fTraceFileText, Messages.TraceExportInfoGroup_MissingTraceExportLocation, 4);
      result = false;
    }
    else
    {
      LaunchUIHelper.showWarning(fTraceFileText, null, 0);
    }

    
    return result;
  }  
}
