// Stand-in for Bamboo's BuildConfiguration: the configuration form being saved.
package com.atlassian.bamboo.ww2.actions.build.admin.create;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class BuildConfiguration
{
	private final Map<String, String> properties = new LinkedHashMap<String, String>();

	public void setProperty(String key, String value)
	{
		properties.put(key, value);
	}

	public String getString(String key)
	{
		return properties.get(key);
	}

	public boolean getBoolean(String key)
	{
		return Boolean.parseBoolean(properties.get(key));
	}

	public Iterator<String> getKeys()
	{
		return properties.keySet().iterator();
	}
}
