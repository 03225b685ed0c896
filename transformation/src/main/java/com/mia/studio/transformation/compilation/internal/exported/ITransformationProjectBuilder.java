package com.mia.studio.transformation.compilation.internal.exported;

import com.mia.studio.common.core.internal.builder.IArtefactBuilder;

/**
 * The builder of the transformation artefacts of a project (rule sets, service sets, scenarios),
 * registered as an OSGi service under this interface.
 */
public interface ITransformationProjectBuilder extends IArtefactBuilder {
}
