package scriptor.generic.kernel;

import com.mia.studio.common.core.internal.utils.IFileUtils;
import com.mia.studio.kernel.compiler.Action;
import com.mia.studio.kernel.compiler.ActionParameter;
import com.mia.studio.kernel.compiler.CompileException;
import com.mia.studio.kernel.compiler.IActionCompiler;
import com.mia.studio.kernel.compiler.internal.DefaultActionCompiler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jdt.core.IJavaModelMarker;

import scriptor.generic.common.VisibilityKind;
import scriptor.generic.io.template.ParseException;
import scriptor.generic.io.template.TemplateParser;
import scriptor.generic.kernel.internal.TemplateEvaluator;
import scriptor.generic.kernel.template.TemplateActionCall;
import scriptor.generic.packages.BasicAction;
import scriptor.generic.packages.BasicFileTemplate;
import scriptor.generic.packages.BasicMacro;
import scriptor.generic.packages.BasicPackageElement;
import scriptor.generic.packages.BasicScript;
import scriptor.generic.packages.BasicService;

/**
 * An action of a meta-object: a template, file template, macro, service or scenario, called by
 * its signature on the instances of the meta-object and of its sub-types.
 */
public abstract class MOFAction extends ManageableAction implements Comparable<MOFAction> {

	/** Persistent property of the generated Java source of an action: the name of its package. */
	public static final QualifiedName PROPERTY_PACKAGE = new QualifiedName(MOFAction.class.getName(), "package"); //$NON-NLS-1$

	/** The number of Java errors of the generated source, as last compiled or checked. */
	private int javaErrors;

	/**
	 * Base of every action kind; this constructor only passes the package and the element read
	 * from the package file on.
	 */
	protected MOFAction(final Package pkg, final BasicPackageElement basic) {
		super(pkg, basic);
	}

	/**
	 * @return the action as read from the package file, <code>null</code> for a scenario.
	 */
	public BasicAction getBasicAction() {
		return getBasicElement() instanceof BasicAction ? (BasicAction) getBasicElement() : null;
	}

	/**
	 * @return the action owning this one (the template of a property), or <code>null</code>.
	 */
	public MOFAction getOwner() {
		return null;
	}

	public boolean isProperty() {
		return getOwner() != null;
	}

	public String getSource() {
		return getBasicAction() == null ? "" : getBasicAction().getSource(); //$NON-NLS-1$
	}

	public void setSource(final String source) {
		String old = getSource();
		getBasicAction().setSource(source);
		changed(old, source);
	}

	/**
	 * @return the Java code of the action: the method running it on an instance of its meta-object
	 *         (passed as <code>self</code>), its body being the source; setting the body sets the
	 *         source. A service's source is the Java body; a template's compiled body returns the
	 *         text of its source, evaluated by the engine's template evaluator.
	 */
	public Action getCode() {
		// "self" always comes first, so user parameter i lands at index i + 1 of this list.
		List<ActionParameter> parameters = new ArrayList<ActionParameter>();
		parameters.add(new ActionParameter("self", EObject.class, true)); //$NON-NLS-1$
		final String[] parameterNames = new String[getParameters().length];
		// parameterNames is filled before each add: parameters.size() - 1 is then the index of the
		// current user parameter. With two parameters, the first gets index 0 (size 1) and the
		// second index 1 (size 2).
		for (Parameter parameter : getParameters()) {
			parameterNames[parameters.size() - 1] = parameter.getName();
			parameters.add(new ActionParameter(parameter.getName(), toJavaType(parameter.getType())));
		}
		String javaClassName = DefaultActionCompiler.getJavaPackageName(getPackage().getName()) + '.'
				+ DefaultActionCompiler.getActionJavaClassSimpleName(getName(), getParameters().length,
						getBasicElement().getMetaObject());
		// Only services declare their own Java return type; every other kind compiles to a method
		// returning String.
		final boolean java = this instanceof MacroService;
		return new Action(getName(), java ? toJavaType(getReturnType()) : String.class.getName(), parameters, null, null,
				javaClassName, getSource()) {
			// Edits to the body go back into the action's source, so both stay in step.
			@Override
			public void setBody(final String body) {
				super.setBody(body);
				setSource(body);
			}

			// Services and actions with no basic action compile their body as written. Templates
			// get a body built by the template evaluator from the source and the parameter names.
			@Override
			public String getCompilableBody() {
				return java || getBasicAction() == null ? super.getCompilableBody()
						: TemplateEvaluator.getCompiledBody(getBasicAction(), parameterNames);
			}
		};
	}

	/**
	 * @return the Java type of a parameter or return type: EObject for a meta-class, Object for
	 *         "any object", else the type's name.
	 */
	public static String toJavaType(final TypeKind type) {
		// Meta-classes and "any object" map to EObject and Object; any other type keeps its own
		// type name.
		if (type instanceof TypeKind.MetaModelType) {
			return EObject.class.getName();
		} else if (type instanceof TypeKind.ObjectType) {
			return Object.class.getName();
		}
		return type.getTypeName();
	}

	/**
	 * Gives the file of the generated Java source of the action, in the Java package of its package
	 * under the package's action container.
	 * 
	 * @param generate whether to write the source (and its folders) first
	 * @return the file, or <code>null</code> when the package has no action container
	 */
	public IFile getSourceFile(final boolean generate) throws CompileException {
		IContainer container = getPackage().getActionContainer();
		if (container == null) {
			return null;
		}
		Action code = getCode();
		// The text after the last dot; a name with no dot is kept whole.
		String simpleName = code.getJavaClassName().substring(code.getJavaClassName().lastIndexOf('.') + 1);
		IFile file = IActionCompiler.INSTANCE.getCompileActionFolder(container, getPackage().getName(), generate)
				.getFile(simpleName + ".java"); //$NON-NLS-1$
		if (generate) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DefaultActionCompiler.generateCompiledActionBody(out, code,
					DefaultActionCompiler.getJavaPackageName(getPackage().getName()), simpleName, false, false);
			try {
				// An existing file is replaced and a missing one created, so repeated generation
				// reuses the same file.
				if (file.exists()) {
					file.setContents(new ByteArrayInputStream(out.toByteArray()), true, false, null);
				} else {
					file.create(new ByteArrayInputStream(out.toByteArray()), true, null);
				}
				// Stored on the file so its action package can be read back from the file alone.
				file.setPersistentProperty(PROPERTY_PACKAGE, getPackage().getName());
			} catch (CoreException ex) {
				throw new CompileException(ex);
			}
		}
		return file;
	}

	/**
	 * Writes the Java source of the action.
	 * 
	 * @throws CompileException for the first syntax error of the source, with its line in the body
	 */
	public void compile() throws CompileException {
		// The source file is written before checking, so it exists even when the check throws.
		getSourceFile(true);
		// Second generation into a discarded stream under the class name "Check"; only its list of
		// errors is kept.
		List<CompileException> errors = DefaultActionCompiler.generateCompiledActionBody(new ByteArrayOutputStream(),
				getCode(), DefaultActionCompiler.getJavaPackageName(getPackage().getName()), "Check", false, true); //$NON-NLS-1$
		// The count is stored before throwing, so hasError() reflects it even when compile()
		// fails.
		javaErrors = errors.size();
		if (!errors.isEmpty()) {
			throw errors.get(0);
		}
	}

	/**
	 * Reads the errors the Java builder reported on the generated source of the action: the action
	 * has errors while they remain.
	 */
	public void checkJavaCompilationErrors() {
		int count = 0;
		try {
			IFile file = getSourceFile(false);
			if (file != null && file.exists()) {
				// Only markers on this file itself (depth zero), of the Java problem type but not
				// of its sub-types.
				for (IMarker marker : file.findMarkers(IJavaModelMarker.JAVA_MODEL_PROBLEM_MARKER, false, IResource.DEPTH_ZERO)) {
					// A marker with no severity counts as info and is not counted.
					if (marker.getAttribute(IMarker.SEVERITY, IMarker.SEVERITY_INFO) == IMarker.SEVERITY_ERROR) {
						count++;
					}
				}
			}
		} catch (CompileException | CoreException ex) {
			// When the markers cannot be read, the action counts as having one error rather than
			// none.
			count = 1;
		}
		javaErrors = count;
	}

	@Override
	public boolean hasError() {
		return javaErrors > 0 || super.hasError();
	}

	public VisibilityKind getVisibility() {
		return getBasicElement().getVisibility();
	}

	public boolean hasParameters() {
		return getParameters().length > 0;
	}

	/**
	 * Sets the source being edited.
	 */
	public void setModifiedText(final String source) {
		setSource(source);
	}

	/**
	 * Changes the kind of the action: an action of the other kind, with the same declaration,
	 * source, documentation and properties, takes its place in the package.
	 * 
	 * @param kind "Text Template", "File Template", "Macro" or "Service".
	 * @return the new action, or this one when it already has that kind.
	 */
	public MOFAction mutate(final String kind) {
		// Same kind: nothing is copied or replaced.
		if (kind.equals(getKind())) {
			return this;
		}
		BasicAction mutated;
		if ("File Template".equals(kind)) { //$NON-NLS-1$
			mutated = new BasicFileTemplate();
		} else if ("Macro".equals(kind)) { //$NON-NLS-1$
			mutated = new BasicMacro();
		} else if ("Service".equals(kind)) { //$NON-NLS-1$
			mutated = new BasicService();
		} else if ("Text Template".equals(kind)) { //$NON-NLS-1$
			mutated = new BasicScript();
		} else {
			throw new IllegalArgumentException("Unknown action kind " + kind); //$NON-NLS-1$
		}
		// Declaration, source, documentation, evaluation flag and every property are copied, so
		// only the class of the element changes.
		BasicAction action = getBasicAction();
		mutated.setName(action.getName());
		mutated.setMetaObject(action.getMetaObject());
		mutated.setCategory(action.getCategory());
		mutated.setDocumentation(action.getDocumentation());
		mutated.setVisibility(action.getVisibility());
		mutated.setParameters(action.getParameters());
		mutated.setReturnType(action.getReturnType());
		mutated.setSource(action.getSource());
		mutated.setUseSingleEvaluation(action.getUseSingleEvaluation());
		for (String property : action.getBasicProperties()) {
			mutated.setBasicProperty(property, action.getBasicProperty(property));
		}
		List<BasicPackageElement> elements = getPackage().getBasicPackage().getBasicElements();
		// The new element goes right after the old one to keep its place in the package. It must
		// be added before remove(), while the old element can still be found. If the old element
		// is not in the list, indexOf gives -1 and the new one goes first.
		elements.add(elements.indexOf(action) + 1, mutated);
		remove();
		// The package element wrapping the new basic action, not this one.
		return (MOFAction) getPackage().getPackageElement(mutated);
	}

	/**
	 * @return the actions the script calls of the source reach from the meta-object (following
	 *         each chain through services and references), with their redefinitions on the
	 *         sub-types.
	 */
	@Override
	public List<PackageElement> getPotentialCalledObjects() {
		List<PackageElement> result = new ArrayList<PackageElement>();
		// Scenarios, services and actions with no known meta-object call nothing.
		if (getBasicAction() == null || this instanceof MacroService || getMetaObjectFacade() == null) {
			return result;
		}
		try {
			for (Object part : TemplateParser.parse(getName(), getSource())) {
				if (part instanceof TemplateActionCall) {
					collectCalledActions((TemplateActionCall) part, getMetaObjectFacade(), result);
				}
			}
		} catch (ParseException e) {
			// an unfinished text calls nothing yet
		}
		return result;
	}

	private static void collectCalledActions(final TemplateActionCall chain, final MetaObjectFacade metaObject,
			final List<PackageElement> result) {
		MetaObjectFacade current = metaObject;
		// A chain such as a.b.c is resolved link by link, each on the meta-object the previous
		// link led to. It ends when a link leads nowhere.
		for (TemplateActionCall call = chain; call != null && current != null; call = call.getNextCall()) {
			for (Object parameter : call.getParameters()) {
				if (parameter instanceof TemplateActionCall) {
					// Calls given as arguments start again from the calling action's meta-object,
					// not from the current link's.
					collectCalledActions((TemplateActionCall) parameter, metaObject, result);
				}
			}
			// Looks on the current meta-object and then its super-types.
			MOFAction action = current.getActionNamed(new Signature(call.getActionName(), call.getParameters()));
			if (action != null) {
				addWithRedefinitions(action, result);
			}
			// A service leads on to the meta-object it returns. A name with no action is taken as
			// a reference or attribute, followed only when its type is a meta-class. Any other
			// action ends the chain.
			if (action instanceof MacroService) {
				current = ((MacroService) action).getReturnMeta();
			} else if (action == null) {
				EStructuralFeature feature = current.getMetaObject().getEStructuralFeature(call.getActionName());
				current = feature != null && feature.getEType() instanceof EClass
						? current.getManager().getMetaObjectFacade((EClass) feature.getEType()) : null;
			} else {
				current = null;
			}
		}
	}

	private static void addWithRedefinitions(final MOFAction action, final List<PackageElement> result) {
		// The check stops repeats. Redefinitions are followed down through every level of
		// sub-types.
		if (!result.contains(action)) {
			result.add(action);
			for (MOFAction redefined : action.getNearestRedefinedActions()) {
				addWithRedefinitions(redefined, result);
			}
		}
	}

	@Override
	public List<PackageElement> getSynonymObjects() {
		List<PackageElement> result = new ArrayList<PackageElement>();
		MetaObjectFacade metaObject = getMetaObjectFacade();
		if (metaObject == null) {
			return result;
		}
		// Self and super-types first, then every sub-type at any depth, found breadth-first. The
		// contains check skips a type reached twice.
		List<MetaObjectFacade> related = metaObject.getSelfAndSuperTypes();
		List<MetaObjectFacade> subTypes = metaObject.getSubTypes();
		while (!subTypes.isEmpty()) {
			MetaObjectFacade subType = subTypes.remove(0);
			if (!related.contains(subType)) {
				related.add(subType);
				subTypes.addAll(subType.getSubTypes());
			}
		}
		for (Package pkg : getPackage().getProject().getListPackages(true)) {
			for (MOFAction action : pkg.getActions(getSignature())) {
				// Same signature and same kind, on a related meta-object, in any package,
				// excluding this action.
				if (action != this && action.getKind().equals(getKind()) && related.contains(action.getMetaObjectFacade())) {
					result.add(action);
				}
			}
		}
		return result;
	}

	/**
	 * @return the path, in its workspace project, of the virtual resource of the action (under
	 *         miaStudio/virtualStore: artefact, meta-object, category, kinds, name$parameters), or
	 *         <code>null</code> when the package has no artefact.
	 */
	public IPath getVirtualLocation() {
		if (getPackage().getArtefact() == null) {
			return null;
		}
		// The kind is made plural unless it already ends in "s", and spaces become "+": "Text
		// Template" gives "Text+Templates".
		String kind = getKind().endsWith("s") ? getKind() : getKind() + 's'; //$NON-NLS-1$
		return new Path("miaStudio/virtualStore").append(IFileUtils.getVirtualResourceName(getPackage().getArtefact())) //$NON-NLS-1$
				.append(URLEncoder.encode(getBasicElement().getMetaObject(), StandardCharsets.UTF_8))
				.append(getBasicElement().getCategory()).append(kind.replace(' ', '+'))
				.append(getName() + '$' + getParameters().length);
	}

	/**
	 * Orders actions by name, then by number of parameters.
	 */
	@Override
	public int compareTo(final MOFAction other) {
		// String.valueOf lets a null name compare as "null" instead of throwing.
		int result = String.valueOf(getName()).compareTo(String.valueOf(other.getName()));
		return result != 0 ? result : getParameters().length - other.getParameters().length;
	}

	/**
	 * No basic action (a scenario): no parameters.
	 */
	public Parameter[] getParameters() {
		BasicAction action = getBasicAction();
		if (action == null) {
			return new Parameter[0];
		}
		Parameter[] result = new Parameter[action.getParameters().length];
		for (int i = 0; i < result.length; i++) {
			BasicAction.BasicParameter parameter = action.getParameters()[i];
			// A missing parameter entry becomes "p" plus its index, of object type: the third one
			// is "p2".
			result[i] = parameter == null ? new Parameter("p" + i, TypeKind.ObjectType.OBJECT) //$NON-NLS-1$
					: new Parameter(parameter.getName(), TypeKind.parse(parameter.getType()));
		}
		return result;
	}

	public TypeKind getReturnType() {
		// No basic action gives VOID.
		return getBasicAction() == null ? TypeKind.VoidType.VOID : TypeKind.parse(getBasicAction().getReturnType());
	}

	/**
	 * Changes the name, parameters and return type.
	 */
	public void setSignature(final String name, final Parameter[] parameters, final TypeKind returnType) {
		BasicAction action = getBasicAction();
		action.setName(name);
		BasicAction.BasicParameter[] basicParameters = new BasicAction.BasicParameter[parameters.length];
		for (int i = 0; i < parameters.length; i++) {
			// Types are stored as their text and read back with TypeKind.parse.
			basicParameters[i] = new BasicAction.BasicParameter(parameters[i].getName(), parameters[i].getType().toString());
		}
		action.setParameters(basicParameters);
		action.setReturnType(returnType.toString());
		// The old signature is not passed on; the change is reported with a null old value.
		changed(null, name);
	}

	@Override
	public Signature getSignature() {
		return new Signature(getName(), getParameters().length);
	}

	public Declaration getDeclaration() {
		return new Declaration(getCategory(), getName(), getParameters(), getReturnType());
	}

	/**
	 * @return <code>name(type name, ...) : returnType</code>.
	 */
	public String getTextualSignature() {
		StringBuilder result = new StringBuilder(getName()).append('(');
		Parameter[] parameters = getParameters();
		for (int i = 0; i < parameters.length; i++) {
			// Each parameter is written as "type name", e.g. "label(String prefix) : String".
			result.append(i == 0 ? "" : ", ").append(parameters[i]); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result.append(") : ").append(getReturnType().getTypeName()).toString(); //$NON-NLS-1$
	}

	/**
	 * @return <code>name(type, ...)</code>.
	 */
	public String getTextualShortSignature() {
		StringBuilder result = new StringBuilder(getName()).append('(');
		Parameter[] parameters = getParameters();
		for (int i = 0; i < parameters.length; i++) {
			result.append(i == 0 ? "" : ", ").append(parameters[i].getType().getTypeName()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result.append(')').toString();
	}

	public boolean getUseSingleEvaluation() {
		return getBasicAction() != null && getBasicAction().getUseSingleEvaluation();
	}

	public void setUseSingleEvaluation(final boolean useSingleEvaluation) {
		getBasicAction().setUseSingleEvaluation(useSingleEvaluation);
		changed(null, null);
	}

	/**
	 * @return whether the action can be evaluated once per object (it has no parameters).
	 */
	public boolean canUseSingleEvaluation() {
		// Only actions with no parameters can be evaluated once per object.
		return getParameters().length == 0;
	}

	public List<String> getPropertyNames() {
		return getBasicAction() == null ? new ArrayList<String>() : getBasicAction().getBasicProperties();
	}

	/**
	 * @return the property of that name as an action, or <code>null</code>.
	 */
	public MOFAction getProperty(final String name) {
		BasicAction property = getBasicAction() == null ? null : getBasicAction().getBasicProperty(name);
		return property == null ? null : Template.property(this, name);
	}

	/**
	 * @return the action of the same signature on the nearest super-type that this one overrides, or
	 *         <code>null</code>.
	 */
	public MOFAction getOverriddenAction() {
		// The first super-type, in getEAllSuperTypes order, with an action of the same signature.
		for (MetaObjectFacade superType : getMetaObjectFacade().getAllSuperTypes()) {
			MOFAction found = superType.getAction(getSignature());
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public boolean isOverriding() {
		return getOverriddenAction() != null;
	}

	/**
	 * @return the action of the same signature in a package listed before this one's, or <code>null</code>.
	 */
	public MOFAction getOverridingAction() {
		// Packages come in priority order. The loop stops at this action's own package, so only
		// packages listed before it can override it.
		for (Package other : getPackage().getProject().getListPackages(true)) {
			if (other == getPackage()) {
				return null;
			}
			// Matched on the meta-object name and the signature.
			MOFAction found = other.getAction(getBasicElement().getMetaObject(), getSignature());
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public boolean isOverridden() {
		return getOverridingAction() != null;
	}

	/**
	 * @return the actions of the same signature on the direct sub-types.
	 */
	public List<MOFAction> getNearestRedefinedActions() {
		List<MOFAction> result = new ArrayList<MOFAction>();
		// Direct sub-types only; deeper redefinitions are not listed.
		for (MetaObjectFacade subType : getMetaObjectFacade().getSubTypes()) {
			MOFAction found = subType.getAction(getSignature());
			if (found != null) {
				result.add(found);
			}
		}
		return result;
	}

	/**
	 * @return the overridden action, as a list (empty when there is none).
	 */
	public List<MOFAction> getNearestInheritedActions() {
		List<MOFAction> result = new ArrayList<MOFAction>();
		if (getOverriddenAction() != null) {
			result.add(getOverriddenAction());
		}
		return result;
	}

	/**
	 * @return the scripts manager of the metamodel of the action's package.
	 */
	public MetamodelScriptsManager getMMScriptsManager() {
		return getPackage().getMetamodelScriptsManager();
	}

	/**
	 * @return the actions of the project (of any meta-object) that the script call whose name lies
	 *         at a position of the source may call: those of its name and number of arguments;
	 *         none when no call lies there or the source is no template.
	 */
	public Collection<MOFAction> getPotentialCalledActionsAt(final int position) {
		List<MOFAction> result = new ArrayList<MOFAction>();
		TemplateActionCall call;
		try {
			call = callAt(TemplateParser.parse(getName(), getSource()), position);
		} catch (ParseException e) {
			return result;
		}
		if (call != null) {
			for (Package pkg : getPackage().getProject().getListPackages(true)) {
				// Matches only name and argument count, across all packages and meta-objects.
				result.addAll(pkg.getActions(new Signature(call.getActionName(), call.getParameters())));
			}
		}
		return result;
	}

	private static TemplateActionCall callAt(final List<Object> parts, final int position) {
		for (Object part : parts) {
			for (TemplateActionCall call = part instanceof TemplateActionCall ? (TemplateActionCall) part : null; call != null; call = call.getNextCall()) {
				// Both ends are inclusive: a call at offset 10 named "foo" matches positions 10 to
				// 13, so a cursor just after the name still finds it.
				if (call.getOffset() <= position && position <= call.getOffset() + call.getActionName().length()) {
					return call;
				}
				// Each link of a chain is tried first, then the calls among its arguments, depth
				// first.
				TemplateActionCall found = callAt(call.getParameters(), position);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public boolean hasActionOnSuperType() {
		return isOverriding();
	}

	public boolean hasActionOnSubType() {
		return !getNearestRedefinedActions().isEmpty();
	}
}
