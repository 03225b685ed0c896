package scriptor.trans.rules;

import java.io.File;

import org.eclipse.emf.common.util.URI;

import com.mia.resource.MiaResource;

/**
 * Where a load or write element of a scenario reads or writes its model for one evaluation: a
 * format and a file or a URI, or a model already in memory.
 */
public class EvaluationContextEntry {

	private String fFormat;

	private File fFile;

	private URI fURI;

	private MiaResource fModel;

	private boolean fUseModel;

	public String getFormat() {
		return fFormat;
	}

	public void setFormat(final String format) {
		fFormat = format;
	}

	public File getFile() {
		return fFile;
	}

	/** Sets the file, which replaces the URI. */
	public void setFile(final File file) {
		// Clearing the URI keeps at most one location set, so getLocationURI never has to choose
		// between two.
		fFile = file;
		fURI = null;
	}

	public URI getURI() {
		return fURI;
	}

	/** Sets the URI, which replaces the file. */
	public void setURI(final URI uri) {
		fURI = uri;
		fFile = null;
	}

	public MiaResource getModel() {
		return fModel;
	}

	/**
	 * Setting the model leaves the file and URI as they are; isUseModel decides which one is used.
	 */
	public void setModel(final MiaResource model) {
		fModel = model;
	}

	public boolean isUseModel() {
		return fUseModel;
	}

	/** Whether the model in memory is used instead of the file or URI. */
	public void setUseModel(final boolean useModel) {
		fUseModel = useModel;
	}

	/** The URI of the location, from the file when it is one. */
	public URI getLocationURI() {
		// A URI is returned as it is. A file such as out/a.xmi becomes a file URI of its absolute
		// path. With neither set, the result is null.
		return fURI != null ? fURI : fFile == null ? null : URI.createFileURI(fFile.getAbsolutePath());
	}
}
