// Stand-in for Bamboo's BuildChanges: the revisions of a build, per repository id.
package com.atlassian.bamboo.v2.build;

import java.util.HashMap;
import java.util.Map;

public class BuildChanges
{
	private final Map<String, String> revisionKeys = new HashMap<String, String>();

	public void setRevisionKeys(long repositoryId, String vcsRevisionKey, String previousVcsRevisionKey, String vcsLastChangeRevisionKey)
	{
		revisionKeys.put("vcs" + repositoryId, vcsRevisionKey);
		revisionKeys.put("previous" + repositoryId, previousVcsRevisionKey);
		revisionKeys.put("lastChange" + repositoryId, vcsLastChangeRevisionKey);
	}

	public String getVcsRevisionKey(long repositoryId)
	{
		return revisionKeys.get("vcs" + repositoryId);
	}

	public String getPreviousVcsRevisionKey(long repositoryId)
	{
		return revisionKeys.get("previous" + repositoryId);
	}

	public String getVcsLastChangeRevisionKey(long repositoryId)
	{
		return revisionKeys.get("lastChange" + repositoryId);
	}
}
