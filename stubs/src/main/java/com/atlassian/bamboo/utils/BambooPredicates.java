// Stand-in for Bamboo's BambooPredicates.
package com.atlassian.bamboo.utils;

import com.google.common.base.Predicate;

public class BambooPredicates
{
	public static <T extends CharSequence> Predicate<T> startsWith(final String prefix)
	{
		return new Predicate<T>()
		{
			public boolean apply(T input)
			{
				return input.toString().startsWith(prefix);
			}
		};
	}
}
