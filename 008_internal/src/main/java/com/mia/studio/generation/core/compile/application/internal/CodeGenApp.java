/*
 * Parses the arguments into one output directory and a list of package files, then reads each file
 * in full and hands it to a single generate operation, in command-line order.
 */
package com.mia.studio.generation.core.compile.application.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

import scriptor.generic.io.PackageReader;

/**
 * Headless application that compiles the Java actions of generation packages:
 * <code>-outputDirectory DIR -artifactPath FILE.pkg [-artifactPath ...]</code>.
 */
public class CodeGenApp implements IApplication {
	public static final String OUTDIR = "-outputDirectory"; //$NON-NLS-1$
	public static final String PATH = "-artifactPath"; //$NON-NLS-1$

	@Override
	public Object start(IApplicationContext context) throws Exception {
		String outputDir = null;
		List<String> paths = new ArrayList<String>();
		String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		// Flags are read together with their following value; a flag in last place is ignored,
		// unknown words are skipped, and a repeated output flag keeps its last value.
		for (int i = 0; i + 1 < args.length; i++) {
			if (OUTDIR.equals(args[i])) {
				outputDir = args[++i];
			} else if (PATH.equals(args[i])) {
				paths.add(args[++i]);
			}
		}
		DefaultGenerateOperation operation = new DefaultGenerateOperation(new File(outputDir));
		for (String path : paths) {
			// An exception from one file ends the run before later files are read.
			try (InputStream in = new FileInputStream(path)) {
				operation.generate(new PackageReader().fileIn(in, PackageReader.ElementType.values()), new LogProgressMonitor());
			}
		}
		return IApplication.EXIT_OK;
	}

	@Override
	public void stop() {
	}
}
