// Stand-in for Bamboo's SimpleErrorCollection.
package com.atlassian.bamboo.utils.error;

import java.util.LinkedHashMap;
import java.util.Map;

public class SimpleErrorCollection implements ErrorCollection
{
	private final Map<String, String> errors = new LinkedHashMap<String, String>();

	public void addError(String field, String message)
	{
		errors.put(field, message);
	}

	public Map<String, String> getErrors()
	{
		return errors;
	}
}
