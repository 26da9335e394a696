/*
 * Reflection helpers that look up a class by name, then call a public method on it or read or
 * write one of its declared fields. Checked reflection exceptions are declared rather than caught,
 * so each caller decides how to handle a missing class, method or field. The field helpers call
 * setAccessible(true) so private fields can be used. The static variants pass null as the target
 * object.
 */
package com.tencent.tqm.bugreport;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RefInvoke {

	public static Object invokeStaticMethod(String class_name, String method_name,
			Class[] paramTypes, Object[] paramValues)
			throws SecurityException, IllegalArgumentException,
			NoSuchMethodException, InvocationTargetException,
			ClassNotFoundException, IllegalAccessException {
		Class obj_class = Class.forName(class_name);
		// getMethod finds only public methods, inherited ones included, and paramTypes must match
		// the declared parameter types exactly. An empty array selects the no-argument overload.
		Method method = obj_class.getMethod(method_name, paramTypes);
		// An exception thrown by the invoked method reaches the caller wrapped in
		// InvocationTargetException.
		return method.invoke(null, paramValues);
	}

	public static Object invokeMethod(String class_name, String method_name, Object obj,
			Class[] paramTypes, Object[] paramValues)
			throws SecurityException, IllegalArgumentException,
			NoSuchMethodException, InvocationTargetException,
			ClassNotFoundException, IllegalAccessException {
		Class obj_class = Class.forName(class_name);
		Method method = obj_class.getMethod(method_name, paramTypes);
		return method.invoke(obj, paramValues);
	}

	/**
	 * This overload skips the lookup by name, for callers that already hold the Class object.
	 */
	public static Object invokeMethod(Class obj_class, String method_name, Object obj,
			Class[] paramTypes, Object[] paramValues)
			throws SecurityException, IllegalArgumentException,
			NoSuchMethodException, InvocationTargetException,
			ClassNotFoundException, IllegalAccessException {
		Method method = obj_class.getMethod(method_name, paramTypes);
		return method.invoke(obj, paramValues);
	}

	public static Object getFieldObject(String class_name, Object obj,
			String fieldName) throws SecurityException,
			ClassNotFoundException, NoSuchFieldException,
			IllegalArgumentException, IllegalAccessException {
		Class obj_class = Class.forName(class_name);
		// getDeclaredField searches only the named class, not its superclasses, so class_name must
		// be the class that declares the field. It does find private fields, which setAccessible
		// then opens.
		Field field = obj_class.getDeclaredField(fieldName);
		field.setAccessible(true);
		return field.get(obj);
	}
	
	public static Object getStaticFieldObject(String class_name,
			String fieldName) throws SecurityException,
			ClassNotFoundException, NoSuchFieldException,
			IllegalArgumentException, IllegalAccessException {
		Class obj_class = Class.forName(class_name);
		Field field = obj_class.getDeclaredField(fieldName);
		field.setAccessible(true);
		// The null target reads a static field. A primitive value comes back boxed.
		return field.get(null);
	}

	public static void setFieldObject(String class_name, String fieldName,
			Object obj,  Object fieldValue) throws SecurityException,
			ClassNotFoundException, NoSuchFieldException,
			IllegalArgumentException, IllegalAccessException {
		Class obj_class = Class.forName(class_name);
		Field field = obj_class.getDeclaredField(fieldName);
		field.setAccessible(true);
		// A fieldValue whose type does not fit the field makes set throw IllegalArgumentException.
		field.set(obj, fieldValue);
	}
	
	public static void setStaticFieldObject(String class_name,String fieldName,
			 Object fieldValue) throws SecurityException,
			ClassNotFoundException, NoSuchFieldException,
			IllegalArgumentException, IllegalAccessException {
		Class obj_class = Class.forName(class_name);
		Field field = obj_class.getDeclaredField(fieldName);
		field.setAccessible(true);
		field.set(null, fieldValue);
	}
}
