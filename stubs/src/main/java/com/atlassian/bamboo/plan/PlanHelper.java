// Stand-in for Bamboo's PlanHelper.
package com.atlassian.bamboo.plan;

import com.atlassian.bamboo.repository.RepositoryDefinition;

import java.util.List;

public class PlanHelper
{
	public static List<RepositoryDefinition> getRepositoryDefinitions(Plan plan)
	{
		return plan.repositoryDefinitions;
	}
}
