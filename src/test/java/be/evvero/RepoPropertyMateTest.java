/*
 * Tests the pre-build action end to end through RepoPropertyMateExample.build: each test writes
 * key/value settings into a plan's custom configuration, runs the action on a job of that plan,
 * and checks the custom build data and the build log it leaves. The cases cover full output for
 * three kinds of repository, the switch being off, a prefix for an id the plan lacks, an empty
 * prefix, a null custom data map, and a repository that supplies its own variables. The expected
 * strings rely on the map being sorted by key.
 */
package be.evvero;

import static be.evvero.RepoPropertyMateConfigurator.*;
import static org.junit.Assert.*;

import com.atlassian.bamboo.build.BuildDefinition;
import com.atlassian.bamboo.plan.TopLevelPlan;
import com.atlassian.bamboo.repository.CustomVariableProviderRepository;
import com.atlassian.bamboo.repository.Repository;
import com.atlassian.bamboo.repository.RepositoryDefinition;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class RepoPropertyMateTest
{
	/**
	 * A TreeMap so toString lists keys in sorted order, which the exact-string assertions depend
	 * on.
	 */
	private final Map<String, String> customBuildData = Maps.newTreeMap();

	/**
	 * The varargs are read as key, value, key, value; an odd count throws
	 * ArrayIndexOutOfBoundsException at configuration[i + 1].
	 */
	private List<String> run(TopLevelPlan plan, Map<String, String> customBuildData, String... configuration) throws Exception
	{
		for (int i = 0; i < configuration.length; i += 2)
			plan.getBuildDefinition().getCustomConfiguration().put(configuration[i], configuration[i + 1]);

		// A new action on every run, so no state carries over between runs in one test.
		return RepoPropertyMateExample.build(new RepoPropertyMate(), plan, customBuildData);
	}

	@Test
	public void addsEachRepositoryPropertiesUnderItsPrefix() throws Exception
	{
		final List<String> buildLog = run(RepoPropertyMateExample.createPlan(), customBuildData, RPM_ENABLE, "true", RPM_PREFIX + 1, "svn", RPM_PREFIX + 2, "p4", RPM_PREFIX + 3, "cvs");

		// Worked for svn, repository 1: each key is the prefix, a dot and a property name, giving
		// svn.repository.name and svn.repository.1.name=Trunk, the revisions 1234, 1230 and 1232
		// set by build, and svn.custom.svn.username=builder from the SvnRepository. CVS has a null
		// last-change revision and gets no last-change key; its label value turns the space of
		// "2010-11-03 14:22:01" into an underscore.
		assertEquals("{cvs.custom.cvs.last.update.time=2010-11-03 14:22:01, cvs.custom.cvs.last.update.time.label=2010-11-03_14:22:01, "
				+ "cvs.repository.3.name=Legacy, cvs.repository.name=Legacy, cvs.repository.previous.revision.number=2010-11-02 09:00:00, "
				+ "cvs.repository.revision.number=2010-11-03 14:22:01, p4.custom.p4.client=build-client, p4.custom.p4.lastchange.revision.number=5677, "
				+ "p4.custom.p4.port=perforce:1666, p4.custom.p4.revision.number=5678, p4.custom.p4.username=p4builder, p4.repository.2.name=Depot, "
				+ "p4.repository.name=Depot, p4.repository.previous.revision.number=5670, p4.repository.revision.number=5678, "
				+ "svn.custom.svn.lastchange.revision.number=1232, svn.custom.svn.revision.number=1234, svn.custom.svn.username=builder, "
				+ "svn.repository.1.name=Trunk, svn.repository.name=Trunk, svn.repository.previous.revision.number=1230, svn.repository.revision.number=1234}",
				customBuildData.toString());
		// The log holds one entry per added property plus three more.
		assertEquals(3 + customBuildData.size(), buildLog.size());
		assertTrue(buildLog.contains("Repo Mate is applying prefix 'p4' on repository 'Depot'"));
		assertTrue(buildLog.contains("Repo Mate is adding property: svn.custom.svn.username=builder"));
	}

	@Test
	public void skipsWhatHasNoPrefixOrRepositoryAndAllWhenSwitchedOff() throws Exception
	{
		// A prefix without RPM_ENABLE adds nothing, which also leaves the shared map empty for the
		// second run.
		run(RepoPropertyMateExample.createPlan(), customBuildData, RPM_PREFIX + 1, "svn");
		assertTrue(customBuildData.isEmpty());

		// Id 9 is not in the plan and Legacy's prefix is empty, so both are skipped; only svn adds
		// its 7 entries: two names, two repository revisions and three custom svn values.
		run(RepoPropertyMateExample.createPlan(), customBuildData, RPM_ENABLE, "true", RPM_PREFIX + 9, "gone", RPM_PREFIX + 3, "", RPM_PREFIX + 1, "svn");
		assertEquals(7, customBuildData.size());
		assertEquals("Trunk", customBuildData.get("svn.repository.name"));
	}

	@Test
	public void leavesContextUntouchedWithoutCustomBuildData() throws Exception
	{
		// With a null custom build data map, the action adds nothing and logs nothing.
		assertTrue(run(RepoPropertyMateExample.createPlan(), null, RPM_ENABLE, "true", RPM_PREFIX + 1, "svn").isEmpty());
	}

	@Test
	public void addsVariablesOfRepositoriesThatProvideThem() throws Exception
	{
		final Map<String, String> customVariables = Maps.newHashMap();
		customVariables.put("custom.git.branch", "master");
		// The null-valued variable is missing from the expected output at the end, so null values
		// are not copied.
		customVariables.put("custom.git.tag", null);

		// Implementing both interfaces makes this repository a variable provider; build sets no
		// revisions for id 4, so only names and variables are expected.
		class ExtraRepository implements Repository, CustomVariableProviderRepository
		{
			public Map<String, String> getCustomVariables()
			{
				return customVariables;
			}
		}

		run(new TopLevelPlan(new BuildDefinition(), Arrays.asList(new RepositoryDefinition(4, "Extra", new ExtraRepository()))), customBuildData, RPM_ENABLE, "true", RPM_PREFIX + 4, "extra");

		// Provided variables keep their own keys behind the prefix, e.g. custom.git.branch becomes
		// extra.custom.git.branch.
		assertEquals("{extra.custom.git.branch=master, extra.repository.4.name=Extra, extra.repository.name=Extra}", customBuildData.toString());
	}
}
