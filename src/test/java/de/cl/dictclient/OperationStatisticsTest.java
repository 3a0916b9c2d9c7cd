/*
 * Checks how OperationStatistics counts recorded values into an overview of equal-width buckets.
 * Without values, the overview's array is null. Otherwise, the number of buckets is the largest
 * value divided by the width, plus one.
 */
package de.cl.dictclient;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class OperationStatisticsTest
{
	@Test
	public void overviewChoosesBucketWidthAndCountsEachValue()
	{
		// No recorded values give a null array, not an empty one.
		assertNull(new OperationStatistics().getOverview().values);

		OperationStatistics small = new OperationStatistics();
		small.add(0);
		small.add(30);
		assertEquals(1, small.getOverview().granularity);
		// With width 1 and a largest value of 30, buckets run from 0 to 30, which makes 31.
		assertEquals(31, small.getOverview().values.length);

		OperationStatistics stats = new OperationStatistics();
		for (int value : new int[]{0, 9, 10, 250})
			stats.add(value);
		OperationStatisticsOverview overview = stats.getOverview();
		// A largest value of 250 gives width 10 and 250 / 10 + 1 = 26 buckets.
		assertEquals(10, overview.granularity);
		int[] expected = new int[26];
		// 0 and 9 share bucket 0, 10 falls into bucket 1, and 250 into the last bucket, 25.
		expected[0] = 2;
		expected[1] = 1;
		expected[25] = 1;
		assertArrayEquals(expected, overview.values);
	}
}
