/*
 * Equinox application entry point. It reads key/value pairs from the platform's application
 * arguments, checks that the MOO file and the PowerAMC properties file exist, and passes both to
 * Moo2UmlInjector; otherwise it prints which file is missing.
 */
package com.mia.studio.uml2.moo2uml.transfo;

import java.io.File;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

public class ILauncherApp implements IApplication {

	public ILauncherApp() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.equinox.app.IApplication#start(org.eclipse.equinox.app.IApplicationContext
	 * )
	 */
	public Object start(IApplicationContext context) throws Exception {
		
		String[] args = Platform.getApplicationArgs();

		// An odd trailing argument is dropped so the pairs stay aligned. For example, 5 arguments
		// give a length of 4, and the loop reads the pairs (0,1) and (2,3).
		int length = args.length % 2 == 0? args.length:(args.length-1);
		int i=0;
		File mooFile = null;
		File powerAMCPropertiesFile = null;
		String key;
		while (i<length-1) {
			key = args[i++];
			// One leading dash is stripped and keys are compared ignoring case, so -MOOFILE
			// matches mooFile. Unknown keys are skipped, and a repeated key keeps its last value.
			if (key.startsWith("-")) {
				key = key.substring(1);
			}
			String value = args[i++];
			if (key.equalsIgnoreCase("mooFile")) {
				mooFile = new File(value);
			} else if (key.equalsIgnoreCase("powerAMCPropertiesFiles")) {
				powerAMCPropertiesFile = new File(value);
			}
		}
		// A file that was never given stays null and is reported here like a missing file.
		if (mooFile == null || !mooFile.exists()) {
			System.out.println("Input moo file [" + mooFile + "] does not exist!");
		} else if (powerAMCPropertiesFile == null || !powerAMCPropertiesFile.exists()) {
			System.out.println("PowerAmc porperties file [" + powerAMCPropertiesFile + "] does not exist!");
		} else {
			Moo2UmlInjector injector = new Moo2UmlInjector();
			injector.run(mooFile, powerAMCPropertiesFile);
		}
		// Always returns null, whether or not the conversion ran.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.equinox.app.IApplication#stop()
	 */
	public void stop() {
		// nothing to do
	}

}
