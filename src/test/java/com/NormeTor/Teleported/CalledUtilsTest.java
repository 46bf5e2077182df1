/*
 * Checks CalledUtils level values on each side of every boundary.
 */
package com.NormeTor.Teleported;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.NormeTor.Teleported.util.CalledUtils;

import org.junit.Test;

/** The levels a profile shows, at the bounds of each. */
public class CalledUtilsTest {

	@Test
	public void levelsProgressAndFractionsChangeAtEachBound() {
		// Each pair is points and expected level: level 1 covers 0 to 100, then steps at 101, 301,
		// 701, 1301, 2001 and 3001; negative points give 0.
		int[][] levels = { { -1, 0 }, { 0, 1 }, { 100, 1 }, { 101, 2 }, { 300, 2 }, { 301, 3 }, { 700, 3 }, { 701, 4 },
				{ 1300, 4 }, { 1301, 5 }, { 2000, 5 }, { 2001, 6 }, { 3000, 6 }, { 3001, 7 } };
		for (int[] level : levels) {
			assertEquals("points " + level[0], level[1], CalledUtils.getCalled(level[0]));
		}
		// getArgs returns null for negative points. At 101 it gives {1, 200}, at 3000 {1000,
		// 1000}, and at 6000 {2000, 2000}.
		assertNull(CalledUtils.getArgs(-1));
		assertArrayEquals(new int[] { 100, 100 }, CalledUtils.getArgs(100));
		assertArrayEquals(new int[] { 1, 200 }, CalledUtils.getArgs(101));
		assertArrayEquals(new int[] { 1000, 1000 }, CalledUtils.getArgs(3000));
		assertArrayEquals(new int[] { 2000, 2000 }, CalledUtils.getArgs(6000));
		// getBaifen is 0 for negative points and 1.0 at 2000 and at 9000.
		assertEquals(0.0, CalledUtils.getBaifen(-5), 0);
		assertEquals(0.5, CalledUtils.getBaifen(500), 1e-9);
		assertEquals(1.0, CalledUtils.getBaifen(2000), 1e-9);
		assertEquals(0.0005, CalledUtils.getBaifen(3001), 1e-9);
		assertEquals(1.0, CalledUtils.getBaifen(9000), 0);
	}
}
