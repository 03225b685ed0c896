package com.mia.studio.transformation.ui.jface.internal.dialog;

import com.mia.studio.common.ui.jface.internal.dialog.IDialog;

import scriptor.trans.rules.RuleActionFactory;
import scriptor.trans.rules.RuleQueryFactory;

/**
 * Interface IRuleDialog This interface is implemented by the dialog that allows
 * the user to edit a rule from the editor.
 *
 * 
 */
public interface IRuleDialog extends IDialog {

    /**
     * Gets the rule name.
     * 
     * @return the rule name
     */
    String getRuleName();

    /**
     * Sets the rule name.
     * 
     * @param name
     *            the new rule name
     */
    void setRuleName(String name);

    /**
     * Gets the query kind.
     * 
     * @return the query kind
     */
    RuleQueryFactory getQueryKind();

    /**
     * Sets the query kind.
     * 
     * @param kind
     *            the new query kind
     */
    void setQueryKind(RuleQueryFactory kind);

    /**
     * Gets the action kind.
     * 
     * @return the action kind
     */
    RuleActionFactory getActionKind();

    /**
     * Sets the action kind.
     * 
     * @param kind
     *            the new action kind
     */
    void setActionKind(RuleActionFactory kind);

    /**
     * Gets the result rule name.
     * 
     * @return the result rule name
     */
    String getResultRuleName();

    /**
     * Gets the result query kind.
     * 
     * @return the result query kind
     */
    RuleQueryFactory getResultQueryKind();

    /**
     * Gets the result action kind.
     * 
     * @return the result action kind
     */
    RuleActionFactory getResultActionKind();

    /**
     * Gets the documentation.
     * 
     * @return the documentation
     */
    String getDocumentation();

    /**
     * Sets the documentation.
     * 
     * @param documentation
     *            the new documentation
     */
    void setDocumentation(String documentation);

    /**
     * Gets the result documentation.
     * 
     * @return the result documentation
     */
    String getResultDocumentation();

    /**
     * Checks if the rule is enabled.
     * 
     * @return true, if successful
     */
    boolean isRuleEnabled();

    /**
     * Sets the rule enabled.
     * 
     * @param value
     *            the new rule enabled
     */
    void setRuleEnabled(boolean value);

    /**
     * Gets the result rule enabled.
     * 
     * @return the result rule enabled
     */
    boolean getResultRuleEnabled();
}
