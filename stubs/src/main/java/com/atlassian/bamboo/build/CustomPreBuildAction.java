// Stand-in for Bamboo's CustomPreBuildAction.
package com.atlassian.bamboo.build;

import com.atlassian.bamboo.utils.error.ErrorCollection;
import com.atlassian.bamboo.v2.build.BuildContext;
import com.atlassian.bamboo.ww2.actions.build.admin.create.BuildConfiguration;

import java.util.concurrent.Callable;

public interface CustomPreBuildAction extends Callable<BuildContext>
{
	void init(BuildContext buildContext);

	ErrorCollection validate(BuildConfiguration config);
}
