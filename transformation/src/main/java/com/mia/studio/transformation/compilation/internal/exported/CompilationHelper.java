package com.mia.studio.transformation.compilation.internal.exported;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.studio.kernel.compiler.ImportSet;
import com.mia.studio.kernel.compiler.internal.DefaultActionCompiler;

import scriptor.trans.io.model.BasicItem;
import scriptor.trans.io.model.BasicQARulePart;
import scriptor.trans.io.model.BasicRule;
import scriptor.trans.io.model.BasicRuleSet;
import scriptor.trans.io.model.BasicService;

/**
 * Names and imports of the Java sources generated from services, shared by the engine and the
 * service compiler.
 */
public final class CompilationHelper {

	private CompilationHelper() {
	}

	/**
	 * The imports of every generated source: the engine's API, EMF, and the packages of the
	 * metamodels' generated classes.
	 */
	public static ImportSet getDefaultImportSet(final MetamodelDefinition[] metamodels) {
		ImportSet result = new ImportSet();
		result.addImport("java.util.*"); //$NON-NLS-1$
		result.addImport("com.mia.openapi.trans.*"); //$NON-NLS-1$
		result.addImport("com.mia.resource.MiaResource"); //$NON-NLS-1$
		result.addImport("org.eclipse.emf.ecore.*"); //$NON-NLS-1$
		for (MetamodelDefinition metamodel : metamodels) {
			for (EPackage ePackage : metamodel.getRootEPackages()) {
				// Dynamic packages are instances of the EMF classes themselves, which generate no
				// classes to import, so only generated package classes add an import.
				Class<?> instanceClass = ePackage.getClass();
				if (!instanceClass.getName().startsWith("org.eclipse.emf.ecore.impl.")) { //$NON-NLS-1$
					String packageName = instanceClass.getPackage().getName();
					// Generated package classes sit in "x.impl" and their interfaces in "x":
					// "com.acme.model.impl" drops its 5 characters ".impl" and gives the import
					// "com.acme.model.*".
					if (packageName.endsWith(".impl")) { //$NON-NLS-1$
						packageName = packageName.substring(0, packageName.length() - 5);
					}
					result.addImport(packageName + ".*"); //$NON-NLS-1$
				}
			}
		}
		return result;
	}

	/** "ruleSet" */
	public static String getQualifiedName(final BasicRuleSet ruleSet) {
		return ruleSet.getName();
	}

	/** "root\rule\query" */
	public static String getQualifiedName(final BasicQARulePart part) {
		// The part must be held directly by a BasicRule, or the cast throws; its segment is the
		// name of the feature holding it, such as "query".
		return getRuleQualifiedName((BasicRule) part.eContainer()) + '\\' + part.eContainingFeature().getName();
	}

	/** The service's container's qualified name, then its name. */
	public static String getQualifiedName(final BasicService service) {
		EObject container = service.eContainer();
		// A service held by neither a part nor an item gets an empty owner, so its name starts
		// with a backslash, as in "\service".
		String owner = container instanceof BasicQARulePart ? getQualifiedName((BasicQARulePart) container)
				: container instanceof BasicItem ? ((BasicItem) container).getName() : ""; //$NON-NLS-1$
		return owner + '\\' + service.getName();
	}

	private static String getRuleQualifiedName(final BasicRule rule) {
		// Walks up the parents: rule "b" under root rule "a" gives "a\b".
		return rule.getParent() == null ? rule.getName() : getRuleQualifiedName(rule.getParent()) + '\\' + rule.getName();
	}

	/** The rule set a rule belongs to. */
	public static BasicRuleSet getRuleSet(final BasicRule rule) {
		BasicRule root = rule;
		while (root.getParent() != null) {
			root = root.getParent();
		}
		// Only the topmost rule is held by the rule set; the cast throws when it is held by
		// anything else.
		return (BasicRuleSet) root.eContainer();
	}

	/**
	 * The package of a query or an action, under its rule set's: one segment per rule of its path
	 * and one for the part.
	 */
	public static String getRulePartRawJavaPackageName(final String ruleSetJavaPackageName, final String rulePartQualifiedName) {
		// Backslashes become dots before the segments are mapped: "pkg" and "a\b\query" give
		// "pkg." followed by the mapping of "a.b.query".
		return ruleSetJavaPackageName + '.' + DefaultActionCompiler.getJavaPackageName(rulePartQualifiedName.replace('\\', '.'));
	}
}
