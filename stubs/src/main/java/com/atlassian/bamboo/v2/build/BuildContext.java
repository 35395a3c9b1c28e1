// Stand-in for Bamboo's BuildContext; a job's parent is its plan's context.
package com.atlassian.bamboo.v2.build;

import com.atlassian.bamboo.build.BuildDefinition;
import com.atlassian.bamboo.plan.Plan;
import com.atlassian.bamboo.plan.PlanHelper;
import com.atlassian.bamboo.plan.PlanResultKey;
import com.atlassian.bamboo.repository.RepositoryDefinition;

import java.util.LinkedHashMap;
import java.util.Map;

public class BuildContext
{
	private final BuildDefinition buildDefinition;
	private final Map<Long, RepositoryDefinition> repositoryDefinitionMap = new LinkedHashMap<Long, RepositoryDefinition>();
	private final PlanResultKey planResultKey;
	private final BuildContext parentBuildContext;
	private final CurrentBuildResult buildResult;
	private final BuildChanges buildChanges = new BuildChanges();

	public BuildContext(Plan plan, PlanResultKey planResultKey, BuildContext parentBuildContext, CurrentBuildResult buildResult)
	{
		this.buildDefinition = plan.getBuildDefinition();
		this.planResultKey = planResultKey;
		this.parentBuildContext = parentBuildContext;
		this.buildResult = buildResult;

		for (RepositoryDefinition repositoryDefinition : PlanHelper.getRepositoryDefinitions(plan))
			repositoryDefinitionMap.put(repositoryDefinition.getId(), repositoryDefinition);
	}

	public BuildDefinition getBuildDefinition()
	{
		return buildDefinition;
	}

	public Map<Long, RepositoryDefinition> getRepositoryDefinitionMap()
	{
		return repositoryDefinitionMap;
	}

	public PlanResultKey getPlanResultKey()
	{
		return planResultKey;
	}

	public BuildContext getParentBuildContext()
	{
		return parentBuildContext;
	}

	public CurrentBuildResult getBuildResult()
	{
		return buildResult;
	}

	public BuildChanges getBuildChanges()
	{
		return buildChanges;
	}
}
