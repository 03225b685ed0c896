/*
 * Implements the transformation artefact utilities by delegating to IArtefactUtils.INSTANCE, and
 * narrows most queries to transformation artefacts with filters inherited from
 * TransformationFilterFactory. Filters supplied by callers pass through adaptFilter, which returns
 * the four known transformation filters unchanged and ANDs any other filter with the
 * transformation filter. Registration picks the scenario, rule set or service set registry from
 * the file extension and records the file path under that registry's extension point through
 * PluginUtils. readContent and writeContent move a BasicProjectUnit between an artefact's platform
 * URI or workspace file and the scriptor reader and writer.
 */
package com.mia.studio.transformation.core.artefact.utils.internal;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.artefact.utils.IArtefactFilter;
import com.mia.studio.common.core.artefact.utils.IArtefactUtils;
import com.mia.studio.common.core.internal.utils.PluginUtils;
import com.mia.studio.transformation.artefact.metamodel.MSRuleSet;
import com.mia.studio.transformation.artefact.metamodel.MSServiceSet;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationScenario;
import com.mia.studio.transformation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.transformation.core.artefact.utils.ITransformationArtefactUtils;
import com.mia.studio.transformation.core.artefact.utils.TransformationFilterFactory;
import com.mia.studio.transformation.core.internal.registries.TransformationRuleSetRegistry;
import com.mia.studio.transformation.core.internal.registries.TransformationScenarioRegistry;
import com.mia.studio.transformation.core.internal.registries.TransformationServiceSetRegistry;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import scriptor.trans.io.ProjectUnitReader;
import scriptor.trans.io.ReaderFactory;
import scriptor.trans.io.UnitElementType;
import scriptor.trans.io.WriterFactory;
import scriptor.trans.io.model.BasicProjectUnit;

/**
 * The utility class for the transformation artefact.
 */
public class TransformationArtefactUtils extends TransformationFilterFactory implements ITransformationArtefactUtils {

	@Override
	public <T extends MSArtefact> List<T> computeAccessibleArtefacts(MSArtefact __artefact,
			IProgressMonitor __monitor) {
		// Excludes the given artefact: a candidate is rejected only when it matches both its
		// bundle symbolic name and its logical name, so an artefact with the same name in another
		// bundle is still returned.
		IArtefactFilter tFilter = allOf(isTransformationArtefact(),
				not(allOf(symbolicName(__artefact.getBundleSymbolicName()), logicalName(__artefact.getName()))));
		return IArtefactUtils.INSTANCE.computeAccessibleArtefacts(__artefact.getBundleSymbolicName(), tFilter, __monitor);
	}

	@Override
	public <T extends MSArtefact> List<T> computeAccessibleArtefacts(String __bundleSymbolicName, IProgressMonitor __monitor) {
		// The transformation filter is passed directly here and does not go through adaptFilter.
		return IArtefactUtils.INSTANCE.computeAccessibleArtefacts(__bundleSymbolicName,
				isTransformationArtefact(), __monitor);
	}

	@Override
	public <T extends MSArtefact> List<T> computeAccessibleArtefacts(String __bundleSymbolicName, IArtefactFilter __filter,
			IProgressMonitor __monitor) {
		
		// Through adaptFilter, a null filter becomes the plain transformation filter, so this
		// overload then behaves like the two-argument one.
		return IArtefactUtils.INSTANCE.computeAccessibleArtefacts(__bundleSymbolicName, adaptFilter(__filter), __monitor);
	}

	@Override
	public InputStream getInputStream(MSArtefact __artefact) throws CoreException, IOException {
		return IArtefactUtils.INSTANCE.getInputStream(__artefact);
	}

	/**
	 * Matching uses the project-relative path, so a file at /proj/rules/a.rst is looked up by the
	 * string rules/a.rst together with the symbolic name.
	 */
	@Override
	public <T extends MSArtefact> T getWorkspaceArtefact(String __symbolicName, IFile __file) {
		
		// Filter the artefact with the bundle symbolic name and the path to the
		// given file
		return (T) IArtefactUtils.INSTANCE.findOneArtefact(false, allOf(isTransformationArtefact(), symbolicName(__symbolicName),
				path(__file.getProjectRelativePath().toString())));
	}

	@Override
	public <T extends MSArtefact> List<T> getWorkspaceArtefacts(String __symbolicName) {
		// Return only artefacts from workspace with the given symbolic name that matches
		// the authoring filter
		return IArtefactUtils.INSTANCE.findAllArtefacts(true,
				allOf(isTransformationArtefact(), symbolicName(__symbolicName)));
	}

	@Override
	public <T extends MSArtefact> List<T> getWorkspaceExcludedArtefacts(String __symbolicName, IArtefactFilter __filter) {
		// The caller's filter is ANDed with the transformation filter as given, without
		// adaptFilter.
		return IArtefactUtils.INSTANCE.getWorkspaceExcludedArtefacts(__symbolicName,
				new IArtefactFilter.And(new IArtefactFilter[] { isTransformationArtefact(), __filter }));
	}

	@Override
	public <T extends MSArtefact> List<T> getArtefacts(String __symbolicName) {
		// No filter is passed to the delegate here, unlike findArtefact.
		return IArtefactUtils.INSTANCE.getArtefacts(__symbolicName);
	}

	@Override
	public <T extends MSArtefact> T findArtefact(String __symbolicName, String __logicalName) {
		// Returns the match on transformation type, symbolic name and logical name, cast unchecked
		// to the caller's T, so a wrong T only fails with ClassCastException where the result is
		// assigned.
		return (T) IArtefactUtils.INSTANCE.findOneArtefact(false, allOf(isTransformationArtefact(), symbolicName(__symbolicName),
				logicalName(__logicalName)));
	}
	
	@Override
	public <T extends MSArtefact> T findArtefactWithoutAuthoringFilter(String __symbolicName, String __logicalName) {
		// Uses the same criteria as findArtefact, but calls the delegate lookup that skips the
		// authoring filter.
		return (T) IArtefactUtils.INSTANCE.findOneArtefactWithoutAuthoringFilter(false,
				allOf(isTransformationArtefact(), symbolicName(__symbolicName), logicalName(__logicalName)));
	}

	@Override
	public IFile getWorkspaceFile(MSArtefact __artefact) {
		return IArtefactUtils.INSTANCE.getWorkspaceFile(__artefact);
	}

	@Override
	public <T extends MSArtefact> List<T> findAllArtefacts(boolean __onlyFromWorkspace, IArtefactFilter __filter) {
		// The flag and the adapted filter are handed on unchanged, so null and custom filters are
		// both limited to transformation artefacts.
		return IArtefactUtils.INSTANCE.findAllArtefacts(__onlyFromWorkspace, adaptFilter(__filter));
	}
	
	@Override
	public <T extends MSArtefact> List<T> findAllArtefactsWithoutRegisteredAuthoring(boolean __onlyFromWorkspace,
			IArtefactFilter __filter) {
		return IArtefactUtils.INSTANCE.findAllArtefactsWithoutRegisteredAuthoring(__onlyFromWorkspace, adaptFilter(__filter));
	}

	@Override
	public <T extends MSArtefact> T findOneArtefact(boolean __onlyFromWorkspace, IArtefactFilter __filter) {
		return (T) IArtefactUtils.INSTANCE.findOneArtefact(__onlyFromWorkspace, adaptFilter(__filter));
	}
	
	@Override
	public <T extends MSArtefact> T findOneArtefactWithoutAuthoringFilter(boolean __onlyFromWorkspace, IArtefactFilter __aFilter) {
		return (T) IArtefactUtils.INSTANCE.findOneArtefactWithoutAuthoringFilter(__onlyFromWorkspace,
				adaptFilter(__aFilter));
	}

	@Override
	public List<MSTransformationScenario> computeAccessibleScenarios(String __bundleSymbolicName, IProgressMonitor __monitor) {
		// Calls through ITransformationArtefactUtils.INSTANCE with isScenario(), so the
		// three-argument overload applies adaptFilter to it before the delegate runs; the two
		// methods below follow the same path with the rule set and service set filters.
		return ITransformationArtefactUtils.INSTANCE.computeAccessibleArtefacts(__bundleSymbolicName, isScenario(), __monitor);
	}

	@Override
	public List<MSRuleSet> computeAccessibleRuleSets(String __bundleSymbolicName, IProgressMonitor __monitor) {
		return ITransformationArtefactUtils.INSTANCE.computeAccessibleArtefacts(__bundleSymbolicName, isRuleSet(), __monitor);
	}

	@Override
	public List<MSServiceSet> computeAccessibleServiceSets(String __bundleSymbolicName, IProgressMonitor __monitor) {
		return ITransformationArtefactUtils.INSTANCE.computeAccessibleArtefacts(__bundleSymbolicName, isServiceSet(), __monitor);
	}

	/**
	 * Adapt the given filter according to the known filters during creation.
	 * <p>
	 * A known filter is returned as is, any other filter is combined with the
	 * transformation artefact filter, and a null filter gives the
	 * transformation artefact filter.
	 * </p>
	 * 
	 * @param __aFilter
	 *            The filter to adapt.
	 * @return The adapted filter.
	 */
	private static IArtefactFilter adaptFilter(IArtefactFilter __aFilter) {
		// Known filters are recognised with equals, not identity. For example, symbolicName("x")
		// is not a known filter and becomes allOf(isTransformationArtefact(), symbolicName("x")),
		// while SCENARIO_FILTER comes back as it is.
		final IArtefactFilter tFilter;
		if (__aFilter == null) {
			tFilter = TRANSFORMATION_ARTIFACT_FILTER;
		} else if (TRANSFORMATION_ARTIFACT_FILTER.equals(__aFilter) || SCENARIO_FILTER.equals(__aFilter)
				|| RULE_SET_FILTER.equals(__aFilter) || SERVICE_SET_FILTER.equals(__aFilter)) {
			tFilter = __aFilter;
		} else {
			tFilter = allOf(isTransformationArtefact(), __aFilter);
		}
		return tFilter;
	}

	@Override
	public MSTransformationArtefact registerNewArtefact(IResource __resource) throws CoreException {
		// A null resource fails before any registry or project is touched.
		if (__resource == null) {
			throw new IllegalArgumentException("The argument should not be null");
		}

		MSTransformationArtefact _artefact = null;
		// The extension selects the registry and the element name: scn gives scenario, rst gives
		// rule_set and sst gives service_set. Each writes one element whose single file attribute
		// holds the project-relative path, such as rules/a.rst, before the artefact is created
		// from the file.
		if ("scn".equals(__resource.getFileExtension())) {
			PluginUtils.registerInPluginXML(__resource.getProject(),
					TransformationScenarioRegistry.WORKSPACE.getExtensionPoint(), "scenario",
					new String[] { "file", }, new String[] { __resource.getProjectRelativePath().toString() },
					false);
			// The resource is cast to IFile because the registry builds the artefact from a file.
			_artefact = TransformationScenarioRegistry.WORKSPACE.createNonPersistentArtefact((IFile) __resource);
		} else if ("rst".equals(__resource.getFileExtension())) {
			PluginUtils.registerInPluginXML(__resource.getProject(),
					TransformationRuleSetRegistry.WORKSPACE.getExtensionPoint(), "rule_set",
					new String[] { "file", }, new String[] { __resource.getProjectRelativePath().toString() },
					false);
			_artefact = TransformationRuleSetRegistry.WORKSPACE.createNonPersistentArtefact((IFile) __resource);
		} else if ("sst".equals(__resource.getFileExtension())) {
			PluginUtils.registerInPluginXML(__resource.getProject(),
					TransformationServiceSetRegistry.WORKSPACE.getExtensionPoint(),
					"service_set", new String[] { "file", },
					new String[] { __resource.getProjectRelativePath().toString() }, false);
			_artefact = TransformationServiceSetRegistry.WORKSPACE.createNonPersistentArtefact((IFile) __resource);
		} else {
			// Any other extension, including a resource with no extension, throws before anything
			// is registered.
			throw new IllegalArgumentException(MessageFormat.format("{0} is not a valid transformation artifact", __resource));
		}

		return _artefact;
	}

	@Override
	public void unregisterArtefact(IResource __resource) throws CoreException {
		if (__resource == null) {
			throw new IllegalArgumentException("The argument should not be null");
		}

		// Uses the same extension mapping as registerNewArtefact, but an unrecognised extension
		// returns without doing anything instead of throwing.
		if ("scn".equals(__resource.getFileExtension())) {
			PluginUtils.unregisterFromPluginXML(__resource.getProject(),
					TransformationScenarioRegistry.WORKSPACE.getExtensionPoint(), "scenario",
					new String[] { "file", }, new String[] { __resource.getProjectRelativePath().toString() });
		} else if ("rst".equals(__resource.getFileExtension())) {
			PluginUtils.unregisterFromPluginXML(__resource.getProject(),
					TransformationRuleSetRegistry.WORKSPACE.getExtensionPoint(), "rule_set",
					new String[] { "file", }, new String[] { __resource.getProjectRelativePath().toString() });
		} else if ("sst".equals(__resource.getFileExtension())) {
			PluginUtils.unregisterFromPluginXML(__resource.getProject(),
					TransformationServiceSetRegistry.WORKSPACE.getExtensionPoint(),
					"service_set", new String[] { "file", },
					new String[] { __resource.getProjectRelativePath().toString() });
		}
	}

	@Override
	public URI getPlatformURI(MSArtefact __artefact) {
		return IArtefactUtils.INSTANCE.getPlatformURI(__artefact);
	}

	@Override
	public BasicProjectUnit readContent(MSTransformationArtefact __artefact, UnitElementType... __allowedElements) throws CoreException {
		try {
			// The platform URI is turned into one URL, which serves both to create the reader and
			// to open the content stream.
			URI _uri = getPlatformURI(__artefact);

			// Get the reader
			URL _url = _uri.toURL();
			ProjectUnitReader reader = ReaderFactory.createReader(_url);

			// Get the input stream
			InputStream in = _url.openStream();
			// The finally block closes the stream whether read returns or throws.
			try {
				// The current scriptor and the allowed element types are passed on as given; an
				// empty varargs call passes an empty array.
				return reader.read(in, IScriptorFactory.INSTANCE.getScriptor(), __allowedElements);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Every failure, such as a malformed URL, an IOException or a runtime exception,
			// leaves as a CoreException. A CoreException keeps its own status, and any other
			// exception gets an ERROR status with its message and cause.
			IStatus status;
			if (e instanceof CoreException) {
				status = ((CoreException) e).getStatus();
			} else {
				status = new Status(IStatus.ERROR, "com.mia.studio.transformation", e.getMessage(), e);
			}
			throw new CoreException(status);
		}
	}

	@Override
	public void writeContent(MSTransformationArtefact __artefact, BasicProjectUnit aMTUnit) throws CoreException {
		// Find the file from the workspace
		IFile _file = getWorkspaceFile(__artefact);
		// A null file means the artefact has no workspace file. This fails with an ERROR status
		// that names it as symbolicName:name, before any writer is created.
		if (_file == null) {
			throw new CoreException(new Status(IStatus.ERROR, "com.mia.studio.transformation", MessageFormat.format(
					"The artifact {0}:{1} does not seems to be located into the workspace", __artefact.getBundleSymbolicName(),
					__artefact.getName())));
		}

		// Write in the file
		WriterFactory.createBasicWriter().write(aMTUnit, _file);
	}

}
