/*
 * Backs the service script editor with an in-memory document built from a Service's body text, and
 * writes edits back into that body on save. Every operation first resolves the Service through
 * getService, which tries the constructor's service, then the provider set by setServiceProvider,
 * then the editor element itself. The resolved type decides which partitioner is installed on the
 * document and which annotation model is used: file markers for Java services, a resolvable model
 * for the others. Editing is allowed only when both the service and a resolvable input are
 * writable.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.text;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.editor.text.ResolvableAnnotationModel;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.editor.IResolvableEditorInput;
import com.mia.studio.transformation.ui.jface.internal.editor.text.miatl.MIATLSourcePartitioner;
import com.mia.studio.transformation.ui.jface.internal.editor.text.rltl.RLTLSourcePartitioner;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.texteditor.AbstractDocumentProvider;
import org.eclipse.ui.texteditor.ResourceMarkerAnnotationModel;

import scriptor.trans.rules.Service;
import scriptor.trans.rules.java.JavaService;
import scriptor.trans.rules.miatl.MIAAbstractService;
import scriptor.trans.rules.rltl.RLAbstractService;

/**
 * <p>
 * The service document provider for the service script editor.
 * </p>
 */
public class ServiceDocumentProvider extends AbstractDocumentProvider {

    /*
    * Nested interface exposing the accessor method for service management.
    */
    public interface ServiceWrapper {
        
        /**
         * Get managed service
         * @return managed service
         */
        public Service getService();
    }

    /** The managed service at construction time (if that is the case). */
    private final Service fService;

    /** The service provider (if that is the case). */
    private ServiceWrapper fServiceProvider;

    /**
     * Constructor.
     */
    public ServiceDocumentProvider(Service service) {
        // A non-null service here wins over the provider and the element in getService, so such a
        // provider edits this one service whatever input it is given.
        this.fService = service;
    }

    /**
     * Constructor.
     */
    public ServiceDocumentProvider() {
        this(null);
    }

    /**
     * Define service provider.
     */
    public void setServiceProvider(ServiceWrapper aProvider) {
        this.fServiceProvider = aProvider;
    }

    @Override
    protected IDocument createDocument(Object element) throws CoreException {
        Document document = new Document();
        Service action = getService(element);
        if (action != null) {
            document.set(action.getBody());
        }
        // The partitioner depends on the service kind; other kinds, and a missing service, get a
        // document with no partitioner, and a missing service also leaves it empty.
        if (action instanceof MIAAbstractService) {
            MIATLSourcePartitioner.install(document);
        } else if (action instanceof RLAbstractService) {
            RLTLSourcePartitioner.install(document);
        }
        return document;
    }

    private static IAnnotationModel createActionAnnotationModel(Service service) {
        IAnnotationModel annotationModel = null;
        if (service instanceof JavaService) {
            // Take the file to save annotations.
            IFile file = null;
            try {
                // Fetching the source file can throw; the failure is logged as a warning and the
                // model stays null, so the editor shows no markers for that service.
                file = ((JavaService) service).getSourceFile();
            } catch (Exception ex) {
                MiaStudioLogger.logWarning(ex, TransformationUiJfacePlugin.getDefault());
            }
            // Markers are attached only to a file that exists in the workspace; otherwise null is
            // returned.
            if (file != null && file.exists()) {
                annotationModel = new ResourceMarkerAnnotationModel(file);
            }
        } else {
            annotationModel = new ResolvableAnnotationModel(service);
        }
        return annotationModel;
    }

    @Override
    protected IAnnotationModel createAnnotationModel(Object element) throws CoreException {
        Service action = getService(element);
        IAnnotationModel annotationModel = null;
        if (action != null) {
            annotationModel = createActionAnnotationModel(action);
        }
        return annotationModel;
    }

    @Override
    protected void doSaveDocument(IProgressMonitor monitor, Object element, IDocument document, boolean overwrite) throws CoreException {
        Service action = getService(element);
        // Removed or read-only services are left untouched and the save returns without error;
        // otherwise the document text replaces the whole body.
        if (action != null && !action.isRemoved() && !action.isReadOnly()) {
            String newSource = document.get();
            action.setBody(newSource);
        }
    }

    @Override
    protected IRunnableContext getOperationRunner(IProgressMonitor monitor) {
        return null;
    }

    /*
     * Try everything to get the managed service from the element, if one such.
     */
    private Service getService(Object element) {
        // Each step runs only while nothing has been found yet, so the first source that yields a
        // non-null Service wins and later ones are not consulted.
        Service service = this.fService;
        // 1) From service provider
        if (service == null && this.fServiceProvider != null) {
            service = this.fServiceProvider.getService();
        }
        // 2) From resolvable editor input
        if (service == null && element instanceof IResolvableEditorInput) {
            IResolvableEditorInput input = (IResolvableEditorInput) element;
            if (input.getElement() instanceof Service) {
                service = (Service)input.getElement();
            }
        }
        // 3) From direct interface wrapper
        if (service == null && element instanceof ServiceDocumentProvider.ServiceWrapper) {
            ServiceDocumentProvider.ServiceWrapper wrapper = (ServiceDocumentProvider.ServiceWrapper)element;
            service = wrapper.getService();
        }
        return service;
    }

    @Override
    public boolean isModifiable(Object element) {
        Service action = getService(element);
        // Both the service and a resolvable input must be writable; an element that is not a
        // resolvable input only needs a non-null, writable service.
        return action != null && !action.isReadOnly() && !(element instanceof IResolvableEditorInput && ((IResolvableEditorInput) element).isReadOnly());
    }

    @Override
    public boolean isReadOnly(Object element) {
        // Derived from isModifiable, so the two answers always stay opposite.
        return !isModifiable(element);
    }
}
