/*
 * Parses batch generation arguments into a project bundle identifier, scenario names, model URIs,
 * an optional format and an optional metrics report file. The constructor lets the base
 * CommandLine take the arguments, then, when silentFile is set, feeds that file to the inherited
 * load before initialize reads and checks the values. A missing project or models value throws a
 * CommandLineException that carries the full usage text.
 */
package com.mia.studio.generation.application.internal;

import com.mia.common.io.Files;
import com.mia.core.AbstractProperties;
import com.mia.studio.common.core.internal.utils.CommandLine;
import com.mia.studio.common.core.internal.utils.CommandLineException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ProjectCommandLine extends CommandLine {
   public static final String KEY_SILENT_FILE           = "silentFile";

   public static final String KEY_PROJECT               = "project";

   public static final String KEY_SCENARIOS             = "scenarios";

   public static final String KEY_MODELS                = "models";

   public static final String KEY_FORMAT                = "format";

   public static final String KEY_METRICS_REPORT_SAVE_FILE    = "metricsSaveFile";

   /**
    * Required: initialize throws if no project value is found.
    */
   private String             projectBundleSymbolicName;

   /**
    * Null unless scenarios was given; getScenarioNames creates an empty list on first access, so
    * callers never get null.
    */
   private List<String>       scenarioNames;

   /**
    * Filled by initialize from the models value; created lazily by getModelUris.
    */
   private List<String>       modelUris;

   /**
    * Value of the optional format key, null when absent.
    */
   private String             readerFactoryName;

   /**
    * Null unless metricsSaveFile was given; getUseMetrics is true only when this is set.
    */
   private File               metricsReportSaveFile;

   public ProjectCommandLine(String[] args) throws CommandLineException {
      super(args);
      // The silent file is loaded before initialize so that its keys are visible to the checks
      // there.
      if (getProperty(KEY_SILENT_FILE) != null) {
         loadParametersFromFile(Files.resolveFile(getProperty(KEY_SILENT_FILE)));
      }
      initialize();
   }

   public static String getExpectedParametersDescription() {
      // 700 is only an initial capacity; the buffer grows if the text is longer.
      StringBuffer description = new StringBuffer(700);
      description.append("Expected parameters to generate :\n");
      description.append("-application com.mia.studio.generation.application.silent ");
      description.append("And :\n"); //$NON-NLS-1$
      description.append("Or :\n"); //$NON-NLS-1$
      description.append("-" + KEY_PROJECT + " <bundleSymbolicName> ");
      description.append("-" + KEY_SCENARIOS + " <scenarioNames> ");
      description.append("-" + KEY_MODELS + " <files URIs> ");
      description.append("-" + KEY_FORMAT + " <mia format> (optional and deprecated) \n");
      description.append("Or :\n"); //$NON-NLS-1$
      description.append("-silentFile < file>\n");
      description.append("\n");
      description.append("Parameter details :\n");
      description.append("-" + KEY_PROJECT
            + " <bundleSymbolicName> : the identifier of plugin containing generation scripts and scenario(s) (\"com.mia.studio.scripts.uml2.java\")\n");
      description.append("-" + KEY_SCENARIOS + " <scenarioNames> : name(s) of scenario(s) to generate (\"Java Generation;Other generation\")\n");
      description.append("-" + KEY_MODELS + " <files URIs> : model paths(s) to load (\"file:/c:/model1.uml;file:/c:/model2.uml\")\n");
      description.append("-" + KEY_FORMAT + " <format> : format of model(s) to load (\"*.uml\"). (optional and deprecated)\n");
      description.append("-" + KEY_SILENT_FILE + " < file> : a Java property file which contains all the above parameters\n");
      description.append("\n");
      description.append("\n");
      return description.toString();
   }

   public List<String> getModelUris() {
      // Lazily created so callers can read or add to the list before or without any models value.
      if (modelUris == null) {
         modelUris = new ArrayList<String>();
      }
      return modelUris;
   }

   public String getModelReaderFactoryName() {
      return readerFactoryName;
   }

   private void loadParametersFromFile(File silentProperties) throws CommandLineException {
      try {
         // The finally block closes the stream even when load throws; an IOException from opening,
         // loading or closing becomes a CommandLineException carrying its text.
         InputStream inputStream = new FileInputStream(silentProperties);
         try {
            load(inputStream);
         } finally {
            inputStream.close();
         }
      } catch (IOException e) {
         throw new CommandLineException(this, e.toString());
      }
   }

   public File getMetricsReportSaveFile() {
      return metricsReportSaveFile;
   }

   public List<String> getScenarioNames() {
      if (scenarioNames == null) {
         scenarioNames = new ArrayList<String>();
      }
      return scenarioNames;
   }

   public boolean getUseMetrics() {
      if (getMetricsReportSaveFile() != null) {
         return true;
      }
      return false;
   }

   private CommandLineException createCommandLineException(String error) {
      // Appends the usage text so every validation error also tells the user which parameters are
      // expected.
      return new CommandLineException(this, error + "\n\n" + getExpectedParametersDescription());
   }

   private void initialize() throws CommandLineException {
      projectBundleSymbolicName = getProperty(KEY_PROJECT);
      if (projectBundleSymbolicName == null) {
         throw createCommandLineException("Missing \"" + KEY_PROJECT + "\" parameter");
      }

      // Scenarios are optional; when absent the list stays unset and getScenarioNames yields an
      // empty list.
      String value = getProperty(KEY_SCENARIOS);
      if (value != null) {
         scenarioNames = AbstractProperties.getValues(getProperty(KEY_SCENARIOS), ';');
      }

      // The format is optional and not checked, so it may stay null.
      readerFactoryName = getProperty(KEY_FORMAT);
      value = getProperty(KEY_MODELS);
      if (value == null) {
         throw createCommandLineException("Missing \"" + KEY_MODELS + "\" parameter");
      }
      // Each value from getValues with ';' as separator is appended through getModelUris, which
      // creates the list on first use.
      for (String fileUri : AbstractProperties.getValues(getProperty(KEY_MODELS), ';')) {
         getModelUris().add(fileUri);
      }

      // Resolved the same way as the silent file; leaving it out keeps metrics off.
      if (getProperty(KEY_METRICS_REPORT_SAVE_FILE) != null) {
         metricsReportSaveFile = Files.resolveFile(getProperty(KEY_METRICS_REPORT_SAVE_FILE));
      }
   }

   @Override
   public String toString() {
      // Rebuilds the parsed options in the format the parser reads, leaving out the silent and
      // metrics files. For example, project p, scenarios A and B and model m give -project "p"
      // -scenarios "A;B" -models "m" with a trailing space.
      StringBuffer s = new StringBuffer(50);
      if (getProjectBundleSymbolicName() != null) {
         s.append("-" + KEY_PROJECT + " \"" + getProjectBundleSymbolicName() + "\" ");
      }

      if (!getScenarioNames().isEmpty()) {
         s.append("-" + KEY_SCENARIOS + " \"");
         final Iterator<String> i = getScenarioNames().iterator();
         while (i.hasNext()) {
            s.append(i.next());
            // The separator goes only between items, so no trailing ';' is written.
            if (i.hasNext()) {
               s.append(';');
            }
         }
         s.append("\" ");
      }

      if (!getModelUris().isEmpty()) {
         s.append("-" + KEY_MODELS + " \"");
         final Iterator<String> i = getModelUris().iterator();
         while (i.hasNext()) {
            s.append(i.next());
            if (i.hasNext()) {
               s.append(';');
            }
         }
         s.append("\" ");
      }

      if (getModelReaderFactoryName() != null) {
         s.append("-" + KEY_FORMAT + " \"" + getModelReaderFactoryName() + "\" ");
      }

      return s.toString();
   }

   public String getProjectBundleSymbolicName() {
      return projectBundleSymbolicName;
   }
}
