/*
 * Command-line entry point that takes exactly two arguments, the MOO file and then the PowerAMC
 * properties file. It runs Moo2UmlInjector only when both files exist and otherwise prints an
 * error to stderr.
 */
package com.mia.studio.uml2.moo2uml.transfo;

import java.io.File;

public class Launcher {
	public static void main(String[] args) {
		if (args.length != 2) {
			System.err.println("Wrong number of arguments!");
		} else {
			File mooFile = new File(args[0]);
			File propertiesFile = new File(args[1]);

			if (!mooFile.exists()) {
				System
						.err.println("Input moo file [" + args[0] + "] does not exist!");
			} else if (!propertiesFile.exists()) {
				System.err.println("PowerAmc porperties file [" + args[1]
						+ "] does not exist!");
			} else {
				Moo2UmlInjector injector = new Moo2UmlInjector();
				injector.run(mooFile, propertiesFile);
			}
		}
	}
}
