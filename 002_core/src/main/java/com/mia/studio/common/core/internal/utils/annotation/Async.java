package com.mia.studio.common.core.internal.utils.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation that indicates a method is asynchronous by the nature of the task it does. Such calls
 * are involved in scheduling conflicts with workspace resources operations according to scheduling
 * rules.
 * <p>
 * If a synchronization is required, this methods should be invoked inside an instance of
 * {@link org.eclipse.core.resources.WorkspaceJob} : the current thread will be blocked waiting for the
 * {@link org.eclipse.core.resources.WorkspaceJob#runInWorkspace} method to end.
 * </p><br>
 * <dl>
 * <dt><strong>Restricted access:</strong></dt>
 * <dd>The annotated elements are part of the tooling internal implementation. Users should never
 * access them. This interface can change without notice in future versions of the product.</dd>
 * </dl>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = ElementType.METHOD)
public @interface Async {

}
