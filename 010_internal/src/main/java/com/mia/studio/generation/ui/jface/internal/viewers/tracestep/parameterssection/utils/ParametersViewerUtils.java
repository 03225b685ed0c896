/*
 * Static helpers that work out what a node of the parameter tree stands for. A node's value is
 * read by walking its tree path. Parameters and array entries hold their value directly, model
 * features are read from the EObject one segment above, and reflected fields are read from the
 * parent segment's value, recursing up the path when needed. Other helpers give a node's type,
 * render values and type names as short text, and report sizes, null values and repeated segments.
 */
package com.mia.studio.generation.ui.jface.internal.viewers.tracestep.parameterssection.utils;

import com.mia.resource.NoSuchMetaObjectException;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jface.viewers.TreePath;

import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.Project;
import scriptor.generic.trace.TraceActionStep;

public final class ParametersViewerUtils {

	/**
	 * Caps how many collection or array elements are rendered before "..." is appended.
	 */
	private static final int MAX_COLLECTION_ELEMENT_TO_DISPLAY = 10;

	private ParametersViewerUtils() {
	}

	/**
	 * Adds the non-static fields of the type and then of each superclass up to Object. The
	 * caller's list is filled in place and is also returned, which is why hasFields can ignore the
	 * result.
	 */
	public static List<Field> getAllFields(List<Field> fields, Class<?> type) {
		List<Field> result = fields;
		for (Field field : type.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				fields.add(field);
			}
		}
		if (type.getSuperclass() != null) {
			result = getAllFields(fields, type.getSuperclass());
		}
		return result;
	}

	public static boolean hasFields(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		ParametersViewerUtils.getAllFields(fields, type);
		return !fields.isEmpty();
	}

	/**
	 * A feature's value is read with eGet on the EObject of the segment just above it, and is null
	 * when that segment yields no EObject. Field segments go on to getSegmentValue.
	 */
	public static Object getLastSegmentValue(TreePath path) {
		Object result = null;
		if (path.getLastSegment() instanceof ArrayElement) {
			result = ((ArrayElement) path.getLastSegment()).getValue();
		} else if (path.getLastSegment() instanceof TraceActionStep.ParameterMap) {
			result = ((TraceActionStep.ParameterMap) path.getLastSegment()).getValue();
		} else if (path.getLastSegment() instanceof EStructuralFeature) {
			EObject eObject = getEObject(path.getSegment(path.getSegmentCount() - 2));
			if (eObject != null) {
				result = eObject.eGet((EStructuralFeature) path.getLastSegment());
			}
		} else {
			result = getSegmentValue(path, path.getSegmentCount() - 1);
		}
		return result;
	}

	/**
	 * Reads the value of the segment from the parameter or element above it, or from the value of
	 * its parent segment when that parent is itself a field or feature. A null holder gives null.
	 */
	private static Object getSegmentValue(TreePath path, int index) {
		Object object = path.getSegment(index);
		Object parent = path.getSegment(index - 1);
		Object result = null;
		if (parent instanceof TraceActionStep.ParameterMap) {
			if (object instanceof Field) {
				result = getFieldValue((Field) object, ((TraceActionStep.ParameterMap) parent).getValue());
			} else if (object instanceof EStructuralFeature) {
				result = ((EObject) ((TraceActionStep.ParameterMap) parent).getValue()).eGet((EStructuralFeature) object);
			}
		} else if (parent instanceof ArrayElement) {
			if (object instanceof Field) {
				result = getFieldValue((Field) object, ((ArrayElement) parent).getValue());
			} else if (object instanceof EStructuralFeature) {
				result = ((EObject) ((ArrayElement) parent).getValue()).eGet((EStructuralFeature) object);
			}
		} else if (index > 1) {
			Object holder = getSegmentValue(path, index - 1);
			if (holder != null) {
				if (object instanceof Field) {
					result = getFieldValue((Field) object, holder);
				} else if (object instanceof EStructuralFeature) {
					result = ((EObject) holder).eGet((EStructuralFeature) object);
				}
			}
		}
		return result;
	}

	private static Object getFieldValue(Field field, Object parent) {
		Object result = null;
		try {
			// setAccessible lets non-public fields be read. Argument or access errors are logged,
			// and the node then shows null instead of failing.
			field.setAccessible(true);
			result = field.get(parent);
		} catch (IllegalArgumentException e) {
			MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
		} catch (IllegalAccessException e) {
			MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
		}
		return result;
	}

	/**
	 * Check if value of the last segment of the treepath is null. Return true
	 * if value is null. If the last segment is an ArrayElement check the value
	 * (<b>not</b> the collection) If the last segment is a Field check the
	 * field value
	 */
	public static boolean lastSegmentIsNull(TreePath path) {
		if (ParametersViewerUtils.getLastSegmentValue(path) == null) {
			return true;
		}
		return false;
	}

	/**
	 * Segments are compared with equals, so a field reached again through a self-referencing
	 * object makes this true.
	 */
	public static boolean lastSegmentisDuplicate(TreePath path) {
		boolean result = false;
		Object lastSegment = path.getLastSegment();
		for (int i = 0; i < path.getSegmentCount() - 1; i++) {
			if (lastSegment.equals(path.getSegment(i))) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Return the type of the last segment. If the last segment is a
	 * ParameterMap or an ArrayElement return the type of the value (if not null)
	 * <ul>
	 * <li>If the last segment is a Field return the type of the field</li>
	 * <li>Otherwise return the type of the last segment itself (if not null)
	 * </ul>
	 */
	public static Class<?> getLastSegmentType(TreePath path) {
		Class<?> type = null;
		Object lastSegment = path.getLastSegment();
		if (lastSegment instanceof TraceActionStep.ParameterMap) {
			Object parameterValue = ((TraceActionStep.ParameterMap) lastSegment).getValue();
			if (parameterValue != null) {
				type = parameterValue.getClass();
			}
		} else if (lastSegment instanceof Field) {
			// A field gives its declared type. A field declared as List that holds an ArrayList
			// reports List, while parameters and array entries report the runtime class.
			type = ((Field) lastSegment).getType();
		} else if (lastSegment instanceof ArrayElement) {
			Object arrayValue = ((ArrayElement) lastSegment).getValue();
			if (arrayValue != null) {
				type = arrayValue.getClass();
			}
		} else if (lastSegment != null) {
			type = lastSegment.getClass();
		}
		return type;
	}

	/**
	 * Parameters and array entries are unwrapped and cast to EObject, EObjects pass through as
	 * they are, and any other segment gives null.
	 */
	public static EObject getEObject(Object segment) {
		EObject eObject = null;
		if (segment instanceof TraceActionStep.ParameterMap) {
			eObject = (EObject) ((TraceActionStep.ParameterMap) segment).getValue();
		} else if (segment instanceof ArrayElement) {
			eObject = (EObject) ((ArrayElement) segment).getValue();
		} else if (segment instanceof EObject) {
			eObject = (EObject) segment;
		}
		return eObject;
	}

	/**
	 * A model object shows its "name" feature, else its "qualifiedName", and two quote characters
	 * when nothing was appended; the hash code follows in parentheses when asked. Collections
	 * render inside brackets, arrays comma-separated without brackets, nested elements without
	 * hash codes, and null as an empty string.
	 */
	public static String getDisplayableText(Object value, boolean showHashCode) {
		StringBuilder text = new StringBuilder();
		if (value instanceof EObject) {
			EObject eObject = ((EObject) value);
			EStructuralFeature nameFeature = eObject.eClass().getEStructuralFeature("name");
			if (nameFeature == null) {
				nameFeature = eObject.eClass().getEStructuralFeature("qualifiedName");
			}
			if (nameFeature != null) {
				Object nameObject = eObject.eGet(nameFeature);
				if (nameObject != null) {
					text.append(nameObject);
				}
			}
			if (text.length() == 0) {
				text.append("\"\"");
			}
			if (showHashCode) {
				text.append(" (");
				text.append(value.hashCode());
				text.append(')');
			}

		} else if (value instanceof Collection<?>) {
			text.append("[");
			int count = 0;
			for (Object object : (Collection<?>) value) {
				if (count > 0) {
					text.append(", ");
				}
				text.append(getDisplayableText(object, false));
				count++;
				// The check runs after each append, so a collection of 15 renders its first 11
				// elements followed by "...".
				if (count > MAX_COLLECTION_ELEMENT_TO_DISPLAY) {
					text.append("...");
					break;
				}
			}
			text.append("]");
		} else if (value != null) {
			if (value.getClass().isArray()) {
				int count = 0;
				for (count = 0; count < Array.getLength(value); count++) {
					if (count > 0) {
						text.append(", ");
					}
					// Here the check runs before the append, so an array of 15 shows indexes 0 to
					// 10 followed by ", ...".
					if (count > MAX_COLLECTION_ELEMENT_TO_DISPLAY) {
						text.append("...");
						break;
					}
					text.append(getDisplayableText(Array.get(value, count), false));
				}
			} else {
				text.append(value);
			}
		}
		return text.toString();
	}

	/**
	 * -1 marks null or a non-container value, which keeps it apart from an empty container of size
	 * 0.
	 */
	public static int getCollectionSize(Object value) {
		int size = -1;
		if (value != null) {
			if (value instanceof Collection<?>) {
				size = ((Collection<?>) value).size();
			} else if (value.getClass().isArray()) {
				size = Array.getLength(value);
			}

		}
		return size;
	}

	/**
	 * A feature row shows its EType's name, or "Object" when it has none. An EObject value shows
	 * its EClass name, and anything else shows the fully qualified Java class name, such as
	 * "java.lang.String".
	 */
	public static String getTypeDisplayableText(Object element, Class<?> type, Object value, Project project) {
		StringBuilder text = new StringBuilder();
		if (EStructuralFeature.class.isAssignableFrom(type) && EStructuralFeature.class.isInstance(element)) {
			EStructuralFeature feature = (EStructuralFeature) element;
			if (feature.getEType() == null) {
				text.append(Object.class.getSimpleName());
			} else {
				text.append(getMetaObjectName(feature.getEType(), project));
			}
		} else if (value instanceof EObject) {
			text.append(getMetaObjectName(((EObject) value).eClass(), project));
		} else {
			text.append(type.getName());
		}
		return text.toString();
	}

	/**
	 * Prefers the qualified name from the project's metamodel script container, looking up classes
	 * by EClass and other classifiers by name. It falls back to the classifier's own name when
	 * there is no project, no meta object, or a null qualified name.
	 */
	private static String getMetaObjectName(EClassifier eType, Project project) {
		String name = null;
		if (project != null) {
			MetaObjectFacade metaObject = null;
			try {
				if (eType instanceof EClass) {
					metaObject = project.getMMScriptsContainer().getMetaObjectFacade((EClass) eType);
				} else {
					metaObject = project.getMMScriptsContainer().getMetaObjectFacade(eType.getName());
				}
			} catch (NoSuchMetaObjectException e) {
			}
			if (metaObject != null) {
				name = metaObject.getMetaObjectQualifiedName();
			}
		}
		if (name == null) {
			name = eType.getName();
		}
		return name;
	}
}
