/*
 * Tests CpuInfo on a plain JVM: readStream must concatenate the lines of a stream, and a failed
 * getMaxFrequency must carry an IOException as its cause.
 */
package com.quasaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;

public class CpuInfoTest {
	@Test
	public void readStreamJoinsLinesWithoutBreaks() {
		// Two lines, 1804 and 800, come back as 1804800, so every line break is dropped, the
		// trailing one included.
		assertEquals("1804800", CpuInfo.readStream(new ByteArrayInputStream("1804\n800\n".getBytes())));
	}

	@Test
	public void failureSurfacesWithItsCause() {
		// Android's /system/bin/cat is not here, so starting it fails.
		Exception e = assertThrows(Exception.class, CpuInfo::getMaxFrequency);
		assertTrue(e.getCause() instanceof IOException);
	}
}
