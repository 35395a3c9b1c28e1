// Stand-in for Bamboo's BuildLogger: keeps a build's log entries, in order.
package com.atlassian.bamboo.build.logger;

import java.util.ArrayList;
import java.util.List;

public class BuildLogger
{
	private final List<String> buildLog = new ArrayList<String>();

	public void addBuildLogEntry(String entry)
	{
		buildLog.add(entry);
	}

	public List<String> getBuildLog()
	{
		return buildLog;
	}
}
