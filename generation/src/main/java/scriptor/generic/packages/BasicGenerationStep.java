package scriptor.generic.packages;

/**
 * A step of a scenario: a call of a file template or of another scenario, by name, on the
 * objects of a type.
 */
public class BasicGenerationStep {

	/** Kind of a step calling a file template. */
	public static final String FILE_TEMPLATE = "FileTemplate"; //$NON-NLS-1$

	/** Kind of a step calling a scenario. */
	public static final String SCENARIO = "Scenario"; //$NON-NLS-1$

	private final String name;

	private final String kind;

	private final String applicableType;

	/**
	 * @param name the called file template or scenario.
	 * @param kind {@link #FILE_TEMPLATE} or {@link #SCENARIO}.
	 * @param applicableType the meta-class whose instances the step runs on.
	 */
	public BasicGenerationStep(final String name, final String kind, final String applicableType) {
		this.name = name;
		// Stored as given; nothing here checks it against FILE_TEMPLATE or SCENARIO.
		this.kind = kind;
		// Steps match elements by these names only, and hold no reference to them.
		this.applicableType = applicableType;
	}

	public String getName() {
		return name;
	}

	public String getKind() {
		return kind;
	}

	public String getApplicableType() {
		return applicableType;
	}
}
