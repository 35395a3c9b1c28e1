// Stand-in for Bamboo's BuildLoggerManager: one build logger per build result.
package com.atlassian.bamboo.build;

import com.atlassian.bamboo.build.logger.BuildLogger;
import com.atlassian.bamboo.plan.PlanResultKey;

import java.util.HashMap;
import java.util.Map;

public class BuildLoggerManager
{
	private final Map<String, BuildLogger> buildLoggers = new HashMap<String, BuildLogger>();

	public BuildLogger getBuildLogger(PlanResultKey planResultKey)
	{
		if (!buildLoggers.containsKey(planResultKey.toString()))
			buildLoggers.put(planResultKey.toString(), new BuildLogger());

		return buildLoggers.get(planResultKey.toString());
	}
}
