/*
 * Carries lists of package elements through SWT drag and drop and the clipboard as Java-serialized
 * bytes under one registered native type. On the way out, javaToNative adapts each list item to
 * PackageElementInfo, serializes the adapted items as an ArrayList and hands the bytes to the
 * ByteArrayTransfer base. On the way in, nativeToJava reads the bytes through an ObjectInputStream
 * that accepts classes only from java.lang, java.util or the PackageElementInfo package. It then
 * passes the list to PackageElementDNDSupport to obtain PackageElements. The class is reached
 * through INSTANCE, and reads that are logged as failures return an empty list.
 */
package com.mia.studio.generation.ui.jface.internal.dnd;

import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.IAdapterUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.core.util.PackageElementInfo;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;

import scriptor.generic.kernel.PackageElement;

/**
 * A transfer agent that handle list of package element while knowing that theses
 * lists should be serializable only element.
 * 
 */
public final class PackageElementTransfer extends ByteArrayTransfer {
    /** Name of the transfer type. */
    public static final String TYPE_NAME = "x-miasoft-miastudio-packageElement"; //$NON-NLS-1$

    /** Registered id of the transfer type. */
    public static final int TYPE_ID = registerType(TYPE_NAME);

    /** Shared instance. */
    public static final Transfer INSTANCE = new PackageElementTransfer();

    /**
     * Private so that INSTANCE stays the only instance; TYPE_ID is registered once when the class
     * loads, before INSTANCE is built.
     */
    private PackageElementTransfer() {
        super();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int[] getTypeIds() {
        // SWT pairs this array with getTypeNames by position, so the id here must stay at the same
        // index as TYPE_NAME.
        return new int[] { TYPE_ID };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String[] getTypeNames() {
        return new String[] { TYPE_NAME };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void javaToNative(final Object object, final TransferData transferData) {
        // DND.error throws, so an unsupported native type ends the call here.
        if (!isSupportedType(transferData)) {
            DND.error(DND.ERROR_INVALID_DATA);
        }

        // Only a List is accepted; any other object, including null, fails instanceof and raises
        // ERROR_INVALID_DATA in the else branch.
        if (object instanceof List<?>) {
            final List<PackageElementInfo> artefactInfos = new ArrayList<PackageElementInfo>();
            for (final Object artefact : (List<?>) object) {
                // Items for which the adapter returns null are skipped, so the written list may be
                // shorter than the input list.
                final PackageElementInfo artefactInfo = IAdapterUtils.adapt(artefact, PackageElementInfo.class);
                if (artefactInfo != null) {
                    artefactInfos.add(artefactInfo);
                }
            }

            // When no item adapts, nothing is passed to the base transfer and no error is raised.
            if (!artefactInfos.isEmpty()) {
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                try {
                    final ObjectOutputStream outputStream = new ObjectOutputStream(byteArrayOutputStream);
                    // The ArrayList is written whole, so every PackageElementInfo it holds must be
                    // serializable; a failure surfaces as an IOException and is only logged.
                    outputStream.writeObject(artefactInfos);
                    outputStream.flush();
                    super.javaToNative(byteArrayOutputStream.toByteArray(), transferData);
                }
                catch (final IOException e) {
                    MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
                }
                finally {
                    try {
                        byteArrayOutputStream.close();
                    }
                    catch (final IOException e1) {
                        DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), e1.getMessage());
                    }
                }
            }
        }
        else {
            DND.error(DND.ERROR_INVALID_DATA);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Object nativeToJava(final TransferData transferData) {
        List<PackageElement> result = null;

        if (isSupportedType(transferData)) {
            // The base transfer returns the raw bytes, or null when none are available, which maps
            // to an empty list.
            final byte[] buffer = (byte[]) super.nativeToJava(transferData);
            if (buffer == null) {
                result = Collections.emptyList();
            }
            else {
                try {
                    final ObjectInputStream inputStream = new ObjectInputStream(new ByteArrayInputStream(buffer)) {
                        @Override
                        protected Class<?> resolveClass(final ObjectStreamClass desc) throws IOException,
                                ClassNotFoundException {
                            // Every class named in the stream, including the list class and the
                            // classes of its fields and elements, passes this check before it is
                            // loaded.
                            if (!isTransferableClass(desc.getName())) {
                                throw new InvalidClassException(desc.getName(), "Unexpected class in transfer data"); //$NON-NLS-1$
                            }
                            return super.resolveClass(desc);
                        }

                        @Override
                        protected Class<?> resolveProxyClass(final String[] interfaces) throws IOException,
                                ClassNotFoundException {
                            // Proxy class descriptors are refused whatever interfaces they list.
                            throw new InvalidClassException("Unexpected proxy class in transfer data"); //$NON-NLS-1$
                        }
                    };
                    // A refused class makes readObject throw InvalidClassException, an
                    // IOException, which is logged below and leaves result null.
                    final Object readObject = inputStream.readObject();
                    if (readObject instanceof List<?>) {
                        final List<?> items = (List<?>) readObject;
                        // Only a List reaches the conversion; any other top-level object raises
                        // ERROR_INVALID_DATA.
                        result = PackageElementDNDSupport.getPackageElements(items);
                    }
                    else {
                        DND.error(DND.ERROR_INVALID_DATA);
                    }
                }
                catch (final IOException e) {
                    MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
                }
                catch (final ClassNotFoundException e) {
                    MiaStudioLogger.logWarning(e, GenerationUiJfacePlugin.getDefault());
                }
            }
        }

        // Logged read failures and an unsupported native type both end here as an empty list
        // rather than null.
        if (result == null) {
            result = Collections.emptyList();
        }

        return result;
    }

    /**
     * Tells whether a class may appear in the serialized package element list.
     * 
     * @param className the serialized class name.
     * @return true if the class belongs to java.lang, java.util or the package of {@link PackageElementInfo}.
     */
    private static boolean isTransferableClass(final String className) {
        String name = className;
        // Array names are reduced to their element class: "[[Ljava.util.List;" loses its brackets
        // to "Ljava.util.List;", then the leading L and the trailing semicolon to
        // "java.util.List". A primitive array such as "[I" leaves a single letter and is accepted
        // at once.
        if (name.startsWith("[")) { //$NON-NLS-1$
            name = name.replaceFirst("^\\[+", ""); //$NON-NLS-1$ //$NON-NLS-2$
            if (name.length() == 1) {
                return true;
            }
            name = name.substring(1, name.length() - 1);
        }
        final int lastDot = name.lastIndexOf('.');
        // A name without a dot gets the empty package and matches none of the allowed packages.
        // The match is exact, so a subpackage such as java.util.concurrent is refused.
        final String pkg = lastDot < 0 ? "" : name.substring(0, lastDot); //$NON-NLS-1$
        final String infoName = PackageElementInfo.class.getName();
        final String infoPkg = infoName.substring(0, infoName.lastIndexOf('.'));
        return "java.lang".equals(pkg) || "java.util".equals(pkg) || infoPkg.equals(pkg); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
