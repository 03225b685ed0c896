/*
 * A serializable transfer record for a variable, holding its type as a TypeData and its visibility
 * next to the name kept by BasicTransferable. toElementInfos builds one from a VariableInfo.
 * equals and hashCode extend the superclass's with the type and visibility fields.
 */
package com.mia.studio.transformation.ui.jface.internal.dnd;

import com.mia.resource.VisibilityKind;

import scriptor.trans.rules.TypeKind;
import scriptor.trans.rules.VariableInfo;

public class VariableData
    extends BasicTransferable
{

    private static final long serialVersionUID = -8373017921255901560L;

    private TypeData fType;

    private VisibilityKind fVisibility;

    public VariableData( VariableInfo info )
    {
        this( info.getName(), info.getType(), info.getVisibility() );
    }

    public VariableData( String name, TypeKind type, VisibilityKind visibility )
    {
        super( name );
        // Each construction and each setType wraps the kind in a new TypeData; getType returns
        // that wrapper, and toType converts it back.
        this.fType = new TypeData( type );
        this.fVisibility = visibility;
    }

    public void setType( TypeKind type )
    {
        this.fType = new TypeData( type );
    }

    public TypeData getType()
    {
        return fType;
    }

    public VisibilityKind getVisibility()
    {
        return fVisibility;
    }

    public void setVisibility( VisibilityKind visibility )
    {
        this.fVisibility = visibility;
    }

    @Override
    public String toString()
    {
        StringBuilder text = new StringBuilder();
        text.append( getName() );
        // Produces "name : type", using toType on the stored TypeData; only the name is shown when
        // no type is held.
        if( fType != null )
        {
            text.append( ' ' );
            text.append( ':' );
            text.append( ' ' );
            text.append( getType().toType() );
        }
        return text.toString();
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = super.hashCode();
        // Combines the superclass hash with the same two fields that equals compares, keeping
        // equal objects' hashes equal.
        result = prime * result + ( ( fType == null ) ? 0 : fType.hashCode() );
        result = prime * result + ( ( fVisibility == null ) ? 0 : fVisibility.hashCode() );
        return result;
    }

    @Override
    public boolean equals( Object obj )
    {
        if( this == obj ) return true;
        if( !super.equals( obj ) ) return false;
        // Exact class match, so a subclass instance never equals a VariableData.
        if( getClass() != obj.getClass() ) return false;
        VariableData other = (VariableData)obj;
        if( fType == null )
        {
            if( other.fType != null ) return false;
        }
        else if( !fType.equals( other.fType ) ) return false;
        // Visibility is compared by reference, not with equals.
        if( fVisibility != other.fVisibility ) return false;
        return true;
    }

}
