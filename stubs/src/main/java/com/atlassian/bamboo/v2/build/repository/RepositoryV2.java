// Stand-in for Bamboo's RepositoryV2.
package com.atlassian.bamboo.v2.build.repository;

public interface RepositoryV2
{
}
