/*
 * Checks that the generated R ids match the packaged resources. Every field of every nested R
 * class except styleable must resolve to a resource whose full name is the package, the type and
 * the field name. The PageCurlView styleable array must list its five attributes in order, so that
 * its index constants pick the right attribute.
 */
package com.dornetia.mojodroid.sg;

import static org.junit.Assert.*;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RTest {

	@Test
	public void everyIdNamesThePackagedResourceOfItsOwnNameAndType() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int checked = 0;
		for (Class<?> type : R.class.getDeclaredClasses()) {
			// styleable holds int[] arrays as well as indexes rather than resource ids, so getInt
			// on its fields would fail or give no names to check.
			if (type.getSimpleName().equals("styleable")) {
				continue;
			}
			for (Field f : type.getFields()) {
				int id = f.getInt(null);
				assertEquals(type.getSimpleName() + "." + f.getName(),
						"com.dornetia.mojodroid.sg.uc:" + type.getSimpleName() + "/" + f.getName(), res.getResourceName(id));
				checked++;
			}
		}
		// The count keeps the loops from passing without checking anything, for example if R had
		// no nested classes.
		assertTrue(checked > 200);
		assertArrayEquals(new int[] { R.attr.enableDebugMode, R.attr.curlSpeed, R.attr.updateRate,
				R.attr.initialEdgeOffset, R.attr.curlMode }, R.styleable.PageCurlView);
		assertEquals(R.attr.curlMode, R.styleable.PageCurlView[R.styleable.PageCurlView_curlMode]);
		assertEquals(R.attr.updateRate, R.styleable.PageCurlView[R.styleable.PageCurlView_updateRate]);
	}
}
