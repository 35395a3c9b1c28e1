// Stand-in for Bamboo's RepositoryDefinition: one repository of a plan.
package com.atlassian.bamboo.repository;

public class RepositoryDefinition
{
	private final long id;
	private final String name;
	private final Repository repository;

	public RepositoryDefinition(long id, String name, Repository repository)
	{
		this.id = id;
		this.name = name;
		this.repository = repository;
	}

	public long getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public Repository getRepository()
	{
		return repository;
	}
}
