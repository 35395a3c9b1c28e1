// Stand-in for Bamboo's Repository.
package com.atlassian.bamboo.repository;

import com.atlassian.bamboo.v2.build.repository.RepositoryV2;

public interface Repository extends RepositoryV2
{
}
