// Stand-in for Bamboo's PlanResultKey: names one build result, such as PROJ-PLAN-JOB1-12.
package com.atlassian.bamboo.plan;

public class PlanResultKey
{
	private final String key;

	public PlanResultKey(String key)
	{
		this.key = key;
	}

	@Override
	public String toString()
	{
		return key;
	}
}
