package scriptor.generic;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the metrics of the generations an engine ran, one line each, and saves them as a report.
 */
public class MetricsReportManager {

	private final List<String> lines = new ArrayList<String>();

	/**
	 * Records the metrics of a generation.
	 * @param name what was generated.
	 * @param files how many files were written.
	 * @param errors how many files failed.
	 * @param time how long it took (milliseconds).
	 */
	public synchronized void record(final String name, final int files, final int errors, final long time) {
		// For example, record("app", 12, 1, 350) gives the line "app;12;1;350".
		lines.add(name + ';' + files + ';' + errors + ';' + time);
	}

	/**
	 * Writes the report: a header line, then one line per generation; an error goes to the
	 * standard error.
	 */
	public synchronized void save(final File file) {
		// The path is made absolute first, so a bare file name still has a parent directory to
		// create.
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		try (PrintWriter out = new PrintWriter(file, StandardCharsets.UTF_8.name())) {
			out.println("generation;files;errors;milliseconds"); //$NON-NLS-1$
			for (String line : lines) {
				out.println(line);
			}
		} catch (IOException e) {
			System.err.println("Cannot save the metrics into " + file + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
