package scriptor.trans.rules;

import com.mia.openapi.trans.GlobalContext;

/**
 * Context data whose contexts can be replaced by others, to share them between evaluations.
 */
public interface IEvaluationContextDataExtension extends IEvaluationContextData {

	/**
	 * The system context comes first, the global context second.
	 */
	void setContext(GlobalContext systemContext, GlobalContext globalContext);
}
