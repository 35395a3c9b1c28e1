// Stand-in for the NotNull annotation of Atlassian's concurrency utilities.
package com.atlassian.util.concurrent;

public @interface NotNull
{
}
