// Stand-in for Bamboo's BuildDefinition: holds the plan's saved custom.* settings.
package com.atlassian.bamboo.build;

import java.util.HashMap;
import java.util.Map;

public class BuildDefinition
{
	private final Map<String, String> customConfiguration = new HashMap<String, String>();

	public Map<String, String> getCustomConfiguration()
	{
		return customConfiguration;
	}
}
