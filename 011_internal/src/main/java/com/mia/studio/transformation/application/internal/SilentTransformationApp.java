package com.mia.studio.transformation.application.internal;

import com.mia.core.console.Console;
import com.mia.core.log.AbstractLogManager;
import com.mia.core.log.LogManager;
import com.mia.core.log.MultiLogManager;
import com.mia.studio.common.core.internal.utils.CommandLineException;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationScenario;
import com.mia.studio.transformation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.transformation.core.artefact.utils.ITransformationArtefactUtils;
import com.mia.studio.transformation.internal.launch.EvaluationScenarioLaunchContext;
import com.mia.studio.transformation.internal.launch.ILaunchProperties;
import com.mia.studio.transformation.internal.launch.ILaunchPropertiesFactory;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.command.AbortExecutionException;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

import scriptor.trans.Scriptor;
import scriptor.trans.rules.ProjectLoadingHandler;

/**
 * A transformation application which can run in a batch mode for transforming models defined in a scenario.<br>
 * This transformation application mimics the Mia-Studio IDE behaviour but provides indications on models to load
 * and to save. Models and scenario to evaluate are specified by command lines.<br>
 * Syntax and program arguments are specifed by the command line manager {@link ProjectCommandLine}
 */
public class SilentTransformationApp implements IApplication {

    /**
     * The identifier of this application.
     */
    public static final String APPLICATION_ID = "com.mia.studio.transformation.application.silent";
    private Scriptor scriptor;
    private ProjectCommandLine commandLine;
	private Console batchConsole;

    /**
     * @see org.eclipse.equinox.app.IApplication#start(org.eclipse.equinox.app.IApplicationContext)
     * @param aContext The application context
     * @return An exit code
     * @throws Exception when the application cannot be executed successfully
     */
    public Object start(IApplicationContext aContext) throws Exception {
		String[] args = (String[]) aContext.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		int answer = runBatchDeveloper(args);
		// Any non-zero result ends the VM at once; returning would only report EXIT_OK to the
		// platform.
		if (answer != 0){
			// terminate the VM with the failure code
			System.exit(answer);
		}
		return IApplication.EXIT_OK;
    }

	/**
	 * Initialize this Mia Studio transformation application.
	 * @param args the command line arguments, see {@link ProjectCommandLine}
	 * @throws CoreException When some command line arguments are missing
	 */
	public void init(String ... args) throws CoreException {
		// Setup runs only once. A second call with arguments fails, while a call with no arguments
		// is quietly accepted.
		if (commandLine == null){
			try{
				this.commandLine = new ProjectCommandLine(args);
				// The "silent" property is added after parsing, so it also reaches the launch
				// configuration, which copies every property.
				commandLine.setProperty("silent", "true");
				// The batch console is created before the scriptor so the log manager built in
				// initScriptor reuses this same instance.
				getBatchConsole();
				initScriptor();
			}catch (CommandLineException ex){
				throw new CoreException(new Status(IStatus.ERROR, "com.mia.studio.transformation.application" , ex.getMessage(), ex));
			}catch (IOException ex){
				throw new CoreException(new Status(IStatus.ERROR, "com.mia.studio.transformation.application" , ex.getMessage(), ex));
			}
		}else if (args.length > 0){
			throw new CoreException(new Status(IStatus.ERROR, "com.mia.studio.transformation.application", "The application has already been initialized"));
		}
	}

	/**
	 * Internal worker for runBatchDeveloper. This method assumes that the application has been properly initialized.
	 * @return 0 if batch is OK
	 */
	private int internalRunBatchDeveloper() {
		int returnFlag = 0;
		// This is the out console of the combined log manager, so messages go both to the
		// scriptor's own logs and to the batch console.
		Console console = getScriptor().getLogManager().getOutConsole();
		try {
			File logFolder = scriptor.getDirectories().getLog();
			System.out.println("[BATCH] log files are written in folder " + logFolder);
			System.out.println("[BATCH] use -data or -mia.user.directory for setting another folder.");
			console.submitRequest ("[BATCH] Start of batch transformation ...");
			console.submitRequest ("[" + commandLine + "]");
			console.submitRequest ("");
			long time = System.currentTimeMillis();
			console.submitRequest ("[BATCH] Start loading project : " + commandLine.getProjectBundleSymbolicName());
			getScriptor().getProjectManager().loadProject(commandLine.getProjectBundleSymbolicName(), new ProjectLoadingHandler.BasicHandler(null, console, console , true));
			// The time is whole seconds, truncated; for 2500 ms it prints 2".
			console.submitRequest (String.format("[BATCH] Done loading project (%d\")", (System.currentTimeMillis() - time) / 1000));
			console.submitRequest ("");

			ILaunchProperties launchConfig = initLaunchConfiguration(commandLine);
            EvaluationScenarioLaunchContext scenarioContext = initEvaluationContext(launchConfig);

			//listen scenario evaluation and log evaluation traces
            scenarioContext.getManager().getEvaluationContextData().setConsole( scriptor.getLogManager().getEvaluationConsole()  );
            // Evaluation messages go to the evaluation console; per-step details follow the
            // scenario's showTransformationDetails setting.
            scenarioContext.getManager().addEvaluationListener(new BatchEvaluationListener(scriptor.getLogManager().getEvaluationConsole(),scenarioContext.showTransformationDetails() ));

			//evaluate the scripts and scenario
			time = System.currentTimeMillis();
            scenarioContext.evaluate();
			console.submitRequest (String.format("[BATCH] End of batch transformation.(%d\")", (System.currentTimeMillis() - time) / 1000));
			console.submitRequest ("[BATCH] Batch transformation SUCCEEDED");
		} catch (AbortExecutionException ex) {
			returnFlag = -1;
		} catch (Exception ex) {
			StringWriter writer = new StringWriter();
			ex.printStackTrace(new PrintWriter(writer));
			writer.flush();
			// The StringWriter is printed through String.valueOf, which gives the captured stack
			// trace text.
			console.submitRequest (writer);
			returnFlag = -1;
			console.submitRequest ("[BATCH] Batch transformation FAILED (see err.log)");
		}
		return returnFlag;
	}

	/**
	 * Run the batch transformation mode with parameters set from command line arguments.<br>
	 *
	 * @param args the command line arguments
	 * @return  0 if batch is OK
	 * @throws CoreException When some command line arguments are missing
	 */
	public int runBatchDeveloper(String ... args) throws CoreException {
		init(args);
		return internalRunBatchDeveloper();
	}

	/**
     * Initialize the scriptor manager
     * @throws CommandLineException : when the scriptor engine cannot be created
     */
    private void initScriptor() throws CommandLineException, CoreException, IOException {

        // The scriptor is built from the parsed command line, so it sees the file-loaded
        // properties as well.
        scriptor= IScriptorFactory.INSTANCE.newScriptor(commandLine);

		if (scriptor == null){
			String errorMessage = "Unable to initialize Mia-Studio engine";
			MiaStudioLogger.logError(errorMessage , TransformationSilentAppPlugin.getPlugin());
			throw new CommandLineException(commandLine,errorMessage);
		}
		//console initialization
		LogManager logMan = new AbstractLogManager() {

			@Override
			protected Console createDefaultOutConsole() {
				return getBatchConsole();
			}

			/**
			 * @see com.mia.core.log.AbstractLogManager#createDefaultEvaluationConsole()
			 */
			@Override
			protected Console createDefaultEvaluationConsole() {
				return getBatchConsole();
			}

			/**
			 * @see com.mia.core.log.AbstractLogManager#createDefaultErrConsole()
			 */
			@Override
			protected Console createDefaultErrConsole() {
				return getBatchConsole();
			}

		};
		// The scriptor's existing log manager stays first, and the batch consoles are added beside
		// it rather than replacing it.
		scriptor.setLogManager(new MultiLogManager(new LogManager[]{scriptor.getLogManager(), logMan}));
	}

	/**
	 * Initialize the launch configuration from command line parameters
	 * @param aCommandLine the command line
     * @return the launch configuration for evaluating the scenario.
	 */
	private static ILaunchProperties initLaunchConfiguration(ProjectCommandLine aCommandLine) throws CoreException{
        ILaunchProperties launchConfiguration = ILaunchPropertiesFactory.INSTANCE.create();
		//copy the command line properties into the configuration and its environment
		Map<String, String> environment = new HashMap<String, String>();
		// Every property, including model keys and "silent", is copied both as a configuration
		// string and into the environment map.
		for (Iterator<String> iterator = aCommandLine.getPropertyNames(); iterator.hasNext();){
			String param = iterator.next();
			String value =  aCommandLine.getProperty (param);
            launchConfiguration.setString(param, value);
			environment.put(param, value);
		}
		launchConfiguration.setEnvironment(environment);
        launchConfiguration.setBundleSymbolicName(aCommandLine.getProjectBundleSymbolicName());
		launchConfiguration.setScenarioName(aCommandLine.getScenarioName());
		//MiaMetrics
		if (aCommandLine.getUseMetrics()) {
			launchConfiguration.setExportMetrics(true);
			// The file is passed on as a URI string, for example "file:/tmp/report.xml".
			launchConfiguration.setMetricsExportLocation(aCommandLine.getMetricsReportSaveFile().toURI().toString());
		}
		//MiaCheck
		if (aCommandLine.getUseTrace()) {
			launchConfiguration.setUseTrace(true);
			launchConfiguration.setExportTrace(true);
			launchConfiguration.setTraceExportLocation(aCommandLine.getTraceSaveFile().toURI().toString());
		}
        //Create parrallels List for Load format and URIs and refresh booleans
        List<String> formats = new LinkedList<String>();
        List<String> URIs  = new LinkedList<String>();
        List<String> loadModels = new LinkedList<String>();
		List<String> modelInMemoryOptions = new LinkedList<String>();
        for (  ProjectCommandLine.ModelIOInfo ioInfo : aCommandLine.getModelIOInfos() ){
            formats.add(ioInfo.getFormat());
            URIs.add(ioInfo.getLocation());
            // Models are never refreshed and never kept in memory in batch mode.
            loadModels.add(String.valueOf(Boolean.FALSE)); //do not refresh models
			modelInMemoryOptions.add(String.valueOf(Boolean.FALSE));
        }

        launchConfiguration.setModelRefreshOptions(loadModels);
        launchConfiguration.setModelURIs(URIs);
        launchConfiguration. setModelReaderFactories(formats);
		launchConfiguration.setModelInMemoryOptions(modelInMemoryOptions);
        return launchConfiguration ;
	}

	/**
	 * Create an evaluation context data for evaluating a scenario described by a command line arguments.
	 * @param aConfiguration the launch configuration
     * @return the  context data object for evaluation
	 */
	private EvaluationScenarioLaunchContext initEvaluationContext(ILaunchProperties aConfiguration) throws  CoreException{
		String projectName = commandLine.getProjectBundleSymbolicName();
		String artefactName = commandLine.getScenarioName();
        MSTransformationArtefact scenario = (MSTransformationArtefact) ITransformationArtefactUtils.INSTANCE.findArtefact(projectName, artefactName);
		// This check also rejects a null result, because instanceof is false for null.
		if (!( scenario instanceof MSTransformationScenario) ){
		throw new CoreException(new Status(IStatus.ERROR, "com.mia.studio.transformation.application",  MessageFormat.format("No such scenario \"{0}\"  from plugin \"{1}\"", artefactName,projectName)) );
		}
		return new EvaluationScenarioLaunchContext(scriptor.getEvaluationManager() , aConfiguration, (MSTransformationScenario) scenario);
	}

    /**
     * @see org.eclipse.equinox.app.IApplication#stop()
     */
    public void stop() {
		// Setting the field to null makes a repeated stop() do nothing.
		if (scriptor != null) {
			scriptor.close();
			scriptor = null;
		}
    }

	/**
	 * Get a batch console to be logged on standard out.
	 * @return a basic console.
	 */
	protected final Console getBatchConsole(){
		if (batchConsole == null) {
			// Only in debug mode does output reach System.out; otherwise every batch console
			// message is discarded.
			if (Platform.inDebugMode()){
				batchConsole  = new BatchConsole(System.out);
			}else{
				batchConsole = Console.NULL_CONSOLE;
			}
		}
		return batchConsole;
	}

    /**
     * 
     * @return a scriptor engine controller
     */
    public Scriptor getScriptor() {
		return scriptor;
	}

}
