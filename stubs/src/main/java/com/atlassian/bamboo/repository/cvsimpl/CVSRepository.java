// Stand-in for Bamboo's CVSRepository.
package com.atlassian.bamboo.repository.cvsimpl;

import com.atlassian.bamboo.repository.Repository;

public class CVSRepository implements Repository
{
}
