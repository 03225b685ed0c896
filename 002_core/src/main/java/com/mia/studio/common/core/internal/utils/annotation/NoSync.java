package com.mia.studio.common.core.internal.utils.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation that indicates a method should not be called inside a
 * {@link org.eclipse.core.resources.WorkspaceJob}or any job that declares a
 * {@link org.eclipse.core.resources.IWorkspaceRoot} scheduling rule. If it is called inside such a
 * job a dead lock could occur in some cases.
 * <br>
 * <dl>
 * <dt><strong>Restricted access:</strong></dt>
 * <dd>The annotated elements are part of the tooling internal implementation. Users should never
 * access them. This interface can change without notice in future versions of the product.</dd>
 * </dl>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = ElementType.METHOD)
public @interface NoSync {

}
