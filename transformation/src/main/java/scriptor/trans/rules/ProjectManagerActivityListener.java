package scriptor.trans.rules;

/**
 * Hears the activities of a project manager (loading projects, changing units), each of a kind.
 */
public interface ProjectManagerActivityListener {

	/**
	 * The kinds of activity.
	 */
	enum ActivityKind {
		/** Projects are loaded. */
		LOADING,
		/** Units are reloaded or removed after a workspace change. */
		ArtifactChanged
	}

	/**
	 * Called before the activity. activityEnded always follows, since the manager fires it in a
	 * finally block.
	 */
	void activityStarted(ProjectManager manager);

	void activityEnded(ProjectManager manager);
}
