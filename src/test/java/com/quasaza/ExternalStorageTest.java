/*
 * Checks that ExternalStorage reports writable only in the fully mounted state. The test switches
 * the shadowed Environment state between calls on one instance.
 */
package com.quasaza;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExternalStorageTest {
	@Test
	public void writableOnlyWhenFullyMounted() {
		ExternalStorage storage = new ExternalStorage();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(storage.isWritable());
		// A read-only mount is rejected, and the same instance changes its answer, so the state is
		// read on each call.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		assertFalse(storage.isWritable());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(storage.isWritable());
	}
}
