package scriptor.trans.trace;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * The trace of one evaluation: a tree of steps under a root step. A removed trace tells its
 * listeners with the property "removed".
 */
public class Trace {

	/** The property a trace fires when it is removed. */
	public static final String REMOVED = "removed"; //$NON-NLS-1$

	/**
	 * The root of the steps; it knows its trace.
	 */
	public static final class RootStep extends TraceStep {

		private final Trace fTrace;

		RootStep(final Trace trace) {
			// The root has no parent, so failure marks stop here.
			super(null, trace.getID());
			fTrace = trace;
		}

		public Trace getTrace() {
			return fTrace;
		}
	}

	private final String fID;

	private final RootStep fRootStep;

	private final PropertyChangeSupport fSupport = new PropertyChangeSupport(this);

	private boolean fRemoved;

	public Trace(final String id) {
		// fID must be set before the root step is made, because the root takes its name from
		// getID().
		fID = id;
		fRootStep = new RootStep(this);
	}

	public String getID() {
		return fID;
	}

	public RootStep getRootStep() {
		return fRootStep;
	}

	public void addPropertyChangeListener(final PropertyChangeListener listener) {
		fSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(final PropertyChangeListener listener) {
		fSupport.removePropertyChangeListener(listener);
	}

	public boolean isRemoved() {
		return fRemoved;
	}

	/**
	 * Marks the trace removed and tells the listeners.
	 */
	public void remove() {
		// Only the first call fires. Later calls do nothing.
		if (!fRemoved) {
			fRemoved = true;
			fSupport.firePropertyChange(REMOVED, false, true);
		}
	}

	/**
	 * Writes the steps as XML: a trace element holding one step element per step, with its kind,
	 * name and error.
	 */
	public void save(final File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			// The writer's encoding and the one declared in the document must agree, both UTF-8.
			XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8"); //$NON-NLS-1$
			writer.writeStartDocument("UTF-8", "1.0"); //$NON-NLS-1$ //$NON-NLS-2$
			writer.writeStartElement("trace"); //$NON-NLS-1$
			writer.writeAttribute("id", String.valueOf(fID)); //$NON-NLS-1$
			// The root step itself is not written. Its ID is on the trace element instead.
			for (TraceStep step : fRootStep.getSubsteps()) {
				write(writer, step);
			}
			writer.writeEndElement();
			writer.writeEndDocument();
			// Closing the XMLStreamWriter does not close the underlying stream. The finally block
			// closes it, also on failure.
			writer.close();
		} catch (XMLStreamException ex) {
			// XML errors become IOException, so callers handle one checked type.
			throw new IOException(ex.getMessage(), ex);
		} finally {
			out.close();
		}
	}

	private static void write(final XMLStreamWriter writer, final TraceStep step) throws XMLStreamException {
		writer.writeStartElement("step"); //$NON-NLS-1$
		writer.writeAttribute("kind", step.getKind()); //$NON-NLS-1$
		// String.valueOf writes "null" for a missing name instead of failing.
		writer.writeAttribute("name", String.valueOf(step.getName())); //$NON-NLS-1$
		if (step instanceof ErrorStep && ((ErrorStep) step).getLocalError() != null) {
			// Only the step's own error is written. A step that failed only through a sub-step
			// gets no attribute; its failing sub-step does.
			writer.writeAttribute("error", String.valueOf(((ErrorStep) step).getLocalError().getMessage())); //$NON-NLS-1$
		}
		for (TraceStep substep : step.getSubsteps()) {
			write(writer, substep);
		}
		writer.writeEndElement();
	}
}
