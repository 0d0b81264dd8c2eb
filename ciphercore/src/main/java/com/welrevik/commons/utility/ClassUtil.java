/*
 * Uses reflection to collect every field declared along a class's superclass chain. It then
 * rewrites each field of an object that passes a filter, replacing the field's value with what the
 * caller's transform returns for it.
 */
package com.welrevik.commons.utility;

import com.welrevik.ciphercore.errorhandling.CipherCoreException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClassUtil {
	private static final Logger LOG = LoggerFactory.getLogger(ClassUtil.class);
	
	public static List<Field> getAllFields(Class<?> type) {
	    List<Field> fields = new ArrayList<Field>(); 
	    // Walks from the given class up to Object, so subclass fields come first and the private
	    // and static fields of every level are included.
	    for (Class<?> c = type; c != null; c = c.getSuperclass())
	        fields.addAll(Arrays.asList(c.getDeclaredFields()));
	    LOG.trace("found fields: {}", fields);
	    return fields;
	}
	
	@FunctionalInterface
	public interface ObjectTransform {
		public Object transform(Object obj);
	}
	
	public static void transformObjectUsingTransformAndFilter(Object obj, ObjectTransform transform, Predicate<Field> filter) throws IllegalArgumentException, IllegalAccessException {
	    List<Field> allFields = getAllFields(obj.getClass());
	    allFields.parallelStream().filter(filter).forEach(field -> {
	    	try {
	    		field.setAccessible(true);
				Object readValue = field.get(obj);
				// The stream runs in parallel, and holding the object's lock makes each
				// transform-and-write step run for one field at a time.
				synchronized (obj) {
					Object writeValue = transform.transform(readValue);
		    		field.set(obj, writeValue);
				}
	    	}
	    	catch (IllegalArgumentException | IllegalAccessException e) {
	    		// Wrapped because the forEach lambda cannot throw the checked reflection
	    		// exceptions.
	    		throw new CipherCoreException("error occured with reflection on object", e);
	    	}
	    });
	}
}
