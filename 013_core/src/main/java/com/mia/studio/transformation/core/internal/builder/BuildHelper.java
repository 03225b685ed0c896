/*
 * Static helpers behind the transformation builder. Each build method loads the artefact's project
 * through the shared scriptor and resets the unit's error state. It then visits the enabled
 * services, resolving interpreted ones and collecting compilable ones by source file. compileUnit
 * compiles the collected services, deletes generated Java sources that no collected service backs,
 * refreshes the action container and passes the sources to PostBuildHook. Failures come back as an
 * IStatus instead of being thrown. The visitServices overloads walk service providers and rule
 * trees. The cleanup helpers delete stale generated files, remove their package exports and prune
 * package folders that are left empty.
 */
package com.mia.studio.transformation.core.internal.builder;

import com.mia.common.io.Files;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.transformation.artefact.metamodel.MSRuleSet;
import com.mia.studio.transformation.artefact.metamodel.MSServiceSet;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationScenario;
import com.mia.studio.transformation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.transformation.core.internal.MiaStudioTransformationCorePlugin;

import java.io.File;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.emf.common.util.UniqueEList;

import scriptor.trans.Scriptor;
import scriptor.trans.io.model.BasicQARule;
import scriptor.trans.io.model.BasicRule;
import scriptor.trans.io.model.BasicRuleSet;
import scriptor.trans.io.model.BasicService;
import scriptor.trans.io.model.BasicServiceProvider;
import scriptor.trans.rules.CompilableService;
import scriptor.trans.rules.Project;
import scriptor.trans.rules.ProjectLoadingHandler;
import scriptor.trans.rules.ProjectUnit;
import scriptor.trans.rules.QARule;
import scriptor.trans.rules.Rule;
import scriptor.trans.rules.RuleSet;
import scriptor.trans.rules.Scenario;
import scriptor.trans.rules.ScenarioElement;
import scriptor.trans.rules.Service;
import scriptor.trans.rules.ServiceProvider;
import scriptor.trans.rules.ServiceSet;
import scriptor.trans.rules.interpreted.InterpretedService;

public final class BuildHelper
{
    private BuildHelper()
    {
    }
    
    /**
     * True only for an IFile whose extension is exactly "rst", compared case-sensitively; a folder
     * named x.rst gives false.
     */
    public static boolean isRst(IResource theResource) {
        if (theResource instanceof IFile
                && "rst".equals(theResource.getFileExtension())) { //$NON-NLS-1$
            return true;
        }
        return false;
    }
    
    /**
     * Same test as isRst, for the "sst" extension.
     */
    public static boolean isSst(IResource theResource) {
        if (theResource instanceof IFile
                && "sst".equals(theResource.getFileExtension())) { //$NON-NLS-1$
            return true;
        }
        return false;
    }
    
    /**
     * Same test as isRst, for the "scn" extension.
     */
    public static boolean isScn(IResource theResource) {
        if (theResource instanceof IFile
                && "scn".equals(theResource.getFileExtension())) { //$NON-NLS-1$
            return true;
        }
        return false;
    }

	/**
	 * The 1000 progress units are split into 300 for loading, 200 for resolving and collecting
	 * services and 300 for compiling. If the project has no service set for the artefact, the
	 * result is OK and nothing is built. A CoreException returns its own status, and any other
	 * exception becomes an ERROR status carrying its message.
	 */
	public static IStatus buildServiceSet(MSServiceSet artefact, IProgressMonitor monitor) {
		IStatus status = Status.OK_STATUS;
		try
		{
			DebugUtils.debug(MiaStudioTransformationCorePlugin.getDefault(), "artefact : " + artefact );
			SubMonitor subMon = SubMonitor.convert(monitor, 1000);
			Scriptor scriptor = IScriptorFactory.INSTANCE.getScriptor( true );
			Project prj = scriptor.getProjectManager().loadProject( artefact, new ProjectLoadingHandler.BasicHandler2(subMon.newChild(300)));
			ServiceSet serviceSet = prj.getServiceSet(artefact);
			if (serviceSet != null) {
				// The old error is cleared first, and clearing is then switched off for the rest
				// of the build so errors reported during the build are kept; the finally block
				// switches it back on even if compiling throws.
				serviceSet.clearError(false);
				serviceSet.setCanClearLastError(false);
				try
				{
					// Keyed by source file, so a later service with the same source file replaces
					// the earlier one.
					Map<IResource, CompilableService> compilableSources = new HashMap<IResource, CompilableService>();
					visitServices(serviceSet, new ServiceResolverOrCollector(compilableSources,
							subMon.newChild(200)));
					
					compileUnit(serviceSet, compilableSources, subMon.newChild(300));
				} finally {
					serviceSet.setCanClearLastError(true);
				}
			}
		}
		catch (CoreException ex)
		{
			status = ex.getStatus();
		}
		catch (Exception ex)
		{
			status = new Status(IStatus.ERROR, MiaStudioTransformationCorePlugin.PLUGIN_ID, ex.getMessage(), ex);
		}
		finally
		{
			if (monitor != null)
			{
				monitor.done();
			}
		}
		return status;
	}
	
	/**
	 * Unlike the other two build methods, a missing scenario is an error: the
	 * IllegalStateException is caught below and returned as an ERROR status. Scenario elements are
	 * only resolved, never compiled.
	 */
	public static IStatus buildScenario(MSTransformationScenario artefact, IProgressMonitor monitor) {
		IStatus status = Status.OK_STATUS;
		try
		{
			DebugUtils.debug(MiaStudioTransformationCorePlugin.getDefault(), "artefact : " + artefact );
			SubMonitor subMon = SubMonitor.convert(monitor, 1000);
			Scriptor scriptor = IScriptorFactory.INSTANCE.getScriptor( true );
			Project prj = scriptor.getProjectManager().loadProject( artefact, new ProjectLoadingHandler.BasicHandler2(subMon.newChild(100)));
			Scenario scenario = prj.getScenario(artefact.getName());
			if (scenario == null) {
				throw new IllegalStateException(MessageFormat.format("The scenario {0} could not be found in {1}", artefact.getName(), artefact.getBundleSymbolicName()));
			}
			scenario.clearError(false);
			scenario.setCanClearLastError(false);
			try
			{
				for (ScenarioElement element : scenario.getScenarioElements()) {
					// Resolve all the current scenario elements
					element.resolve();
				}
			} finally {
				scenario.setCanClearLastError(true);
			}
		}
		catch (CoreException ex)
		{
			status = ex.getStatus();
		}
		catch (Exception ex)
		{
			status = new Status(IStatus.ERROR, MiaStudioTransformationCorePlugin.PLUGIN_ID, ex.getMessage(), ex);
		}
		finally
		{
			if (monitor != null)
			{
				monitor.done();
			}
		}
		return status;
	}

	/**
	 * Works like buildServiceSet, but loading gets 100 of the 1000 progress units instead of 300.
	 */
	public static IStatus buildRuleSet(MSRuleSet artefact, IProgressMonitor monitor)
	{
		IStatus status = Status.OK_STATUS;
		try
		{
			DebugUtils.debug(MiaStudioTransformationCorePlugin.getDefault(), "artefact : " + artefact );
			SubMonitor subMon = SubMonitor.convert(monitor, 1000);
			Scriptor scriptor = IScriptorFactory.INSTANCE.getScriptor( true );
			Project prj = scriptor.getProjectManager().loadProject( artefact, new ProjectLoadingHandler.BasicHandler2(subMon.newChild(100)));
			RuleSet ruleSet = prj.getRuleSet(artefact);
			if (ruleSet != null) {
				ruleSet.clearError(false);
				ruleSet.setCanClearLastError(false);
				try
				{
					Map<IResource, CompilableService> compilableSources = new HashMap<IResource, CompilableService>();
					visitServices(ruleSet, new ServiceResolverOrCollector(compilableSources,
							subMon.newChild(200)));
					
					compileUnit(ruleSet, compilableSources, subMon.newChild(300));
				} finally {
					ruleSet.setCanClearLastError(true);
				}
			}
		}
		catch (CoreException ex)
		{
			status = ex.getStatus();
		}
		catch (Exception ex)
		{
			status = new Status(IStatus.ERROR, MiaStudioTransformationCorePlugin.PLUGIN_ID, ex.getMessage(), ex);
		}
		finally
		{
			if (monitor != null)
			{
				monitor.done();
			}
		}
		return status;
	}
	

	/**
	 * Does nothing apart from monitor.done when the unit is removed or the map is empty. The work
	 * is (n + 4) * 100; for 3 sources that is 700 units. Cleaning exports, each compile, obsolete
	 * removal and refresh take 100 units each, which uses 600 of them.
	 */
	public static void compileUnit(ProjectUnit unit, Map<IResource, CompilableService> compilableSources, IProgressMonitor monitor)
			throws CoreException
	{
		if (unit.isRemoved())
		{
			return;
		}
		int work = (compilableSources.size() + 4) * 100;
		SubMonitor subMon = SubMonitor.convert(monitor, work);
		subMon.beginTask(MessageFormat.format("Compiling {0}", unit.getName()), work);
		IProject resource = unit.getProject().getResource();
		IContainer actionContainer = unit.getActionContainer();
		try
		{
			if (!compilableSources.isEmpty())
			{
				subMon.subTask("Cleaning exported packages");
				// add is false, so the packages of every source are removed from the exports,
				// including those of files that no longer exist. The sources are then handed to
				// PostBuildHook as export candidates.
				updateExportPackages(resource, actionContainer, compilableSources.keySet(), false);
				subMon.worked(100);
				for (CompilableService compilable : compilableSources.values())
				{
					subMon.subTask(MessageFormat.format("Analyzing {0}", compilable.getShortSignature()));
					compilable.compile();
					subMon.worked(100);
				}
				// The map of this build is the keep-set, so in the unit's package folder only
				// generated files compiled here survive.
				removeObsoleteSources(unit, subMon.newChild(100), compilableSources);
				// Refreshes the project's whole action container to full depth, not only this
				// unit's folder, so the workspace sees the compiled and deleted files.
				unit.getProject().getActionContainer().refreshLocal(IResource.DEPTH_INFINITE, subMon.newChild(100));
				PostBuildHook.registerExportCandidates(resource, compilableSources);
			}
		}
		finally
		{
			if (monitor != null)
			{
				monitor.done();
			}
		}
	}

	/**
	 * Each package name is the file's location relative to the action container with the file name
	 * removed, and slashes turned into dots. For example, container /p/gen and file
	 * /p/gen/com/x/A.java give "com.x". UniqueEList drops duplicates. When adding, inaccessible
	 * resources are skipped; when removing, every resource counts.
	 */
	public static void updateExportPackages(IProject project, IContainer actionContainer, Collection<IResource> sourceFiles,
			boolean add) throws CoreException
	{
		IPath containerPath = actionContainer.getLocation();
		List<String> packages = new UniqueEList<String>();
		for (Iterator<IResource> iterator = sourceFiles.iterator(); iterator.hasNext();)
		{
			IResource resource = iterator.next();
			if (add && !resource.isAccessible())
			{
				continue;
			}
			String packageName = resource.getLocation().makeRelativeTo(containerPath).removeLastSegments(1).toString();
			packageName = packageName.replaceAll("\\/", ".");
			packages.add(packageName);
		}
		if (add)
		{
			IProjectUtils.addToExportedPackages(project, packages);
		}
		else
		{
			IProjectUtils.removeFromExportedPackages(project, packages);
		}
	}

	/**
	 * The rule set's own services come first, then the rule tree breadth-first from the root. A
	 * null or disabled rule is skipped together with its whole subtree, and only QA rules add
	 * services, through their query and action providers.
	 */
	public static void visitServices(RuleSet ruleSet, ServiceHandler serviceHandler)
	{
		visitServices((ServiceProvider) ruleSet, serviceHandler);
		LinkedList<Rule> rules = new LinkedList<Rule>();
		rules.add(ruleSet.getRootRule());
		while (!rules.isEmpty())
		{
			Rule rule = rules.removeFirst();
			if (rule != null && rule.isEnabled())
			{
				if (rule instanceof QARule)
				{
					visitServices(((QARule) rule).getQuery(), serviceHandler);
					visitServices(((QARule) rule).getAction(), serviceHandler);
				}
				rules.addAll(rule.getSubRules());
			}
		}
	}

    public static void visitServices(BasicRuleSet ruleSet,
    		BasicServiceHandler serviceHandler)
	{
        visitServices((BasicServiceProvider)ruleSet, serviceHandler);
        LinkedList<BasicRule> rules = new LinkedList<BasicRule>();
        rules.add( ruleSet.getRootRule() );
        while( !rules.isEmpty() ) {
            BasicRule rule = rules.removeFirst();
            // Unlike the RuleSet variant, a rule without a parent (the root) is walked even when
            // disabled.
            if( rule != null && (rule.getParent() == null || rule.isEnabled())) {
                if( rule instanceof BasicQARule ) {
                    visitServices( ((BasicQARule)rule).getQuery(), serviceHandler );
                    visitServices( ((BasicQARule)rule).getAction(), serviceHandler );
                }
                rules.addAll( rule.getSubRules() );
            }
        }
	}

	/**
	 * A null provider is a no-op, and only enabled services reach the handler.
	 */
	public static void visitServices(ServiceProvider serviceProvider, ServiceHandler serviceHandler)
	{
		if (serviceProvider == null)
		{
			return;
		}

		for (Object object : serviceProvider.getServices())
		{
			Service service = (Service) object;
			if ( service.isEnabled() )
			{
				serviceHandler.handleService(service);
			}
		}
	}

    public static void visitServices(BasicServiceProvider serviceProvider,
            BasicServiceHandler serviceHandler)
    {
        if (serviceProvider == null)
        {
            return;
        }

        List<BasicService> services = serviceProvider.getServices();
        for (BasicService service : services)
        {
            if ( service.isEnabled() )
            {
            	serviceHandler.handleService(service);
            }
        }
    }

	/**
	 * Rule sets go through the rule-tree overload so that rule-level services are included; every
	 * other unit is visited only as a plain service provider.
	 */
	public static void visitServices(Project project, ServiceHandler serviceHandler)
	{
		if (project == null)
		{
			return;
		}

		for (Iterator<ProjectUnit> it = project.getProjectUnits(); it.hasNext();)
		{
			ProjectUnit unit = it.next();
			if (unit instanceof RuleSet)
			{
				visitServices((RuleSet) unit, serviceHandler);
			}
			else
			{
				visitServices(unit, serviceHandler);
			}
		}
	}


	/**
	 * 100 of the 1000 units go to collecting the compilable services of every project unit as the
	 * keep-set. The other 900 go to walking the project's whole action container and deleting
	 * generated Java files that are not in that keep-set.
	 */
	public static void removeObsoleteSources(Project project, IProgressMonitor monitor) throws CoreException
	{
		SubMonitor subMonitor = SubMonitor.convert(monitor);
		try
		{
			subMonitor.beginTask("Cleaning generated sources", 1000);
			subMonitor.subTask("Collecting non obsolete sources");
			Map<IResource, CompilableService> nonObsoleteSources = new HashMap<IResource, CompilableService>();
			visitServices(project, new CompilableServiceCollector(nonObsoleteSources));
			subMonitor.worked(100);

			IProgressMonitor childMonitor = subMonitor.newChild(900);
			childMonitor.beginTask("Removing files", 900);
			try
			{
				IContainer container = project.getActionContainer();
				container.accept(new ObsoleteSourcesCleaner(nonObsoleteSources, childMonitor));
			}
			finally
			{
				childMonitor.done();
			}
		}
		finally
		{
			if (monitor != null)
			{
				monitor.done();
			}
		}
	}

	/**
	 * Acts only when the unit's package folder exists and is accessible; for example, package
	 * "a.b" maps to folder a/b under the action container. With a null map the keep-set is built
	 * from the unit's own services. A unit that is neither a RuleSet nor a ServiceSet then gets an
	 * empty keep-set, so every generated source in its folder is deleted.
	 */
	public static void removeObsoleteSources(ProjectUnit unit, IProgressMonitor monitor,
			Map<IResource, CompilableService> nonObsoleteSources) throws CoreException
	{
		String javaPackageName = unit.getJavaPackageName();
		IContainer actionContainer = unit.getActionContainer();
		IFolder actionFolder = null;
		if (actionContainer != null && javaPackageName != null)
		{
			actionFolder = actionContainer.getFolder(new Path(javaPackageName.replace('.', '/')));
		}
		if (actionFolder != null && actionFolder.isAccessible())
		{
			Map<IResource, CompilableService> actionMap;
			if (nonObsoleteSources == null)
			{
				actionMap = new HashMap<IResource, CompilableService>();
				if (unit instanceof RuleSet)
				{
					BuildHelper.visitServices((RuleSet) unit, new CompilableServiceCollector(actionMap));
				}
				else if (unit instanceof ServiceSet)
				{
					BuildHelper.visitServices(unit, new CompilableServiceCollector(actionMap));
				}
			}
			else
			{
				actionMap = nonObsoleteSources;
			}
			actionFolder.accept(new ObsoleteSourcesCleaner(actionMap, monitor));
		}
	}

	/**
	 * The parent is read before the delete because it is needed afterwards. The workspace delete
	 * is forced, and any directory left on disk is then removed directly. After removing the
	 * package export, the method recurses upward while the parent is a folder other than the
	 * generated-sources root and has no Java file except package-info.java anywhere below it.
	 */
	public static void deleteGeneratedFolder(IFolder folder, IProgressMonitor monitor) throws CoreException
	{
		IContainer parent = folder.getParent();
		folder.delete(true, monitor);
		File dir = folder.getLocation().toFile();
		if (dir.isDirectory())
		{
			Files.deleteDirectory(dir);
		}

		IProjectUtils.removeFromPackageExports(folder);

		if (parent instanceof IFolder && !IProjectUtils.isMiaStudioGeneratedSourcesFolder(parent))
		{
			final boolean hasJavaFiles[] = new boolean[1];
			parent.accept(new IResourceVisitor()
			{
				@Override
				public boolean visit(IResource resource) throws CoreException
				{
					// Once set, the flag stays true, and returning false stops the visitor from
					// descending further after the first Java file is found.
					hasJavaFiles[0] = hasJavaFiles[0]
							|| resource instanceof IFile && "java".equals(((IFile) resource).getFileExtension())
							&& !"package-info.java".equals(resource.getName());
					return !hasJavaFiles[0];
				}
			});
			if (!hasJavaFiles[0])
			{
				deleteGeneratedFolder((IFolder) parent, monitor);
			}
		}
	}

	/**
	 * Clears all Java markers and errors before checking, then keeps error clearing off during the
	 * check so the errors found stay. An exception from the traversal is logged instead of thrown,
	 * and clearing is switched back on in any case.
	 */
	public static void checkJavaCompilationErrors(ProjectUnit unit)
	{
		unit.clearAllJavaMarkers();
		unit.clearError(true);
        unit.setCanClearLastError(false);
		try
		{
			if (unit instanceof RuleSet)
				visitServices((RuleSet) unit, new JavaCompilationErrorChecker());
			else
				visitServices(unit, new JavaCompilationErrorChecker());
		}
		catch (Exception ex)
		{
			MiaStudioLogger.logError(ex, MiaStudioTransformationCorePlugin.getDefault());
		}
		finally {
		    unit.setCanClearLastError(true);
		}

	}

	static interface ServiceHandler
	{

		void handleService(Service service);

	}

	public interface BasicServiceHandler
	{

		void handleService(BasicService service);

	}

	/**
	 * Fills the caller's map in place, with the source file of each enabled compilable service
	 * mapped to that service. If getSourceFile fails, a warning is logged and the service is left
	 * out.
	 */
	static class CompilableServiceCollector implements ServiceHandler
	{
		private final Map<IResource, CompilableService> fSourceToServiceMap;

		public CompilableServiceCollector(Map<IResource, CompilableService> storage)
		{
			fSourceToServiceMap = storage;
		}

		@Override
		public void handleService(Service service)
		{
			if (service instanceof CompilableService && service.isEnabled())
			{
				try
				{
					CompilableService compilable = (CompilableService) service;
					IFile sourceFile = compilable.getSourceFile();
					fSourceToServiceMap.put(sourceFile, compilable);
				}
				catch (CoreException ex)
				{
					MiaStudioLogger.logWarning(ex, MiaStudioTransformationCorePlugin.getDefault());
				}
			}
		}
	}

	/**
	 * A failure while checking one service is logged as a warning, so the remaining services are
	 * still checked.
	 */
	static class JavaCompilationErrorChecker implements ServiceHandler
	{
		@Override
		public void handleService(Service service)
		{
			if (service instanceof CompilableService)
			{
				try
				{
					((CompilableService) service).checkCompilationErrors();
				}
				catch (Exception ex)
				{
					MiaStudioLogger.logWarning(ex, MiaStudioTransformationCorePlugin.getDefault());
				}
			}
		}
	}

	/**
	 * Also resolves enabled interpreted services and reports 10 units for each. A service that is
	 * both compilable and interpreted is collected first and then resolved.
	 */
	static class ServiceResolverOrCollector extends CompilableServiceCollector
	{
		private final IProgressMonitor monitor;

		public ServiceResolverOrCollector(Map<IResource, CompilableService> storage, IProgressMonitor aMonitor)
		{
			super(storage);
			monitor = aMonitor;
		}

		@Override
		public void handleService(Service service)
		{
			super.handleService(service);
			if (service instanceof InterpretedService && service.isEnabled())
			{
				monitor.subTask(MessageFormat.format("Analyzing {0}", service.getShortSignature()));
				((InterpretedService) service).resolve();
				monitor.worked(10);
			}
		}
	}
}
