package com.mia.studio.transformation.application.internal;

import com.mia.common.util.Strings;
import com.mia.studio.common.core.internal.utils.CommandLine;
import com.mia.studio.common.core.internal.utils.CommandLineException;
import com.mia.studio.common.core.internal.utils.IFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Command Line manager for the batch transformer
 *
 * arguments expected
 * -project <bundlesymbolicName>
 * -scenario <scenarioName>
 * -read#<N>.uri <file>
 * -read#<N>.format <format>
 * -write#<N>.uri <file>
 * -write#<N>.format <format>
 * 
 * <N> : N is the index of the model into the scenario model mapping, starts at 0
 * <uri> : The URI of the model to read ("file:/c:/model1.uml")
 * <format>: format of model to load (optional and deprecated, eg "*.uml" for uml model or for java model "*.java")
 *
 * or [alternative to the above arguments] pass a silentFile parameter referring to a property file which contain the above parameters
 * -silentFile <filePath>
 */
public final class ProjectCommandLine extends CommandLine {

    private static final String MISSING_PARAM_MSG = "Missing \"{0}\" parameter";

    public static final String KEY_SILENT_FILE = "silentFile";
    public static final String KEY_PROJECT= "project";
    public static final String KEY_SCENARIO= "scenario";
	 /**
	  * The file in which to save the MiaMetrics report. If not specified, don't save report on disk.
	  */
	 public static final String KEY_METRICS_REPORT_SAVE_FILE = "metricsSaveLocation";
	 /**
	  * The file in which to save the MiaCheck trace. If not specified, don't save trace on disk.
	  */
	 public static final String KEY_TRACE_SAVE_FILE = "traceSaveLocation";

	 private String projectBundleSymbolicName;
    private String scenarioName;

    private List<ModelIOInfo> modelIOInfos;
	 private File metricsReportSaveLocation;
	 private File traceSaveLocation;

    public static class ModelIOInfo{

        private boolean fLoad;
        private String fLocation;
        private String fFormat;
        private Integer fIndex;

        public boolean isLoad() {
            return fLoad;
        }

        public void setLoad(boolean aLoad) {
            fLoad = aLoad;
        }

        public String getFormat() {
            return fFormat;
        }

        public void setFormat(String aFormat) {
            fFormat = aFormat;
        }

        public String getLocation() {
            return fLocation;
        }

        public void setLocation(String aLocation) {
            fLocation = aLocation;
        }

        public void setIndex(Integer anIndex) {
            fIndex = anIndex;
        }
        
        public Integer getIndex() {
        	return fIndex;
        }
    }

    /**
     * @see com.mia.studio.common.core.internal.utils.CommandLine#CommandLine(java.lang.String[])
     * @param anArguments the command line arguments
     * @throws CommandLineException when parameters are missing or cannot be read
     */
    public ProjectCommandLine(String[] anArguments) throws CommandLineException {
        super(anArguments);
        
        // Values from the silent file are loaded after the command-line arguments, so the file is
        // read before initialize() validates project and scenario.
        if (getProperty(KEY_SILENT_FILE) != null){
            // A relative silent-file path is resolved by IFileUtils rather than used as given.
            loadParametersFromFile(IFileUtils.resolveFile(getProperty(KEY_SILENT_FILE)));
        }
        initialize();
    }

    /**
     * Get the description of the expected parameters.
     * @return the expected command lines for callind the transformation in a silent mode.
     */
    public static String getExpectedParametersDescription() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("Expected parameters to generate :\n");
        buffer.append("-application com.mia.studio.transformation.application.silent ");
        buffer.append("And :\n");
        buffer.append("-project <bundleSymbolicName> \n");
        buffer.append("-scenario <scenarioName> ");
        buffer.append("-read#<N>.uri < file> \n");
        buffer.append("-read#<N>.format <format> \n");
        buffer.append("-write#<N>.uri < file> \n");
        buffer.append("-write#<N>.format <format> (optional and deprecated)\n");
        
        buffer.append("Or :\n");
        buffer.append("-silentFile < file>\n");
        buffer.append("\n");
        buffer.append("Parameter details :\n");
        buffer.append("-project <bundleSymbolicName> : the identifier of plugin containing generation scripts and scenario(s) (\"com.mia.studio.transformer.struts2gwt\")\n");
        buffer.append("-scenario <scenarioName> : name of the transformation scenario (\"STRUTS_TO_GWT\")\n");
        buffer.append("-silentFile < file> : a Java property file which contains all the above parameters\n");
        buffer.append("-read#<N>.uri \n");
        buffer.append("\n<N> \n: N is the index of the model into the scenario model mapping, starts at 0\n");
        buffer.append("\n<uri> \n: The URI of the model to read (\"file:/c:/model1.uml\")\n");
        buffer.append("-read#<N>.format \n");
        buffer.append("\n<N>: N is the index of the model into the scenario model mapping, starts at 0\n");
        buffer.append("\n<format>: format of model to load (optional and deprecated, eg \"*.uml\")\n");

        buffer.append("-write#<N>.uri \n");
        buffer.append("\n<N> \n: N is the index of the model into the scenario model mapping, starts at 0\n");
        buffer.append("\n<uri> \n: The URI of the model to write (\"file:/c:/model2.uml\")\n");
        buffer.append("-write#<N>.format \n");
        buffer.append("\n<N>: N is the index of the model into the scenario model mapping, starts at 0\n");
        buffer.append("\n<format>: format of model to load (optional and deprecated, eg \"*.uml\")\n");

        buffer.append("\n");
        buffer.append("\n");

        return buffer.toString();
    }

    /**
     *
     * @return the list of modelIO Infos
     */
    public List<ModelIOInfo> getModelIOInfos(){
        // Created lazily, so this never returns null.
        if (modelIOInfos == null) {
            modelIOInfos = new ArrayList<ModelIOInfo>();
        }
        return modelIOInfos;
    }

    /**
     * Load the parameters from a file
     * @param aFile the file containing the parameters
     * @throws CommandLineException when the file cannot be read
     */
    private void loadParametersFromFile(File aFile) throws  CommandLineException {
        try {
            InputStream in = new FileInputStream(aFile);
            try {
                // Keys in the silent file use the same names as the command-line options, without
                // the leading dash.
                load(in);
            } finally {
                in.close();
            }
        } catch (IOException exception) {
            // Only the exception text is kept; the parameter description is not appended here.
            throw new CommandLineException(this, exception.toString());
        }
    }
    /**
	 * @return The file in which to save the MiaMetrics report. If not specified, don't save report on disk.
	 */
	public File getMetricsReportSaveFile() {
		return this.metricsReportSaveLocation;
	}

	/**
	 * @return The file in which to save the MiaCheck trace. If not specified, don't save trace on disk.
	 */
	public File getTraceSaveFile() {
		return this.traceSaveLocation;
	}

	/**
     * 
     * @return the scenario name from the command line
     */
   public String getScenarioName() {
       return scenarioName;
   }

	/**
	 * @return using MiaMetrics selection
	 */
	public boolean getUseMetrics() {
		// Metrics are enabled exactly when a save location was given; there is no separate on/off
		// switch.
		return (getMetricsReportSaveFile() == null) ? false : true;
	}

	/**
	 * @return using MiaCheck selection
	 */
	public boolean getUseTrace() {
		return (getTraceSaveFile() == null) ? false : true;
	}

	/**
     * Create a command line exception with parameter description
     * @param aMessage the message to join to the default one.
     * @return a CommandLineException exception
     */
	private CommandLineException createCommandLineException(String aMessage) {
		// Every validation error carries the full usage text, so the message is long.
		return new CommandLineException(ProjectCommandLine.this, aMessage + "\n\n" + getExpectedParametersDescription());
	}

    /**
     * Initialize the locations of the models to load and to write if needed
     * @throws CommandLineException : exception occurs during initialization of parameters
     */
    private void initialize() throws CommandLineException {
        //Project
        projectBundleSymbolicName = getProperty(KEY_PROJECT);
        if (Strings.isEmpty(projectBundleSymbolicName)) {
        	throw createCommandLineException(MessageFormat.format(MISSING_PARAM_MSG, KEY_PROJECT));
        }
        //Scenario
        scenarioName = getProperty(KEY_SCENARIO);
        if (Strings.isEmpty(scenarioName)) {
        	throw createCommandLineException(MessageFormat.format(MISSING_PARAM_MSG, KEY_SCENARIO ));
        }
		  //MiaMetrics
		  if (getProperty(KEY_METRICS_REPORT_SAVE_FILE) != null) {
			  this.metricsReportSaveLocation = IFileUtils.resolveFile(getProperty(KEY_METRICS_REPORT_SAVE_FILE));
		  }
		  //MiaCheck
		  if (getProperty(KEY_TRACE_SAVE_FILE) != null) {
			  this.traceSaveLocation = IFileUtils.resolveFile(getProperty(KEY_TRACE_SAVE_FILE));
		  }
		  //Models
        Pattern pattern = Pattern.compile("(read|write)#(\\d+)\\.(format|uri)");
        // Entries are keyed by index alone, so read#0 and write#0 share one slot and whichever key
        // is met first wins. TreeMap sorts the list by index.
        Map<Integer, ProjectCommandLine.ModelIOInfo> useURI2ModelIOInfos = new TreeMap<Integer, ProjectCommandLine.ModelIOInfo>();
        for (Iterator<String> iterator = getPropertyNames(); iterator.hasNext();) {
            String param = iterator.next();
            Matcher matcher = pattern.matcher(param);
            if (matcher.matches() ) {
                boolean readingMode = "read".equals(matcher.group(1));
                Integer index = Integer.valueOf(matcher.group(2));
                ProjectCommandLine.ModelIOInfo modelIOInfo = useURI2ModelIOInfos.get(index);
                if (modelIOInfo == null) {
                    modelIOInfo = new ProjectCommandLine.ModelIOInfo();
                    // Both keys are looked up for the mode of the first matching key, so a lone
                    // ".format" key still creates an entry, which is then rejected below.
                    modelIOInfo.setFormat (getProperty(MessageFormat.format("{0}#{1}.format", readingMode ? "read" : "write", index)));
                    modelIOInfo.setLocation (getProperty(MessageFormat.format("{0}#{1}.uri", readingMode ? "read" : "write", index)));
                    modelIOInfo.setLoad (readingMode);
                    modelIOInfo.setIndex (index);
                    useURI2ModelIOInfos.put (index, modelIOInfo);
                }
            }
        }
        
        for (ProjectCommandLine.ModelIOInfo ioInfo : useURI2ModelIOInfos.values()) {
            // Every model entry must have a URI; the format may be missing.
            if (Strings.isEmpty(ioInfo.getLocation())) {
            	throw createCommandLineException(MessageFormat.format("No location specified to match [-{0}#{1}.format \"{2}\"]", ioInfo.isLoad() ? "read" : "write", ioInfo.getIndex(), ioInfo.getFormat()));
            }

            // The list keeps index order but not the indices themselves, so gaps such as 0 and 2
            // become positions 0 and 1.
            getModelIOInfos().add (ioInfo);
        }
    }

    public String toString(){
        StringBuffer buffer = new StringBuffer(50);
        if (getProjectBundleSymbolicName() != null){
            buffer.append ("-project \"")
                    .append (getProjectBundleSymbolicName())
                    .append ("\" ");
        }
        if (!Strings.isEmpty(getScenarioName())){
            buffer.append ("-scenario \"")
                    .append (getScenarioName())
                    .append ("\" ");
        }
        List<ModelIOInfo> ioInfos = getModelIOInfos();
        for (int i = 0; i < ioInfos.size(); i++) {
            ModelIOInfo ioInfo = ioInfos.get(i);
            // Indices printed here are list positions, not the original indices; with inputs 0 and
            // 2 the second entry prints as #1.
            buffer.append (MessageFormat.format("-{0}#{1}.format \"{2}\" -{0}#{1}.uri \"{3}\" ",
                    ioInfo.isLoad() ? "read" : "write", i ,
                    ioInfo.getFormat(),ioInfo.getLocation()) );
        }
        return buffer.toString();
    }

    public String getProjectBundleSymbolicName() {
       return projectBundleSymbolicName;
    }
}
