/*
 * Carries lists of unit elements through SWT drag and drop and the clipboard. It Java-serializes
 * them into a byte array under one registered native type. javaToNative first normalizes the
 * outgoing list through UnitElementTransferHelper.toElementInfos, writes the resulting list with
 * an ObjectOutputStream and hands the bytes to ByteArrayTransfer. nativeToJava reads those bytes
 * back and normalizes the list again. The shared INSTANCE is the one the helper's clipboard
 * queries read from.
 */
package com.mia.studio.transformation.ui.jface.internal.dnd;

import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;

public final class UnitElementTransfer
    extends ByteArrayTransfer
{
    public static final String TYPE_NAME = "x-miasoft-miastudio-transformation-unitElement"; //$NON-NLS-1$

    /**
     * Registered once when the class loads; getTypeIds and getTypeNames return this id and
     * TYPE_NAME in matching single-element arrays.
     */
    public static final int TYPE_ID = Transfer.registerType( TYPE_NAME );

    public static final UnitElementTransfer INSTANCE = new UnitElementTransfer();

    /**
     * Private so that INSTANCE is the only object of this transfer.
     */
    private UnitElementTransfer()
    {
    }

    protected int[] getTypeIds()
    {
        return new int[] { TYPE_ID };
    }

    protected String[] getTypeNames()
    {
        return new String[] { TYPE_NAME };
    }

    protected void javaToNative( Object object, TransferData transferData )
    {
        // DND.error throws an SWTException, so an unsupported native type stops the call here.
        if( !isSupportedType( transferData ) ) DND.error( DND.ERROR_INVALID_DATA );

        if( object instanceof List )
        {
            List<ITransferable> infos = UnitElementTransferHelper.toElementInfos( (List<?>)object );
            // When no element survives normalization, nothing is handed to the superclass and no
            // error is raised.
            if( !infos.isEmpty() )
            {
                ByteArrayOutputStream boas = new ByteArrayOutputStream();
                try
                {
                    ObjectOutputStream out = new ObjectOutputStream( boas );
                    out.writeObject( infos );
                    out.flush();
                    // The superclass puts the serialized list on the platform transfer for this
                    // type.
                    super.javaToNative( boas.toByteArray(), transferData );
                }
                catch( IOException e )
                {
                    // A serialization failure is only logged, so the transfer then carries no
                    // data.
                    MiaStudioLogger.logError( e, TransformationUiJfacePlugin.getDefault() );
                }
                finally
                {
                    try
                    {
                        boas.close();
                    }
                    catch( IOException e )
                    {
                        DebugUtils.debug( TransformationUiJfacePlugin.getDefault(), e.getMessage() );
                    }
                }
            }
        }
        else
        {
            DND.error( DND.ERROR_INVALID_DATA );
        }
    }

    protected Object nativeToJava( TransferData transferData )
    {
        List<ITransferable> results = null;

        if( isSupportedType( transferData ) )
        {
            // The superclass yields null when it cannot read native bytes for this type.
            byte[] bytes = (byte[])super.nativeToJava( transferData );
            if( bytes == null )
            {
                results = Collections.emptyList();
            }
            else
            {
                try
                {
                    ObjectInputStream input = new ObjectInputStream( new ByteArrayInputStream( bytes ) );
                    Object object = input.readObject();
                    if( object instanceof List )
                    {
                        // Normalizing again returns an unmodifiable list of ITransferable,
                        // dropping any element of a type toElementInfos does not handle.
                        results = UnitElementTransferHelper.toElementInfos( (List<?>)object );
                    }
                    else
                    {
                        // A payload that deserializes to something other than a List is rejected
                        // with an SWTException.
                        DND.error( DND.ERROR_INVALID_DATA );
                    }
                }
                catch( IOException e )
                {
                    MiaStudioLogger.logError( e, TransformationUiJfacePlugin.getDefault() );
                }
                catch( ClassNotFoundException e )
                {
                    // Raised when a class in the payload cannot be loaded here; it is logged as a
                    // warning and yields an empty result.
                    MiaStudioLogger.logWarning( e, TransformationUiJfacePlugin.getDefault() );
                }
            }
        }

        // Callers never receive null: any unsupported type, missing bytes or read failure ends as
        // an empty list.
        if( results == null )
        {
            results = Collections.emptyList();
        }

        return results;
    }

}
