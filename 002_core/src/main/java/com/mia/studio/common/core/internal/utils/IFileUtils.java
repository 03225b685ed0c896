package com.mia.studio.common.core.internal.utils;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.URI;
import org.osgi.framework.Bundle;

/**
 * Utilities for files, workspace files and the URIs that name them.
 */
public final class IFileUtils
{
	/**
	 * The extensions of the artefact files: generation packages and profiles, transformation
	 * scenarios, rule sets and service sets.
	 */
	public static final Set<String> ARTEFACT_EXTENSIONS = Collections.unmodifiableSet( new HashSet<String>( Arrays.asList(
		"pkg", "prf", "scn", "rst", "sst" ) ) ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	/**
	 * The trailing '/' lets substring(length - 1) keep the leading slash:
	 * "platform:/resource/p/f.txt" gives "/p/f.txt".
	 */
	private static final String PLATFORM_RESOURCE = "platform:/resource/"; //$NON-NLS-1$

	private IFileUtils()
	{
		// should never been invoked
	}

	/**
	 * @return the "platform:/resource/..." URI of the resource, with its segments encoded
	 */
	public static String getPlatformURI( IResource resource )
	{
		// Segments are encoded, e.g. a space becomes "%20"; resolveFile and
		// getWorkspaceFileFromURI decode them back.
		return URI.createPlatformResourceURI( resource.getFullPath().toString(), true ).toString();
	}

	/**
	 * Resolves a path given as text into a local file: "platform:/resource/..." gives the location
	 * of the workspace resource, other "platform:" URLs ("platform:/base/", "platform:/meta/...",
	 * "platform:/plugin/...") are resolved by the platform, "file:" URIs are converted, and any
	 * other text is a file system path, made absolute against the current directory.
	 * 
	 * @param path the path or URI
	 * @return the file (which may not exist), or null if the URI cannot be resolved
	 */
	public static File resolveFile( String path )
	{
		File result = null;
		if ( path.startsWith( PLATFORM_RESOURCE ) )
		{
			// e.g. "platform:/resource/p/a%20b.txt" gives the workspace path "/p/a b.txt".
			IPath resourcePath = new Path( URI.decode( path.substring( PLATFORM_RESOURCE.length() - 1 ) ) );
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			// A single segment names a project; root.getFile needs a project and a file name.
			IResource resource = resourcePath.segmentCount() == 1 ? root.getProject( resourcePath.segment( 0 ) )
				: root.getFile( resourcePath );
			// The location is null when it cannot be determined, for instance for a project that
			// does not exist; the result then stays null.
			if ( resource.getLocation() != null )
			{
				result = resource.getLocation().toFile();
			}
		}
		else if ( path.startsWith( "platform:" ) ) //$NON-NLS-1$
		{
			try
			{
				result = new File( FileLocator.toFileURL( new URL( path ) ).getPath() );
			}
			catch ( IOException ex )
			{
				// an unknown platform URL resolves to nothing
			}
		}
		else if ( path.startsWith( "file:" ) ) //$NON-NLS-1$
		{
			try
			{
				// java.net.URI needs an encoded, absolute file URI: "file:/a%20b" gives "/a b"; an
				// unencoded space throws and goes to the fallback.
				result = new File( new java.net.URI( path ) );
			}
			catch ( URISyntaxException | IllegalArgumentException ex )
			{
				// an unencoded file URL such as "file:/a b/c" is read as a path
				result = new File( path.substring( "file:".length() ) ).getAbsoluteFile(); //$NON-NLS-1$
			}
		}
		else
		{
			// A relative path is resolved against the current working directory, not the
			// workspace.
			result = new File( path ).getAbsoluteFile();
		}
		return result;
	}

	/**
	 * @param location an absolute file system path
	 * @return the existing workspace file at that location, or null if there is none
	 */
	public static IFile getWorkspaceFileFromPath( IPath location )
	{
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation( location );
		// getFileForLocation returns a handle even for a missing file, hence the exists() check;
		// it returns null outside the workspace.
		return ( file != null && file.exists() ) ? file : null;
	}

	/**
	 * @param uri a "platform:/resource/..." or "file:" URI, or a file system path
	 * @return the existing workspace file it names, or null if it names none
	 */
	public static IFile getWorkspaceFileFromURI( String uri )
	{
		IFile result = null;
		if ( uri.startsWith( PLATFORM_RESOURCE ) )
		{
			IPath path = new Path( URI.decode( uri.substring( PLATFORM_RESOURCE.length() - 1 ) ) );
			// A project alone names no file.
			if ( path.segmentCount() > 1 )
			{
				IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile( path );
				result = file.exists() ? file : null;
			}
		}
		else if ( uri.startsWith( "file:" ) ) //$NON-NLS-1$
		{
			// resolveFile always returns a file for "file:" input, since both of its branches set
			// one.
			result = getSmallestWorkspaceFileFromPath( new Path( resolveFile( uri ).getAbsolutePath() ) );
		}
		else if ( uri.length() > 0 )
		{
			result = getWorkspaceFileFromPath( Path.fromOSString( new File( uri ).getAbsolutePath() ) );
		}
		return result;
	}

	/**
	 * A location may be seen by several workspace files (nested projects, linked folders): the one
	 * with the shortest workspace path, that is, the one of the innermost project, is returned.
	 * 
	 * @param location an absolute file system path
	 * @return the existing workspace file, or null if none is at that location
	 */
	public static IFile getSmallestWorkspaceFileFromPath( IPath location )
	{
		IFile result = null;
		for ( IFile file : ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI( location.toFile().toURI() ) )
		{
			// The fewest segments wins, e.g. "/inner/a.txt" (2) over "/outer/inner/a.txt" (3); on
			// a tie the first file found is kept.
			if ( file.exists() && ( result == null || file.getFullPath().segmentCount() < result.getFullPath().segmentCount() ) )
			{
				result = file;
			}
		}
		return result;
	}

	/**
	 * @param location an absolute file system path
	 * @return the existing workspace file at that location that is an artefact file (artefact
	 *         extension, in a MiaStudio project), or null if there is none
	 */
	public static IFile getArtefactFileFromPath( IPath location )
	{
		IFile result = null;
		for ( IFile file : ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI( location.toFile().toURI() ) )
		{
			// The first match is returned, so when several MiaStudio projects see the location,
			// the order of findFilesForLocationURI decides.
			if ( file.exists() && ARTEFACT_EXTENSIONS.contains( file.getFileExtension() )
				&& IProjectUtils.hasMiaStudioNature( file.getProject() ) )
			{
				result = file;
				break;
			}
		}
		return result;
	}

	/**
	 * Refreshes the workspace resources below a file system folder, when it lies in the workspace.
	 * A folder that the workspace does not know yet is brought in by refreshing its closest known
	 * parent.
	 * 
	 * @param directory the folder to refresh
	 * @throws CoreException if the refresh fails
	 */
	public static void refreshIfInWorkspace( File directory ) throws CoreException
	{
		IContainer container = ResourcesPlugin.getWorkspace().getRoot()
			.getContainerForLocation( Path.fromOSString( directory.getAbsolutePath() ) );
		// Handles are returned even for missing folders; walking up stops at the closest existing
		// one, whose deep refresh brings the new folder in.
		while ( container != null && !container.exists() )
		{
			container = container.getParent();
		}
		if ( container != null )
		{
			container.refreshLocal( IResource.DEPTH_INFINITE, null );
		}
	}

	/**
	 * Sets or clears the read-only attribute of the file.
	 */
	public static void setReadOnly( IFile file, boolean readOnly ) throws CoreException
	{
		ResourceAttributes attributes = file.getResourceAttributes();
		// Attributes are null for a missing file; the file is written only when the flag actually
		// changes.
		if ( attributes != null && attributes.isReadOnly() != readOnly )
		{
			attributes.setReadOnly( readOnly );
			file.setResourceAttributes( attributes );
		}
	}

	/**
	 * @return the text of the workspace file, decoded with the file's charset
	 * @throws CoreException if the file cannot be read
	 */
	public static String getFileContents( IFile file ) throws CoreException
	{
		try
		{
			// true reads the file even when the workspace is out of sync with the file system.
			InputStream input = file.getContents( true );
			try
			{
				return getContents( input, file.getCharset() );
			}
			finally
			{
				input.close();
			}
		}
		catch ( IOException ex )
		{
			throw new CoreException( new Status( IStatus.ERROR, "com.mia.studio.common.core", ex.getMessage(), ex ) ); //$NON-NLS-1$
		}
	}

	/**
	 * @return the UTF-8 text of an entry of the bundle, such as a template
	 * @throws IOException if the entry does not exist or cannot be read
	 */
	public static String getFileContents( Bundle bundle, String entryPath ) throws IOException
	{
		URL entry = bundle.getEntry( entryPath );
		if ( entry == null )
		{
			throw new IOException( MessageFormat.format( "No entry {0} in bundle {1}", entryPath, bundle.getSymbolicName() ) ); //$NON-NLS-1$
		}
		InputStream input = entry.openStream();
		try
		{
			return getContents( input, "UTF-8" ); //$NON-NLS-1$
		}
		finally
		{
			input.close();
		}
	}

	/**
	 * Reads the whole stream as text; the stream is left open.
	 * 
	 * @param input the stream to read
	 * @param charsetName the charset of the text
	 */
	public static String getContents( InputStream input, String charsetName ) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		while ( ( read = input.read( buffer ) ) != -1 )
		{
			bytes.write( buffer, 0, read );
		}
		// Decoded once at the end, so a multi-byte character split across two 8192-byte reads
		// stays whole.
		return bytes.toString( charsetName );
	}

	/**
	 * @param file a local file, whose text is in the platform default charset
	 * @param charsetName the charset the bytes must be in, or null to get the file bytes as they are
	 * @return the file content
	 */
	public static byte[] getBytes( File file, String charsetName ) throws IOException
	{
		byte[] bytes = Files.readAllBytes( file.toPath() );
		if ( charsetName != null )
		{
			// Re-encodes from the default charset, e.g. 'é' read as one ISO-8859-1 byte becomes
			// two bytes in UTF-8.
			bytes = new String( bytes, Charset.defaultCharset() ).getBytes( charsetName );
		}
		return bytes;
	}

	/**
	 * @return the extension of the file name (after the last '.'), or an empty string if it has none
	 */
	public static String getExtension( File file )
	{
		String name = file.getName();
		int index = name.lastIndexOf( '.' );
		// "a.tar.gz" gives "gz", "README" gives "" and ".project" gives "project".
		return index < 0 ? "" : name.substring( index + 1 ); //$NON-NLS-1$
	}

	/**
	 * @return the file store behind the resource location, such as an artefact store of the
	 *         "miaStudioArtifactStore" file system for the virtual resources
	 * @throws CoreException if the resource has no location or its file system is unknown
	 */
	public static IFileStore getStore( IResource resource ) throws CoreException
	{
		java.net.URI location = resource.getLocationURI();
		if ( location == null )
		{
			throw new CoreException( new Status( IStatus.ERROR, "com.mia.studio.common.core", //$NON-NLS-1$
				MessageFormat.format( "{0} has no location", resource.getFullPath() ) ) ); //$NON-NLS-1$
		}
		return EFS.getStore( location );
	}

	/**
	 * The virtual resources (under miaStudio/virtualStore) are named after artefacts and their
	 * elements; a name is encoded so that any character is allowed in it: a space becomes '+', and
	 * '/', ':' and the other reserved characters become "%xx" escapes.
	 * 
	 * @return the name of the virtual resource of the artefact
	 */
	public static String getVirtualResourceName( MSArtefact artefact )
	{
		// e.g. "a b/c:d" becomes "a+b%2Fc%3Ad"; a literal '+' becomes "%2B", so decoding gives the
		// name back.
		return URLEncoder.encode( artefact.getName(), StandardCharsets.UTF_8 );
	}

	/**
	 * The inverse of the virtual name encoding (see {@link #getVirtualResourceName(MSArtefact)}).
	 * 
	 * @param virtualName the name of a virtual resource
	 * @return the element name
	 */
	public static String virtualToElementName( String virtualName )
	{
		// '+' becomes a space and "%xx" its character: "a+b%2Fc" gives "a b/c".
		return URLDecoder.decode( virtualName, StandardCharsets.UTF_8 );
	}
}
