/*
 * Builds the query or the action of a rule from its services. The constructor loads any services
 * the unit file holds and makes sure a system service exists, which `run` then evaluates with this
 * part as the frame's provider. `findService` searches the part's own services before those of its
 * rule set, and `write` stores the kind and the services back into the file model.
 */
package scriptor.trans.rules;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mia.resource.VisibilityKind;

import scriptor.trans.io.model.BasicQARulePart;
import scriptor.trans.rules.internal.AbstractFactory;
import scriptor.trans.rules.internal.EvaluationFrame;

/**
 * The query or the action of a rule: its system service holds its body, in the language of its
 * kind; its other services are local to it.
 */
public abstract class QARulePart implements ServiceProvider {

	private final QARule fRule;

	private final String fKind;

	private final List<Service> fServices = new ArrayList<Service>();

	protected QARulePart(final QARule rule, final String kind, final ServiceFactory factory, final BasicQARulePart part,
			final TypeKind resultType, final String defaultBody) {
		fRule = rule;
		fKind = kind;
		if (part != null) {
			fServices.addAll(ProjectUnit.createServices(this, part));
		}
		// A part read without a system service gets a parameterless one at index 0, named like
		// "r1.query" for rule r1, with the given result type and default body.
		if (getSystemService() == null) {
			fServices.add(0, factory.createService(this, getName(), new Service.Parameter[0], resultType, defaultBody, VisibilityKind.SYSTEM));
		}
	}

	/** "query" or "action". */
	public String getPartName() {
		return fKind;
	}

	public QARule getRule() {
		return fRule;
	}

	public String getName() {
		return fRule.getName() + '.' + fKind;
	}

	public String getQualifiedName() {
		return fRule.getQualifiedName() + '.' + fKind;
	}

	public Project getProject() {
		return fRule.getProject();
	}

	public Service.FindResult findService(final String name, final int parameterCount, final VisibilityKind visibility) {
		Service.FindResult found = null;
		for (Service service : fServices) {
			// Only services with a matching name and parameter count are candidates; a null
			// visibility accepts any of them.
			if (service.getName().equals(name) && service.getParameters().length == parameterCount) {
				if (visibility == null || service.getVisibility() == visibility) {
					return new Service.FindResult(service, true);
				}
				// A local match of another visibility is kept, marked not visible, but only the
				// first such match.
				if (found == null) {
					found = new Service.FindResult(service, false);
				}
			}
		}
		Service.FindResult inUnit = getUnit().findService(name, parameterCount, visibility);
		// The rule set's answer wins when there is no local fallback or when it is visible.
		// Otherwise the hidden local match is returned, even if the unit found nothing.
		return found == null || inUnit != null && inUnit.isVisible() ? inUnit : found;
	}

	public ProjectUnit getUnit() {
		return fRule.getRuleSet();
	}

	public List<Service> getServices() {
		return Collections.unmodifiableList(fServices);
	}

	/** The service that holds the body of the part. */
	public Service getSystemService() {
		// The first service with system visibility is the body; the constructor ensures there is
		// one.
		for (Service service : fServices) {
			if (service.getVisibility() == VisibilityKind.SYSTEM) {
				return service;
			}
		}
		return null;
	}

	/** The language of the part. */
	public abstract AbstractFactory getFactory();

	/** Runs the system service. */
	protected Object run(final EvaluationFrame frame) throws Exception {
		return frame.getEvaluation().evaluate(getSystemService(), frame.withProvider(this), new Object[0]);
	}

	void write(final BasicQARulePart part) {
		part.setKind(getFactory().getKind());
		ProjectUnit.writeServices(fServices, part);
	}
}
