// Stand-in for Bamboo's ErrorCollection: error messages by form field.
package com.atlassian.bamboo.utils.error;

import java.util.Map;

public interface ErrorCollection
{
	void addError(String field, String message);

	Map<String, String> getErrors();
}
