package com.mia.studio.common.ui.jface.internal.project.handlers;

import com.mia.studio.common.core.internal.utils.IFileUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.MiaCommonUiJfacePlugin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * Handler to create the 'pom.xsl' file.
 */
public class CreateMiaPomXSLHandler extends CreateMiaPomHandler {

	/**
	 * Hides the parent's TEMPLATE_PATH; the parent's readTemplate still reads its own constant,
	 * which is why readTemplate is overridden here.
	 */
	private static final String TEMPLATE_PATH = "source_generation.pom.xsl.template"; //$NON-NLS-1$
	private static final String OUTPUT_FILE = "pom.xsl"; //$NON-NLS-1$
	
	/**
	 * Read the POM xsl template and returns its content as a Java String.
	 * @return the POM xsl template content as a Java String.
	 */
	@Override
	protected String readTemplate() {
		// Same reading logic as the parent, but against this class's template path; null on a
		// missing entry or read error.
		String template = null;
		URL url = MiaCommonUiJfacePlugin.getDefault().getBundle().getEntry(TEMPLATE_PATH);

		if (url != null) {
			try {
				InputStream input = url.openStream();
				template = IFileUtils.getContents(input, Charset.defaultCharset().displayName());
				input.close();
			} catch (IOException ex) {
				MiaStudioLogger.logWarning(ex, MiaCommonUiJfacePlugin.getDefault());
			}
		}
		return template;
	}
	

	/**
	 * Used both for the created file name and for the enablement check inherited from the parent.
	 */
	@Override
	protected String getOutputFile() {
		return OUTPUT_FILE;
	}
	
	
}
