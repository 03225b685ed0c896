package com.mia.studio.transformation.ui.jface.internal.propertypage;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.resource.MiaResource;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.widgets.ITraceFilterTypeGroup;
import com.mia.studio.transformation.ui.jface.internal.widgets.TraceFilterModelGroup;
import com.mia.studio.transformation.ui.jface.internal.widgets.TraceFilterPrimitiveGroup;
import com.mia.trans.trace.FilterTracePoint;
import com.mia.trans.trace.ITracePointsManager;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.dialogs.PropertyPage;

import scriptor.trans.rules.ModelDeclaration;
import scriptor.trans.rules.ModelID;
import scriptor.trans.rules.Rule;
import scriptor.trans.rules.TypeKind;
import scriptor.trans.rules.Variable;

/**
 * Trace filter property page allowing to define trace filters
 */

public class TraceFilterPropertyPage extends PropertyPage {

    private final Variable fVariable;

    private final ITracePointsManager fManager;

    private final Rule fRule;

    private ITraceFilterTypeGroup fTypeGroup;

    /**
     * Build a new trace filter page for the given rule variable
     * 
     * @param tracePointsManager
     *            the trace points manager
     * @param rule
     *            the rule owning the variable
     * @param variable
     *            the filtered variable
     */
    public TraceFilterPropertyPage( ITracePointsManager tracePointsManager, Rule rule, Variable variable ) {
        fManager = tracePointsManager;
        fRule = rule;
        fVariable = variable;
    }

    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.ui.dialogs.PropertyPage#createContents(org.eclipse.swt.widgets
     * .Composite)
     */
    @Override
    public Control createContents( Composite parent ) {

        // Model-typed variables filter by model instance; every other type uses the primitive
        // value filter.
        if ( fVariable.getType().isModelType() ) {
            fTypeGroup = new TraceFilterModelGroup( getModels() );
        } else {
            fTypeGroup = new TraceFilterPrimitiveGroup();
        }

        Control control = fTypeGroup.createContents( parent );
        try {
            // An init failure is only logged; the page still opens with default filter values.
            fTypeGroup.init( fVariable );
        } catch ( CoreException ex ) {
            MiaStudioLogger.logError( ex, TransformationUiJfacePlugin.getDefault() );
        }

        return control;
    }

    /**
     * Returns the list of application available models with same metamodel
     * 
     * @return the list of models
     */
    private List<MiaResource> getModels() {

        // Only valid for model-typed variables; getModels() is called only from the model branch
        // of createContents.
        ModelID modelID = ( ( TypeKind.ModelType ) fVariable.getType() ).getModelID();
        ModelDeclaration modelDeclaration = fRule.getRuleSet().getModelDeclaration( modelID );
        MetamodelDefinition metamodel = modelDeclaration.getMetaModel();

        return fRule.getRuleSet().getProject().getManager().getScriptor().getMiaResourceSet().getPublicModels( metamodel );
    }

    /**
     * Commits the filter into the variable's trace point, creating the
     * trace point if none exists yet
     * 
     * @return the operation status
     */
    public IStatus commit() {

        FilterTracePoint tracePoint = fVariable.getTraceFilter();
        // The trace point is created lazily on the first commit, so cancelling the page leaves no
        // empty filter behind.
        if ( tracePoint == null ) {
            tracePoint = fManager.addFilterTracePoint( fRule, fVariable );
        }

        // Assumes createContents has run; before that the type group is null.
        return fTypeGroup.commit( tracePoint );
    }

}
