/*
 * Changes a QA rule's name, query kind, action kind, documentation and enabled flag as one
 * self-inverting operation. execute applies the stored values, then stores the values it replaced.
 * Because of that, undo and redo both just call execute to swap back and forth. The rule is found
 * through a reference on every call, and a failed query change rolls back an action change already
 * made.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.rst.operation;

import com.mia.studio.transformation.core.internal.util.ProjectUnitElementReference;
import com.mia.studio.transformation.ui.jface.internal.editor.operation.AbstractResolvableEditionOperation;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;

import java.text.MessageFormat;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import scriptor.trans.rules.QARule;
import scriptor.trans.rules.RuleActionFactory;
import scriptor.trans.rules.RuleQueryFactory;

/**
 * QA Rule properties edit operation
 */
public class RulePropertiesEditOperation extends AbstractResolvableEditionOperation {

    private String fName;            // May be null, meaning no change
    private RuleQueryFactory fQueryKind;     // May be null, meaning no change
    private RuleActionFactory fActionKind;   // May be null, meaning no change
    /**
     * Captured at construction so that a change of kind moves the current body text onto the new
     * service.
     */
    private String fQuerySource;     // May be null, even if fQueryKind is not
    private String fActionSource;    // May be null, even if fActionKind is not
    private String fDocumentation;   // May be null
    /**
     * Starts false until setRuleEnabled is called; execute compares it with the rule's current
     * state.
     */
    private boolean fEnabled;
    /**
     * A reference rather than the rule itself, resolved again on each execute.
     */
    private final ProjectUnitElementReference fRuleRef;

    /**
     * Create a rule properties edition operation
     * @param rule a rule to edit
     * @param newName the new name of the rule (might be <code>null</code> or a new name)
     * @param queryKind the new query (might be <code>null</code> or a new query)
     * @param actionKind the new action (might be <code>null</code> or a new action)
     */
    public RulePropertiesEditOperation( final QARule rule, final String newName, 
                                        final RuleQueryFactory queryKind,
                                        final RuleActionFactory actionKind ) {
        super( MessageFormat.format( Messages.RulePropertiesEditOperation_ChangeProperties, rule.getName() ) );

        fName = newName;
        fQueryKind = queryKind;
        fActionKind = actionKind;
        if ( rule.getQuery() != null ) {
            fQuerySource = rule.getQuery().getSystemService().getBody();
        }
        if ( rule.getAction() != null ) {
            fActionSource = rule.getAction().getSystemService().getBody();
        }
        fRuleRef = new ProjectUnitElementReference( rule );
    }

    @Override
    public IStatus execute( final IProgressMonitor monitor, final IAdaptable info ) throws ExecutionException {
        IStatus status = Status.OK_STATUS;

        try {
            final QARule rule = (QARule) fRuleRef.getElement();
            // Every current value is read before anything changes, so the swap at the end can
            // store exactly what was replaced.
            final String oldName = rule.getName();
            final String oldDocumentation = rule.getDocumentation();
            final boolean oldEnabled = rule.isEnabled();
            RuleQueryFactory oldQueryKind = null;
            RuleActionFactory oldActionKind = null;
            String oldQuerySource = null;
            String oldActionSource = null;
            if ( rule.getQuery() != null ) {
                oldQueryKind = rule.getQuery().getFactory();
                oldQuerySource = rule.getQuery().getSystemService().getBody();
            }
            if ( rule.getAction() != null ) {
                oldActionKind = rule.getAction().getFactory();
                oldActionSource = rule.getAction().getSystemService().getBody();
            }
            boolean changed = false;

            // The action is changed before the query. A kind equal to the current one, or null,
            // leaves it untouched along with its body.
            if ( fActionKind != null && !fActionKind.equals( oldActionKind ) ) {
                rule.setAction( fActionKind.createAction( rule ) );
                if ( fActionSource != null ) {
                    rule.getAction().getSystemService().setBody( fActionSource );
                }
                changed = true;
            }
            if ( fQueryKind != null && !fQueryKind.equals( oldQueryKind ) ) {
                try {
                    rule.setQuery( fQueryKind.createQuery( rule ) );
                } catch ( final IllegalArgumentException ex ) {
                    // If the new query kind rejects the rule, an action change already made is
                    // reverted to the old kind and body before rethrowing. A rule that had no
                    // action is set back to a null action.
                    if ( changed ) {
                        rule.setAction( oldActionKind != null ? oldActionKind.createAction( rule ) : null );
                        if ( oldActionSource != null ) {
                            rule.getAction().getSystemService().setBody( oldActionSource );
                        }
                    }
                    throw ex;
                }
                if ( fQuerySource != null ) {
                    rule.getQuery().getSystemService().setBody( fQuerySource );
                }
                changed = true;
            }
            if ( fName != null && !fName.equals( oldName ) ) {
                rule.setName( fName );
                changed = true;
            }
            // A null documentation always counts as a change and writes null to the rule.
            if ( fDocumentation == null || !fDocumentation.equals( oldDocumentation ) ) {
                rule.setDocumentation( fDocumentation );
                changed = true;
            }
            if ( fEnabled != oldEnabled ) {
                rule.setEnabled( fEnabled );
                changed = true;
            }
            // Swapping only when something changed means that after a no-op execute the fields
            // still hold the new values, and a later call tries them again.
            if ( changed ) {
                fActionKind = oldActionKind;
                fQueryKind = oldQueryKind;
                fName = oldName;
                fActionSource = oldActionSource;
                fQuerySource = oldQuerySource;
                fDocumentation = oldDocumentation;
                fEnabled = oldEnabled;
                if ( shouldSaveOnSuccess() ) {
                    saveAndReveal( rule );
                }
            }
        } catch ( final CoreException ex ) {
            status = ex.getStatus();
        } catch ( final IllegalArgumentException ex ) {
            // An IllegalArgumentException becomes an ERROR status and also shows a dialog whose
            // title starts with fName.
            status = new Status( IStatus.ERROR, "com.mia.studio.transformation.ui.jface", ex.getMessage(), ex ); //$NON-NLS-1$
            showErrorMessage( fName + " Properties", ex.getMessage() ); //$NON-NLS-1$
        }

        return status;
    }

    @Override
    public IStatus redo( final IProgressMonitor monitor, final IAdaptable info ) throws ExecutionException {
        return execute( monitor, info );
    }

    @Override
    public IStatus undo( final IProgressMonitor monitor, final IAdaptable info ) throws ExecutionException {
        // Works because the fields now hold the prior values. Renaming A to B sets B and stores A;
        // undo then sets A and stores B, and redo sets B again.
        return execute( monitor, info );
    }
    
    public void setDocumentation( final String documentation ) {
        fDocumentation = documentation;
    }
    
    public void setRuleEnabled( final boolean value ) {
        fEnabled = value;
    }

}
