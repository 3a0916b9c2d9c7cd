/*
 * Bucketed counts: values[i] is how many values v had v / granularity equal to i; the no-argument
 * form leaves values null.
 */
package de.cl.dictclient;

public class OperationStatisticsOverview
{
	public int granularity;
	public int[] values;
	
	public OperationStatisticsOverview()
	{
	}
	
	public OperationStatisticsOverview(int[] values, int granularity)
	{
		this.granularity = granularity;
		this.values = values;
	}
}
