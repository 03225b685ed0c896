package scriptor.generic.generation;

/**
 * Where a generation writes its results: into files, or only on screen (nothing written).
 */
public enum GenerationKind {
	/**
	 * SCREEN writes no file; isScreen is the only test offered.
	 */
	FILE, SCREEN;

	public boolean isScreen() {
		return this == SCREEN;
	}
}
