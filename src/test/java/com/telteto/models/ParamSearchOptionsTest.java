/*
 * Checks ParamSearchOptions.equals across all twenty constructor arguments. Two objects are equal
 * when every field matches, including when every field is null. They are unequal when one field
 * differs or is null on only one side, and an object is never equal to null or to a String.
 */
package com.telteto.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class ParamSearchOptionsTest {
	/** Fresh objects each time, outside the Integer cache, so an identity comparison would show. */
	static Object[] values() {
		Object[] v = new Object[20];
		// Positions 2 and 3 are the two String parameters; the other positions hold 1000 + i,
		// which is outside the Integer cache range of -128 to 127. Each call therefore gives
		// distinct objects with equal values, so an identity comparison would fail.
		for (int i = 0; i < v.length; i++) v[i] = i == 2 || i == 3 ? new String("text" + i) : Integer.valueOf(1000 + i);
		return v;
	}

	static ParamSearchOptions opt(Object[] v) {
		return new ParamSearchOptions((Integer) v[0], (Integer) v[1], (String) v[2], (String) v[3], (Integer) v[4],
				(Integer) v[5], (Integer) v[6], (Integer) v[7], (Integer) v[8], (Integer) v[9], (Integer) v[10],
				(Integer) v[11], (Integer) v[12], (Integer) v[13], (Integer) v[14], (Integer) v[15], (Integer) v[16],
				(Integer) v[17], (Integer) v[18], (Integer) v[19]);
	}

	@Test
	public void equalOnlyWhenEveryFieldMatches() {
		assertEquals(opt(values()), opt(values()));
		assertEquals(opt(new Object[20]), opt(new Object[20]));
		for (int i = 0; i < 20; i++) {
			Object[] changed = values(), missing = values();
			changed[i] = changed[i] instanceof String ? "other" : Integer.valueOf(-1);
			missing[i] = null;
			assertNotEquals("field " + i, opt(values()), opt(changed));
			assertNotEquals("field " + i, opt(values()), opt(missing));
			// Both argument orders are checked, so a null field must be handled on either side of
			// equals.
			assertNotEquals("field " + i, opt(missing), opt(values()));
		}
		assertNotEquals(opt(new Object[20]), null);
		assertNotEquals(opt(new Object[20]), "text");
	}
}
