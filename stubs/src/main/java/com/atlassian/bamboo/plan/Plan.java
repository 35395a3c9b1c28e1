// Stand-in for Bamboo's Plan; a plain Plan is a job.
package com.atlassian.bamboo.plan;

import com.atlassian.bamboo.build.BuildDefinition;
import com.atlassian.bamboo.repository.RepositoryDefinition;

import java.util.List;

public class Plan
{
	private final BuildDefinition buildDefinition;
	final List<RepositoryDefinition> repositoryDefinitions;

	public Plan(BuildDefinition buildDefinition, List<RepositoryDefinition> repositoryDefinitions)
	{
		this.buildDefinition = buildDefinition;
		this.repositoryDefinitions = repositoryDefinitions;
	}

	public BuildDefinition getBuildDefinition()
	{
		return buildDefinition;
	}
}
