/*
 * Collects integer durations and gives their total, count, mean, extremes and a bucketed
 * histogram. getOverview() picks the first granularity in GRANULARITIES for which max /
 * granularity is at most 30, keeping the histogram to about 31 buckets, and falls back to 1000 for
 * larger maxima.
 */
package de.cl.dictclient;

import de.general.util.IntList;

public class OperationStatistics
{
	private static int[] GRANULARITIES = new int[]{1,2,3,4,5,10,15,20,25,30,40,50,75,100,125,150,200,250,300,400,500,750,1000};
	IntList operations = new IntList();
	long sum;
	int min = Integer.MAX_VALUE, max;
	
	public long getTotal()
	{
		return sum;
	}
	
	public int getCount()
	{
		return operations.size();
	}
	
	public double getAverage()
	{
		if (operations.size()==0) return 0.0;
		else
		{
			double d = sum;
			return d / operations.size();
		}
	}
	
	public int getMinimum()
	{
		if (operations.size()==0) return 0;
		else
		{
			return min;
		}
	}
	
	public int getMaximum()
	{
		return max;
	}
	
	public void add(int value)
	{
		operations.add(value);
		sum += value;
		if (value < min) min = value;
		if (value > max) max = value;
	}

	public OperationStatisticsOverview getOverview() 
	{
		if (operations.size()==0)
			return new OperationStatisticsOverview();
		
		int granularity = GRANULARITIES[0];
		for (int i=0;i<GRANULARITIES.length;i++)
		{
			granularity = GRANULARITIES[i];
			// Example: max 95 gives 95, 47, 31 and then 23 at granularity 4, which is chosen.
			if (max / granularity <= 30) break;
		}
		return this.getOverview(granularity);
	}
	
	public OperationStatisticsOverview getOverview(int granularity)
	{
		if (granularity <= 0) throw new RuntimeException("Invalid granularity specified!");
		// Sized as ceil(max / granularity) + 1 so that index value / granularity fits; max 95 at
		// granularity 4 gives 25 slots.
		int[] values = new int[((max + granularity-1) / granularity) + 1];
		for (int i=0;i<operations.size();i++)
		{
			int n = operations.get(i) / granularity;
			values[n]++;
		}
		return new OperationStatisticsOverview(values, granularity);
	}
}
