package scriptor.trans.io;

/**
 * The kinds of element a unit file holds; a reader may be asked for some of them only.
 */
public enum UnitElementType {
	/**
	 * Pruning consults only Models, Model, Services, Rules, RuleSet, LoadModel and WriteModel;
	 * RuleSet there keeps a scenario's rule set calls.
	 */
	RuleSet, ServiceSet, Scenario, MetaModels, MetaModel, Models, Model, ScenarioElements, LoadModel, WriteModel, Rules, Services;
}
