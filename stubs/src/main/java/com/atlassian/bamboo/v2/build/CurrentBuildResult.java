// Stand-in for Bamboo's CurrentBuildResult: the custom data of the build being run.
package com.atlassian.bamboo.v2.build;

import java.util.Map;

public class CurrentBuildResult
{
	private final Map<String, String> customBuildData;

	public CurrentBuildResult(Map<String, String> customBuildData)
	{
		this.customBuildData = customBuildData;
	}

	public Map<String, String> getCustomBuildData()
	{
		return customBuildData;
	}
}
