/*
 * Inserts or deletes one rule or rule set call under a parent rule as an undoable operation, and
 * its undo does the reverse. execute picks doAdd or doRemove from fForCreation, and undo picks the
 * other one. The two share fRuleData. doRemove replaces it with a snapshot of the rule it removed,
 * including that rule's index, so a later doAdd can rebuild the same rule at the same place.
 * fLastResult holds the rule added most recently and is exposed through getResult and getRef. The
 * static factories build single create or delete operations, and composite operations for dropping
 * and moving several rules.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.rst.operation;

import com.mia.common.Resolvable;
import com.mia.studio.transformation.core.internal.util.ProjectUnitElementReference;
import com.mia.studio.transformation.ui.jface.internal.dnd.RuleData;
import com.mia.studio.transformation.ui.jface.internal.dnd.ServiceData;
import com.mia.studio.transformation.ui.jface.internal.dnd.VariableData;
import com.mia.studio.transformation.ui.jface.internal.editor.operation.AbstractResolvableEditionOperation;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import scriptor.trans.rules.CompilableService;
import scriptor.trans.rules.ModelID;
import scriptor.trans.rules.ProjectManager;
import scriptor.trans.rules.QARule;
import scriptor.trans.rules.Rule;
import scriptor.trans.rules.RuleAction;
import scriptor.trans.rules.RuleActionFactory;
import scriptor.trans.rules.RuleQuery;
import scriptor.trans.rules.RuleQueryFactory;
import scriptor.trans.rules.RuleSetCall;
import scriptor.trans.rules.TypeKind;
import scriptor.trans.rules.java.JavaQuery;
import scriptor.trans.rules.miatl.MIAAction;
import scriptor.trans.rules.miatl.MIAQuery;

/**
 * Creates or removes a rule
 */
public final class RuleLifecycleOperation extends AbstractResolvableEditionOperation
                                          implements ProjectUnitElementReference.Provider {

    /**
     * Chooses the add or remove message template from forCreation and fills in the rule name; the
     * result is the operation's undo/redo label.
     */
    private static String getLabel(final String ruleName, final boolean forCreation) {
        final String message;
        
        if ( forCreation ) {
            message = MessageFormat.format( Messages.RuleLifecycleOperation_AddRule, ruleName );
        } else {
            message = MessageFormat.format( Messages.RuleLifecycleOperation_RemoveRule, ruleName );
        }
        
        return message;
    }
    
    /**
     * Resolved again on every execute and undo, so the parent element is looked up at the time of
     * the call and not held from construction.
     */
    private final ProjectUnitElementReference.Provider fParentRef;
    /**
     * Not final because doRemove swaps in a snapshot of the rule it actually removed, so the next
     * doAdd recreates that rule's state rather than the state given at construction.
     */
    private RuleData fRuleData;
    private final boolean fForCreation;
    /**
     * Explicit position for insertion or call lookup; a negative value defers to the index stored
     * in fRuleData, and then to appending.
     */
    private final int fInsertionOrDeletionIndex;
    
    /*
     * Set by doAdd(), null otherwise
     */
    private Rule fLastResult;

    /**
     * Create a rule from either a copy or a drop operation
     */
    public RuleLifecycleOperation( final ProjectUnitElementReference.Provider parentRef, final RuleData data, final boolean forCreation,
                                   final int insertionIndex ) {
        // The label is computed from data before any field is set, so data must not be null.
        super( getLabel( data.getName(), forCreation ) );
        
        fRuleData = data;
        fParentRef = parentRef;
        fForCreation = forCreation;
        fInsertionOrDeletionIndex = insertionIndex;
    }
    
    /**
     * Builds a fresh RuleData from the requested kinds instead of copying an existing rule. A Java
     * query gets a list-typed service with the default Java body and an explicit factory ID. Any
     * other query kind gets a void service with no body. A null kind leaves that service data
     * null, which is what the call factories pass.
     */
    private RuleLifecycleOperation( final ProjectUnitElementReference.Provider parentRef, final String ruleName, final boolean forCreation,
                                    final boolean isCall, final RuleQueryFactory queryKind, final RuleActionFactory actionKind, 
                                    final int insertionOrDeletionIndex ) {
        super( getLabel( ruleName, forCreation ) );

        fParentRef = parentRef;
        
        ServiceData queryData = null;
        ServiceData actionData = null;
        
        if ( JavaQuery.FACTORY.equals( queryKind ) ) {
            queryData = new ServiceData( ruleName + ".query", new TypeKind.JavaType( "java.util.List" ), //$NON-NLS-1$ //$NON-NLS-2$
                                         queryKind.getKind(), JavaQuery.getDefaultBody(), null );
            queryData.setFactoryID( JavaQuery.FACTORY.getKind() );
        } else if ( queryKind != null ) {
            queryData = new ServiceData( ruleName + ".query", TypeKind.VoidType.VOID, queryKind.getKind(), null, null ); //$NON-NLS-1$
        }
        
        if ( actionKind != null ) {
            actionData = new ServiceData( ruleName + ".action", TypeKind.VoidType.VOID, actionKind.getKind(), null, null ); //$NON-NLS-1$
        }

        fRuleData = new RuleData( queryData, actionData, ruleName, null );
        fRuleData.setCall( isCall );
        // -1 makes checkedInsertionIndex skip the stored index, and makes the first findCall in
        // doRemove miss because it requires index > -1.
        fRuleData.setIndexInParent( -1 );
        fForCreation = forCreation;
        fInsertionOrDeletionIndex = insertionOrDeletionIndex;
    }
    
    private RuleLifecycleOperation( final Rule parentRule, final String ruleName, final boolean forCreation,
                                    final boolean isCall, final RuleQueryFactory queryKind, final RuleActionFactory actionKind,
                                    final int insertionIndex ) {
        // Wraps a concrete parent rule in a static provider so the rest of the class only deals
        // with providers.
        this( new ProjectUnitElementReference.StaticProvider( parentRule ), ruleName, forCreation, isCall, queryKind, actionKind, insertionIndex );
    }
    
    private RuleLifecycleOperation( final Rule parentRule, final String ruleName, final boolean forCreation,
                                    final boolean isCall, final RuleQueryFactory queryKind, final RuleActionFactory actionKind ) {
        // -1 as insertion index means the rule is appended after the existing sub rules.
        this( parentRule, ruleName, forCreation, isCall, queryKind, actionKind, -1 );
    }
    
    @Override
    public IStatus execute( final IProgressMonitor monitor, final IAdaptable info ) throws ExecutionException {
        IStatus status = Status.OK_STATUS;

        try {
            // A CoreException from either branch becomes the returned status instead of being
            // thrown; ExecutionException still propagates.
            final Rule parent = (Rule) fParentRef.getRef().getElement();
            if ( fForCreation ) {
                doAdd( parent, monitor, info );
            } else {
                doRemove( parent );
            }
        } catch ( final CoreException ex ) {
            status = ex.getStatus();
        }

        return status;
    }
    
    public boolean isRuleEnabled() {
        return fRuleData.isEnabled();
    }
    
    public void setRuleEnabled( final boolean value ) {
        fRuleData.setEnabled( value );
    }
    
    public String getDocumentation() {
        return fRuleData.getDocumentation();
    }

    public void setDocumentation( final String documentation ) {
        fRuleData.setDocumentation( documentation );
    }
    
    public void setQueryBody( final String body ) {
        fRuleData.getQuery().setBody( body );
    }
    
    public void setActionBody( final String body ) {
        fRuleData.getAction().setBody( body );
    }
    
    /**
     * Precedence is the explicit index first, then the stored index in parent, then append. Any
     * result that is negative or above the sub rule count is clamped to the count. With 5 sub
     * rules: 2 stays 2, 5 stays 5 (append), 9 becomes 5, and -1 with a stored -1 becomes 5.
     */
    private int checkedInsertionIndex( final Rule parent ) {
        int index = fInsertionOrDeletionIndex;
        
        if ( index < 0 ) {
            index = fRuleData.getIndexInParent();
        }
        
        if ( index < 0 || index > parent.getSubRules().size() ) {
            index = parent.getSubRules().size();
        }
        
        return index;
    }
    
    private void doAdd( final Rule parent, final IProgressMonitor monitor, final IAdaptable info ) 
        throws CoreException, ExecutionException {
        
        final Rule added;

        if ( fRuleData.isCall() ) {
            final RuleSetCall call;
            
            // A call carries no query or action, only its positional model and context mappings.
            call = parent.addCall( checkedInsertionIndex( parent ), fRuleData.getName() );
            added = call;
            restoreMappings( call );
        } else {
            // A non-call is always created as a QARule, which is why the casts below hold for this
            // branch.
            added = parent.addRule( checkedInsertionIndex( parent ), fRuleData.getName() );
            createQuery( (QARule) added );
            createAction( (QARule) added );
        }
        
        // Enabled state and documentation come from fRuleData for both kinds of rule.
        added.setEnabled( isRuleEnabled() );
        added.setDocumentation( getDocumentation() );
        
        // Only QA rules carry context variables and nested sub rules; restoreSubRules executes a
        // nested drop immediately inside this operation.
        if ( added instanceof QARule ) {
            createContextVariables( (QARule) added );
            restoreSubRules( added, monitor, info );
        }
        
        // Set before saving so getRef already points at the new rule when saveAndReveal runs.
        fLastResult = added;
        
        // Child operations of a composite drop or move have saving turned off, and then nothing is
        // saved or revealed here.
        if ( shouldSaveOnSuccess() ) {
            saveAndReveal( added );
        }
    }
    
    /**
     * Copies each saved mapping into the slot with the same position, so saved entry i goes to
     * slot i. Empty saved lists leave the call's mappings as created.
     */
    private void restoreMappings( final RuleSetCall call ) {
        final List< ModelID > modelMapping;
        
        modelMapping = fRuleData.getModelMapping();
        for ( int i = 0; i < modelMapping.size(); ++i ) {
            call.getModelMapping().setModelID( i, modelMapping.get( i ) );
        }
        
        final List< String > contextMapping;
        
        contextMapping = fRuleData.getContextMapping();
        for ( int i = 0; i < contextMapping.size(); ++i ) {
            call.getContextMapping().setVariableName( i, contextMapping.get( i ) );
        }
    }
    
    /**
     * The factory comes from the saved factory ID. A missing ID, or one that getFactory does not
     * resolve, falls back to the MIA action factory.
     */
    private void createAction( final QARule rule ) {
        final ServiceData actionData = fRuleData.getAction();
        RuleActionFactory factory = null;
        
        if ( actionData.getFactoryID() != null ) {
            factory = RuleActionFactory.getFactory( actionData.getFactoryID() );
        }
        
        if ( factory == null ) {
            factory = MIAAction.FACTORY;
        }
        
        final RuleAction action;
        
        action = factory.createAction( rule );

        // A null body keeps whatever body the factory gave the new action.
        if ( actionData.getBody() != null ) {
            action.getSystemService().setBody( actionData.getBody() );
        }

        rule.setAction( action );
        
        // Compiling happens only when this operation saves on success, so children of composite
        // operations skip it.
        if ( shouldSaveOnSuccess() && action.getSystemService() instanceof CompilableService ) {
            ( (CompilableService) action.getSystemService() ).compile();
        }
    }
    
    /**
     * Mirrors createAction: the factory is looked up by saved ID with the MIA query factory as
     * fallback, the saved body overrides the default only when present, and compilation happens
     * only when saving.
     */
    private void createQuery( final QARule rule ) {
        final ServiceData queryData = fRuleData.getQuery();
        RuleQueryFactory factory = null;
        
        if ( queryData.getFactoryID() != null ) {
            factory = RuleQueryFactory.getFactory( queryData.getFactoryID() );
        }
        
        if ( factory == null ) {
            factory = MIAQuery.FACTORY;
        }
        
        final RuleQuery query;
        
        query = factory.createQuery( rule );
        
        if ( queryData.getBody() != null ) {
            query.getSystemService().setBody( queryData.getBody() );
        }

        rule.setQuery( query );
        
        if ( shouldSaveOnSuccess() && query.getSystemService() instanceof CompilableService ) {
            ( (CompilableService) query.getSystemService() ).compile();
        }
    }
    
    /**
     * Returns the sub rule at index only if it is a RuleSetCall with the given name; an
     * out-of-range index, including -1, or any mismatch gives null.
     */
    private static Rule findCall( final Rule parent, final int index, final String name ) {
        Rule rule = null;
        
        if ( index > - 1 && index < parent.getAllSubRulesCount() ) {
            final Rule subRule;
            
            subRule = parent.getSubRules().get( index );
            if ( subRule instanceof RuleSetCall && name.equals( subRule.getName() ) ) {
                rule = subRule;
            }
        }
        
        return rule;
    }
    
    private void doRemove( final Rule parent ) throws CoreException {
        Rule rule = null;
        
        /*
         * The stored index in parent is the quickest lookup, but it is only set when a rule
         * is removed, so fall back to the insertion index and then to the name.
         */
        
        if ( fRuleData.isCall() ) {
            // The stored index is tried first and the insertion index second; both only check that
            // exact position.
            rule = findCall( parent, fRuleData.getIndexInParent(), fRuleData.getName() );
            
            if ( rule == null ) {
                rule = findCall( parent, fInsertionOrDeletionIndex, fRuleData.getName() );
            }
        } 
        
        // For a QA rule the name lookup is the only lookup; for a call it is the last resort after
        // both index checks fail.
        if ( rule == null ) {
            rule = parent.getSubRule( fRuleData.getName() );
        }

        // When nothing matches, execute or undo turns this exception into an ERROR status carrying
        // the rule name.
        if ( rule == null ) {
            throw new CoreException( new Status( IStatus.ERROR, "com.mia.studio.transformation.ui.jface", //$NON-NLS-1$
                                                 MessageFormat.format( Messages.RuleLifecycleOperation_NoSuchRule,
                                                                       fRuleData.getName() ) ) );
        }

        // The snapshot is taken before removal so it still reflects the rule's query, action,
        // variables and sub rules; undo's doAdd rebuilds from it.
        if ( rule instanceof QARule ) {
            fRuleData = new RuleData( (QARule) rule );
        } else if ( rule instanceof RuleSetCall ) {
            fRuleData = new RuleData( (RuleSetCall) rule );
        }
        
        // Taken before remove() so the snapshot records where the rule sat, which
        // checkedInsertionIndex reuses on re-insertion.
        final int index = parent.getSubRules().indexOf( rule );
        fRuleData.setIndexInParent( index );

        rule.remove();

        final Resolvable toReveal;
        // Picks a sibling to reveal, read after the removal. Removing index 3 reveals index 2, the
        // previous sibling. Removing index 0 reveals index 1, which was index 2 before the list
        // shifted. If that position is out of range, the rule set is revealed for a top-level
        // parent and the parent otherwise.
        int next = index;
        if ( next > 0 ) {
            next -= 1;
        } else {
            next += 1;
        }
        if ( next > -1 && next < parent.getSubElementsCount() ) {
            toReveal = (Resolvable) parent.getSubRules().get( next );
        } else if ( parent.getParentRule() == null ) {
            toReveal = (Resolvable) parent.getRuleSet();
        } else {
            toReveal = parent;
        }
        // After a removal nothing has been added, so getRef and getResult return null.
        fLastResult = null;
        
        if ( shouldSaveOnSuccess() ) {
            saveAndReveal( toReveal );
        }
    }

    @Override
    public IStatus redo( final IProgressMonitor monitor, final IAdaptable info ) throws ExecutionException {
        return execute( monitor, info );
    }

    /**
     * Mirrors execute with the roles swapped: a creation is undone by removing by index or name,
     * and a deletion is undone by re-adding from the snapshot doRemove stored.
     */
    @Override
    public IStatus undo( final IProgressMonitor monitor, final IAdaptable info ) throws ExecutionException {
        IStatus status = Status.OK_STATUS;

        try {
            final Rule parent = (Rule) fParentRef.getRef().getElement();
            if ( fForCreation ) {
                doRemove( parent );
            } else {
                doAdd( parent, monitor, info );
            }
        } catch ( final CoreException ex ) {
            status = ex.getStatus();
        }

        return status;
    }
    
    /**
     * Null before any add and after any removal.
     */
    public Rule getResult() {
        return fLastResult;
    }

    /**
     * Creates a QA rule, not a call, whose query and action start from the chosen factory kinds
     * with no saved body unless the kind is Java query.
     */
    public static RuleLifecycleOperation newRule( final Rule parentRule, final String ruleName,
                                                  final RuleQueryFactory queryKind, final RuleActionFactory actionKind ) {
        return new RuleLifecycleOperation( parentRule, ruleName, true, false, queryKind, actionKind );
    }

    public static RuleLifecycleOperation newRule( final ProjectUnitElementReference.Provider parentRule, final String ruleName,
                                                  final RuleQueryFactory queryKind, final RuleActionFactory actionKind,
                                                  final int insertionIndex ) {
        return new RuleLifecycleOperation( parentRule, ruleName, true, false, queryKind, actionKind, insertionIndex );
    }
    
    public static RuleLifecycleOperation newRule( final Rule parentRule, final String ruleName,
                                                  final RuleQueryFactory queryKind, final RuleActionFactory actionKind,
                                                  final int insertionIndex ) {
        return new RuleLifecycleOperation( parentRule, ruleName, true, false, queryKind, actionKind, insertionIndex );
    }

    /**
     * A call has no query or action data, so both kinds are null.
     */
    public static RuleLifecycleOperation newCall( final Rule parentRule, final String ruleSetName ) {
        return new RuleLifecycleOperation( parentRule, ruleSetName, true, true, null, null );
    }

    public static RuleLifecycleOperation newCall( final Rule parentRule, final String ruleSetName,
                                                  final int insertionIndex ) {
        return new RuleLifecycleOperation( parentRule, ruleSetName, true, true, null, null, insertionIndex );
    }
    
    public static RuleLifecycleOperation newCall( final ProjectUnitElementReference.Provider parentRule, final String ruleSetName,
                                                  final int insertionIndex ) {
        return new RuleLifecycleOperation( parentRule, ruleSetName, true, true, null, null, insertionIndex );
    }

    /**
     * Captures the rule's kinds, position, documentation, enabled flag and bodies at construction.
     * doRemove replaces this data with its own snapshot when it runs, but these values stand until
     * then.
     */
    public static RuleLifecycleOperation deleteRule( final Rule rule ) {
        RuleQueryFactory queryKind = null;
        RuleActionFactory actionKind = null;
        
        if ( rule instanceof QARule ) {
            queryKind = ( (QARule) rule ).getQuery().getFactory();
            actionKind = ( (QARule) rule ).getAction().getFactory();
        }
        
        // A rule without a parent rule keeps -1, so doRemove relies on the stored index or the
        // name.
        int indexInParent = -1;
        if ( rule.getParentRule() != null ) {
            indexInParent = rule.getParentRule().indexOf( rule );
        }
        
        final RuleLifecycleOperation operation;
        operation = new RuleLifecycleOperation( rule.getParentRule(), rule.getName(), false, ( rule instanceof RuleSetCall ),
                                                queryKind, actionKind, indexInParent );
        operation.setDocumentation( rule.getDocumentation() );
        operation.setRuleEnabled( rule.isEnabled() );
        if ( rule instanceof QARule ) {
            operation.setActionBody( ( (QARule) rule ).getAction().getSystemService().getBody() );
            operation.setQueryBody( ( (QARule) rule ).getQuery().getSystemService().getBody() );
        }
        
        return operation;
    }
    
    /**
     * A call is recreated from its name only, through newCall, while a QA rule is copied as a full
     * RuleData snapshot taken now.
     */
    private static RuleLifecycleOperation copyRule( final ProjectUnitElementReference.Provider parentRule, 
                                                    final Rule toCopy, final int insertionIndex ) {
        RuleLifecycleOperation rootOperation = null;
        
        if ( toCopy instanceof RuleSetCall ) {
            rootOperation = newCall( parentRule, toCopy.getName(), insertionIndex );
        } else {
            final QARule rule = (QARule) toCopy;
            rootOperation = new RuleLifecycleOperation( parentRule, new RuleData( rule ), true,  insertionIndex );
        }

        return rootOperation;
    }
    
    private static RuleLifecycleOperation copyRule( final ProjectUnitElementReference.Provider parentRule, 
                                                    final RuleData toCopy, final int insertionIndex ) {
        return new RuleLifecycleOperation( parentRule, toCopy, true, insertionIndex );
    }
    
    /**
     * Builds one composite with a child operation for each dropped entry, at consecutive positions
     * starting at index. Starting at 2 with three entries gives 2, 3 and 4. A renamed entry, when
     * moveInsteadOfRenaming is set, moves the target's existing sub rule that has the original
     * name. Every other entry is copied, and its source may also be deleted.
     */
    public static AbstractResolvableEditionOperation dropRule( final Rule targetRule,
                                                               final List< RuleData > rulesToDrop,
                                                               final int index, 
                                                               final boolean moveInsteadOfRenaming,
                                                               final boolean removeFromSource ) {
        final CompositeResolvableEditionOperation operation;
        // The whole list is formatted into the label through its string form.
        operation = new CompositeResolvableEditionOperation( MessageFormat.format( Messages.RuleLifecycleOperation_MoveRule, rulesToDrop ) );

        final ProjectUnitElementReference.Provider parentRef;
        parentRef = new ProjectUnitElementReference.StaticProvider( targetRule );

        int insertionIndex = index;
        
        for ( final RuleData toMove : rulesToDrop ) {
            if ( moveInsteadOfRenaming && toMove.isRenamed() ) {
                final Rule subRule = targetRule.getSubRule( toMove.getOriginalName() );
                
                operation.add( moveRule( targetRule, Collections.singletonList( subRule ), insertionIndex++ ) );
            } else {
                operation.add( copyRule( parentRef, toMove, insertionIndex++ ) );
            
                handleRemoveFromSource( targetRule.getProject().getManager(), operation, toMove, removeFromSource );
            }
        }

        // The composite is told not to save on success and to synchronize saving.
        operation.setSaveOnSuccess( false );
        operation.setSynchronizeSave( true );
        
        return operation;
    }
    
    /**
     * Does nothing unless removeFromSource is set. It then looks for the source rule through the
     * project manager and queues its deletion only when a match exists, so an unmatched entry is
     * just copied.
     */
    private static void handleRemoveFromSource( final ProjectManager projectManager,
                                                final CompositeResolvableEditionOperation operationGroup, 
                                                final RuleData toMove, final boolean removeFromSource ) {
        if ( removeFromSource ) {
            final Rule match;
            
            match = toMove.findMatch( projectManager );
            if ( match != null ) {
                operationGroup.add( deleteRule( match ) );
            }
        }
    }
    
    /**
     * Queues every deletion before any insertion, so the delete and copy operations both capture
     * each rule's state and position now, before anything runs. Insertions take consecutive
     * positions from index: starting at 0 with two rules gives 0 and 1.
     */
    public static AbstractResolvableEditionOperation moveRule( final Rule parentRule,
                                                               final List< Rule > ruleToMove,
                                                               final int index ) {
        final CompositeResolvableEditionOperation operation;
        operation = new CompositeResolvableEditionOperation( MessageFormat.format( Messages.RuleLifecycleOperation_MoveRule, ruleToMove ) );

        for ( final Rule toMove : ruleToMove ) {
            operation.add( deleteRule( toMove ) );
        }

        final ProjectUnitElementReference.Provider parentRef;
        parentRef = new ProjectUnitElementReference.StaticProvider( parentRule );

        int insertionIndex = index;
        for ( final Rule toMove : ruleToMove ) {
            operation.add( copyRule( parentRef, toMove, insertionIndex++ ) );
        }
        
        operation.setSaveOnSuccess( false );
        operation.setSynchronizeSave( true );
        
        return operation;
    }

    /**
     * Lets this operation serve as a parent provider for another one by pointing at the rule it
     * added; returns null when nothing has been added.
     */
    @Override
    public ProjectUnitElementReference getRef() {
        ProjectUnitElementReference ref = null;
        
        if ( fLastResult != null ) {
            ref = new ProjectUnitElementReference( fLastResult );
        }
        
        return ref;
    }
    
    /**
     * Only variables missing by name are added, so a variable that already exists on the rule
     * keeps its own definition.
     */
    private void createContextVariables( final QARule rule ) {
        for ( final VariableData variable : fRuleData.getVariables() ) {
            if ( rule.getContext().getVariable( variable.getName() ) == null ) {
                rule.getContext().addVariable( variable.getName(), variable.getVisibility(), variable.getType().toType() );
            }
        }
    }
    
    /**
     * Rebuilds the saved sub rules by running a drop into the new rule at position 0, with no
     * rename-moves and no source deletion. Saving is turned off on the nested operation and its
     * synchronized save is cleared. It runs directly, inside this operation.
     */
    private void restoreSubRules( final Rule parent, final IProgressMonitor monitor, 
                                  final IAdaptable info ) throws ExecutionException {
        if ( !fRuleData.getSubRules().isEmpty() ) {
            final AbstractResolvableEditionOperation operation;
            
            operation = RuleLifecycleOperation.dropRule( parent, fRuleData.getSubRules(), 0, false, false );
            
            operation.setSaveOnSuccess( false );
            if ( operation instanceof CompositeResolvableEditionOperation ) {
                ( (CompositeResolvableEditionOperation) operation ).setSynchronizeSave( false );
            }
            
            operation.execute( monitor, info );
        }
    }

}
