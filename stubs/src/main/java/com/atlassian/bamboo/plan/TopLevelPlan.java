// Stand-in for Bamboo's TopLevelPlan.
package com.atlassian.bamboo.plan;

import com.atlassian.bamboo.build.BuildDefinition;
import com.atlassian.bamboo.repository.RepositoryDefinition;

import java.util.List;

public class TopLevelPlan extends Plan
{
	public TopLevelPlan(BuildDefinition buildDefinition, List<RepositoryDefinition> repositoryDefinitions)
	{
		super(buildDefinition, repositoryDefinitions);
	}
}
