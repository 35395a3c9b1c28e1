// Stand-in for Bamboo's SvnRepository.
package com.atlassian.bamboo.repository.svn;

import com.atlassian.bamboo.repository.Repository;

public class SvnRepository implements Repository
{
	private final String username;

	public SvnRepository(String username)
	{
		this.username = username;
	}

	public String getUsername()
	{
		return username;
	}
}
