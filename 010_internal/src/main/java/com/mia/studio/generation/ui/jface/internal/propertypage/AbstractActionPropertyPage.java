/*
 * Property page for viewing, creating and editing a package action: its name, parameters, return
 * type, documentation, source and single-evaluation flag. Values set before the advanced section's
 * widgets exist are parked in fields, then pushed into the signature group and documentation text
 * once createAdvancedSection builds them. Each getter reads the widget when it exists and the
 * parked value otherwise. Saving writes to the action only when a compared value differs, then
 * saves the action's package editor, if one is open, and refreshes its actions view. Creating
 * instead runs an undoable create operation built from the same getters.
 */
package com.mia.studio.generation.ui.jface.internal.propertypage;

import com.mia.resource.NoSuchMetaObjectException;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.IAdapterUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.editor.IEditorUtils;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.IPackageEditor;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.operation.ScriptLifecycleOperation;
import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.widgets.ActionSignatureGroup;
import com.mia.studio.generation.ui.jface.internal.widgets.ActionsView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.IActionDeclaration;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MacroService;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.MetamodelScriptsManager;
import scriptor.generic.kernel.PackageElement;
import scriptor.generic.kernel.Template;
import scriptor.generic.kernel.TypeKind;

/**
 * Subclasses may override createSignatureGroup; a null result drops the Signature tab, and
 * signature getters then keep answering from the parked fields.
 */
public abstract class AbstractActionPropertyPage extends
		AbstractPackageElementPropertyPage implements IActionPropertyPage {
	private Text fDocText;
	private ActionSignatureGroup fSignatureGroup;
	private TypeKind fInitialReturnKind;
	private List<ManageableAction.Parameter> fInitialParams;
	private String fInitialDoc;
	private String fInitialContent;
	/**
	 * Taken from the category's meta object at construction or replaced through
	 * setMetamodelScriptManager; it feeds the signature group and return-meta lookup.
	 */
	private MetamodelScriptsManager fMMScriptsManager;

	public AbstractActionPropertyPage() {
		// Passing nulls leaves no scripts manager set until setMetamodelScriptManager is called.
		this(null, null, null);
	}

	public AbstractActionPropertyPage(final String scriptKind,
			final scriptor.generic.kernel.Package aPackage, final Category category) {
		super(aPackage, category, scriptKind);

		if (category != null) {
			this.fMMScriptsManager = category.getMetaObject()
					.getMMScriptsManager();
		}
	}

	public AbstractActionPropertyPage(final MOFAction anAction) {
		this(anAction.getKind(), anAction.getPackage(), anAction.getCategory());
		// Runs after the constructor chain, before any widget exists, so the action's values land
		// in the parked fields.
		setPackageElement(anAction);
	}

	@Override
	protected IStatus basicSaveElement() {
		final MOFAction action = (MOFAction) getPackageElement();

		// Source and documentation are compared with equals on the action's values, so both are
		// expected to be non-null here.
		if (!signatureNotModified(action)
				|| !action.getSource().equals(getSource())
				|| !action.getDocumentation().equals(getDocumentation())
				|| (action.getUseSingleEvaluation() != isSingleEvaluation())) {
			doBasicSaveElement(action);
		}

		// This runs whether or not anything was written above.
		IPackageEditor editor = IEditorUtils.INSTANCE
				.findPackageEditor(action);
		if (editor != null) {
			editor.save(false);
			final ActionsView view = IAdapterUtils.adapt(editor,
					ActionsView.class);
			view.getViewer().refresh(action);
		}

		return Status.OK_STATUS;
	}

	@Override
	protected IStatus basicCreateElement() {
		IStatus result;

		ScriptLifecycleOperation operation = ScriptLifecycleOperation
				.newCreateOperation(getPackage(), getElementKind(),
						createDeclaration(), getSource(), getReturnMeta());
		// Configuration must precede the run so the operation carries the flag and documentation.
		operation.configureForActiveEditor();
		operation.setUseSingleEvaluation(isSingleEvaluation());
		operation.setDocumentation(getDocumentation());

		try {
			result = ViewUtils.runUndoableOperation(operation, null, null);
		} catch (ExecutionException e) {
			// The failure is returned as a status instead of propagating to the caller.
			result = createExecutionStatus(e);
		}

		return result;
	}

	protected IActionDeclaration createDeclaration() {
		// The zero-length array makes toArray allocate one sized to the list, for example three
		// entries for three parameters.
		return new ManageableAction.Declaration(getCategory(),
				getElementName(), getParametersList().toArray(
						new ManageableAction.Parameter[0]), getReturnType());
	}

	@Override
	public void setPackageElement(PackageElement anElement) {
		super.setPackageElement(anElement);
		final MOFAction action = (MOFAction) anElement;
		setDocumentation(action.getDocumentation());
		setParametersList(Arrays.asList(action.getParameters()));
		setReturnType(action.getReturnType());
		setSource(action.getSource());
		setSingleEvaluation(action.getUseSingleEvaluation());
		setSingleEvaluationEditable(action.canUseSingleEvaluation());
	}

	@Override
	protected void createAdvancedSection(Composite parent) {
		addSeparator(parent);

		CTabFolder container = new CTabFolder(parent, SWT.BORDER);
		GridData containerData = new GridData(SWT.FILL, SWT.FILL, true, true,
				((GridLayout) parent.getLayout()).numColumns, 1);
		// Height and width hints equal the minimums, so the tab folder starts at 280 by 210 and
		// never shrinks below that.
		containerData.heightHint = 210;
		containerData.minimumHeight = 210;
		containerData.widthHint = 280;
		containerData.minimumWidth = 280;
		container.setLayoutData(containerData);
		container.setLayout(new FillLayout());

		CTabItem item = null;

		// May be null when a subclass opts out of signature editing.
		this.fSignatureGroup = createSignatureGroup(container,
				this.fMMScriptsManager);
		if (this.fSignatureGroup != null) {
			item = new CTabItem(container, SWT.NONE);
			item.setText(Messages.AbstractActionPropertiesDialog_Signature);
			item.setControl(this.fSignatureGroup);

			// Applies values that setters parked before the group existed, for example those
			// copied by setPackageElement.
			if (this.fInitialParams != null) {
				this.fSignatureGroup.setParametersList(this.fInitialParams);
			}
			if (this.fInitialReturnKind != null) {
				this.fSignatureGroup.setReturnType(this.fInitialReturnKind);
			}
		}

		item = new CTabItem(container, SWT.NONE);
		item.setText(Messages.NewScriptDialog_Documenation);
		this.fDocText = new Text(container, SWT.WRAP | SWT.BORDER);
		if (this.fInitialDoc != null) {
			this.fDocText.setText(this.fInitialDoc);
		}
		item.setControl(this.fDocText);
		// Item 0 is the Signature tab when the group exists, otherwise the Documentation tab.
		container.setSelection(container.getItem(0));
	}

	protected ActionSignatureGroup createSignatureGroup(Composite parent,
			MetamodelScriptsManager mmScriptManager) {
		return new ActionSignatureGroup(parent, SWT.NONE,
				mmScriptManager);
	}

	/**
	 * Before the advanced section is built the value is parked; afterwards it goes straight to the
	 * widget.
	 */
	public void setReturnType(final TypeKind returnType) {
		if (this.fSignatureGroup == null) {
			this.fInitialReturnKind = returnType;
		} else {
			this.fSignatureGroup.setReturnType(returnType);
		}
	}

	public TypeKind getReturnType() {
		TypeKind result = null;
		if (this.fSignatureGroup != null) {
			result = this.fSignatureGroup.getReturnType();
		} else {
			result = this.fInitialReturnKind;
		}
		return result;
	}

	/**
	 * Same parking rule as setReturnType: the list is stored as given until the group exists.
	 */
	public void setParametersList(List<ManageableAction.Parameter> parameters) {
		if (this.fSignatureGroup == null) {
			this.fInitialParams = parameters;
		} else {
			this.fSignatureGroup.setParametersList(parameters);
		}
	}

	/**
	 * Without a signature group the parked parameters are returned, or an empty list when none
	 * were set. When a list is returned it is read-only.
	 */
	public List<ManageableAction.Parameter> getParametersList() {
		List<ManageableAction.Parameter> result = null;
		if (this.fSignatureGroup != null) {
			result = this.fSignatureGroup.getParametersList();
		} else {
			result = this.fInitialParams;
		}
		if (result == null) {
			result = Collections.emptyList();
		} else {
			result = Collections.unmodifiableList(result);
		}
		return result;
	}

	/**
	 * Parked until the documentation text widget is created by createAdvancedSection.
	 */
	public void setDocumentation(String documentation) {
		if (this.fDocText == null) {
			this.fInitialDoc = documentation;
		} else {
			fDocText.setText(documentation);
		}
	}

	public String getDocumentation() {
		String result = null;
		if (this.fDocText != null) {
			result = this.fDocText.getText();
		} else {
			result = this.fInitialDoc;
		}
		return result;
	}

	public void setSource(String source) {
		// Source has no widget on this page, so the field is both the initial and the current
		// value.
		this.fInitialContent = source;
	}

	public String getSource() {
		return this.fInitialContent;
	}

	/**
	 * Only a metamodel return type resolves to a facade; any other kind, or a failed lookup,
	 * yields null.
	 */
	public MetaObjectFacade getReturnMeta() {
		MetaObjectFacade returnMeta = null;

		TypeKind type = getReturnType();
		if (type instanceof TypeKind.MetaModelType) {
			try {
				returnMeta = this.fMMScriptsManager.getMetaObjectFacade(type
						.getTypeName());
			} catch (NoSuchMetaObjectException e) {
				// A missing meta object is logged as a warning and the method still returns null.
				MiaStudioLogger.logWarning(e.getMessage(),
						GenerationUiJfacePlugin.getDefault());
			}
		}

		return returnMeta;
	}

	public void setMetamodelScriptManager(MetamodelScriptsManager scriptManager) {
		this.fMMScriptsManager = scriptManager;
	}

	/**
	 * Writes every current value, not only the ones that changed, then applies type-specific
	 * updates.
	 */
	private void doBasicSaveElement(final MOFAction action) {
		action.setDocumentation(getDocumentation());
		action.setSource(getSource());
		action.setUseSingleEvaluation(isSingleEvaluation());
		action.setSignature(getElementName(), getParametersList().toArray(
				new ManageableAction.Parameter[0]), getReturnType());
		// Template tags are rebuilt so they follow the template's new signature.
		if (action instanceof Template) {
			updateTagsSignature((Template) action);
		}
		// A macro service also stores the resolved return meta, which may be null for
		// non-metamodel types.
		if (action instanceof MacroService) {
			((MacroService) action).setReturnMeta(getReturnMeta());
		}

		DebugUtils.debug(GenerationUiJfacePlugin.getDefault(),
				"[{0}] {1} properties saved", getClass().getSimpleName(),
				new Object[] { action.getTextualSignature() });
	}

	/**
	 * Each existing tag is removed and recreated with its old body; a tag that is absent is
	 * skipped.
	 */
	private static void updateTagsSignature(Template template) {
		Template property = template.getBeginTag();
		if (property != null) {
			String body = property.getSource();
			property.remove();
			template.newBeginTag(body);
		}

		property = template.getEndTag();
		if (property != null) {
			String body = property.getSource();
			property.remove();
			template.newEndTag(body);
		}
	}

	private boolean signatureNotModified(final MOFAction action) {
		// True only when the name, the element-wise parameters and the return type all match; a
		// null parameter array on the action counts as modified.
		if ((action.getName().equals(getElementName()))
				&& action.getParameters() != null
				&& (Arrays.equals(action.getParameters(),
						getParametersList()
								.toArray(new ManageableAction.Parameter[0])))
				&& action.getReturnType().equals(getReturnType())) {
			return true;
		}
		return false;
	}
}
