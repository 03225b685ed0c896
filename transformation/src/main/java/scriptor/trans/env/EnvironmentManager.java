package scriptor.trans.env;

import java.util.Collection;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.metamodel.MetamodelRepository;
import com.mia.metamodel.RepositoryFactory;
import com.mia.studio.common.core.internal.utils.CommandLine;

/**
 * The environment the engine runs in: its command line and the metamodels it knows.
 */
public class EnvironmentManager {

	private final CommandLine fCommandLine;

	private MetamodelRepository fRepository;

	/**
	 * Protected so that subclasses can extend the environment; others go through createManager.
	 */
	protected EnvironmentManager(final CommandLine commandLine) {
		fCommandLine = commandLine;
	}

	/**
	 * @param commandLine
	 *            the command line of the engine
	 * @return the environment of that command line
	 */
	public static EnvironmentManager createManager(final CommandLine commandLine) {
		return new EnvironmentManager(commandLine);
	}

	public CommandLine getCommandLine() {
		return fCommandLine;
	}

	/**
	 * @return the metamodels of the package registry, read on first use
	 */
	public synchronized MetamodelRepository getMetaModelRepository() {
		if (fRepository == null) {
			fRepository = RepositoryFactory.INSTANCE.createMetamodelRepository();
		}
		return fRepository;
	}

	/**
	 * Goes through the getter so the repository is created on first use.
	 */
	public Collection<MetamodelDefinition> getMetaModels() {
		return getMetaModelRepository().getMetamodels();
	}

	/**
	 * @param name
	 *            a metamodel name or namespace URI
	 * @return the metamodel, or null
	 */
	public MetamodelDefinition getMetamodel(final String name) {
		// Null when no metamodel of that name or namespace URI is known.
		return getMetaModelRepository().getMetamodel(name);
	}
}
