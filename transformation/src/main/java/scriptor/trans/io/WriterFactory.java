package scriptor.trans.io;

/**
 * Gives the writers of units.
 */
public final class WriterFactory {

	private WriterFactory() {
	}

	/**
	 * The writer of the plain unit format, the one {@link ReaderFactory}'s readers read.
	 */
	public static ProjectUnitWriter createBasicWriter() {
		return new ProjectUnitWriter();
	}
}
