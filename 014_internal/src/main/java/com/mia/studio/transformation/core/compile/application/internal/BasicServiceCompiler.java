/*
 * Generates one Java source file for each service whose kind mentions java, placing it under a
 * package folder derived from where the service sits in the model. compileRules and
 * compileProvider walk a unit's services through BuildHelper with a ServiceCompiler handler, which
 * calls compileService for each matching service and folds every CompileException into one IStatus
 * instead of stopping at the first one. compileService builds an IActionCompilationInfo from the
 * service (return type, three fixed context parameters followed by the declared ones, body and
 * imports), computes the package and class names, opens the target file and hands everything to
 * DefaultActionCompiler. Metamodel type names become Java class names through the repository given
 * at construction, and the progress monitor gets one sub task and one unit of work per service.
 */
package com.mia.studio.transformation.core.compile.application.internal;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.metamodel.MetamodelRepository;
import com.mia.openapi.trans.GlobalContext;
import com.mia.openapi.trans.LocalContext;
import com.mia.openapi.trans.TransformationManager;
import com.mia.resource.NoSuchMetaObjectException;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.core.internal.utils.StringUtils;
import com.mia.studio.kernel.compiler.ActionParameter;
import com.mia.studio.kernel.compiler.CompileException;
import com.mia.studio.kernel.compiler.IActionCompilationInfo;
import com.mia.studio.kernel.compiler.ImportSet;
import com.mia.studio.kernel.compiler.internal.DefaultActionCompiler;
import com.mia.studio.transformation.MiaTransformationPlugin;
import com.mia.studio.transformation.compilation.internal.exported.CompilationHelper;
import com.mia.studio.transformation.core.internal.builder.BuildHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EClass;

import scriptor.trans.io.model.BasicItem;
import scriptor.trans.io.model.BasicModelDeclaration;
import scriptor.trans.io.model.BasicModelDeclarationUnit;
import scriptor.trans.io.model.BasicParameter;
import scriptor.trans.io.model.BasicQARulePart;
import scriptor.trans.io.model.BasicRule;
import scriptor.trans.io.model.BasicRuleSet;
import scriptor.trans.io.model.BasicService;
import scriptor.trans.io.model.BasicServiceProvider;
import scriptor.trans.io.model.BasicServiceSet;
import scriptor.trans.rules.RuleAction;
import scriptor.trans.rules.RuleQuery;
import scriptor.trans.rules.RuleSet;
import scriptor.trans.rules.ServiceSet;
import scriptor.trans.rules.TypeKind;
import scriptor.trans.rules.java.JavaAction;
import scriptor.trans.rules.java.JavaQuery;

public class BasicServiceCompiler {

    /**
     * Prefix placed before the raw metaobject name when resolveMetaObjectJavaClassName finds no
     * EClass, so generation still produces a recognizable type name instead of failing at this
     * stage.
     */
    public static final String JAVATYPE_NOT_FOUND_PREFIX = "JAVATYPE_NOT_FOUND_"; //$NON-NLS-1$

    /**
     * Looked up by metamodel name both to build a service's import set and to turn metamodel types
     * into Java class names.
     */
    private MetamodelRepository fMetamodelRepository;

    /**
     * Never null: the constructor substitutes a LogProgressMonitor when none is given.
     */
    private final IProgressMonitor fMonitor;

    /**
     * One instance is created per compileRules or compileProvider call, and fStatus accumulates
     * the outcome of every service visited during that call.
     */
    class ServiceCompiler implements BuildHelper.BasicServiceHandler {
        private final File fOutputDir;

        private IStatus fStatus;

        public ServiceCompiler(File outputDir) {
            this.fOutputDir = outputDir;
            this.fStatus = Status.OK_STATUS;
        }

        @Override
        public void handleService(BasicService service) {
            // The kind is matched as a lowercase substring, so any kind containing java in any
            // case qualifies; other services are skipped and leave the status unchanged.
            if (service.getKind().toLowerCase().contains("java")) { //$NON-NLS-1$
                try {
                    BasicServiceCompiler.this.compileService(service, this.fOutputDir);
                } catch (CompileException ex) {
                    IStatus subStatus = DebugUtils.createStatus("com.mia.studio.transformation.core.compile.application",
                            Collections.singletonList(ex));
                    // The first failure replaces OK_STATUS and later ones are aggregated with what
                    // came before, so the final status covers every failed service while the walk
                    // goes on to the next one.
                    if (this.fStatus.isOK()) {
                        this.fStatus = subStatus;
                    } else {
                        this.fStatus = DebugUtils.aggregate(new IStatus[] { this.fStatus, subStatus });
                    }
                }
            }
        }

        public IStatus getStatus() {
            return this.fStatus;
        }
    }

    public BasicServiceCompiler(MetamodelRepository metamodelRepository, IProgressMonitor progressMonitor) {
        this.fMetamodelRepository = metamodelRepository;
        // Replacing a null monitor lets compileService call subTask and worked without null
        // checks.
        if (progressMonitor == null) {
            this.fMonitor = new LogProgressMonitor();
        } else {
            this.fMonitor = progressMonitor;
        }
    }

    public BasicServiceCompiler(MetamodelRepository metamodelRepository) {
        this(metamodelRepository, new LogProgressMonitor());
    }

    /**
     * Returns OK_STATUS when no visited service failed, otherwise the status collected by the
     * handler.
     */
    public IStatus compileRules(BasicRuleSet unit, File outputDirectory) {
        ServiceCompiler compiler = new ServiceCompiler(outputDirectory);
        BuildHelper.visitServices(unit, compiler);

        BuildHelper.visitServices(unit, compiler);

        return compiler.getStatus();
    }

    /**
     * Same as compileRules for any service provider; output goes under sourceFolder.
     */
    public IStatus compileProvider(BasicServiceProvider provider, File sourceFolder) {
        ServiceCompiler compiler = new ServiceCompiler(sourceFolder);
        BuildHelper.visitServices(provider, compiler);

        return compiler.getStatus();
    }

    /**
     * Compilation infos are built before the file is opened, so a type that cannot be resolved
     * throws CompileException before any file is created for this service.
     */
    public void compileService(BasicService service, File sourceFolder) throws CompileException {

        // For a service with two parameters the label reads "Compiling <qualified name>[2]"; the
        // same parameter count also goes into the class name.
        this.fMonitor.subTask(MessageFormat.format("Compiling {0}[{1}]", CompilationHelper.getQualifiedName(service), //$NON-NLS-1$
                service.getParameters().size()));

        IActionCompilationInfo infos = createCompilationInfos(service);
        String packageName = computeJavaPackageName(service);
        String className = computeJavaClassName(service);

        OutputStream output = openSourceFile(sourceFolder, packageName, className);
        try {

            List<CompileException> errors = DefaultActionCompiler.generateCompiledActionBody(output, infos, packageName,
                    className, false, false);
            if (!errors.isEmpty()) {
                // Only the first generation error is thrown; any further ones in the list are
                // dropped.
                throw errors.get(0);
            }
        } finally {
            // Close failures are swallowed so they cannot replace a CompileException already
            // propagating out of the try block.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ex) {
                    // Ignore error here: not critical
                }
            }
            // Counted in finally, so each service advances the monitor by one unit whether or not
            // it compiled.
            this.fMonitor.worked(1);
        }
    }

    /**
     * Opens the Java source file of the given class, creating its package folder if needed.
     */
    private static OutputStream openSourceFile(File sourceFolder, String packageName, String className)
            throws CompileException {
        // Package "a.b" under folder out becomes out/a/b.
        File packageFolder = new File(sourceFolder, packageName.replace('.', '/'));
        if (!packageFolder.isDirectory()) {
            // If the folders cannot be created, the FileOutputStream constructor below fails and
            // that IOException is reported as a CompileException.
            packageFolder.mkdirs();
        }
        try {
            // An existing file with the same name is truncated and rewritten.
            return new FileOutputStream(new File(packageFolder, className + ".java")); //$NON-NLS-1$
        } catch (IOException ex) {
            throw new CompileException(ex);
        }
    }

    /**
     * The class name is formatted by DefaultActionCompiler from the service name, its parameter
     * count and the kind of its provider.
     */
    private static String computeJavaClassName(BasicService action) {
        String actionOwner = getKind(action.getProvider());
        return DefaultActionCompiler.getActionJavaClassSimpleName(action.getName(), action.getParameters().size(),
                actionOwner);
    }

    /**
     * Returns null for provider types other than the three handled here; a QA rule part held under
     * the feature named "action" maps to the RuleAction kind, and one under any other feature maps
     * to the RuleQuery kind.
     */
    private static String getKind(BasicServiceProvider provider) {
        String kind = null;

        if (provider instanceof BasicRuleSet) {
            kind = RuleSet.kind();
        } else if (provider instanceof BasicServiceSet) {
            kind = ServiceSet.kind();
        } else if (provider instanceof BasicQARulePart) {
            BasicQARulePart rulePart = (BasicQARulePart) provider;
            if ("action".equals(rulePart.eContainingFeature().getName())) { //$NON-NLS-1$
                kind = RuleAction.kind();
            } else {
                kind = RuleQuery.kind();
            }
        }
        return kind;
    }

    /**
     * Services inside a QA rule part get a package built from their rule set's qualified name and
     * the rule part's qualified name; any other service uses its container's name, and both
     * results are normalized again below with slashes turned into dots.
     */
    private static String computeJavaPackageName(BasicService action) {
        String rawPackageName;
        if (action.eContainer() instanceof BasicQARulePart) {
            BasicQARulePart rulePart = (BasicQARulePart) action.eContainer();
            // Requires the rule part's container to be a BasicRule; the cast throws
            // ClassCastException otherwise.
            BasicRule ownerRule = (BasicRule) rulePart.eContainer();
            BasicRuleSet ruleSet = CompilationHelper.getRuleSet(ownerRule);

            String ruleSetJavaPackageName = StringUtils
                    .getJavaPackagePath(CompilationHelper.getQualifiedName(ruleSet), true, true, 150).replace('/', '.');
            String rulePartQualifiedName = CompilationHelper.getQualifiedName(((BasicQARulePart) action.eContainer()));
            rawPackageName = CompilationHelper.getRulePartRawJavaPackageName(ruleSetJavaPackageName,
                    rulePartQualifiedName);
        } else {
            rawPackageName = ((BasicItem) action.eContainer()).getName();
        }

        return StringUtils.getJavaPackagePath(rawPackageName, true, true, 150).replace('/', '.');
    }

    /**
     * All values are computed eagerly, so resolution errors surface here as CompileException and
     * the returned object only hands back captured values.
     */
    private IActionCompilationInfo createCompilationInfos(final BasicService action) throws CompileException {

        final String name = action.getName();
        final String returnType = resolveClassName(TypeKind.parse(action.getReturnTypeKind(), action.getReturnTypeName()));

        List<ActionParameter> parameters = new LinkedList<ActionParameter>();
        // The three context parameters always come first, so a service declaring x and y is
        // compiled with manager, globalContext, localContext, x, y in that order.
        parameters.add(new ActionParameter("manager", TransformationManager.class, true)); //$NON-NLS-1$
        parameters.add(new ActionParameter("globalContext", GlobalContext.class, true)); //$NON-NLS-1$
        parameters.add(new ActionParameter("localContext", LocalContext.class, true)); //$NON-NLS-1$
        for (Iterator<BasicParameter> iterator = action.getParameters().iterator(); iterator.hasNext();) {
            BasicParameter param = iterator.next();
            parameters.add(createActionParameter(param));
        }
        final List<ActionParameter> finalParams = parameters;

        final String compilableBody = getCompilableBody(action);

        final ImportSet importSet = createImportSet(action);

        return new IActionCompilationInfo() {

            @Override
            public String getReturnType() {
                return returnType;
            }

            @Override
            public List<ActionParameter> getParameters() {
                return finalParams;
            }

            @Override
            public String getName() {
                return name;
            }

            /*
             * (non-Javadoc)
             * @see com.mia.studio.kernel.compiler.IActionCompilationInfo#getImportSet()
             */
            @Override
            public ImportSet getImportSet() {
                return importSet;
            }

            @Override
            public Class<?> getImplementationBaseClass() {
                return null;
            }

            @Override
            public String getCompilableBody() throws CompileException {
                return compilableBody;
            }
        };
    }

    /**
     * The default import set is built from the metamodels reachable from the service's container.
     */
    private ImportSet createImportSet(BasicService action) {
        List<MetamodelDefinition> metaModels = getAccessibleMetamodels(action);
        return CompilationHelper.getDefaultImportSet(metaModels.toArray(new MetamodelDefinition[metaModels.size()]));
    }

    /**
     * Metamodel names the repository does not know are skipped without error, and containers of
     * any other type give an empty list; the result is unmodifiable.
     */
    private List<MetamodelDefinition> getAccessibleMetamodels(BasicService action) {
        List<MetamodelDefinition> metaModels = new LinkedList<MetamodelDefinition>();
        if (action.eContainer() instanceof BasicServiceSet) {
            for (String metaModelName : ((BasicServiceSet) action.eContainer()).getMetaModels()) {
                MetamodelDefinition metaModel = this.fMetamodelRepository.getMetamodel(metaModelName);
                if (metaModel != null) {
                    metaModels.add(metaModel);
                }
            }
        } else if (action.eContainer() instanceof BasicModelDeclarationUnit) {
            for (BasicModelDeclaration decl : ((BasicModelDeclarationUnit) action.eContainer()).getModelDeclarations()) {
                String metaModelName = decl.getMetaModel();
                MetamodelDefinition metaModel = this.fMetamodelRepository.getMetamodel(metaModelName);
                if (metaModel != null) {
                    metaModels.add(metaModel);
                }
            }
        } else if (action.eContainer() instanceof BasicQARulePart) {
            // Climbs the parent chain to the top-level rule, whose container must be a
            // BasicModelDeclarationUnit or the cast below throws.
            BasicRule rule = (BasicRule) ((BasicQARulePart) action.eContainer()).eContainer();
            while (rule.getParent() != null) {
                rule = rule.getParent();
            }
            for (BasicModelDeclaration decl : ((BasicModelDeclarationUnit) rule.eContainer()).getModelDeclarations()) {
                String metaModelName = decl.getMetaModel();
                MetamodelDefinition metaModel = this.fMetamodelRepository.getMetamodel(metaModelName);
                if (metaModel != null) {
                    metaModels.add(metaModel);
                }
            }
        }
        return Collections.unmodifiableList(metaModels);
    }

    /**
     * If the metamodel found is named MM, "MM#Foo[]" loses "MM", then "#", then the "[]" suffix,
     * Foo is looked up, and the result is Foo's instance class name followed by "[]".
     */
    private String resolveMetaObjectJavaClassName(String metaObject) throws CompileException {

        TypeKind.MetaModelType type = TypeKind.MetaModelType.parse(metaObject);

        MetamodelDefinition metaModel = this.fMetamodelRepository.getMetamodel(type.getMetaModelID());

        // An unknown metamodel ID falls back to the Ecore metamodel; only when that is absent too
        // does resolution fail.
        if (metaModel == null) {
            metaModel = this.fMetamodelRepository.getMetamodel("Ecore"); //$NON-NLS-1$
        }
        if (metaModel == null) {
            throw new CompileException(MessageFormat.format("Could not find any metamodel containing : {0}", metaObject)); //$NON-NLS-1$
        }
        String metaObjectSimpleName;
        // The prefix is stripped only when the name starts with the chosen metamodel's name;
        // otherwise the whole string is kept as the simple name.
        if (metaObject.startsWith(metaModel.getName())) {
            metaObjectSimpleName = metaObject.substring(metaModel.getName().length());
            if (metaObjectSimpleName.startsWith("#") || metaObjectSimpleName.startsWith(".")) { //$NON-NLS-1$ //$NON-NLS-2$
                metaObjectSimpleName = metaObjectSimpleName.substring(1);
            }
        } else {
            metaObjectSimpleName = metaObject;
        }
        String arraySuffix = ""; //$NON-NLS-1$
        int arrayDelimIndex = metaObjectSimpleName.indexOf('[');
        // The index must be above zero, so a '[' in the first position is not split off as an
        // array suffix.
        if (arrayDelimIndex > 0) {
            arraySuffix = metaObjectSimpleName.substring(arrayDelimIndex);
            metaObjectSimpleName = metaObjectSimpleName.substring(0, arrayDelimIndex);
        }
        // Everything from the first colon on is dropped after the array suffix is removed, so
        // "Foo:x" is looked up as "Foo".
        int semicolon = metaObjectSimpleName.indexOf(':');
        if (semicolon > 0) {
            metaObjectSimpleName = metaObjectSimpleName.substring(0, semicolon);
        }
        EClass metaClass = null;
        try {
            // A missing metaobject is logged rather than thrown, leaving metaClass null so the
            // placeholder name below is used.
            metaClass = metaModel.getMetaObject(metaObjectSimpleName);
        } catch (NoSuchMetaObjectException ex) {
            MiaStudioLogger.logError(ex, MiaTransformationPlugin.getDefault());
        }
        String instanceClass;
        if (metaClass == null) {
            // The placeholder keeps the full original string, so an unresolved "MM#Foo" becomes
            // JAVATYPE_NOT_FOUND_MM#Foo.
            instanceClass = JAVATYPE_NOT_FOUND_PREFIX + metaObject;
        } else {
            instanceClass = metaClass.getInstanceClassName();
        }
        instanceClass += arraySuffix;
        return instanceClass;
    }

    /**
     * Metamodel types, and the names Class, Enum and Package in any case, go through metamodel
     * resolution; every other type asks TypeKind for its Java class name.
     */
    private String resolveClassName(TypeKind type) throws CompileException {
        String result = null;

        if (type instanceof TypeKind.MetaModelType || type.getTypeName().equalsIgnoreCase("Class") //$NON-NLS-1$
                || type.getTypeName().equalsIgnoreCase("Enum") //$NON-NLS-1$
                || type.getTypeName().equalsIgnoreCase("Package")) { //$NON-NLS-1$
            result = resolveMetaObjectJavaClassName(type.getTypeName());
        } else {
            result = type.getJavaClassName(null);
        }
        return result;
    }

    private ActionParameter createActionParameter(BasicParameter parameter) throws CompileException {
        return new ActionParameter(parameter.getName(),
                resolveClassName(TypeKind.parse(parameter.getTypeKind(), parameter.getTypeName())));
    }

    /**
     * A missing body defaults to the JavaQuery body for parts held under the feature named
     * "query", to the JavaAction body for any other rule part, and to an empty string outside rule
     * parts.
     */
    private static String getCompilableBody(BasicService action) {
        String body = action.getBody();
        if (body == null) {
            if (action.eContainer() instanceof BasicQARulePart) {
                BasicQARulePart part = (BasicQARulePart) action.eContainer();
                if ("query".equals(part.eContainingFeature().getName())) { //$NON-NLS-1$
                    body = JavaQuery.getDefaultBody();
                } else {
                    body = JavaAction.getDefaultBody();
                }
            } else {
                body = ""; //$NON-NLS-1$
            }
        }
        return body;
    }

}
