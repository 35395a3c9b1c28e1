// Stand-in for Bamboo's MiscellaneousBuildConfigurationPlugin.
package com.atlassian.bamboo.v2.build.configuration;

import com.atlassian.bamboo.plan.Plan;
import com.atlassian.bamboo.utils.error.ErrorCollection;
import com.atlassian.bamboo.ww2.actions.build.admin.create.BuildConfiguration;

public interface MiscellaneousBuildConfigurationPlugin
{
	boolean isApplicableTo(Plan plan);

	ErrorCollection validate(BuildConfiguration buildConfiguration);

	String getEditHtml(BuildConfiguration buildConfiguration, Plan plan);

	String getViewHtml(Plan plan);
}
