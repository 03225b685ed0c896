package com.mia.studio.common.core.internal.utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * String helpers.
 */
public final class StringUtils
{
	/**
	 * Java keywords and literals, which cannot be used as package segments.
	 */
	private static final Set<String> JAVA_RESERVED_WORDS = new HashSet<String>( Arrays.asList( "abstract", "assert", //$NON-NLS-1$ //$NON-NLS-2$
		"boolean", "break", "byte", "case", "catch", "char", "class", "const", "continue", "default", "do", "double", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$
		"else", "enum", "extends", "final", "finally", "float", "for", "goto", "if", "implements", "import", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$
		"instanceof", "int", "interface", "long", "native", "new", "package", "private", "protected", "public", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
		"return", "short", "static", "strictfp", "super", "switch", "synchronized", "this", "throw", "throws", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
		"transient", "try", "void", "volatile", "while", "true", "false", "null", "_" ) ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$

	private StringUtils()
	{
		// should never been invoked
	}

	/**
	 * @return true if the string is null or has no character; blanks count as content
	 */
	public static boolean isEmpty( String string )
	{
		return string == null || string.length() == 0;
	}

	/**
	 * Turns a name into a Java package path, segments separated by '/', e.g. "My Project.gen" gives
	 * "My_Project/gen", or "my_project/gen" when lower-cased. The name is split on '.', '/', '\' and
	 * "::"; in each segment a character that cannot be part of a Java identifier becomes '_', and a
	 * segment that cannot start an identifier gets a leading '_'. Empty segments are dropped.
	 * 
	 * @param name the name to convert, such as a project name or a qualified element name
	 * @param toLowerCase whether the segments are lower-cased
	 * @param escapeReservedWords whether a segment that is a Java keyword or literal gets a
	 *            trailing '_' (e.g. "new" gives "new_")
	 * @param maxLength the maximal length of the result; a longer path is cut at the last whole
	 *            segment that fits, or inside its first segment if none fits
	 * @return the package path, empty if the name holds no usable character
	 */
	public static String getJavaPackagePath( String name, boolean toLowerCase, boolean escapeReservedWords, int maxLength )
	{
		StringBuilder path = new StringBuilder();
		// "::" is a separator, but a single ':' is not and becomes '_'. A null name throws.
		for ( String rawSegment : name.split( "::|[./\\\\]" ) ) //$NON-NLS-1$
		{
			if ( rawSegment.length() == 0 )
			{
				continue;
			}
			StringBuilder segment = new StringBuilder( rawSegment.length() + 1 );
			for ( int i = 0; i < rawSegment.length(); i++ )
			{
				char c = rawSegment.charAt( i );
				// The check is per char, so a character outside the basic plane becomes "__".
				segment.append( Character.isJavaIdentifierPart( c ) ? c : '_' );
			}
			// The segment is never empty here. A leading digit gets a '_' in front, e.g. "2d"
			// gives "_2d".
			if ( !Character.isJavaIdentifierStart( segment.charAt( 0 ) ) )
			{
				segment.insert( 0, '_' );
			}
			// Lower-casing uses the default locale. The reserved-word check sees the lower-cased
			// value, so "New" is escaped only when lower-casing.
			String value = toLowerCase ? segment.toString().toLowerCase() : segment.toString();
			if ( escapeReservedWords && JAVA_RESERVED_WORDS.contains( value ) )
			{
				value = value + '_';
			}
			if ( path.length() > 0 )
			{
				// The first segment that does not fit ends the path; later, shorter segments are
				// not tried. With 9, "aaa/bbb" (7) plus "/ccc" makes 11.
				if ( path.length() + 1 + value.length() > maxLength )
				{
					break;
				}
				path.append( '/' );
			}
			path.append( value );
		}
		// Only a first segment can be too long, since it is added unchecked. "abcdef" with 4 gives
		// "abcd". A negative maxLength throws.
		if ( path.length() > maxLength )
		{
			path.setLength( maxLength );
		}
		return path.toString();
	}
}
