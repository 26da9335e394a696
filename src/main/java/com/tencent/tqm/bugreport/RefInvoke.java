package com.tencent.tqm.bugreport;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Thin reflection helpers. Every lookup failure propagates to the caller as a checked exception.
 */
public class RefInvoke {

	public static Object invokeStaticMethod(String class_name, String method_name,
			Class[] pareTyple, Object[] pareVaules)
			throws SecurityException, IllegalArgumentException,
			NoSuchMethodException, InvocationTargetException,
			ClassNotFoundException, IllegalAccessException {
		Class obj_class = Class.forName(class_name);
		// getMethod finds public methods only, including inherited ones, and the argument types
		// must match exactly.
		Method method = obj_class.getMethod(method_name, pareTyple);
		// A null receiver is valid only for static methods; a non-static target throws
		// NullPointerException.
		return method.invoke(null, pareVaules);
	}

	public static Object invokeMethod(String class_name, String method_name, Object obj,
			Class[] pareTyple, Object[] pareVaules)
			throws SecurityException, IllegalArgumentException,
			NoSuchMethodException, InvocationTargetException,
			ClassNotFoundException, IllegalAccessException {
		Class obj_class = Class.forName(class_name);
		Method method = obj_class.getMethod(method_name, pareTyple);
		return method.invoke(obj, pareVaules);
	}

	/**
	 * Takes a Class directly, so ClassNotFoundException is declared but can never occur here.
	 */
	public static Object invokeMethod(Class obj_class, String method_name, Object obj,
			Class[] pareTyple, Object[] pareVaules)
			throws SecurityException, IllegalArgumentException,
			NoSuchMethodException, InvocationTargetException,
			ClassNotFoundException, IllegalAccessException {
		Method method = obj_class.getMethod(method_name, pareTyple);
		return method.invoke(obj, pareVaules);
	}

	public static Object getFieldObject(String class_name, Object obj,
			String filedName) throws SecurityException,
			ClassNotFoundException, NoSuchFieldException,
			IllegalArgumentException, IllegalAccessException {
		Class obj_class = Class.forName(class_name);
		// getDeclaredField sees private fields but not inherited ones, so the field must be
		// declared on class_name itself.
		Field field = obj_class.getDeclaredField(filedName);
		// setAccessible is needed to read private fields; it can throw on platforms that restrict
		// access.
		field.setAccessible(true);
		return field.get(obj);
	}
	
	public static Object getStaticFieldObject(String class_name,
			String filedName) throws SecurityException,
			ClassNotFoundException, NoSuchFieldException,
			IllegalArgumentException, IllegalAccessException {
		Class obj_class = Class.forName(class_name);
		Field field = obj_class.getDeclaredField(filedName);
		field.setAccessible(true);
		// Passing a null object works only for static fields; an instance field throws
		// NullPointerException.
		return field.get(null);
	}

	public static void setFieldObject(String class_name, String filedName,
			Object obj,  Object filedVaule) throws SecurityException,
			ClassNotFoundException, NoSuchFieldException,
			IllegalArgumentException, IllegalAccessException {
		Class obj_class = Class.forName(class_name);
		Field field = obj_class.getDeclaredField(filedName);
		field.setAccessible(true);
		// Writing a final field or a value of the wrong type throws IllegalAccessException or
		// IllegalArgumentException.
		field.set(obj, filedVaule);
	}
	
	public static void setStaticFieldObject(String class_name,String filedName,
			 Object filedVaule) throws SecurityException,
			ClassNotFoundException, NoSuchFieldException,
			IllegalArgumentException, IllegalAccessException {
		Class obj_class = Class.forName(class_name);
		Field field = obj_class.getDeclaredField(filedName);
		field.setAccessible(true);
		field.set(null, filedVaule);
	}
}
