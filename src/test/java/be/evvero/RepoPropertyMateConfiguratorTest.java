/*
 * Tests the configurator that renders the plan's Miscellaneous form and view, checks the
 * per-repository prefixes and decides which plans it applies to. JUnit builds a new instance for
 * every test method, so each test starts with its own configurator, its own three-repository plan
 * from RepoPropertyMateExample and an empty form, and no test sees another's settings. Form and
 * view keys are built as RPM_PREFIX or RPM_REPO followed by a repository id.
 */
package be.evvero;

import static be.evvero.RepoPropertyMateConfigurator.*;
import static org.junit.Assert.*;

import com.atlassian.bamboo.build.BuildDefinition;
import com.atlassian.bamboo.plan.Plan;
import com.atlassian.bamboo.plan.PlanHelper;
import com.atlassian.bamboo.plan.TopLevelPlan;
import com.atlassian.bamboo.ww2.actions.build.admin.create.BuildConfiguration;

import java.util.Collections;

import org.junit.Test;

public class RepoPropertyMateConfiguratorTest
{
	private final RepoPropertyMateConfigurator configurator = new RepoPropertyMateConfigurator();
	/**
	 * Repositories 1 Trunk, 2 Depot and 3 Legacy; the ids are the suffixes the tests append to the
	 * keys.
	 */
	private final TopLevelPlan plan = RepoPropertyMateExample.createPlan();
	private final BuildConfiguration buildConfiguration = new BuildConfiguration();

	{
		// The instance initializer runs during construction, so the text provider is in place
		// before any test method calls the configurator.
		configurator.setTextProvider(RepoPropertyMateExample.createTextProvider());
	}

	@Test
	public void editFormHoldsEachRepositoryWithItsPrefix()
	{
		buildConfiguration.setProperty(RPM_ENABLE, "true");
		// RPM_PREFIX + 1 concatenates to the prefix key of repository 1, Trunk.
		buildConfiguration.setProperty(RPM_PREFIX + 1, "trunk");

		final String html = configurator.getEditHtml(buildConfiguration, plan);

		assertTrue(html.contains("name=\"" + RPM_ENABLE + "\" value=\"true\" checked=\"checked\""));
		assertTrue(html.contains("<select name=\"" + RPM_REPO + "1\"><option value=\"1\">Trunk</option></select>"));
		// Legacy gets its own select although the form holds nothing for id 3, so the form's
		// fields follow the plan's repositories and not the form's keys.
		assertTrue(html.contains("<select name=\"" + RPM_REPO + "3\"><option value=\"3\">Legacy</option></select>"));
		assertTrue(html.contains("name=\"" + RPM_PREFIX + "1\" value=\"trunk\""));
		assertTrue(html.contains("name=\"" + RPM_PREFIX + "3\" value=\"\""));
	}

	@Test
	public void viewShowsSwitchAndEachRepositoryPrefix()
	{
		// The view reads the plan's saved custom configuration, not a BuildConfiguration.
		plan.getBuildDefinition().getCustomConfiguration().put(RPM_ENABLE, "true");
		plan.getBuildDefinition().getCustomConfiguration().put(RPM_PREFIX + 3, "legacy");

		final String html = configurator.getViewHtml(plan);

		assertTrue(html.contains("enabled: true"));
		// Trunk has no saved prefix, so its line reads "no prefix".
		assertTrue(html.contains("Trunk: no prefix"));
		assertTrue(html.contains("Legacy: legacy"));
	}

	@Test
	public void validatesPrefixes()
	{
		// "trunk.svn_1" uses only letters, digits, _ and . and passes; "" passes because the
		// pattern ends in *, which allows zero characters; "my prefix!" fails on the space and the
		// '!'.
		buildConfiguration.setProperty(RPM_PREFIX + 1, "trunk.svn_1");
		buildConfiguration.setProperty(RPM_PREFIX + 2, "");
		buildConfiguration.setProperty(RPM_PREFIX + 3, "my prefix!");

		// Map.equals compares entries regardless of map class, so only the key of repository 3 may
		// carry an error.
		assertEquals(Collections.singletonMap(RPM_PREFIX + 3, "A prefix holds only letters, digits, _ and . ([a-zA-Z0-9_\\.]*)"),
				configurator.validate(buildConfiguration).getErrors());
		// The pre-build action's own validate reports nothing for the same form.
		assertTrue(new RepoPropertyMate().validate(buildConfiguration).getErrors().isEmpty());
	}

	@Test
	public void appliesToTopLevelPlansOnly()
	{
		assertTrue(configurator.isApplicableTo(plan));
		// The job shares the plan's repository list, so only the type differs: a plain Plan is
		// refused, a TopLevelPlan accepted.
		assertFalse(configurator.isApplicableTo(new Plan(new BuildDefinition(), PlanHelper.getRepositoryDefinitions(plan))));
	}
}
