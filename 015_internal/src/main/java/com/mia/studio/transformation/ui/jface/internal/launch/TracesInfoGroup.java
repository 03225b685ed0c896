/*
 * Builds a launch-dialog group with a "generate trace" checkbox and three radio buttons for the
 * trace mode, and maps them onto three boolean launch attributes. The checkbox has no attribute of
 * its own. On load it is checked when any mode attribute is true. On apply, each mode getter
 * returns false unless the checkbox is checked, so an unchecked box writes all three attributes as
 * false. Listeners keep the radios enabled only while the checkbox is checked. When tracing is on
 * but no mode is chosen, they select the complete-trace radio.
 */
package com.mia.studio.transformation.ui.jface.internal.launch;

import com.mia.studio.common.ui.jface.internal.launch.AbstractLaunchInfoGroup;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class TracesInfoGroup extends AbstractLaunchInfoGroup implements ITracesInfoGroup
{
  /**
   * The master checkbox; its selection gates what every mode getter returns.
   */
  private Button fGenerateTraceButton;
  private Button fWithSegmentAndFilterButton;
  private Button fWithFilterButton;
  private Button fCompleteTraceButton;


  public TracesInfoGroup(Composite parent, int style, ILaunchConfigurationDialog dialog)
  {
    super(parent, style, dialog);
  }

  @Override
  protected void internalInitializeFrom(ILaunchConfiguration config) throws CoreException
  {
    // Each missing attribute defaults to false.
    boolean withSegmentsAndFilters = config.getAttribute("mia.transformation.useTrace.bySegments", false);
    boolean withFilters = config.getAttribute("mia.transformation.useTrace.byFilters", false);
    boolean completeTraces = config.getAttribute("mia.transformation.useTrace", false);
    
    // setGenerateTrace runs first so the radios are enabled to match before their selections are
    // set; it fires no events, so the complete-trace fallback does not run here.
    setGenerateTrace(withSegmentsAndFilters || withFilters || completeTraces);
    setGenerateTraceWithSegmentsAndFilters(withSegmentsAndFilters);
    setGenerateTraceWithFilters(withFilters);
    setGenerateCompleteTrace(completeTraces);
  }

  @Override
  public void performApply(ILaunchConfigurationWorkingCopy config)
  {
    // Each getter returns false while the checkbox is unchecked, regardless of which radio is
    // still selected.
    config.setAttribute("mia.transformation.useTrace.bySegments", generateTraceWithSegmentsAndFilters());
    config.setAttribute("mia.transformation.useTrace.byFilters", generateTraceWithFilters());
    config.setAttribute("mia.transformation.useTrace", generateCompleteTrace());
  }

  @Override
  public boolean validate()
  {
    return true;
  }

  @Override
  public void createContent()
  {
    setText(MessageFormat.format("  {0}  ", Messages.TracesInfoGroup_GroupLabel));

    GridLayout layout = new GridLayout(1, false);
    layout.marginHeight = 10;
    layout.marginWidth = 10;
    setLayout(layout);

    GridData gd;

    // "generate trace" check mark
    fGenerateTraceButton = new Button(this, SWT.CHECK);
    fGenerateTraceButton.setText(Messages.TracesInfoGroup_GenerateTrace);
    gd = new GridData(SWT.LEFT, SWT.CENTER, true, false);
    fGenerateTraceButton.setLayoutData(gd);
    

    // The radios share this parent, so SWT treats them as one group, and the checkbox listener
    // enables them by walking its children.
    final Composite buttonGroup = new Composite(this, 0);
    layout = new GridLayout(1, false);
    // The left margin indents the radios beneath the checkbox.
    layout.marginLeft = 40;
    buttonGroup.setLayout(layout);
    
    // generate traces with filters and segments
    fWithSegmentAndFilterButton = new Button(buttonGroup, SWT.RADIO);
    fWithSegmentAndFilterButton.setText(Messages.TracesInfoGroup_WithSegmentsAndFilters);
    gd= new GridData(SWT.LEFT, SWT.CENTER, true, false);
    fWithSegmentAndFilterButton.setLayoutData(gd);
    fWithSegmentAndFilterButton.addListener(SWT.Selection, new Listener()
    {
      @Override
      public void handleEvent(Event event)
      {
        // Keeps the checkbox consistent with the radio selection after each user click.
        updateTracesButtonSelection();
      }
    });
    // Disabled until the checkbox is checked; setGenerateTrace and the checkbox listener change
    // this.
    fWithSegmentAndFilterButton.setEnabled(false);
    
    // generate traces with filters
    fWithFilterButton = new Button(buttonGroup, SWT.RADIO);
    fWithFilterButton.setText(Messages.TracesInfoGroup_WithFilters);
    gd= new GridData(SWT.LEFT, SWT.CENTER, true, false);
    fWithFilterButton.setLayoutData(gd);
    fWithFilterButton.addListener(SWT.Selection, new Listener()
    {
      @Override
      public void handleEvent(Event event)
      {
        updateTracesButtonSelection();
      }
    });
    fWithFilterButton.setEnabled(false);
    
    // generate complete trace
    fCompleteTraceButton = new Button(buttonGroup, SWT.RADIO);
    fCompleteTraceButton.setText(Messages.TracesInfoGroup_CompleteTrace);
    gd= new GridData(SWT.LEFT, SWT.CENTER, true, false);
    fCompleteTraceButton.setLayoutData(gd);
    fCompleteTraceButton.addListener(SWT.Selection, new Listener()
    {
      @Override
      public void handleEvent(Event event)
      {
        updateTracesButtonSelection();
      }
    });
    fCompleteTraceButton.setEnabled(false);

    fGenerateTraceButton.addListener(SWT.Selection, new Listener()
    {
      @Override
      public void handleEvent(Event event)
      {
        // Reads the checkbox state after the click, so the radios follow the new value.
        boolean selection = ((Button) event.widget).getSelection();
        for (Control control : buttonGroup.getChildren())
        {
          control.setEnabled(selection);
        }
        
        // For example, checking the box when no radio is selected selects complete trace, so a
        // checked box is never saved with no mode.
        if(generateTrace() && ! generateCompleteTrace() && ! generateTraceWithSegmentsAndFilters() && !generateTraceWithFilters())
        {
          setGenerateCompleteTrace(true);
        }
      }
    });
    
  }

  protected final void updateTracesButtonSelection()
  {
    // The checkbox is checked whenever any radio is selected; setGenerateTrace also enables or
    // disables the radios to match.
    setGenerateTrace(fWithSegmentAndFilterButton.getSelection() || fWithFilterButton.getSelection() || fCompleteTraceButton.getSelection());
    // Same fallback as the checkbox listener: tracing on with no mode chosen selects complete
    // trace.
    if(generateTrace() && ! generateCompleteTrace() && ! generateTraceWithSegmentsAndFilters() && !generateTraceWithFilters())
    {
      setGenerateCompleteTrace(true);
    }
  }

  @Override
  protected void internalInstallChangeListener(Listener listener)
  {
    // All four buttons report user changes only through Selection events.
    fGenerateTraceButton.addListener(SWT.Selection, listener);
    fWithSegmentAndFilterButton.addListener(SWT.Selection, listener);
    fWithFilterButton.addListener(SWT.Selection, listener);
    fCompleteTraceButton.addListener(SWT.Selection, listener);
  }

  @Override
  public void setGenerateTraceWithSegmentsAndFilters(boolean value)
  {
    // Button.setSelection fires no Selection event, so updateTracesButtonSelection does not run
    // from here.
    fWithSegmentAndFilterButton.setSelection(value);
  }

  @Override
  public boolean generateTraceWithSegmentsAndFilters()
  {
    // False whenever the checkbox is unchecked, which lets performApply write false for a disabled
    // mode.
    if (generateTrace())
    {
      if (fWithSegmentAndFilterButton.getSelection())
      {
        return true;
      }
    }
    return false;
  }

  @Override
  public void setGenerateTraceWithFilters(boolean value)
  {
    fWithFilterButton.setSelection(value);
  }

  @Override
  public boolean generateTraceWithFilters()
  {
    if (generateTrace())
    {
      if (fWithFilterButton.getSelection())
      {
        return true;
      }
    }
    return false;
  }
 
  
  @Override
  public void setGenerateTrace(boolean value)
  {
    // This sends no Selection event, so the radios are enabled directly below instead of through
    // the checkbox listener.
    fGenerateTraceButton.setSelection(value);
    
    fWithSegmentAndFilterButton.setEnabled(value);
    fWithFilterButton.setEnabled(value);
    fCompleteTraceButton.setEnabled(value);
  }

  

  @Override
  public boolean generateTrace()
  {
    return fGenerateTraceButton.getSelection();
  }



  @Override
  public void setGenerateCompleteTrace(boolean value)
  {
    fCompleteTraceButton.setSelection(value);
  }

  @Override
  public boolean generateCompleteTrace()
  {
    // Like the other mode getters, this reports the radio only while the checkbox is checked.
    if (generateTrace())
    {
      if (fCompleteTraceButton.getSelection())
      {
        return true;
      }
    }
    return false;
  }
}
