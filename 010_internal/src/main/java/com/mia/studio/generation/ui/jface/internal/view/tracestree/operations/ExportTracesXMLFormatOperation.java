/*
 * Writes a list of trace steps to the file at a given path as a workspace operation, reporting
 * progress and showing an error dialog on failure. The constructor builds the trace writer from
 * the scriptor's resource writer factory for the given generation manager. execute opens a
 * one-unit task, passes the stored steps, writer and path to saveSteps, then closes the task.
 * Write failures are logged and shown in the parent shell rather than thrown, so execute still
 * returns normally when nothing was written.
 */
package com.mia.studio.generation.ui.jface.internal.view.tracestree.operations;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.project.Messages;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

import scriptor.generic.Scriptor;
import scriptor.generic.generation.GenerationManager;
import scriptor.generic.io.TraceWriter;
import scriptor.generic.trace.TraceStep;

public class ExportTracesXMLFormatOperation extends WorkspaceModifyOperation {

    private final Shell parent;

    private final TraceWriter traceWriter;

    private final List<TraceStep> steps;

    private final String filePath;

    public ExportTracesXMLFormatOperation(Shell parent, List<TraceStep> steps, Scriptor scriptor, String filePath, GenerationManager generationManager) {
        this.parent = parent;
        this.steps = steps;
        // The writer is obtained once here rather than in execute, so each run of this operation
        // reuses the same writer.
        this.traceWriter = scriptor.getResourceWriterFactory().createTraceWriter(generationManager);
        this.filePath = filePath;

    }

    @Override
    protected void execute(final IProgressMonitor monitor) throws CoreException, InvocationTargetException, InterruptedException {
        // The task has one unit of work in total; saveSteps reports it with worked(1) only after
        // the file has been written and closed.
        monitor.beginTask(Messages.ExportTracesXMLFormatOperation_0, 1);
        saveSteps(monitor, steps, traceWriter, filePath);
        monitor.done();

    }

    private void saveSteps(final IProgressMonitor monitor, List<TraceStep> listStep, TraceWriter writer, String path) {
        try {
            monitor.subTask(Messages.ExportTracesXMLFormatOperation_4 + path);
            // FileOutputStream creates or truncates the file at path; a path that cannot be opened
            // for writing raises FileNotFoundException, handled by the first catch.
            OutputStream outputStream = new FileOutputStream(path);
            writer.fileOut(listStep, outputStream);
            outputStream.close();
            monitor.worked(1);
        } catch (FileNotFoundException e) {
            MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
            MessageDialog.openError(parent, Messages.ExportTracesXMLFormatOperation_5, Messages.ExportTracesXMLFormatOperation_6);
        } catch (IOException e) {
            MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
            MessageDialog.openError(parent, Messages.ExportTracesXMLFormatOperation_7, Messages.ExportTracesXMLFormatOperation_8);
        }

    }
}
