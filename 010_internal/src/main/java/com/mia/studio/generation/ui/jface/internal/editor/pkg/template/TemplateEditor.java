package com.mia.studio.generation.ui.jface.internal.editor.pkg.template;

import com.mia.studio.common.ui.jface.internal.editor.text.TextUtil;
import com.mia.studio.generation.ui.jface.internal.dialog.ActionPropertiesDialog;
import com.mia.studio.generation.ui.jface.internal.editor.text.ActionDocumentProvider;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.editors.text.TextEditor;

import scriptor.generic.kernel.FileTemplate;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.Template;

/**
 * The Mia-Technology text specific {@link TextEditor} text editor implementation.
 * This editor is specialized to provide a MIA script completion provider and hyperlink detectors.
 * 
 */
public class TemplateEditor extends TextEditor implements ActionDocumentProvider.ActionProvider {
    /** The Scriptor template edited by this text editor */
    private final Template fTemplate;

    
    /**
     * Constructor
     * 
     * @param aTemplate The text Scriptor template edited by this text editor
     */
    public TemplateEditor(Template aTemplate) {
        super();
        // The template is kept in a final field so getAction always returns the same template
        // throughout the editor's life.
        fTemplate = aTemplate;
    }


    /**
     * This method is used to set the source viewer configuration set for this template editor.
     */
    protected void initializeEditor() {
        super.initializeEditor();
        // initializeEditor runs from the TextEditor constructor, before fTemplate is assigned in
        // this class's constructor.
        setSourceViewerConfiguration(new TemplateSourceViewerConfiguration(this));
        // Configure the document provider which is responsible of the command declaration annotation
        ActionDocumentProvider documentProvider = new ActionDocumentProvider(fTemplate);
        documentProvider.setActionProvider(this);
        setDocumentProvider(documentProvider);
    }

    
    /* (non-Javadoc)
     * 
     * @see org.eclipse.ui.texteditor.AbstractTextEditor#createActions()
     */
    @Override
    protected void createActions() {
        // super.createActions must run first so that TextUtil.setAction replaces the default
        // properties action.
        super.createActions();
        // Contribute the properties action to the editor
        TextUtil.setAction(this, ActionFactory.PROPERTIES, new PropertiesAction());
    }
    
    class PropertiesAction extends Action {
        public void run() {
            Template template = getTemplate();
            // File templates get their own properties dialog; any other template falls back to the
            // text template dialog.
            if (template instanceof FileTemplate) {
                // This template is a file one -> opens the file template properties dialog
                ActionPropertiesDialog.showFileTemplate(getEditorSite().getShell(), (FileTemplate) template);
            } else {
                ActionPropertiesDialog.showTextTemplate(getEditorSite().getShell(), template);
            }
        }
    }

    /**
     * @return The Scriptor template edited by this text editor
     */
    public Template getTemplate() {
        return fTemplate;
    }

    /* (non-Javadoc)
     * @see com.mia.studio.generation.ui.jface.internal.editor.text.ActionDocumentProvider.ActionProvider#getAction()
     */
    public MOFAction getAction() {
        // The template is returned as the action, so hyperlinks and annotations resolve against
        // the template itself.
        return getTemplate();
    }
    
}
