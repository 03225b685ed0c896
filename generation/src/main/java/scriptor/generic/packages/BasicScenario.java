package scriptor.generic.packages;

import java.util.ArrayList;
import java.util.List;

/**
 * A scenario: the steps run on the instances of its applicable type, and the service that
 * selects those instances from the object it is launched on.
 */
public class BasicScenario extends BasicPackageElement {

	/**
	 * Null until set; getApplicableType then falls back to the meta-object.
	 */
	private String applicableType;

	/**
	 * Null until set; getServiceRef then builds a default step rather than returning null.
	 */
	private BasicGenerationStep serviceRef;

	private final List<BasicGenerationStep> generationSteps = new ArrayList<BasicGenerationStep>();

	public static String kind() {
		return "Scenario"; //$NON-NLS-1$
	}

	@Override
	public String getKind() {
		return kind();
	}

	@Override
	public String getRealKind() {
		return kind();
	}

	/**
	 * @return the meta-class the scenario is launched on (its meta-object when not set).
	 */
	public String getApplicableType() {
		// Never null as long as the meta-object is set.
		return applicableType == null ? getMetaObject() : applicableType;
	}

	public void setApplicableType(final String applicableType) {
		this.applicableType = applicableType;
	}

	/**
	 * @return the service selecting the objects the steps run on; its name is empty when the
	 *         scenario runs on the object it is launched on.
	 */
	public BasicGenerationStep getServiceRef() {
		// A new default step is built on each call while unset, so changes made to it are not
		// kept.
		return serviceRef == null ? new BasicGenerationStep("", BasicService.kind(), getMetaObject()) : serviceRef; //$NON-NLS-1$
	}

	public void setServiceRef(final BasicGenerationStep serviceRef) {
		this.serviceRef = serviceRef;
	}

	public List<BasicGenerationStep> getGenerationSteps() {
		return generationSteps;
	}
}
