/*
 * Uses this class's own static field, instance field and methods as targets for RefInvoke's
 * by-name reflection. It checks that each read returns the earlier write, that both the class-name
 * and Class overloads of invokeMethod work, and that an unknown field name throws.
 */
package com.tencent.tqm.bugreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class RefInvokeTest {
	private static String label = "start";
	private int count = 1;

	public static String greet(String name) {
		return "hello " + name;
	}

	public int twice(int value) {
		// count enters the result, so the calls show the field write: 2 * 2 * 3 = 12 and 3 * 2 * 3
		// = 18.
		return value * 2 * count;
	}

	@Test
	public void readsWritesFieldsAndCallsMethodsByName() throws Exception {
		String name = RefInvokeTest.class.getName();
		RefInvokeTest target = new RefInvokeTest();

		RefInvoke.setStaticFieldObject(name, "label", "changed");
		assertEquals("changed", RefInvoke.getStaticFieldObject(name, "label"));
		RefInvoke.setFieldObject(name, "count", target, 3);
		assertEquals(3, RefInvoke.getFieldObject(name, target, "count"));

		assertEquals("hello unity", RefInvoke.invokeStaticMethod(name, "greet",
				new Class[]{String.class}, new Object[]{"unity"}));
		assertEquals(12, RefInvoke.invokeMethod(name, "twice", target,
				new Class[]{int.class}, new Object[]{2}));
		assertEquals(18, RefInvoke.invokeMethod(RefInvokeTest.class, "twice", target,
				new Class[]{int.class}, new Object[]{3}));

		// An unknown field name surfaces as NoSuchFieldException instead of a null value.
		assertThrows(NoSuchFieldException.class, () -> RefInvoke.getFieldObject(name, target, "missing"));
	}
}
