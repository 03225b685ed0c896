/*
 * Builds context-menu actions for trace points on either a QARule or one variable of a Rule. Each
 * static install creates a short-lived instance that holds the trace points manager and two
 * viewers, either of which may be null, and fills the given contribution manager; the actions it
 * adds keep that instance alive. When run, an action changes trace point state on the model object
 * or through the manager and then refreshes the affected rows in whichever viewers are present.
 * The rule menu offers overall enablement, filter enablement and start and end toggles; the
 * variable menu offers enable, edit and remove for an existing filter, or add for a public query
 * variable.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.rst;

import com.mia.resource.VisibilityKind;
import com.mia.studio.transformation.ui.jface.internal.dialog.TraceFilterDialog;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.trans.trace.EndTracePoint;
import com.mia.trans.trace.FilterTracePoint;
import com.mia.trans.trace.ITracePointsManager;
import com.mia.trans.trace.StartTracePoint;

import java.text.MessageFormat;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.swt.widgets.Shell;

import scriptor.trans.rules.QARule;
import scriptor.trans.rules.Rule;
import scriptor.trans.rules.Variable;

public final class TracePointsSupport {

	private final ITracePointsManager fManager;

	/**
	 * May be null; every refresh and the dialog shell lookup check it.
	 */
	private final ColumnViewer fRuleViewer;

	private final ColumnViewer fVariableViewer;

	private TracePointsSupport(final ITracePointsManager manager, final ColumnViewer ruleViewer,
			final ColumnViewer variableViewer) {
		this.fManager = manager;
		this.fRuleViewer = ruleViewer;
		this.fVariableViewer = variableViewer;
	}

	private void fillContributionManager(final IContributionManager manager, final Rule rule, final Variable variable) {

		// A variable with a filter gets three actions: enable toggle, edit and remove. Without a
		// filter, only a PUBLIC_QUERY variable gets the Add action, and any other variable gets
		// nothing.
		if (variable.hasFilterTracePoint()) {

			IAction action = new Action(Messages.TracePointsSupport_Enable, IAction.AS_CHECK_BOX) {
				@Override
				public void run() {
					TracePointsSupport.this.updateFilterEnablement(rule, variable, this.isChecked());
				}
			};
			action.setChecked(variable.hasEnabledFilterTracePoint());
			manager.add(action);

			action = new Action(Messages.TracePointsSupport_Edit) {
				@Override
				public void run() {
					TracePointsSupport.this.editTraceFilter(rule, variable);
				}
			};
			manager.add(action);

			action = new Action(Messages.TracePointsSupport_Remove) {
				@Override
				public void run() {
					TracePointsSupport.this.removeTraceFilter(rule, variable);
				}
			};
			manager.add(action);

		} else {

			if (VisibilityKind.PUBLIC_QUERY.equals(variable.getVisibility())) {
				IAction action = new Action(MessageFormat.format("{0}...", Messages.TracePointsSupport_Add)) { //$NON-NLS-1$
					@Override
					public void run() {
						TracePointsSupport.this.actionAddTraceFilter(rule, variable);
					}
				};
				manager.add(action);

			}
		}
	}

	private void fillContributionManager(final IContributionManager manager, final QARule rule) {

		// Checked if either the start or the end point exists and is enabled, and disabled when
		// neither exists. Example: an enabled start and no end give a checked, enabled item, and
		// running it unchecks it and disables the start point.
		IAction action = new Action(Messages.TracePointSupport_Enabled, IAction.AS_CHECK_BOX) {
			@Override
			public void run() {
				TracePointsSupport.this.updateTracePointsEnablement(rule, this.isChecked());
			}
		};
		action.setChecked((rule.hasStartTracePoint() && rule.getStartTracePoint().getEnabled())
				|| (rule.hasEndTracePoint() && rule.getEndTracePoint().getEnabled()));

		action.setEnabled(rule.hasStartTracePoint() || rule.hasEndTracePoint());

		manager.add(action);

		// The filter toggle appears only when the rule has filters, and is checked per
		// hasEnabledFilterTracePoint.
		if (rule.hasFilterTracePoint()) {
			action = new Action(Messages.TracePointsSupport_FiltersEnabled, IAction.AS_CHECK_BOX) {
				@Override
				public void run() {
					TracePointsSupport.this.updateFilterEnablement(rule, this.isChecked());
				}
			};
			action.setChecked(rule.hasEnabledFilterTracePoint());
			manager.add(action);
		}

		// These toggles show whether the point exists, whatever its enablement, and running one
		// adds or removes the point.
		action = new Action(Messages.TracePointSupport_StartPoint, IAction.AS_CHECK_BOX) {
			@Override
			public void run() {
				TracePointsSupport.this.toggleStartTracePoint(rule);
			}
		};
		action.setChecked(rule.hasStartTracePoint());
		manager.add(action);

		action = new Action(Messages.TracePointSupport_EndPoint, IAction.AS_CHECK_BOX) {
			@Override
			public void run() {
				TracePointsSupport.this.toggleEndPoint(rule);
			}
		};
		action.setChecked(rule.hasEndTracePoint());
		manager.add(action);

	}

	protected void updateFilterEnablement(final QARule rule, final boolean enable) {
		// Applies one state to every filter of the rule, then refreshes the rule row and the row
		// of each variable in the rule's context.
		for (final FilterTracePoint tracePoint : rule.getFilteringTracePoints()) {
			if (enable) {
				tracePoint.enable();
			} else {
				tracePoint.disable();
			}
		}
		this.refreshRuleLabel(rule);
		for (Object v : rule.getContext().getVariables()) {
			this.refreshVariableLabel((Variable) v);
		}
	}

	protected void updateFilterEnablement(final Rule rule, final Variable variable, final boolean enable) {
		// A variable without a filter is left alone and nothing is refreshed.
		if (!variable.hasFilterTracePoint()) {
			return;
		}
		if (enable) {
			variable.getTraceFilter().enable();
		} else {
			variable.getTraceFilter().disable();
		}
		this.refreshRuleLabel(rule);
		this.refreshVariableLabel(variable);
	}

	protected void updateTracePointsEnablement(final QARule rule, final boolean enableState) {

		// The same state goes to whichever of the start and end points exist; a missing one is not
		// created.
		if (rule.hasStartTracePoint()) {
			final StartTracePoint startPoint = rule.getStartTracePoint();
			if (enableState) {
				startPoint.enable();
			} else {
				startPoint.disable();
			}
		}

		if (rule.hasEndTracePoint()) {
			final EndTracePoint endPoint = rule.getEndTracePoint();
			if (enableState) {
				endPoint.enable();
			} else {
				endPoint.disable();
			}
		}
		this.refreshRuleLabel(rule);
	}

	protected void toggleStartTracePoint(final QARule rule) {
		// Creation and removal go through the manager rather than the rule.
		if (rule.hasStartTracePoint()) {
			this.getManager().removeStartTracePoint(rule);
		} else {
			this.getManager().addStartTracePoint(rule);
		}
		this.refreshRuleLabel(rule);
	}

	protected void toggleEndPoint(final QARule rule) {
		if (rule.hasEndTracePoint()) {
			this.getManager().removeEndTracePoint(rule);
		} else {
			this.getManager().addEndTracePoint(rule);
		}
		this.refreshRuleLabel(rule);
	}

	protected void actionAddTraceFilter(final Rule rule, final Variable variable) {
		// Labels are refreshed only when the dialog returns 0; any other result leaves the viewers
		// as they are.
		if (TraceFilterDialog.open(this.getDialogShell(), this.getManager(), rule, variable) == 0) {
			this.refreshRuleLabel(rule);
			this.refreshVariableLabel(variable);
		}
	}

	protected void removeTraceFilter(final Rule rule, final Variable variable) {
		if (!variable.hasFilterTracePoint()) {
			return;
		}
		variable.getTraceFilter().remove();
		this.refreshVariableLabel(variable);
		this.refreshRuleLabel(rule);
	}

	protected void editTraceFilter(final Rule rule, final Variable variable) {
		// Unlike the add path, labels are refreshed whatever the dialog returns.
		TraceFilterDialog.open(this.getDialogShell(), this.getManager(), rule, variable);
		this.refreshRuleLabel(rule);
		this.refreshVariableLabel(variable);
	}

	private void refreshRuleLabel(final Rule rule) {
		if (this.getRuleViewer() != null) {
			this.getRuleViewer().refresh(rule, true);
		}
	}

	private void refreshVariableLabel(final Variable variable) {
		if (this.getVariableViewer() != null) {
			this.getVariableViewer().refresh(variable, true);
		}
	}

	private Shell getDialogShell() {
		// Prefers the rule viewer's shell, falls back to the variable viewer's, and yields null
		// when neither viewer is given.
		final ColumnViewer viewer = this.getRuleViewer() != null ? this.getRuleViewer() : this.getVariableViewer();
		return viewer != null ? viewer.getControl().getShell() : null;
	}

	/*
	 * ////////////////////////// Getters ////////////////////////
	 */

	/**
	 * @return Returns the manager.
	 */
	protected ITracePointsManager getManager() {
		return this.fManager;
	}

	/**
	 * @return Returns the ruleViewer.
	 */
	protected ColumnViewer getRuleViewer() {
		return this.fRuleViewer;
	}

	/**
	 * @return Returns the variableViewer.
	 */
	protected ColumnViewer getVariableViewer() {
		return this.fVariableViewer;
	}

	public static void install(final ITracePointsManager manager, final IContributionManager contributionManager,
			final ColumnViewer ruleViewer, final ColumnViewer variableViewer, final QARule rule) {

		// The instance is not kept by the caller; only the created actions refer to it.
		TracePointsSupport support = new TracePointsSupport(manager, ruleViewer, variableViewer);
		support.fillContributionManager(contributionManager, rule);
	}

	public static void install(final ITracePointsManager manager, final IContributionManager contributionManager,
			final ColumnViewer ruleViewer, final ColumnViewer variableViewer, final Rule rule, final Variable variable) {

		TracePointsSupport support = new TracePointsSupport(manager, ruleViewer, variableViewer);
		support.fillContributionManager(contributionManager, rule, variable);
	}

}
