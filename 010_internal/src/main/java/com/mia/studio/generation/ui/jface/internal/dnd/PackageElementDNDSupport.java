package com.mia.studio.generation.ui.jface.internal.dnd;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.IAdapterUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.editor.IEditorUtils;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.operation.PackageElementTransferOperation;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEffect;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Control;

import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.DuplicateNameException;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.Package;
import scriptor.generic.kernel.PackageElement;
import scriptor.generic.kernel.Project;
import scriptor.generic.kernel.Scenario;

/**
 * This class provides a utility method to initialize the <em>drag</em> or <em>drop</em> 
 * operation for a viewer.
 */
public final class PackageElementDNDSupport {
	
	/** Package element already exist. */
	private static final List<PackageElement> ELEMENT_ALREADY_EXIST = new ArrayList<PackageElement>();
	
	/** Drop target unique identifier. */
	public static final String DROP_TARGET = PackageElementDNDSupport.class.getName() + ".dropTarget";
	
	/** Drag source unique identifier. */
	public static final String DRAG_SOURCE = PackageElementDNDSupport.class + ".dragSource";
	
	/** 
	 * Define the drop handler to apply to process a drop item.
	 */
	public interface DropHandler {
		
		/**
		 * Handles the drop of package element elements.
		 * @param elements the list of elements amonf {@link PackageElement} to drop
		 * @param operation operation, cf. {@link DND#DROP_COPY} or {@link DND#DROP_MOVE}
		 * @param targetObject the target object to drop onto
		 */
		void acceptDrop(List<PackageElement> elements, int operation, Object targetObject);
	}
	
	/** 
	 * Default drop handler to apply in scenario tree viewer.
	 */
	public static class DefaultDropHandler implements DropHandler {
		
		/** Package. */
		private final Package fPackage;
		
		//------------------------------------//
		//----------- CONSTRUCTOR ------------//
		//------------------------------------//
		
		/**
		 * Constructor
		 * @param aPackage the project package of the scenario tree
		 */
		public DefaultDropHandler(final Package aPackage) {
			fPackage = aPackage;
			
		}
		
		//------------------------------------//
		//--------- PRIVATE METHODS ----------//
		//------------------------------------//
		
		private static final Category getCategory(final Object targetObject) {
			Category category = null;
			if(targetObject instanceof Category) {
				category = (Category) targetObject;
			} else if(targetObject instanceof MetaObjectFacade) {
				// Dropping on a meta object facade sends the elements to its category named
				// "default".
				category = ((MetaObjectFacade) targetObject).getCategory("default");
			} else if(targetObject instanceof PackageElement) {
				category = ((PackageElement) targetObject).getCategory();
			}
			return category;
		}
		
		/**
		 * Handles the drop of package element elements.
		 * @param elements the list of elements amonf {@link PackageElement} to drop
		 * @param operation operation, cf. {@link DND#DROP_COPY} or {@link DND#DROP_MOVE}
		 * @param targetObject the target object to drop onto
		 */
		public final void acceptDrop(final List<PackageElement> elements, final int operation, final Object targetObject) {
			// Targets that are not a category, facade or package element are ignored and nothing
			// happens.
			final Category category = getCategory(targetObject);
			if (category != null) {
				// filterElements also fills the shared list of elements that already exist, so it
				// must run before getElementsAlreadyExist is read.
				final List<PackageElement> candidates = filterElements(fPackage, category, elements, operation == DND.DROP_MOVE);
				List<PackageElement> elementsToDuplicate = getElementsAlreadyExist();
				PackageElementTransferOperation ope = null;
				if(!candidates.isEmpty()) {
					// The operation is given only the candidates, with
					// the last flag false; the clashing elements get a second operation with that
					// flag true.
					ope = new PackageElementTransferOperation(fPackage, category, 
							candidates, operation == DND.DROP_MOVE, 
							true, 
							false);
				}
				if(!elementsToDuplicate.isEmpty()) {
					PackageElementTransferOperation duplicateElementsOperation = new PackageElementTransferOperation(
							fPackage, category, elementsToDuplicate, operation == DND.DROP_MOVE, true, true);
					duplicateElementsOperation.configureForActiveEditor();
					if(ope == null) {
						ope = duplicateElementsOperation;
					} else {
						// When both kinds are present they run as one operation, so a single undo
						// reverts the whole drop.
						ope.add(duplicateElementsOperation);
					}
				}
				if(ope != null) {
					ope.configureForActiveEditor();
					try {
						ViewUtils.runUndoableOperation(ope, null, null);
						// Only one group is passed on to open its editor, the candidates coming
						// first.
						if(!candidates.isEmpty()) {
							dropDone(targetObject, operation, candidates);
						} else if(!elementsToDuplicate.isEmpty()) {
							dropDone(targetObject, operation, elementsToDuplicate);
						}
					} catch (ExecutionException e) {
						// A failed operation is only logged; no editor is opened.
						MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
					}
				}
			}
		}
		
		/**
		 * Method called when drop operation was done
		 * @param dropTarget the target object to drop onto
		 * @param dropType operation, cf. {@link DND#DROP_COPY} or {@link DND#DROP_MOVE}
		 * @param droppedElements the elements dropped {@link PackageElement}
		 */
		protected void dropDone(final Object dropTarget, final int dropType, final List<PackageElement> droppedElements) {
			// Opens the editor of the first dropped element that can be found in the target
			// category after the drop.
			PackageElement element = null;
			Category category = getCategory(dropTarget);
			if(category != null) {
				L0:for (final PackageElement sourceElement : droppedElements) {
					if(element != null) {
						 break;
					 }
					 if(sourceElement instanceof Scenario) {
						 for (final Scenario scenario : category.getScenarios()) {
							 // Scenarios are matched by name; the first match ends the search
							 // through the labelled continue and the break at the top of the loop.
							 if(scenario.getName().equals(sourceElement.getName())) {
								 element = scenario;
								 continue L0;
							 }
						}
					 } else if(sourceElement instanceof MOFAction) {
						 final MOFAction action = (MOFAction) sourceElement;
						 // Actions are matched by signature; a miss leaves element null and the
						 // search goes on.
						 element = category.getAction(action.getSignature());
					 }
				 }
			}
			if(element != null) {
				IEditorUtils.INSTANCE.openPackageEditorFor(element);
			}
		}
	}
	
	
	//-----------------------------------//
	//------------ CONSTRUCTOR ----------//
	//-----------------------------------//
	
	/**
	 * Constructor
	 */
	private PackageElementDNDSupport() {}
	
	//-----------------------------------//
	//------------ STATIC METHODS -------//
	//-----------------------------------//
	
	/**
	 * Configures the given control as a <code>drop target</code>
	 * @param control
	 * @param handler the handler which handles the drop operation
	 */
	private static void configureDropTarget(final Control control, final DropHandler handler) {
		// DROP_DEFAULT is accepted so the listener can turn it into a move.
		final DropTarget dropTarget = new DropTarget(control, DND.DROP_COPY | DND.DROP_LINK | DND.DROP_MOVE | DND.DROP_DEFAULT);
		dropTarget.setTransfer(new Transfer[] {PackageElementTransfer.INSTANCE});
		dropTarget.addDropListener(new DropTargetAdapter() {
			public void dragEnter(final DropTargetEvent event) {
				// default to DND.DROP_MOVE if DND.DROP_DEFAULT:
				if (event.detail == DND.DROP_DEFAULT) {
					event.detail = DND.DROP_MOVE;
				}
			}
			
			public void dragOperationChanged(final DropTargetEvent event) {
				// default to DND.DROP_MOVE if DND.DROP_DEFAULT:
				if (event.detail == DND.DROP_DEFAULT) {
					event.detail = DND.DROP_MOVE;
				}
			}
			
			@SuppressWarnings("unchecked")
			public void drop(final DropTargetEvent event) {
				
				// A link is treated as a copy.
				switch (event.detail) {
				case DND.DROP_COPY:
				case DND.DROP_LINK:
					// event.item is null when the drop is not over an item; the target is then
					// null.
					handler.acceptDrop(
							(List<PackageElement>) event.data,
							DND.DROP_COPY,
							event.item == null ? null : event.item.getData()
					);
					
					break;
				case DND.DROP_MOVE:
					handler.acceptDrop(
							(List<PackageElement>) event.data,
							DND.DROP_MOVE,
							event.item == null ? null : event.item.getData()
					);		
					
					
					break;
					
					
				default:
					DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), 
							MessageFormat.format("Unsupported operation {0}", event.detail));
				}
			}
			
		});
		
		final DropTargetEffect effect = new DropTargetEffect(control);
		dropTarget.setDropTargetEffect(effect);
		// The target is stored on the control so that install can dispose it before installing a
		// new one.
		control.setData(DROP_TARGET, dropTarget);
	}
	
	/**
	 * Configures the given control as a <em>drag source</em>
	 * @param control
	 * @param selectionProvider the selection provider that supplies the dragged elements
	 */
	private static void configureDragSource(final Control control, final ISelectionProvider selectionProvider) {
		final DragSource dragSource = new DragSource(control, DND.DROP_COPY | DND.DROP_LINK | DND.DROP_MOVE);
		dragSource.setTransfer(new Transfer[] {PackageElementTransfer.INSTANCE});
		dragSource.addDragListener(new DragSourceAdapter() {
			public void dragSetData(final DragSourceEvent event) {
				if(selectionProvider.getSelection().isEmpty()) {
					// An empty selection gives an empty list, so the drop receives no elements.
					event.data = Collections.emptyList();
				} else {
					// Categories and facades are expanded into all their package elements.
					event.data = getAllPackageElements(((IStructuredSelection) selectionProvider
							.getSelection()).toList());
				}
			}
		});
		control.setDragDetect(true);
		control.setData(DRAG_SOURCE, dragSource);
	}
	
	/**
	 * Gets the complete list of package elements according to the selected elements.
	 * @param objects the elements selected by the user
	 * @return list of corresponding package elements {@link PackageElement}
	 */
	public static List<PackageElement> getAllPackageElements(final List<?> objects) {
		List<PackageElement> result = new ArrayList<PackageElement>(objects.size());
		for (Object obj : objects) {
			// An object that adapts to a package element is taken as it is; only objects that do
			// not adapt are expanded by type.
			PackageElement elt = IAdapterUtils.adapt(obj, PackageElement.class);
			if(elt == null && obj instanceof Category) {
				result.addAll(((Category) obj).getPackageElements());
			} else if(elt == null && obj instanceof MetaObjectFacade) {
				result.addAll(((MetaObjectFacade) obj).getPackageElements());
			} else if(elt != null) {
				result.add(elt);
			}
		}
		return result;
	}
	
	/**
	 * Filters the given list of package elements so the result list contains only element 
	 * which does not exist in the active editor.
	 * @param targetPackage the target package of the transfer
	 * @param targetCategory the target category of the transfer
	 * @param list the list of package elements
	 * @param move if <code>true</code> an element can has the same name of an existing element less the element to move.
	 * @return filtered result list
	 */
	public static List<PackageElement> filterElements(final Package targetPackage, 
			final Category targetCategory, final List<PackageElement> list, 
			final boolean move) {
		List<PackageElement> result = new ArrayList<PackageElement>(list.size());
		// The list is shared and static, so each call replaces what the previous call left; read
		// it before filtering again.
		ELEMENT_ALREADY_EXIST.clear();
		
		// Elements that are neither scenarios nor actions are dropped from both lists.
		for (PackageElement elt : list) {
			if(elt instanceof Scenario) {
				if(!scenaorioIsAlreadyExist((Scenario) elt, targetPackage, targetCategory, move)) {
					result.add(elt);
				} else {
					ELEMENT_ALREADY_EXIST.add(elt);
				}
			} else if(elt instanceof MOFAction) {
				final MOFAction action = (MOFAction) elt;
				if(!actionIsAlreadyExist(action, targetPackage, targetCategory, move)) {
					result.add(elt);
				} else {
					ELEMENT_ALREADY_EXIST.add(elt);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Gets the list containing {@link PackageElement} which already exist in the target package.
	 * @return read-only list of {@link PackageElement}
	 */
	public static List<PackageElement> getElementsAlreadyExist() {
		// The view is live, so it changes at the next filterElements call.
		return Collections.unmodifiableList(ELEMENT_ALREADY_EXIST);
	}
	
	/**
	 * Adapt the selected elements to {@link PackageElement}.
	 * @param list elements to adapt
	 * @return list containing only {@link PackageElement}
	 */
	public static List<PackageElement> getPackageElements(List<?> list) {
		List<PackageElement> result = new ArrayList<PackageElement>();
		if(list != null) {
			for (Object obj : list) {
				PackageElement elt = IAdapterUtils.adapt(obj, PackageElement.class);
				if(elt != null) {
					result.add(elt);
				}
			}
		}
		return Collections.unmodifiableList(result);
	}
	
	/**
	 * Returns <code>true</code> if the given package element can be transferred 
	 * into the target package and category. 
	 * @param targetPackage target package
	 * @param targetCategory the target category 
	 * @param packageElement the package element to transfer
	 * @return <code>true</code> if the package element can be transferred into the target package and category.
	 */
	public static boolean isAllowedInternalTransfer(final Package targetPackage, 
			final Category targetCategory, final PackageElement packageElement) {
		
		// Only a change of category inside the same package is allowed; a move within the same
		// category is not.
		if(targetPackage != null && targetCategory != null && 
				targetPackage.equals(packageElement.getPackage()) && !targetCategory.equals(packageElement.getCategory())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Installs a drop support on the target control. 
	 * @param control target control
	 * @param handler handler which handles the drop operation 
	 * @param selectionProvider the selection provider that supplies the dragged elements
	 */
	public static void install(final Control control, final PackageElementDNDSupport.DropHandler handler, 
			final ISelectionProvider selectionProvider) {
		
		// Dispose previous <em>drop target</em>
		DropTarget target = (DropTarget) control.getData(DROP_TARGET);
		if(target != null) {
			target.dispose();
		}
		
		// Dispose previous <em>drag source</em>
		DragSource source = (DragSource) control.getData(DRAG_SOURCE);
		if(source != null) {
			source.dispose();
		}
		
		// Configure the new <em>drop target</em>
		configureDropTarget(control, handler);
		
		// Without a selection provider the control only accepts drops.
		if(selectionProvider != null) {
			configureDragSource(control, selectionProvider);
		}
	}
	
	/**
	 * Gets <code>true</code> if the target package contains an action having 
	 * the same name and the same parameters.
	 * @param action the action to analyze
	 * @param targetPackage target package
	 * @param targetCategory target category
	 * @param move if <code>true</code> an action can has the same name of an existing element less the element to move.
	 * @return <code>true</code> if the target package contains an action having 
	 * the same name and the same parameters, <code>false</code> otherwise
	 */
	private static boolean actionIsAlreadyExist(final MOFAction action, 
			final Package targetPackage, final Category targetCategory, 
			final boolean move) {
		boolean exist = false;
		try {
			boolean transferInterProject = !action.getPackage().getProject().getBundleSymbolicName().equals(targetPackage
					.getProject().getBundleSymbolicName());
			// A project that includes the source artefact among its packages counts as the same
			// project.
			if(transferInterProject && aggregates(targetPackage.getProject(), action.getPackage().getArtefact())) {
				transferInterProject = false;
			}
			final boolean transferInterMetaObject = !action.getMetaObjectFacade().getMetaObject().equals(targetCategory
					.getMetaObject().getMetaObject());
			// Across projects or meta objects the target package checks the declaration, which
			// throws DuplicateNameException on a clash.
			if(transferInterProject || transferInterMetaObject) {
				targetPackage.checkDeclaration(new ManageableAction.Declaration(
						targetCategory,
						action.getName(),
						action.getParameters(),
						action.getReturnType()
					));
			} else {
				// Within the same project and meta object a copy always clashes, while a move
				// never does.
				if(!move) {
					exist = true;
				}
			}
		} catch (DuplicateNameException e) {
			exist = true;
		}
		
		return exist;
	}
	
	/**
	 * Gets if the given project aggregates the artefact.
	 * @param project project 
	 * @param artefact the artefact to check
	 * @return <code>true</code> if the given project aggregates the artefact, <code>false</code> otherwise
	 */
	private static boolean aggregates(final Project project, final MSArtefact artefact) {
		boolean result = false;
		// The loop does not stop at the first match; the result is the same either way.
		for (Package pkg : project.getListPackages(false)) {
			if(pkg.getArtefact().equals(artefact)) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Checks if the target package contains a scenario having the same name.
	 * @param scenario the scenario
	 * @param targetPackage target package
	 * @param targetCategory target category
	 * @param move if <code>true</code> a scenario can has the same name of an existing element less the element to move.
	 * @return <code>true</code> if the target package contains an scenario having 
	 * the same name, <code>false</code> otherwise
	 */
	private static boolean scenaorioIsAlreadyExist(final Scenario scenario, 
			final Package targetPackage, final Category targetCategory, 
			final boolean move) {
		boolean exist = false;
		try {
			boolean transferInterProject = !scenario.getPackage().getProject().getBundleSymbolicName().equals(targetPackage
					.getProject().getBundleSymbolicName());
			if(transferInterProject && aggregates(targetPackage.getProject(), scenario.getPackage().getArtefact())) {
				transferInterProject = false;
			}
			final boolean transferInterMetaObject = !scenario.getMetaObjectFacade().getMetaObject().equals(targetCategory
					.getMetaObject().getMetaObject());
			if(transferInterProject || transferInterMetaObject) {
				// Scenarios are checked by name only within the target category's meta object.
				targetPackage.checkScenarioDeclaration(targetCategory.getMetaObject(), scenario.getName());
			} else { 
				// As for actions, a copy in the same place always clashes and a move never does.
				if(!move) {
					exist = true;
				}
			}
		} catch (DuplicateNameException e) {
			exist = true;
		}
		
		return exist;
	}
}
