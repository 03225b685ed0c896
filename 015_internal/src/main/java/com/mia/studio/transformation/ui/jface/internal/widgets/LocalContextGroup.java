/*
 * Shows a tree of local transformation contexts, their variables and the content of their values,
 * either in a plain composite with a side tool bar or in a forms Section. Callers create the
 * content, then set the input, parent context and error. LocalContentProvider turns the input into
 * rows and wraps each variable, reflective Java field and EMF feature in an IField, while
 * LocalLabelProvider renders each row kind as a styled "name : type = value" label. A
 * ParentContext row is placed first and any error row last; NullValueFilter hides field rows whose
 * value is null or empty, and the Browse action opens the first selected element in an editor or
 * the EMF browser.
 */
package com.mia.studio.transformation.ui.jface.internal.widgets;

import com.mia.common.Resolvable;
import com.mia.common.util.Strings;
import com.mia.openapi.trans.LocalContext;
import com.mia.resource.MiaEcoreUtil;
import com.mia.resource.VisibilityKind;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.utils.ImageUtils;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.editor.ITransformationEditorHelper;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.utils.ITransformationUIConstants;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationImageUtils;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationViewHelper;
import com.mia.studio.transformation.ui.jface.internal.viewers.UnitElementLabelProvider;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.facet.util.emf.core.IBrowserRegistry;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

import scriptor.trans.rules.EvaluationException;
import scriptor.trans.rules.RuleContext;
import scriptor.trans.rules.TypeKind;
import scriptor.trans.rules.Variable;
import scriptor.trans.rules.internal.AbstractContext;
import scriptor.trans.rules.internal.ServiceResultContext;
import scriptor.trans.trace.TracedLocalContext;
import scriptor.trans.trace.TracedMIAObject;
import scriptor.trans.trace.TracedMIAObject.TypeValue;

/**
 * Utility {@link IWidgetGroup} implementation to display local contexts and
 * traces.
 * 
 */
public class LocalContextGroup implements IWidgetGroup {

	// -- Fields --

	private TreeViewer fViewer;
	/**
	 * Kept so that input given before createContent is applied once the viewer is built; setInput
	 * also forwards it to a viewer that already exists.
	 */
	private Object fInput;
	/**
	 * Top-level control returned by createContent: a Section in the forms variant, a plain
	 * Composite otherwise; setTitle relies on this to tell the two variants apart.
	 */
	private Control fControl;
	/**
	 * Shown as an extra last root row; the content provider reads it only when root elements are
	 * recomputed, so setting it alone does not change the tree.
	 */
	private Throwable fError;

	/**
	 * Null unless a parent context with at least one variable name was given; when set, it appears
	 * as the first root row.
	 */
	private ParentContext fParentContext;

	// -- Instantiation --

	public LocalContextGroup() {}

	@Override
	public void createContent(final Composite parent) {
		// Without a toolkit the plain variant is built, which is the only one that includes the
		// Browse tool bar.
		createContent(parent, null);
	}

	/**
	 * Must run before actionBrowse or the selection accessors, since those dereference the viewer
	 * created here.
	 */
	public void createContent(final Composite parent, final FormToolkit toolkit) {
		if (toolkit == null) {
			fControl = createBasicContent(parent);
		} else {
			fControl = createFormContent(parent, toolkit);
		}
	}

	// -- Basic content creation --

	private Control createFormContent(final Composite parent,
			final FormToolkit toolkit) {
		// Forms variant: a titled Section whose client is the tree; it adds no tool bar, so Browse
		// is reached only through the context menu or a double-click.
		final Section section = toolkit.createSection(parent,
				Section.TITLE_BAR);

		section.setText(Messages.ContextGroup_LocalContext);
		section.setLayout(new FillLayout());

		// Table
		final Composite tableContainer = toolkit.createComposite(section);

		// TreeColumnLayout sizes the single column from the weight set in configureViewer, so it
		// is installed on the tree's direct parent.
		final TreeColumnLayout tableLayout = new TreeColumnLayout();
		tableContainer.setLayout(tableLayout);

		final Tree tree = toolkit.createTree(tableContainer, SWT.MULTI
				| SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);

		fViewer = new TreeViewer(tree);
		configureViewer(fViewer, tableLayout);

		section.setClient(tableContainer);

		return section;
	}

	private Control createBasicContent(final Composite parent) {
		final Composite container = new Composite(parent, SWT.NONE);
		// Two columns: the tree takes the first one and grabs all extra space, and the vertical
		// tool bar sits in the second.
		container.setLayout(new GridLayout(2, false));

		// Table
		final Composite tableContainer = new Composite(container, SWT.NONE);
		tableContainer.setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, true));

		final TreeColumnLayout tableLayout = new TreeColumnLayout();
		tableContainer.setLayout(tableLayout);

		fViewer = new TreeViewer(tableContainer, SWT.MULTI | SWT.FULL_SELECTION
				| SWT.V_SCROLL | SWT.H_SCROLL);
		configureViewer(fViewer, tableLayout);

		// Tool-bar
		final ToolBar toolBar = new ToolBar(container, SWT.FLAT | SWT.VERTICAL);
		final ToolBarManager tbManager = new ToolBarManager(toolBar);

		// Static population, so Browse is always present on the tool bar.
		populateToolBar(tbManager);

		return container;
	}

	private void populateToolBar(final ToolBarManager manager) {
		// dynamic=false adds Browse whatever is selected; showLabel=false leaves the tool bar item
		// without text.
		populateContributionManager(manager, false, false);

		manager.update(true);
	}

	/**
	 * Shared by the tool bar (static, no label) and the context menu (dynamic, labelled). In
	 * dynamic mode the selection is checked while the menu is built, so Browse appears only when
	 * the first selected element maps to a Resolvable or an EObject.
	 */
	protected final void populateContributionManager(
			final IContributionManager manager, final boolean showLabel,
			final boolean dynamic) {
		// Browse; display if static or if a resolvable/EObject is selected
		if (!dynamic
				|| getSelectedResolvable() != null
				|| getSelectedObject() != null) {

			final IAction action = new Action() {
				@Override
				public void run() {
					actionBrowse();
				}
			};

			if (showLabel) {
				action.setText(Messages.LocalContextGroup_Browse);
			}

			manager.add(action);
		}
	}

	private void configureViewer(final TreeViewer viewer,
			final TreeColumnLayout tableLayout) {
		// A single column holds the whole label; with weight 100 and no other column it takes the
		// full width of the tree.
		final TreeViewerColumn viewerColumn = new TreeViewerColumn(viewer,
				SWT.LEAD);
		viewerColumn.setLabelProvider(new LocalLabelProvider());

		viewer.setContentProvider(new LocalContentProvider());

		if (tableLayout != null) {
			tableLayout.setColumnData(viewerColumn.getColumn(),
					new ColumnWeightData(100));
		}

		// Double-click runs the same Browse logic on the current selection.
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(final DoubleClickEvent event) {
				actionBrowse();
			}
		});

		// The filter is applied to every row and hides field rows whose value is null or empty.
		viewer.addFilter(new NullValueFilter());

		// Applies input that was set before the viewer existed.
		if (getInput() != null) {
			viewer.setInput(getInput());
		}

		final MenuManager menMan = new MenuManager();
		// With remove-all-when-shown the menu is emptied and rebuilt by the listener each time it
		// opens, so its items follow the current selection.
		menMan.setRemoveAllWhenShown(true);

		final Menu menu = menMan.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);

		menMan.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(final IMenuManager manager) {
				manager.removeAll();
				// Dynamic and labelled: Browse shows its text and is present only for a selection
				// that can be browsed.
				populateContributionManager(manager, true, true);
				manager.update(true);
			}
		});
	}

	// -- Actions --

	public void actionBrowse() {
		// MIA element
		final Resolvable resolvable = getSelectedResolvable();

		// The two checks are independent: an element that is a Resolvable and also maps to an
		// EObject opens both an editor and the EMF browser.
		if (resolvable != null) {
			ITransformationEditorHelper.INSTANCE.openEditorFor(resolvable);
		}

		// MOF element
		final EObject object = getSelectedObject();

		if (object != null) {
			IBrowserRegistry.INSTANCE.browseEObject(object);
		}
	}

	/**
	 * Only the first selected element counts; a rule stack trace element maps to its source, any
	 * other element must itself be a Resolvable, and everything else gives null.
	 */
	public Resolvable getSelectedResolvable() {
		final Object selection = ((IStructuredSelection) getViewer()
				.getSelection()).getFirstElement();

		Resolvable resolvable = null;

		if (selection instanceof EvaluationException.StackTraceElement) {
			resolvable = ((EvaluationException.StackTraceElement) selection)
					.getSource();
		} else if (selection instanceof Resolvable) {
			resolvable = (Resolvable) selection;
		}

		return resolvable;
	}

	/**
	 * Maps the first selected element to an EObject: the element itself, or the value of a field
	 * row, where a traced object yields its original object; anything else gives null.
	 */
	public EObject getSelectedObject() {
		final Object selection = ((IStructuredSelection) getViewer()
				.getSelection()).getFirstElement();

		EObject object = null;

		if (selection instanceof EObject) {
			object = (EObject) selection;
		} else if (selection instanceof IField) {
			final IField field = (IField) selection;

			if (field.getValue() instanceof EObject) {
				object = (EObject) field.getValue();
			} else if (field.getValue() instanceof TracedMIAObject) {
				object = ((TracedMIAObject) field.getValue()).getOriginalObject();
			}
		}

		return object;
	}

	// -- Accessors --

	public final TreeViewer getViewer() {
		return fViewer;
	}

	public final Control getControl() {
		return fControl;
	}

	public Object getInput() {
		return fInput;
	}

	/**
	 * Giving the viewer new input makes it recompute the root rows, which also picks up the
	 * current error and parent context.
	 */
	public void setInput(final Object input) {
		fInput = input;

		if (getViewer() != null) {
			getViewer().setInput(input);
		}
	}

	public void setTitle(final String title) {
		// Only the forms variant has a title, so in the plain variant this call has no effect.
		if (fControl instanceof Section) {
			((Section) fControl).setText(title);
		}
	}

	public Throwable getError() {
		return fError;
	}

	/**
	 * No refresh happens here; the error row appears the next time root elements are requested,
	 * for example through setInput or setParentContext.
	 */
	public void setError(final Throwable error) {
		fError = error;
	}

	/**
	 * Returns the wrapper rather than the context, so the content provider can put that exact
	 * object in the tree as the parent row.
	 */
	protected ParentContext basicGetParentContext() {
		return fParentContext;
	}

	public LocalContext getParentContext() {
		LocalContext parent = null;

		if (fParentContext != null) {
			parent = fParentContext.getContext();
		}

		return parent;
	}

	/**
	 * A context with no variable names is handled like null, so no empty parent row is shown; the
	 * refresh then rebuilds the root rows with or without the parent row.
	 */
	public void setParentContext(final LocalContext parent) {
		if (parent != null && !parent.getVariableNames().isEmpty()) {
			fParentContext = new ParentContext(parent);
		} else {
			fParentContext = null;
		}

		if (getViewer() != null) {
			getViewer().refresh();
		}
	}

	// -- Inner classes --

	class LocalLabelProvider extends StyledCellLabelProvider {

		/**
		 * Dispatches on the row kind, with the field wrappers tested first; any non-null element
		 * not matched by an earlier branch falls through to updateDefault, and a null element gets
		 * only the font.
		 */
		@Override
		public void update(final ViewerCell cell) {
			final Object element = cell.getElement();

			if (element instanceof VariableField) {
				update(cell, (VariableField) cell.getElement());
			} else if (element instanceof ObjectField) {
				update(cell, (ObjectField) cell.getElement());
			} else if (element instanceof MetaField) {
				update(cell, (MetaField) cell.getElement());
			} else if (element instanceof TypeValue) {
				update(cell, (TypeValue) element);
			} else if (element instanceof Collection<?>) {
				// A collection shows as a count, for example three elements read as the
				// local-context label followed by "s[3]".
				cell.setText(MessageFormat.format("{0}s[{1}]", //$NON-NLS-1$
						Messages.ContextGroup_LocalContext,
						((Collection<?>) element).size()));
			} else if (element instanceof LocalContext) {
				cell.setImage(TransformationImageUtils
						.getImage("icons/full/eview16/context.gif")); //$NON-NLS-1$
				cell.setText(Messages.ContextGroup_LocalContext);
			} else if (element instanceof ParentContext) {
				cell.setImage(TransformationImageUtils
						.getImage("icons/full/eview16/context.gif")); //$NON-NLS-1$
				cell.setText(Messages.LocalContextGroup_ParentContext);
			} else if (element instanceof Throwable
					|| element instanceof StackTraceElement
					|| element instanceof EvaluationException.StackTraceElement) {
				// Java exceptions, Java stack frames and rule stack frames are all rendered by
				// updateError.
				updateError(cell, element);
			} else if (element instanceof ReturnValue) {
				updateReturnValue(cell, (ReturnValue) element);
			} else if (element != null) {
				updateDefault(cell, element);
			}

			// The font is set on every row, whatever branch matched.
			cell.setFont(TransformationViewHelper.getFontElement());
		}

		/**
		 * Renders "<returned-value label> : <type> = <value>"; when no type is known, the type and
		 * its " = " are left out, giving "<label> : <value>".
		 */
		private void updateReturnValue(final ViewerCell cell,
				final ReturnValue element) {

			final StyledString label = new StyledString();

			label.append(Messages.LocalContextGroup_ReturnedValue);
			label.append(' ');
			label.append(':');
			label.append(' ');

			if (element.getType() != null) {
				label.append(
						element.getType().getTypeName(),
						ITransformationUIConstants.STYLE_TYPE);

				label.append(' ');
				label.append('=');
				label.append(' ');
			}

			label.append(LocalContextGroup.getTextForDisplay(element.getValue()));

			cell.setText(label.toString());
			cell.setStyleRanges(label.getStyleRanges());
			cell.setImage(TransformationImageUtils
					.getVisibilityImage(VisibilityKind.PRIVATE));
		}

		/**
		 * Three layouts: an exception reads "<thrown-error label> = <message>" in error style with
		 * an error icon; a rule stack frame reads at <kind> "<source>" with its source's icon
		 * carrying an error mark at the bottom left; anything else, such as a Java
		 * StackTraceElement, is its string form with no icon.
		 */
		private void updateError(final ViewerCell cell, final Object element) {
			final StyledString label = new StyledString();

			if (element instanceof Throwable) {
				label.append(
						Messages.LocalContextGroup_ThrownError,
						ITransformationUIConstants.STYLE_ERROR);
				label.append(' ');
				label.append('=');
				label.append(' ');
				label.append(LocalContextGroup.getTextForDisplay(((Throwable) element).getMessage()));

				cell.setImage(TransformationImageUtils
						.getImage("icons/full/eview16/error.gif")); //$NON-NLS-1$

			} else if (element instanceof EvaluationException.StackTraceElement) {
				final EvaluationException.StackTraceElement stackElem = (EvaluationException.StackTraceElement) element;

				label.append("at "); //$NON-NLS-1$
				label.append(stackElem.getSource().getKind());
				label.append(' ');
				label.append(
						'"',
						ITransformationUIConstants.STYLE_TYPE);
				label.append(LocalContextGroup.getTextForDisplay(stackElem.getSource()),
						ITransformationUIConstants.STYLE_TYPE);
				label.append(
						'"',
						ITransformationUIConstants.STYLE_TYPE);

				Image image = UnitElementLabelProvider.INSTANCE
						.getImage(stackElem.getSource());

				// The error decoration is applied only when the unit label provider returns an
				// icon; otherwise the cell gets no image.
				if (image != null) {
					image = TransformationImageUtils.addErrorDecoration(
							image, stackElem.getSource(),
							IDecoration.BOTTOM_LEFT, true);
				}

				cell.setImage(image);
			} else {
				label.append(LocalContextGroup.getTextForDisplay(element));
			}

			cell.setText(label.getString());
			cell.setStyleRanges(label.getStyleRanges());
		}

		private void updateDefault(final ViewerCell cell, final Object element) {
			// Arrays show as a count in the same format as collections; any other value uses
			// getTextForDisplay.
			if (element.getClass().isArray()) {
				cell.setText(MessageFormat.format("{0}s[{1}]", //$NON-NLS-1$
						Messages.ContextGroup_LocalContext,
						Array.getLength(element)));
			} else {
				cell.setText(LocalContextGroup.getTextForDisplay(cell.getElement()));
			}

			// Both model objects and traced objects get the meta-object icon.
			if (element instanceof EObject
					|| element instanceof TracedMIAObject) {
				cell.setImage(ImageUtils.getMetaObjectImage());
			}
		}

		/**
		 * Builds "name : Type = value" for a Java field read through reflection. For a collection
		 * or array, a single element is printed itself and more than one shows only the count,
		 * e.g. a list of four reads "= [4]"; an empty collection or a null array prints "null"
		 * because valueToDisplay stays null.
		 */
		private void update(final ViewerCell cell, final ObjectField element) {
			final StyledString label = new StyledString();

			final Object value = element.getValue();
			Object valueToDisplay = null;

			label.append(element.getField().getName());
			label.append(' ');
			label.append(':');
			label.append(' ');
			label.append(
					element.getField().getType().getName(),
					ITransformationUIConstants.STYLE_TYPE);

			int size = 0;

			// A non-array field holding a non-collection value is shown as is; collections are
			// detected from the runtime value, arrays from the declared field type.
			if (!element.getField().getType().isArray()
					&& !(value instanceof Collection<?>)) {
				valueToDisplay = value;
			} else if (value instanceof Collection<?>) {
				final Collection<?> collection = (Collection<?>) value;
				size = collection.size();

				// The label shows the element type declared by the field's generic type, when the
				// field declares one.
				final Type genericType = element.getField().getGenericType();
				if (genericType instanceof ParameterizedType
						&& ((ParameterizedType) genericType).getActualTypeArguments().length > 0) {
					label.append(((ParameterizedType) genericType).getActualTypeArguments()[0].getTypeName(),
							ITransformationUIConstants.STYLE_TYPE);
				}

				if (size == 1) {
					valueToDisplay = collection.iterator().next();
				}
			} else {
				if (value != null) {
					size = Array.getLength(value);

					if (size == 1) {
						valueToDisplay = Array.get(value, 0);
					}
				}

				// For array fields the component type name is appended after the field type name.
				label.append(element.getField().getType().getComponentType()
						.getName(),
						ITransformationUIConstants.STYLE_TYPE);
			}

			label.append(' ');
			label.append('=');
			label.append(' ');

			// Counts above one are bracketed; otherwise the single element or plain value is
			// printed.
			if (size > 1) {
				label.append('[');
				label.append(LocalContextGroup.getTextForDisplay(size));
				label.append(']');
			} else {
				label.append(LocalContextGroup.getTextForDisplay(valueToDisplay));
			}

			cell.setText(label.getString());
			cell.setStyleRanges(label.getStyleRanges());
			cell.setImage(TransformationImageUtils
					.getImage("icons/full/obj16/attribute.gif")); //$NON-NLS-1$
		}

		/**
		 * Same layout as the Java field row, but typed by the feature's EType, with collections
		 * and arrays detected from the runtime value only; the icon comes from the feature.
		 */
		private void update(final ViewerCell cell, final MetaField element) {
			final StyledString label = new StyledString();

			final Object value = element.getValue();
			Object valueToDisplay = null;

			label.append(element.getField().getName());
			label.append(' ');
			label.append(':');
			label.append(' ');
			label.append(
					element.getField().getEType().getName(),
					ITransformationUIConstants.STYLE_TYPE);

			int size = 0;

			// && binds tighter than ||, so this reads as (a non-null array) or (a collection).
			if (value != null && value.getClass().isArray()
					|| value instanceof Collection<?>) {
				if (value instanceof Collection<?>) {
					final Collection<?> collection = (Collection<?>) value;
					size = collection.size();

					if (size == 1) {
						valueToDisplay = collection.iterator().next();
					}
				} else {
					if (value != null) {
						size = Array.getLength(value);

						if (size == 1) {
							valueToDisplay = Array.get(value, 0);
						}
					}
				}
			} else {
				valueToDisplay = value;
			}

			label.append(' ');
			label.append('=');
			label.append(' ');

			if (size > 1) {
				label.append('[');
				label.append(LocalContextGroup.getTextForDisplay(size));
				label.append(']');
			} else {
				label.append(LocalContextGroup.getTextForDisplay(valueToDisplay));
			}

			cell.setText(label.getString());
			cell.setStyleRanges(label.getStyleRanges());
			cell.setImage(TransformationImageUtils.getIconFeature(element
					.getField()));
		}

		/**
		 * Renders "<type name> = <value>" with the classifier icon of the type; getTextForDisplay
		 * unwraps nested type values.
		 */
		private void update(final ViewerCell cell, final TypeValue element) {
			final StyledString label = new StyledString();

			final Object value = element.getValue();
			Object valueToDisplay = null;

			label.append(element.getType().getName(), ITransformationUIConstants.STYLE_TYPE);

			valueToDisplay = value;

			label.append(' ');
			label.append('=');
			label.append(' ');
			label.append(LocalContextGroup.getTextForDisplay(valueToDisplay));

			cell.setText(label.getString());
			cell.setStyleRanges(label.getStyleRanges());
			cell.setImage(ImageUtils.getClassifierImage(element.getType()));
		}

		/**
		 * The label reads "name : type = value"; the type part appears only when a declared
		 * Variable is found for the name, and a traced object value shows its runtime type name
		 * instead of the declared one.
		 */
		public void update(final ViewerCell cell, final VariableField element) {
			final Variable variable = element.getVariable();

			// The icon comes from the declared variable, or is the public visibility icon for a
			// name in a service result context that has none; otherwise the row has no icon.
			if (variable != null) {
				cell.setImage(TransformationImageUtils.getVariableImage(variable));
			} else if (element.getContext() instanceof ServiceResultContext) {
				cell.setImage(TransformationImageUtils
						.getVisibilityImage(VisibilityKind.PUBLIC));
			}

			final StyledString label = new StyledString();

			// An empty name gets an error-styled placeholder, and read-only names (see
			// VariableField.isReadOnly) get the read-only style.
			if (Strings.isEmpty(element.getName())) {
				label.append(
						"<missing name>", ITransformationUIConstants.STYLE_ERROR); //$NON-NLS-1$
			} else if (element.isReadOnly()) {
				label.append(
						element.getName(),
						ITransformationUIConstants.STYLE_READONLY);
			} else {
				label.append(element.getName());
			}

			if (variable != null) {
				label.append(' ');
				label.append(':');
				label.append(' ');

				if (element.getValue() instanceof TracedMIAObject) {
					label.append(((TracedMIAObject) element.getValue()).getType().getName(),
							ITransformationUIConstants.STYLE_TYPE);
				} else {
					if (variable.getType() == null) {
						label.append(
								"<missing type>", ITransformationUIConstants.STYLE_ERROR); //$NON-NLS-1$
					} else {
						label.append(
								variable.getType().getTypeName(),
								ITransformationUIConstants.STYLE_TYPE);
					}
				}
			}

			label.append(' ');
			label.append('=');
			label.append(' ');
			label.append(LocalContextGroup.getTextForDisplay(element.getValue()));

			cell.setText(label.toString());
			cell.setStyleRanges(label.getStyleRanges());
		}
	}

	/**
	 * Turns the input into tree rows, which are either raw objects or the wrappers built here;
	 * getParent resolves only field wrappers, so every other row reports no parent.
	 */
	class LocalContentProvider implements ITreeContentProvider {

		@Override
		public void dispose() {
			// Nothing to do
		}

		@Override
		public void inputChanged(final Viewer viewer, final Object oldInput,
				final Object newInput) {
			// Nothing to do
		}

		/**
		 * A collection or array of rows lists each element; a context, or a collection or array
		 * holding exactly one context, is unwrapped so its variables become the root rows. Any
		 * other input gives only the parent-context and error rows.
		 */
		@Override
		public Object[] getElements(final Object inputElement) {
			Object[] elements = new Object[] {};

			if (inputElement instanceof Collection<?>) {
				final Collection<?> list = (Collection<?>) inputElement;
				Object firstElem = null;

				if (list.size() == 1
						&& (firstElem = list.iterator().next()) instanceof LocalContext) {
					final LocalContext context = (LocalContext) firstElem;
					elements = getContextChildren(context);
				} else {
					int idx = 0;
					elements = new Object[list.size()];

					for (final Object element : list) {
						elements[idx++] = element;
					}
				}
			} else if (inputElement != null) {
				if (inputElement.getClass().isArray()) {
					Object firstElem = null;
					final int length = Array.getLength(inputElement);

					if (length == 1
							&& (firstElem = Array.get(inputElement, 0)) instanceof LocalContext) {
						final LocalContext context = (LocalContext) firstElem;
						elements = getContextChildren(context);
					} else {
						elements = new Object[length];

						for (int i = 0; i < length; i++) {
							elements[i] = Array.get(inputElement, i);
						}
					}
				} else if (inputElement instanceof LocalContext) {
					elements = getContextChildren((LocalContext) inputElement);
				}

			}

			final Throwable error = getError();
			final ParentContext parentCtx = basicGetParentContext();

			// Counts the extra root rows: the parent context goes first, the error last. E.g.
			// three rows with both set give five slots: parent at 0, the rows at 1 to 3 and the
			// error at 4.
			int addition = 0;

			if (error != null) {
				++addition;
			}

			if (parentCtx != null) {
				++addition;
			}

			if (addition > 0) {
				final Object[] newElements = new Object[elements.length
						+ addition];

				if (error != null) {
					int index = elements.length;

					if (parentCtx != null) {
						++index;
					}

					newElements[index] = error;
				}

				if (parentCtx != null) {
					newElements[0] = parentCtx;
				}

				// The original rows move one slot down only when a parent row takes slot 0.
				System.arraycopy(elements, 0, newElements,
						parentCtx == null ? 0 : 1, elements.length);

				elements = newElements;
			}

			return elements;
		}

		/**
		 * Children by row kind: contexts expand into their variables, fields into the content of
		 * their value, model objects into one MetaField per structural feature in the order the
		 * class lists them, exceptions into stack frames, and other objects into their reflective
		 * fields.
		 */
		@Override
		public Object[] getChildren(final Object parentElement) {
			Object[] objects = new Object[] {};

			if (parentElement instanceof LocalContext) {
				objects = getContextChildren((LocalContext) parentElement);
			} else if (parentElement instanceof ParentContext) {
				objects = getContextChildren(((ParentContext) parentElement).getContext());
			} else if (parentElement instanceof IField) {
				objects = ((IField) parentElement).getChildren().toArray();
			} else if (parentElement instanceof EObject) {
				final EObject eObject = (EObject) parentElement;
				final List<EStructuralFeature> features = eObject.eClass()
						.getEAllStructuralFeatures();

				objects = new Object[features.size()];

				for (int i = 0; i < objects.length; i++) {
					objects[i] = new MetaField(features.get(i), eObject);
				}
			} else if (parentElement instanceof EvaluationException) {
				// Tested before the Throwable branch, so an EvaluationException lists its rule
				// stack frames rather than Java frames.
				objects = ((EvaluationException) parentElement).getStackTraceElements();
			} else if (parentElement instanceof Throwable) {
				objects = ((Throwable) parentElement).getStackTrace();
			} else if (parentElement instanceof StackTraceElement
					|| parentElement instanceof EvaluationException.StackTraceElement) {
				// Stack trace elements have no children
			} else if (parentElement instanceof ReturnValue
					&& ((ReturnValue) parentElement).getValue() != null) {
				// A returned value expands like a field value, through getObjectContent.
				objects = getObjectContent(
						((ReturnValue) parentElement).getValue()).toArray();
			} else if (parentElement != null
					&& !TypeValue.class.isInstance(parentElement)) {
				// Type values are leaves; any other object is inspected through its reflective
				// fields.
				objects = getObjectFields(parentElement);
			}

			return objects;
		}

		@Override
		public Object getParent(final Object element) {
			Object parent = null;

			if (element instanceof ObjectField) {
				parent = ((ObjectField) element).getOwner();
			} else if (element instanceof MetaField) {
				parent = ((MetaField) element).getOwner();
			} else if (element instanceof VariableField) {
				parent = ((VariableField) element).getContext();
			}

			return parent;
		}

		@Override
		public boolean hasChildren(final Object element) {
			// Every row reports children, so each gets an expand arrow; expanding a row with
			// nothing inside just yields an empty array.
			return true;
		}

	}

	/**
	 * Marks a context as the parent of the shown one, so the label provider can tell it apart from
	 * a plain LocalContext row while getChildren still expands its variables.
	 */
	static class ParentContext {

		// -- Fields --

		private final LocalContext fContext;

		// -- Instantiation --

		public ParentContext(final LocalContext context) {
			fContext = context;
		}

		// -- Accessors --

		public LocalContext getContext() {
			return fContext;
		}

	}

	/**
	 * Row for one variable name in a context; the value is looked up in the context on every call
	 * and not cached, while the read-only flag is computed once.
	 */
	static class VariableField implements IField {

		// -- Fields --

		private final LocalContext fContext;
		private final String fName;
		private Boolean fReadOnly;

		// -- Instantiation --

		public VariableField(final LocalContext context,
				final String name) {
			fContext = context;
			fName = name;
		}

		// -- Accessors --

		@Override
		public String getName() {
			return fName;
		}

		@Override
		public Object getValue() {
			return fContext.getValue(getName());
		}

		public Variable getVariable() {
			Variable variable = null;

			// The declared variable is looked up by context kind: rule and abstract contexts are
			// asked directly, and a traced context asks its rule's context; other contexts yield
			// null, which hides the type part of the label.
			if (fContext instanceof RuleContext) {
				variable = ((RuleContext) fContext).getVariable(fName);
			} else if (fContext instanceof TracedLocalContext) {
				variable = ((TracedLocalContext) fContext).getRule()
						.getContext().findVariable(fName);
			} else if (fContext instanceof AbstractContext) {
				variable = ((AbstractContext) fContext).getVariable(fName);
			}

			return variable;
		}

		@Override
		public List<Object> getChildren() {
			return getObjectContent(getValue());
		}

		public LocalContext getContext() {
			return fContext;
		}

		/**
		 * A name is read-only when a rule context, or a traced context's rule context, has no
		 * declared variable for it; other contexts are never read-only. The result is cached in
		 * fReadOnly after the first call.
		 */
		public boolean isReadOnly() {
			if (fReadOnly == null) {
				boolean readOnly = false;

				if (fContext instanceof RuleContext) {
					readOnly = ((RuleContext) fContext).getVariable(fName) == null;
				} else if (fContext instanceof TracedLocalContext) {
					readOnly = ((TracedLocalContext) fContext).getRule().getContext().getVariable(fName) == null;
				}

				fReadOnly = readOnly;
			}

			return fReadOnly;
		}

	}

	/**
	 * Orders rows by name with String.compareTo, which is case-sensitive, so uppercase letters
	 * sort before lowercase; every compared element must be an IField or the cast fails.
	 */
	static class FieldComparator implements Comparator<Object> {

		@Override
		public int compare(final Object field1, final Object field2) {
			return ((IField) field1).getName()
					.compareTo(((IField) field2).getName());
		}

	}

	/**
	 * Extra row for a service result's returned value and type, sorted among the variable rows by
	 * its fixed name.
	 */
	static class ReturnValue implements IField {

		// -- Fields --

		private final TypeKind fType;
		private final Object fValue;

		// -- Instantiation --

		public ReturnValue(final TypeKind type, final Object value) {
			fType = type;
			fValue = value;
		}

		// -- Accessors --

		public TypeKind getType() {
			return fType;
		}

		@Override
		public Object getValue() {
			return fValue;
		}

		@Override
		public String getName() {
			// This fixed name matters only for sorting: under compareTo it follows names starting
			// with uppercase A to Y but precedes names starting with a lowercase letter.
			return "ZZZZZZZZZZZZZZZZZZZZZZZZZZZZ";
		}

		@Override
		public List<Object> getChildren() {
			return getObjectContent(getValue());
		}

	}

	/**
	 * Row for one Java field of an owner object, read through reflection.
	 */
	static class ObjectField implements IField {

		// -- Fields --

		private final Field fField;
		private final Object fOwner;
		private Object fValue;

		// -- Instantiation --

		public ObjectField(final Field field, final Object owner) {
			fField = field;
			fOwner = owner;
		}

		// -- Accessors --

		@Override
		public String getName() {
			return getField().getName();
		}

		public Field getField() {
			return fField;
		}

		public Object getOwner() {
			return fOwner;
		}

		@Override
		public Object getValue() {
			// Only a non-null value is cached; a null result, or a read that failed and was
			// logged, is attempted again on the next call.
			if (fValue == null) {
				try {
					// Lifts the access check on this Field instance so private fields can be read.
					fField.setAccessible(true);

					fValue = fField.get(getOwner());
				} catch (final Exception ex) {
					MiaStudioLogger.logError(ex, TransformationUiJfacePlugin.getDefault());
				}
			}

			return fValue;
		}

		@Override
		public List<Object> getChildren() {
			return getObjectContent(getValue());
		}

	}

	/**
	 * Row for one EMF feature of an owner that is a model object or a traced object; for any other
	 * owner the value stays null.
	 */
	static class MetaField implements IField {

		// -- Fields --

		private final EStructuralFeature fField;
		private final Object fOwner;
		private Object fValue;

		// -- Instantiation --

		public MetaField(final EStructuralFeature field, final Object owner) {
			fField = field;
			fOwner = owner;
		}

		// -- Accessors --

		@Override
		public String getName() {
			return getField().getName();
		}

		public EStructuralFeature getField() {
			return fField;
		}

		public Object getOwner() {
			return fOwner;
		}

		@Override
		public Object getValue() {
			// As with ObjectField, only non-null values are cached, so a null or failed read is
			// repeated on each call.
			if (fValue == null) {
				try {
					if (fOwner instanceof EObject) {
						fValue = ((EObject) fOwner).eGet(fField);
					} else if (fOwner instanceof TracedMIAObject) {
						fValue = ((TracedMIAObject) fOwner).getFeatureValue(fField);
					}

				} catch (final Exception ex) {
					MiaStudioLogger.logError(ex, TransformationUiJfacePlugin.getDefault());
				}
			}

			return fValue;
		}

		@Override
		public List<Object> getChildren() {
			return getObjectContent(getValue());
		}

	}

	/**
	 * Common view of all field-like rows, used by the comparator, the filter, the selection
	 * mapping and the content expansion.
	 */
	private static interface IField {
		public String getName();

		public Object getValue();

		public List<Object> getChildren();
	}

	/**
	 * Only field rows are tested; contexts, frames, return values and plain objects always pass.
	 */
	static class NullValueFilter extends ViewerFilter {

		@Override
		public boolean select(final Viewer viewer, final Object parentElement,
				final Object element) {
			boolean select = true;

			if (element instanceof VariableField) {
				select = allow(((VariableField) element).getValue());
			} else if (element instanceof ObjectField) {
				select = allow(((ObjectField) element).getValue());
			} else if (element instanceof MetaField) {
				select = allow(((MetaField) element).getValue());
			}

			return select;
		}

		/**
		 * Rejects null, empty collections and zero-length arrays: an empty list or new int[0] is
		 * hidden, while a list with one element passes.
		 */
		public static boolean allow(final Object value) {
			boolean result = true;

			if (value instanceof Collection<?>) {
				result = ((Collection<?>) value).size() > 0;
			} else if (value == null) {
				result = false;
			} else if (value.getClass().isArray()) {
				result = Array.getLength(value) > 0;
			}

			return result;
		}

	}

	// -- Utils methods --

	public static Object[] getObjectFields(final Object parentElement) {
		// Collects every non-static field of the object's class and its supertypes, sorted by
		// name, so the object must be non-null. The object's own class is visited first, so when a
		// subclass and a superclass declare fields with the same name only the subclass's field is
		// kept.
		final List<ObjectField> objects = new ArrayList<ObjectField>();

		final Stack<Class<?>> stack = new Stack<Class<?>>();
		stack.push(parentElement.getClass());

		final Set<Class<?>> processed = new HashSet<Class<?>>();
		final Set<String> processedFields = new HashSet<String>();

		while (!stack.isEmpty()) {
			final Class<?> clazz = stack.pop();
			// A type is marked when popped, and a supertype already marked is not pushed again.
			processed.add(clazz);

			if (clazz.isPrimitive()) {
				continue;
			}

			// Object itself is never visited, so its fields are not listed.
			if (clazz.getSuperclass() != null
					&& clazz.getSuperclass() != Object.class
					&& !processed.contains(clazz.getSuperclass())) {
				stack.push(clazz.getSuperclass());
			}

			for (final Class<?> api : clazz.getInterfaces()) {
				if (!processed.contains(api)) {
					stack.push(api);
				}
			}

			final Field[] fields = clazz.getDeclaredFields();

			for (int i = 0; i < fields.length; i++) {
				final Field field = fields[i];

				// Do not add static fields
				if ((field.getModifiers() & Modifier.STATIC) == 0
						&& !processedFields.contains(field.getName())) {

					processedFields.add(field.getName());
					objects.add(new ObjectField(field, parentElement));
				}
			}
		}

		Collections.sort(objects, new FieldComparator());

		return objects.toArray();
	}

	/**
	 * Gives one VariableField per variable name, plus a ReturnValue for a service result context,
	 * all sorted by name. E.g. with names [x, y] in a service result context, elementCount is 3
	 * and shift is -1, so the loop fills slots 0 and 1 and slot 2 takes the returned value before
	 * sorting.
	 */
	protected static Object[] getContextChildren(final LocalContext context) {
		Object[] elements = new Object[] {};

		final List<String> names = context.getVariableNames();

		int elementCount = names.size();
		int shift = 0;

		if (context instanceof ServiceResultContext) {
			++elementCount;
			--shift;
		}

		elements = new Object[elementCount];

		for (int i = 0; i < elements.length + shift; i++) {
			elements[i] = new VariableField(context, names.get(i));
		}

		if (context instanceof ServiceResultContext) {
			final ServiceResultContext src = (ServiceResultContext) context;
			elements[elementCount - 1] = new ReturnValue(src.getReturnType(),
					src.getReturnValue());
		}

		Arrays.sort(elements, new FieldComparator());

		return elements;
	}

	/**
	 * Expands a value into child rows: arrays and collections list their elements, model and
	 * traced objects give sorted feature rows, and other non-type values give their reflective
	 * fields; null gives none. The returned list cannot be modified.
	 */
	protected static List<Object> getObjectContent(
			final Object anObject) {
		final Object value = anObject;
		final List<Object> children = new ArrayList<Object>();

		if (value != null) {
			if (value.getClass().isArray()) {
				final int size = Array.getLength(value);

				// A one-element array or collection is flattened, so its single element's content
				// is listed instead; e.g. a list holding one model object lists that object's
				// features directly, matching labels that print the single element.
				if (size != 1) {
					for (int i = 0; i < size; i++) {
						children.add(Array.get(value, i));
					}
				} else {
					children.addAll(getObjectContent(Array.get(value, 0)));
				}
			} else if (value instanceof Collection<?>) {
				final Collection<?> list = (Collection<?>) value;

				if (list.size() != 1) {
					for (final Object object : list) {
						children.add(object);
					}
				} else {
					children.addAll(getObjectContent(list.iterator().next()));
				}
			} else if (value instanceof EObject) {
				final EObject eObject = (EObject) value;

				for (final EStructuralFeature feature : eObject.eClass().getEAllStructuralFeatures()) {
					children.add(new MetaField(feature, eObject));
				}

				Collections.sort(children, new FieldComparator());
			} else if (value instanceof TracedMIAObject) {
				final TracedMIAObject tracedObject = (TracedMIAObject) value;

				for (final EStructuralFeature feature : tracedObject.getFeatures()) {
					children.add(new MetaField(feature, tracedObject));
				}

				Collections.sort(children, new FieldComparator());
			} else if (!(anObject instanceof TypeValue)) {
				for (final Object object : getObjectFields(anObject)) {
					children.add(object);
				}
			}
		}

		return Collections.unmodifiableList(children);
	}

	/**
	 * Model objects use MiaEcoreUtil's formatter, type values show their wrapped value
	 * recursively, and anything else uses String.valueOf, so null reads "null".
	 */
	public static String getTextForDisplay(final Object element) {
		final String result;

		if (element instanceof EObject) {
			result = MiaEcoreUtil.toString((EObject) element);
		} else if (element instanceof TypeValue) {
			result = getTextForDisplay(((TypeValue) element).getValue());
		} else {
			result = String.valueOf(element);
		}

		return result;
	}

}
