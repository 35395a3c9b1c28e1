// Stand-in for Bamboo's CustomVariableProviderRepository.
package com.atlassian.bamboo.repository;

import java.util.Map;

public interface CustomVariableProviderRepository
{
	Map<String, String> getCustomVariables();
}
