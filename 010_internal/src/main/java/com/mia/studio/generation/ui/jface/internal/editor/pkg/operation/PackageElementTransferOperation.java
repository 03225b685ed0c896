/*
 * Builds child operations that copy, duplicate or move scenarios and actions into a target package
 * and category. For each element it makes a create operation from the element's data and copies
 * its macro properties onto it. For a move, a delete of the source element is paired with the
 * create in a nested composite that runs the delete first. With duplicate set, each created
 * element gets a numbered name that is unused in the source element's meta object. Elements that
 * are neither scenarios nor actions are skipped.
 */
package com.mia.studio.generation.ui.jface.internal.editor.pkg.operation;

import com.mia.studio.generation.core.util.PackageElementReference;
import com.mia.studio.generation.ui.jface.internal.dnd.PackageElementDNDSupport;
import com.mia.studio.generation.ui.jface.internal.project.Messages;

import java.text.MessageFormat;
import java.util.List;

import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MacroService;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.PackageElement;
import scriptor.generic.kernel.Scenario;

public class PackageElementTransferOperation extends CompositePackageEditionOperation {

	private boolean duplicate = false;

	public PackageElementTransferOperation(scriptor.generic.kernel.Package targetPackage, Category targetCategory,
			List<PackageElement> elementsToTransfert, boolean duplicate) {
		// This short form never forces a move and disallows internal transfer, so elements are
		// only copied or duplicated.
		this(targetPackage, targetCategory, elementsToTransfert, false, false, duplicate);
	}

	public PackageElementTransferOperation(scriptor.generic.kernel.Package targetPackage, Category targetCategory,
			List<PackageElement> elementsToTransfert, boolean move, boolean allowInternalTransfer, boolean duplicate) {
		super(Messages.PackageElementTransferOperation_TransferElement);

		this.duplicate = duplicate;

		for (PackageElement element : elementsToTransfert) {
			// An element is moved when move is set, or when internal transfer is allowed and the
			// drag-and-drop rules accept it for this target.
			addTransfer(targetPackage, targetCategory, element, move || (allowInternalTransfer
					&& PackageElementDNDSupport.isAllowedInternalTransfer(targetPackage, targetCategory, element)));
		}
	}

	private void addTransfer(scriptor.generic.kernel.Package targetPackage, Category targetCategory,
			PackageElement element, boolean move) {
		AbstractPackageEditionOperation operation = null;
		AbstractPackageEditionOperation deleteOperation = null;

		if (element instanceof Scenario) {
			Scenario scenario = (Scenario) element;
			String name = getScenarioName(scenario, duplicate);

			operation = new ScenarioLifecycleOperation(targetPackage, targetCategory.getMetaObject(),
					targetCategory.getName(), name, true, scenario.getGenerationSteps(), scenario.getVisibility(),
					new PackageElementReference(scenario.getService()), move);

			copyProperties(element, (IMacroPropertyAwareOperation) operation);

			if (move) {
				deleteOperation = new ScenarioLifecycleOperation(element.getPackage(), element.getCategory(),
						element.getName(), false);
			}
		} else if (element instanceof MOFAction) {
			MOFAction action = (MOFAction) element;
			MetaObjectFacade returnMeta = null;
			String name = getActionName(action, duplicate);

			if (action instanceof MacroService) {
				returnMeta = ((MacroService) action).getMetaObjectFacade();
			}

			operation = ScriptLifecycleOperation.newCreateOperation(targetPackage, element.getKind(),
					new ManageableAction.Declaration(targetCategory, name, ((MOFAction) element).getParameters(),
							((MOFAction) element).getReturnType()),
					action.getSource(), returnMeta, move);

			copyProperties(element, (IMacroPropertyAwareOperation) operation);

			if (move) {
				deleteOperation = ScriptLifecycleOperation.newDeleteOperation(action);
			}
		}

		// The delete is added before the create. Undo of the nested composite therefore reverts
		// the create first and then restores the deleted source.
		if ((operation != null) && (deleteOperation != null)) {
			CompositePackageEditionOperation moveOp = new CompositePackageEditionOperation(
					MessageFormat.format(Messages.PackageElementTransferOperation_MoveElement, element.getName()));
			moveOp.add(deleteOperation);
			moveOp.add(operation);
			add(moveOp);
		} else if (operation != null) {
			add(operation);
		}
	}

	private static String getActionName(MOFAction action, boolean rename) {
		String name = action.getName();

		// Example: if an action "build" with 2 parameters exists, the loop tries "build1", then
		// "build2", and so on. It stops at the first name with no action of that name and
		// parameter count in the source element's own meta object facade.
		if (rename) {
			int count = 1;
			while (action.getMetaObjectFacade()
					.getAction(new ManageableAction.Signature(name, action.getParameters().length)) != null) {
				name = MessageFormat.format("{0}{1}", action.getName(), count++); //$NON-NLS-1$
			}

			return name;
		}

		return name;
	}

	private static String getScenarioName(Scenario scenario, boolean rename) {
		String name = scenario.getName();

		if (rename) {
			int count = 1;
			// Scenarios are checked by name alone, so "flow" becomes "flow1" when "flow" exists,
			// then "flow2", and so on.
			while (scenario.getMetaObjectFacade().getScenario(name) != null) {
				name = MessageFormat.format("{0}{1}", scenario.getName(), count++); //$NON-NLS-1$
			}

			return name;
		}

		return name;
	}
}
