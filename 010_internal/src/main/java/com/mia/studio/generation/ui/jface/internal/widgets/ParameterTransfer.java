package com.mia.studio.generation.ui.jface.internal.widgets;

import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.TypeKind;

/**
 * A {@code ByteArrayTransfer} for actions parameters.
 * 
 */
public final class ParameterTransfer extends ByteArrayTransfer
{
	/**
	 * Registering the name yields a platform id shared by every transfer that uses this name.
	 */
	private static final String TYPE_NAME = "x-miasoft-miastudio-parameter"; //$NON-NLS-1$
	private static final int TYPE_ID = registerType(TYPE_NAME);

	public static final ParameterTransfer INSTANCE = new ParameterTransfer();

	/**
	 * Creates an instance of this class. Private to prevent instantiation from
	 * another class.
	 */
	private ParameterTransfer()
	{
		super();
	}

	/**
	 * Converts a parameter into a platform specific representation.
	 * 
	 * @param object
	 *            data in Java format
	 * @param transferData
	 *            an empty <code>TransferData</code> object that will be filled
	 *            in on return with the platform specific format of the data
	 */
	@Override
	public void javaToNative(Object object, TransferData transferData)
	{
		// Objects of any other type are ignored silently, which leaves transferData unfilled.
		if (!(object instanceof ManageableAction.Parameter)
				&& !(object instanceof ManageableAction.Parameter[]))
			return;

		if (isSupportedType(transferData))
		{
			ManageableAction.Parameter[] myTypes = null;
			
			// A single parameter is wrapped into an array, so both cases are written in the same
			// format.
			if(object instanceof ManageableAction.Parameter){
				myTypes = new ManageableAction.Parameter[]{(ManageableAction.Parameter)object};
			}else{
				myTypes = (ManageableAction.Parameter[])object; 
			}
			
			try
			{
				// write data to a byte array and then ask super to convert to
				// the native format
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				DataOutputStream writeOut = new DataOutputStream(out);
				int length = myTypes.length;
				
				// Each parameter is written as three records, name, kind and type name, each an
				// int length followed by bytes in the platform default charset, e.g. "x" is 00 00
				// 00 01 78.
				for (int i = 0; i < length; i++)
				{
					
					byte[] buffer = myTypes[i].getName().getBytes();
					writeOut.writeInt(buffer.length);
					writeOut.write(buffer);
					
					buffer = myTypes[i].getType().getKind().getBytes();
					writeOut.writeInt(buffer.length);
					writeOut.write(buffer);
					
					buffer = myTypes[i].getType().getTypeName().getBytes();
					writeOut.writeInt(buffer.length);
					writeOut.write(buffer);
				}
				
				out.flush();
				byte[] buff = out.toByteArray();
				writeOut.close();

				super.javaToNative(buff, transferData);

			}
			catch (IOException ex)
			{
				DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), ex.getMessage());
			}
		}
	}

	/**
	 * Converts a platform specific representation of parameters into a Java
	 * representation.
	 * 
	 * @param transferData
	 *            platform specific representation of the data to be converted
	 * @return a java representation of the converted data if the conversion was
	 *         successful; otherwise null is returned if the conversion fails
	 */
	@Override
	public Object nativeToJava(TransferData transferData)
	{
		Object result = null;
		
		if (isSupportedType(transferData))
		{
			byte[] buffer = (byte[]) super.nativeToJava(transferData);
			
			if (buffer != null)
			{
				
				ManageableAction.Parameter datum = null;
				ManageableAction.Parameter[] myData = new ManageableAction.Parameter[0];
				
				try
				{
					ByteArrayInputStream inStream = new ByteArrayInputStream(
							buffer);
					DataInputStream readIn = new DataInputStream(inStream);
					
					// Reads records until the buffer is used up; a truncated record ends in an
					// IOException, which is logged, and the parameters read up to that point are
					// returned.
					while (readIn.available() > 0)
					{
						int size = readIn.readInt();
						byte[] name = new byte[size];
						// The array is grown by one element for each parameter, which costs
						// quadratic time on large drops.
						readIn.read(name);
						
						size = readIn.readInt();
						byte[] kind = new byte[size];
						readIn.read(kind);
						
						size = readIn.readInt();
						byte[] typeName = new byte[size];
						readIn.read(typeName);
						
						// Decoded with the default charset, so both sides of the transfer need the
						// same one.
						TypeKind typeKind = TypeKind.parse(new String(kind), new String(typeName));
						datum = new ManageableAction.Parameter(new String(name), typeKind);
						
						ManageableAction.Parameter[] newMyData = new ManageableAction.Parameter[myData.length + 1];
						System.arraycopy(myData, 0, newMyData, 0, myData.length);
						newMyData[myData.length] = datum;
						myData = newMyData;
					}
					
					readIn.close();

				}
				catch (IOException ex)
				{
					MiaStudioLogger.logError(ex, GenerationUiJfacePlugin.getDefault());
				}
				
				// Even after a failure this is an array, possibly empty, and never null once a
				// buffer was received.
				result = myData;
			}
		}
		
		return (result);
	}

	protected String[] getTypeNames()
	{
		return new String[] { TYPE_NAME };
	}

	protected int[] getTypeIds()
	{
		return new int[] { TYPE_ID };
	}
}
