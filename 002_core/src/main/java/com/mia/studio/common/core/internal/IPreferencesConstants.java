package com.mia.studio.common.core.internal;

/**
 * IPreferencesConstants holds preferences keys.
 * 
 */
public final class IPreferencesConstants {

	/**
	 * Whether the virtual resources tree of the artefacts elements is computed.
	 */
	public static final String COMPUTE_ARTEFACTS_ELEMENTS_VIRTUAL_RESOURCES_TREE = "ComputeArtefactsElementsVirtualResourcesTree"; //$NON-NLS-1$

	/**
	 * Whether the deprecated fields of the <code>IMiaResourceFactory</code>
	 * classes are displayed.
	 */
	public static final String DISPLAY_DEPRECATED_MIARESOURCEFACTORY_FIELDS = "DiscplayDeprecatedMiaResourceFactoryFields"; //$NON-NLS-1$

	/**
	 * Whether the studio switches to the evaluation perspective.
	 */
	public static final String SWITCH_RUN_PERSPECTIVE = "SwitchEvaluationPerspective"; //$NON-NLS-1$

	/**
	 * Hide the class constructor as this class contains only static fields.
	 */
	private IPreferencesConstants() {
		// Has no effect beyond the implicit Object constructor; being private, it keeps this
		// holder of preference keys from being instantiated.
		super();
	}
}
