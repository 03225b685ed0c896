package com.mia.studio.generation.core.compilation;

/**
 * 
 * Definitions de constantes liees a la compilation.
 */
public final class CompilationMarkerConstants {
    /**
     * Every marker type id below is built on this prefix, so a marker created with one of these
     * ids is found by findMarkers with the same id only while the prefix stays unchanged.
     */
    private static final String MARKER_PREFIX = "com.mia.studio.generation.core.markers.";

    /**
	 * Marqueur de tache de compilation.
	 */
    public static final String COMPILATION_TASK = MARKER_PREFIX + "compilation_task";

    /**
	 * Marqueur sur une action ayant été suprimée.
	 */
    public static final String REMOVED_ACTION = MARKER_PREFIX + "removed_action";

    /**
	 * Marqueur sur une action ayant été modifié.
	 */
    public static final String MODIFIED_ACTION = MARKER_PREFIX + "modified_action";

    /**
	 * Marqueur représentant une action en dehors du cycle de compilation.
	 */
    public static final String POST_JDT_ACTION = MARKER_PREFIX + "post_jdt_action";

    /**
	 * Constructeur
	 */
    private CompilationMarkerConstants() {
    }
}
