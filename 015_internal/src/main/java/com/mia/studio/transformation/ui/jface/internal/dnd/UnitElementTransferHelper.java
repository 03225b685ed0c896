/*
 * Static helpers built around UnitElementTransfer that turn model objects into serializable
 * transfer data, query or clear the clipboard, and paste or drop that data into an editor.
 * transferElements splits the data into RuleData and ServiceData and renames clashing items
 * through checkDuplicateRules and checkDuplicateSignatures. Both checks mutate the data objects in
 * place before the lifecycle operations are built from them. One operation is built per kind, and
 * the two are grouped into one composite when both exist. checkDuplication applies the same
 * renaming without running any operation.
 */
package com.mia.studio.transformation.ui.jface.internal.dnd;

import com.mia.common.Resolvable;
import com.mia.resource.VisibilityKind;
import com.mia.studio.transformation.ui.jface.internal.editor.IUnitEditor;
import com.mia.studio.transformation.ui.jface.internal.editor.operation.AbstractResolvableEditionOperation;
import com.mia.studio.transformation.ui.jface.internal.editor.operation.ServiceLifecycleOperation;
import com.mia.studio.transformation.ui.jface.internal.editor.rst.IRuleSetEditor;
import com.mia.studio.transformation.ui.jface.internal.editor.rst.operation.CompositeResolvableEditionOperation;
import com.mia.studio.transformation.ui.jface.internal.editor.rst.operation.RuleLifecycleOperation;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

import scriptor.trans.rules.ProjectUnit;
import scriptor.trans.rules.QARule;
import scriptor.trans.rules.Rule;
import scriptor.trans.rules.RuleSetCall;
import scriptor.trans.rules.Service;
import scriptor.trans.rules.VariableInfo;

public final class UnitElementTransferHelper
{

    private UnitElementTransferHelper()
    {
    }

    /**
     * Objects that already implement ITransferable are kept as they are, and the five model types
     * are wrapped in their data classes. Anything else, null included, is skipped; input order is
     * preserved and the result is unmodifiable.
     */
    public static List<ITransferable> toElementInfos( List<?> objects )
    {
        List<ITransferable> elements = new ArrayList<ITransferable>();
        for( Object object : objects )
        {

            if( object instanceof ITransferable )
            {
                elements.add( (ITransferable)object );
            }
            else if( object instanceof QARule )
            {
                elements.add( new RuleData( (QARule)object ) );
            }
            else if( object instanceof RuleSetCall )
            {
                elements.add( new RuleData( (RuleSetCall)object ) );
            }
            else if( object instanceof Service )
            {
                Service svc = (Service)object;
                elements.add( new ServiceData( svc ) );
            }
            else if( object instanceof Service.Parameter )
            {
                elements.add( new ParameterData( (Service.Parameter)object ) );
            }
            else if( object instanceof VariableInfo )
            {
                elements.add( new VariableData( (VariableInfo)object ) );
            }
        }
        return Collections.unmodifiableList( elements );
    }

    /**
     * Rebuilds model parameters in input order, converting each stored TypeData back with toType.
     */
    public static List<Service.Parameter> toParameterList( List<ParameterData> parametersData )
    {
        List<Service.Parameter> parameters = new ArrayList<Service.Parameter>( parametersData.size() );
        for( ParameterData paramData : parametersData )
        {
            parameters.add( new Service.Parameter( paramData.getName(), paramData.getType().toType() ) );
        }
        return Collections.unmodifiableList( parameters );
    }

    /**
     * Opens a fresh Clipboard on each call and disposes it in finally even if reading throws; true
     * only for a non-empty list.
     */
    public static boolean clipboardHasElement( Display display )
    {
        Clipboard board = new Clipboard( display );
        try
        {
            Object object = board.getContents( UnitElementTransfer.INSTANCE );
            return object instanceof List && !( (List<?>)object ).isEmpty();
        }
        finally
        {
            board.dispose();
        }
    }

    /**
     * Rules are handled only when the editor is an IRuleSetEditor and services only when it is an
     * IUnitEditor; parameter and variable data are ignored here.
     */
    public static void transferElements( IEditorPart editor, List<?> data, Rule targetRule, int insertionIndex,
            boolean moveInsteadOfRenaming, boolean removeFromSource )
    {
        Shell shell = editor.getSite().getShell();

        List<RuleData> rulesToAdd = new ArrayList<RuleData>();
        List<ServiceData> servicesToAdd = new ArrayList<ServiceData>();
        for( Object object : data )
        {
            if( object instanceof RuleData )
            {
                rulesToAdd.add( (RuleData)object );
            }
            else if( object instanceof ServiceData )
            {
                servicesToAdd.add( (ServiceData)object );
            }
        }

        AbstractResolvableEditionOperation rulesOperation = null;
        AbstractResolvableEditionOperation servicesOperation = null;
        if( !rulesToAdd.isEmpty() && editor instanceof IRuleSetEditor )
        {
            IRuleSetEditor ruleEditor = (IRuleSetEditor)editor;
            // A null targetRule falls back to the edited QARule or the unit's root rule.
            Rule parentRule = computeTargetRule( ruleEditor, targetRule );

            // Fix insertion index
            int index = insertionIndex;
            // Out-of-range indexes append at the end: with three sub-rules, an index of -1 or 7
            // becomes 3.
            if( index < 0 || index > parentRule.getSubRules().size() )
            {
                index = parentRule.getSubRules().size();
            }

            // Renames clashing RuleData objects in place, so the operation below sees the new
            // names.
            checkDuplicateRules( parentRule, rulesToAdd, true );

            rulesOperation = RuleLifecycleOperation.dropRule( parentRule, rulesToAdd, index, moveInsteadOfRenaming,
                    removeFromSource );
        }

        if( !servicesToAdd.isEmpty() && editor instanceof IUnitEditor )
        {
            IUnitEditor ruleEditor = (IUnitEditor)editor;
            ProjectUnit unit = ruleEditor.getResolvableEditorInput().getUnit();

            checkDuplicateSignatures( unit, servicesToAdd, true );

            servicesOperation = ServiceLifecycleOperation.dropServices( servicesToAdd, unit );
        }

        AbstractResolvableEditionOperation finalOperation = null;
        // With both kinds present, each child's own save is switched off so the composite saves
        // once, synchronously, after both succeed.
        if( rulesOperation != null && servicesOperation != null )
        {
            CompositeResolvableEditionOperation opGroup = new CompositeResolvableEditionOperation( "Paste Unit Elements" ); //$NON-NLS-1$
            rulesOperation.setSaveOnSuccess( false );
            opGroup.add( rulesOperation );

            servicesOperation.setSaveOnSuccess( false );
            opGroup.add( servicesOperation );

            opGroup.setSaveOnSuccess( true );
            opGroup.setSynchronizeSave( true );
            finalOperation = opGroup;
        }
        else if( rulesOperation != null )
        {
            finalOperation = rulesOperation;
        }
        else if( servicesOperation != null )
        {
            finalOperation = servicesOperation;
        }

        // Nothing runs when neither kind produced an operation, for example when the data holds
        // only variables.
        if( finalOperation != null )
        {
            AbstractResolvableEditionOperation.runWithMonitor( shell, finalOperation, editor );
        }
    }

    /**
     * Finds a free name for each service by appending 1, 2, … to its original name until no
     * PRIVATE-visible service with that name and parameter count is found in the unit. The name
     * must also not already be taken earlier in this batch. Example: if "load" with 2 parameters
     * exists, the service becomes "load1".
     */
    public static List<ServiceData> checkDuplicateSignatures( ProjectUnit unit, List<ServiceData> servicesToAdd,
            boolean applyRename )
    {
        List<ServiceData> duplicates = new ArrayList<ServiceData>();
        Set<String> names = new HashSet<String>();

        for( ServiceData service : servicesToAdd )
        {
            String newName = service.getOriginalName();
            String signature = MessageFormat.format( "{0}[{1}]", newName, Integer.valueOf( service.getParameters() //$NON-NLS-1$
                    .size() ) );

            Service.FindResult result = unit.findService( newName, service.getParameters().size(),
                    VisibilityKind.PRIVATE );
            int suffix = 0;
            // names holds "name[count]" signatures from earlier services in this batch, so two
            // pasted load[2] services in an empty unit end as "load" and "load1".
            while( ( result != null && result.getService() != null ) || names.contains( signature ) )
            {
                // Try to find new name
                newName = MessageFormat.format( "{0}{1}", service.getOriginalName(), Integer.valueOf( ++suffix ) ); //$NON-NLS-1$
                signature = MessageFormat.format( "{0}[{1}]", newName, Integer.valueOf( service.getParameters().size() ) ); //$NON-NLS-1$

                result = unit.findService( newName, service.getParameters().size(), VisibilityKind.PRIVATE );
            }

            // The chosen name is compared with the current name, not the original one; the service
            // is reported even when applyRename is false and its name stays unchanged.
            if( !newName.equals( service.getName() ) )
            {
                if( applyRename )
                {
                    service.setName( newName );
                }
                duplicates.add( service );
            }

            // Records the final signature, so later services in the batch avoid it.
            names.add( signature );
        }

        return Collections.unmodifiableList( duplicates );
    }

    /**
     * Same scheme as checkDuplicateSignatures, but rule names are matched on name alone against
     * the parent's sub-rules, and the suffix is joined with an underscore: "init" clashing becomes
     * "init_1", then "init_2".
     */
    public static List<RuleData> checkDuplicateRules( Rule parentRule, List<RuleData> rulesToAdd, boolean applyRename )
    {
        List<RuleData> duplicates = new ArrayList<RuleData>();
        Set<String> names = new HashSet<String>();
        for( RuleData rule : rulesToAdd )
        {
            String newName = rule.getOriginalName();

            int suffix = 0;
            while( parentRule.getSubRule( newName ) != null || names.contains( newName ) )
            {
                // Try to find new name
                newName = MessageFormat.format( "{0}_{1}", rule.getOriginalName(), Integer.valueOf( ++suffix ) ); //$NON-NLS-1$
            }

            if( !newName.equals( rule.getName() ) )
            {
                duplicates.add( rule );
                if( applyRename )
                {
                    rule.setName( newName );
                }
            }

            names.add( newName );
        }
        return Collections.unmodifiableList( duplicates );
    }

    /**
     * Splits the data like transferElements and checks each kind only when its target is non-null
     * and its list non-empty, always applying renames. Rule duplicates come before service
     * duplicates in the result.
     */
    public static List<Serializable> checkDuplication( ProjectUnit unit, Rule parentRule, List<?> data )
    {
        List<Serializable> result = new ArrayList<Serializable>();

        List<RuleData> rulesToAdd = new ArrayList<RuleData>();
        List<ServiceData> servicesToAdd = new ArrayList<ServiceData>();
        for( Object object : data )
        {
            if( object instanceof RuleData )
            {
                rulesToAdd.add( (RuleData)object );
            }
            else if( object instanceof ServiceData )
            {
                servicesToAdd.add( (ServiceData)object );
            }
        }

        if( parentRule != null && !rulesToAdd.isEmpty() )
        {
            result.addAll( checkDuplicateRules( parentRule, rulesToAdd, true ) );
        }

        if( unit != null && !servicesToAdd.isEmpty() )
        {
            result.addAll( checkDuplicateSignatures( unit, servicesToAdd, true ) );
        }

        return Collections.unmodifiableList( result );
    }

    /**
     * An explicit target wins; otherwise the editor's element is used if it is a QARule, and
     * failing that the unit's root rule.
     */
    private static Rule computeTargetRule( IRuleSetEditor ruleEditor, Rule targetRule )
    {
        Rule rule = null;
        if( targetRule == null )
        {
            Resolvable resolvable = ruleEditor.getResolvableEditorInput().getElement();
            if( resolvable instanceof QARule )
            {
                rule = (QARule)resolvable;
            }
        }
        else
        {
            rule = targetRule;
        }
        if( rule == null )
        {
            rule = ruleEditor.getResolvableEditorInput().getUnit().getRootRule();
        }
        return rule;
    }

    /**
     * Clears the clipboard on the workbench display.
     */
    public static void clearClipboard()
    {
        Clipboard board = new Clipboard( PlatformUI.getWorkbench().getDisplay() );
        board.clearContents();
        board.dispose();
    }

    /**
     * True as soon as one element of the clipboard list is an instance of type; the next iteration
     * breaks out. A missing, non-list or empty content yields false.
     */
    public static <T> boolean clipboardHasElementOfType( Display display, Class<T> type )
    {
        Clipboard board = new Clipboard( display );
        try
        {
            boolean result = false;
            Object object = board.getContents( UnitElementTransfer.INSTANCE );
            if( object instanceof List<?> )
            {
                for( Object element : (List<?>)object )
                {
                    if( result )
                    {
                        break;
                    }

                    result = type.isInstance( element );
                }
            }
            return result;
        }
        finally
        {
            board.dispose();
        }
    }

}
