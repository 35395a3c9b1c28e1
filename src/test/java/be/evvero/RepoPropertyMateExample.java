/*
 * Walks one configuration through every step the plugin sees: the form values from a properties
 * file are rendered as the edit form, checked by both the configurator and the pre-build action,
 * copied into the plan's custom configuration, rendered as the view and then used for one
 * simulated build. createPlan, build and createTextProvider are shared with the tests, so main and
 * the tests run the same plan, revisions and logger setup. Saving, the view and the build happen
 * only when no check reports an error.
 */
package be.evvero;

import com.atlassian.bamboo.build.BuildDefinition;
import com.atlassian.bamboo.build.BuildLoggerManager;
import com.atlassian.bamboo.plan.Plan;
import com.atlassian.bamboo.plan.PlanHelper;
import com.atlassian.bamboo.plan.PlanResultKey;
import com.atlassian.bamboo.plan.TopLevelPlan;
import com.atlassian.bamboo.repository.RepositoryDefinition;
import com.atlassian.bamboo.repository.cvsimpl.CVSRepository;
import com.atlassian.bamboo.repository.perforce.PerforceRepository;
import com.atlassian.bamboo.repository.svn.SvnRepository;
import com.atlassian.bamboo.v2.build.BuildContext;
import com.atlassian.bamboo.v2.build.CurrentBuildResult;
import com.atlassian.bamboo.ww2.actions.build.admin.create.BuildConfiguration;
import com.google.common.collect.Maps;
import com.opensymphony.xwork.ActionSupport;
import com.opensymphony.xwork.TextProvider;
import com.opensymphony.xwork.TextProviderSupport;

import java.io.FileInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.TreeMap;

// Does Bamboo's part: the Miscellaneous tab's form for the values in the given file, saving them, the view and a build.
public class RepoPropertyMateExample
{
	public static void main(String[] args) throws Exception
	{
		Properties form = new Properties();
		// The path is the first argument; started without one, main fails with
		// ArrayIndexOutOfBoundsException before anything is printed.
		form.load(new FileInputStream(args[0]));

		TopLevelPlan plan = createPlan();
		RepoPropertyMateConfigurator configurator = new RepoPropertyMateConfigurator();
		RepoPropertyMate preBuildAction = new RepoPropertyMate();
		configurator.setTextProvider(createTextProvider());

		BuildConfiguration buildConfiguration = new BuildConfiguration();

		// Each property becomes one form field, under the same key.
		for (String key : form.stringPropertyNames())
			buildConfiguration.setProperty(key, form.getProperty(key));

		System.out.println(configurator.getEditHtml(buildConfiguration, plan));

		// Copying into a TreeMap sorts the errors by field key for printing; if both checks report
		// the same field, putAll keeps the pre-build action's message.
		Map<String, String> errors = new TreeMap<String, String>(configurator.validate(buildConfiguration).getErrors());
		errors.putAll(preBuildAction.validate(buildConfiguration).getErrors());

		for (Map.Entry<String, String> error : errors.entrySet())
			System.out.println("Error in " + error.getKey() + ": " + error.getValue());

		// Any error ends the run with status 1, before the plan is changed.
		if (!errors.isEmpty())
			System.exit(1);

		// Saves every form entry, not only the plugin's keys, into the plan's custom
		// configuration, which both getViewHtml and the build read.
		plan.getBuildDefinition().getCustomConfiguration().putAll(Maps.fromProperties(form));

		System.out.println(configurator.getViewHtml(plan));

		// A TreeMap so the custom build data prints sorted by key.
		Map<String, String> customBuildData = new TreeMap<String, String>();
		System.out.println("Build log:");

		for (String entry : build(preBuildAction, plan, customBuildData))
			System.out.println(entry);

		System.out.println("Custom build data:");

		for (Map.Entry<String, String> entry : customBuildData.entrySet())
			System.out.println(entry.getKey() + "=" + entry.getValue());
	}

	/*
		A plan with an SVN, a Perforce and a CVS repository
	 */
	static TopLevelPlan createPlan()
	{
		return new TopLevelPlan(new BuildDefinition(), Arrays.asList(
				new RepositoryDefinition(1, "Trunk", new SvnRepository("builder")),
				new RepositoryDefinition(2, "Depot", new PerforceRepository("p4builder", "perforce:1666", "build-client")),
				new RepositoryDefinition(3, "Legacy", new CVSRepository())));
	}

	/*
		Runs the pre-build action on a job of the plan, with this build's revisions; answers the build log
	 */
	static List<String> build(RepoPropertyMate preBuildAction, Plan plan, Map<String, String> customBuildData) throws Exception
	{
		// The plan context has no parent and gets a throwaway result map, so only what the action
		// writes through the job context reaches the caller.
		BuildContext planContext = new BuildContext(plan, new PlanResultKey("PROJ-PLAN-12"), null, new CurrentBuildResult(new HashMap<String, String>()));
		// The job gets a fresh, empty BuildDefinition but the plan's repositories, so the switch
		// and prefixes saved on the plan can reach the action only through the job context's
		// parent.
		Plan job = new Plan(new BuildDefinition(), PlanHelper.getRepositoryDefinitions(plan));
		// The caller's map becomes the job's custom build data, where the action's output lands;
		// the tests also pass null here.
		BuildContext jobContext = new BuildContext(job, new PlanResultKey("PROJ-PLAN-JOB1-12"), planContext, new CurrentBuildResult(customBuildData));

		for (BuildContext context : Arrays.asList(planContext, jobContext))
		{
			// Arguments are the current, previous and last-change revision, set on both contexts
			// so the result does not depend on which one the action reads; e.g. Trunk gets 1234,
			// 1230 and 1232.
			context.getBuildChanges().setRevisionKeys(1, "1234", "1230", "1232");
			context.getBuildChanges().setRevisionKeys(2, "5678", "5670", "5677");
			// Legacy has no last-change revision, so no last-change entry appears for it.
			context.getBuildChanges().setRevisionKeys(3, "2010-11-03 14:22:01", "2010-11-02 09:00:00", null);
		}

		BuildLoggerManager buildLoggerManager = new BuildLoggerManager();
		// The manager has to be set before call(), because the log returned below is fetched from
		// this same manager under the job's result key.
		preBuildAction.setBuildLoggerManager(buildLoggerManager);
		// init comes before call(): it hands the action the job context that call() then works on.
		preBuildAction.init(jobContext);
		preBuildAction.call();

		// Returns only the job's log, keyed by "PROJ-PLAN-JOB1-12"; getBuildLogger creates an
		// empty logger if the action logged nothing.
		return buildLoggerManager.getBuildLogger(jobContext.getPlanResultKey()).getBuildLog();
	}

	static TextProvider createTextProvider()
	{
		// ResourceBundle.getBundle throws MissingResourceException if the
		// be.evvero.repopropertymate bundle is not on the classpath.
		return new TextProviderSupport(ResourceBundle.getBundle("be.evvero.repopropertymate"), new ActionSupport());
	}
}
