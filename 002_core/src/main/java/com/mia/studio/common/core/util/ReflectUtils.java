package com.mia.studio.common.core.util;

import com.mia.studio.common.core.MiaCommonCorePlugin;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <strong>Client API</strong><br>
 * This <code>Utility Class</code> provides common features working with
 * Reflection.
 * <br>
 * <dl>
 * <dt><strong>Restricted access:</strong></dt>
 * <dd>This class is part of the tooling internal implementation. Users should never
 * access directly it. This interface can change without notice in future versions of the product.</dd>
 * </dl>
 *
 */
public final class ReflectUtils {
  
  /**
   * <strong>Client API</strong><br>
   * Callback interface that launch an action on every members of the
   * specified type of a context.
   *
   * @param <T>
   *                the generic type of the context from which members have to
   *                be found
   */
  public interface Action<T> {
    
    /**
     * Execute an action on an item
     *
     * @param item
     *            item on which the action has to be invoked
     */
    void doSomething(T item);
    
  }
  
  /**
   * Prevent the creation of instances of the utility class.
   */
  private ReflectUtils() {
    // Does nothing
  }
  
  /**
   * <strong>Client API<strong><br>
   * Find every members of exactly the specified class of an object.
   *
   * @param <T>
   *                the generic type of the context from which members have to
   *                be found
   * @param <U>
   *                parent Class
   * @param object
   *                object where the members have to be found
   * @param type
   *                Class specifying the exact declared type of members to be
   *                found
   * @return list of members found in the object given in parameter
   */
  public static <T, U> List<T> findMemberOfClass(final U object, final Class<T> type) {
    final List<T> result = new ArrayList<T>();
    
    // Browse the inheritance hierarchy
    for (Class<?> currentClass = object.getClass(); currentClass != null; currentClass = currentClass.getSuperclass()) {
      
      /* Iterate over fields defined by the current iteration class and add only
       * the fields declared with exactly the type*/
      for (Field field : currentClass.getDeclaredFields()) {
        Object value = null;
        
        // Only fields whose declared type is exactly the given class are taken; a field of a
        // subtype or supertype is skipped.
        if (type.equals(field.getType())) {
          // Access checks are turned off so that private fields of every class in the hierarchy
          // can be read.
          field.setAccessible(true);
          
          try {
            // A read that fails is logged as a warning and the field is left out, so the search
            // keeps going.
            value = field.get(object);
            
          } catch (Exception ex) {
            MiaStudioLogger.logWarning(ex, MiaCommonCorePlugin.getDefault());
          }
        }
        
        // Null fields are never reported, so the list can be shorter than the number of matching
        // fields.
        if (value != null) {
          result.add((T) value);
        }
      }
    }
    
    // Fields of the object's own class come first, then those of each superclass up to Object; the
    // result cannot be changed.
    return Collections.unmodifiableList(result);
  }
  
  /**
   * <strong>Client API<strong><br>
   * Find every members of the specified type of an object.
   *
   * @param <T>
   *                the generic type of the context from which members have to
   *                be found
   * @param <U>
   *                parent Class
   * @param object
   *                object where the members have to be found
   * @param type
   *                Class specifying the type (or a sub type) of members to be
   *                found
   * @return list of members found in the object given in parameter
   */
  public static <T, U> List<T> findMemberOfType(final U object, final Class<T> type) {
    final List<T> result = new ArrayList<T>();
    
    // Browse the inheritance hierarchy
    for (Class<?> currentClass = object.getClass(); currentClass != null; currentClass = currentClass.getSuperclass()) {
      
      /* Iterate over fields defined by the current iteration class and add only
       * the fields being an instance of the type*/
      for (Field field : currentClass.getDeclaredFields()) {
        Object value = null;
        
        // Any field whose declared type is the given type or a subtype of it matches; a field
        // declared as a supertype is skipped even when its value would fit.
        if (type.isAssignableFrom(field.getType())) {
          field.setAccessible(true);
          
          try {
            value = field.get(object);
            
          } catch (Exception ex) {
            MiaStudioLogger.logWarning(ex, MiaCommonCorePlugin.getDefault());
          }
        }
        
        if (value != null) {
          // Values are taken unchecked as the given type, which holds because the declared type
          // fits it.
          result.add((T) value);
        }
      }
    }
    
    return Collections.unmodifiableList(result);
  }
  
  /**
   * <strong>Client API<strong><br>
   * Find every members of the specified type of an object, using a callback
   * interface to actually perform an operation on members found.
   *
   * @param <T>
   *                the generic type of the context from which members have to
   *                be found
   * @param <U>
   *                parent Class
   * @param object
   *                object where the members have to be found
   * @param type
   *                Class specifying the type (or a sub type) of members to be
   *                found
   * @param action
   *                callback interface to execute on every member found
   */
  public static <T, U, V extends T> void forEachMemberOfType(
      final U object,
      final Class<V> type,
      final Action<T> action) {
    // Browse the inheritance hierarchy
    for (Class<?> currentClass = object.getClass(); currentClass != null; currentClass = currentClass.getSuperclass()) {
      
      /* Iterate over fields defined by the current iteration class and add only
       * the fields being an instance of the type*/
      for (Field field : currentClass.getDeclaredFields()) {
        Object value = null;
        
        // The same matching as findMemberOfType, but each value goes to the callback as soon as it
        // is found instead of being collected.
        if (type.isAssignableFrom(field.getType())) {
          field.setAccessible(true);
          
          try {
            value = field.get(object);
            
          } catch (Exception ex) {
            MiaStudioLogger.logWarning(ex, MiaCommonCorePlugin.getDefault());
          }
        }
        
        if (value != null) {
          // The callback runs inside the field loop, from the object's own class up toward Object,
          // and only for values that are not null.
          action.doSomething((T) value);
        }
      }
    }
  }
}
