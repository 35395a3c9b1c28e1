// Stand-in for Bamboo's PerforceRepository.
package com.atlassian.bamboo.repository.perforce;

import com.atlassian.bamboo.repository.Repository;

public class PerforceRepository implements Repository
{
	private final String user;
	private final String port;
	private final String client;

	public PerforceRepository(String user, String port, String client)
	{
		this.user = user;
		this.port = port;
		this.client = client;
	}

	public String getUser()
	{
		return user;
	}

	public String getPort()
	{
		return port;
	}

	public String getClient()
	{
		return client;
	}
}
