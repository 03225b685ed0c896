/*
 * Writes a project-unit model into a new workspace file and then registers that file as a
 * transformation artefact, all inside a workspace modify operation. execute splits 100 progress
 * units 20/30/30/20 across four ordered steps: the customizeModel hook, doWrite into an in-memory
 * buffer, creation of the target file from the buffered bytes, and registration. Subclasses change
 * the result only by overriding customizeModel or doWrite, since the model and the target file are
 * fixed at construction.
 */
package com.mia.studio.transformation.ui.jface.internal.wizard.operation;

import com.mia.studio.transformation.core.artefact.utils.ITransformationArtefactUtils;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

import scriptor.trans.io.WriterFactory;
import scriptor.trans.io.model.BasicProjectUnit;

public class AbstractNewTransformationArtefactOperation extends
		WorkspaceModifyOperation {

	private final BasicProjectUnit fModel;
	private final IFile fOutputLocation;
	
	public AbstractNewTransformationArtefactOperation(
			IFile location, BasicProjectUnit model) {
		fModel = model;
		fOutputLocation = location;
	}
	
	/**
	 * Template method for customizing the model prior writing it.
	 * @param model
	 */
	protected void customizeModel(BasicProjectUnit model, IProgressMonitor monitor) {}
	
	@Override
	protected void execute(IProgressMonitor progressMonitor)
			throws CoreException, InvocationTargetException,
			InterruptedException {
		
		SubMonitor monitor = SubMonitor.convert( progressMonitor );
		
		monitor.beginTask( Messages.AbstractNewTransformationArtefactOperation_CreatingTransformatinArtifact , 100 );
		
		try {
		
			customizeModel( fModel , monitor.newChild( 20 ) );
			
			try {
				ByteArrayOutputStream ostream = new ByteArrayOutputStream();
				
				// The model is fully serialized into memory before the file is created, so a write
				// failure leaves no partly written file; any exception here, including a
				// CoreException from create, is rethrown wrapped in InvocationTargetException.
				try {
					doWrite( fModel , 
							ostream , 
							monitor.newChild( 30 ) );  
				
					byte[] bytes = ostream.toByteArray();
					fOutputLocation.create( new ByteArrayInputStream(bytes), 
							true , 
							monitor.newChild( 30 ));
					
				} finally {
					ostream.close();
				}
				
			} catch (Exception ex) {
				//TODO: use a general error handling
				throw new InvocationTargetException( ex );			
			}
			
			// Registration runs only after the file was created, because any exception above skips
			// this line.
			registerInPluginXML( fOutputLocation , monitor.newChild( 20 ) );
				
		} finally {
			// done is called on the caller's monitor rather than the SubMonitor, so the task is
			// closed even when a step throws.
			if (progressMonitor != null) {
				progressMonitor.done();
			}
		}

	}
	
	private static void registerInPluginXML(IFile outputLocation, IProgressMonitor monitor) throws CoreException {
		
		monitor.beginTask( MessageFormat.format( 
				Messages.AbstractNewTransformationArtefactOperation_UpdatingPluginXML , 
				outputLocation ) , 1 );
		
		try {
			ITransformationArtefactUtils.INSTANCE.registerNewArtefact( outputLocation );
			monitor.worked( 1 );
		} finally {
			monitor.done();
		}
	}

	protected void doWrite(BasicProjectUnit model, OutputStream stream, IProgressMonitor progressMonitor ) throws IOException {
		WriterFactory.createBasicWriter().write(model, stream);
	}
	
}
