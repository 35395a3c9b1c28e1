/*
 * Plan configuration plugin that lets a user enable the build action and choose a property prefix
 * per repository. The edit and view screens both list the plan's repositories, publishing them in
 * the current ActionContext. They copy each repository's prefix and repo settings plus the enable
 * flag into the template context, from the form's build configuration when editing and from the
 * saved custom configuration when viewing. validate rejects non-empty prefixes containing
 * characters other than letters, digits, underscore and dot. RPM_PREFIX and RPM_ENABLE are the
 * keys RepoPropertyMate reads at build time.
 */
package be.evvero;

import com.atlassian.bamboo.plan.Plan;
import com.atlassian.bamboo.plan.PlanHelper;
import com.atlassian.bamboo.plan.TopLevelPlan;
import com.atlassian.bamboo.repository.RepositoryDefinition;
import com.atlassian.bamboo.utils.error.ErrorCollection;
import com.atlassian.bamboo.utils.error.SimpleErrorCollection;
import com.atlassian.bamboo.v2.build.BaseBuildConfigurationAwarePlugin;
import com.atlassian.bamboo.v2.build.configuration.MiscellaneousBuildConfigurationPlugin;
import com.atlassian.bamboo.ww2.actions.build.admin.create.BuildConfiguration;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.opensymphony.xwork.ActionContext;
import com.opensymphony.xwork.TextProvider;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public class RepoPropertyMateConfigurator
		extends BaseBuildConfigurationAwarePlugin
		implements MiscellaneousBuildConfigurationPlugin
{
	/**
	 * Per-repository keys are built as a constant plus the repository id, e.g. RPM_PREFIX + "42".
	 */
	public final static String RPM_REPO = "custom.be.evvero.bamboo.plugins.rpm.repo_";
	public final static String RPM_REPO_NAME = "custom.be.evvero.bamboo.plugins.rpm.repo.name";
	public final static String RPM_PREFIX = "custom.be.evvero.bamboo.plugins.rpm.prefix_";
	public final static String RPM_PREFIX_ERROR = "be.evvero.bamboo.plugins.rpm.prefix.error";
	public final static String RPM_ENABLE = "custom.be.evvero.bamboo.plugins.rpm.enable";
	
	public final static String RPM_SELECTED_REPOSITORIES_INDICES = "selectedRepositoriesIndices";
	public final static String RPM_AVAILABLE_REPOSITORIES = "availableRepositories";
	public final static String RPM_REPOSITORY_SELECTION = "rpm.repos";
	
	/**
	 * matches() must cover the whole value; the star also accepts the empty string, which validate
	 * skips anyway.
	 */
	private Pattern propRegex = Pattern.compile("[a-zA-Z0-9_\\.]*");
	/**
	 * Set once through setTextProvider; validate calls it whenever a prefix fails, so it must be
	 * set by then.
	 */
	private TextProvider textProvider = null;

	public boolean isApplicableTo(Plan plan)
	{
		// Only top-level plans get this configuration section.
		if (plan instanceof TopLevelPlan)
			return true;
		
		return false;
	}

	protected void populateContextForEdit(Map<String, Object> context, BuildConfiguration buildConfiguration, Plan plan)
	{
		
		// Keys are repository ids as decimal strings, in the plan's repository order.
		List<String> availableRepos = Lists.newArrayList(populateRepositoryList(context, plan).keySet());
		
		for (String repoId : availableRepos)
		{
			String prefixString = RPM_PREFIX  + repoId;
			String repoString   = RPM_REPO + repoId;
			
			context.put(prefixString, buildConfiguration.getString(prefixString));
			context.put(repoString, buildConfiguration.getString(repoString));
		}
		
		// Edit passes a boolean, while view passes the stored string.
		context.put(RPM_ENABLE, buildConfiguration.getBoolean(RPM_ENABLE));
	}
	
	protected void populateContextForView(Map<String, Object> context, Plan plan)
	{
		List<String> availableRepos = Lists.newArrayList(populateRepositoryList(context, plan).keySet());
		Map<String, String> customConfiguration = plan.getBuildDefinition().getCustomConfiguration(); // key => value
		
		for (String repoId : availableRepos)
		{
			String prefixString = RPM_PREFIX  + repoId;
			String repoString   = RPM_REPO + repoId;
			context.put(prefixString, customConfiguration.get(prefixString));
			context.put(repoString, customConfiguration.get(repoString));
		}
		
		context.put(RPM_ENABLE, customConfiguration.get(RPM_ENABLE));
	}
	
	@SuppressWarnings("unchecked")
	private Map<String,String> populateRepositoryList(@NotNull Map<String, Object> context, Plan plan)
	{
		Collection<RepositoryDefinition> repositoryDefinitions = PlanHelper.getRepositoryDefinitions(plan);
		// A linked map keeps the repositories in plan order for the template.
		Map<String,String> repositoryMap = Maps.newLinkedHashMap();
		List<String> selectedRepositoriesList = Lists.newArrayList();
		
		for (RepositoryDefinition repositoryDefinition : repositoryDefinitions)
		{
			String idString = Long.toString(repositoryDefinition.getId());
			
			repositoryMap.put(idString, repositoryDefinition.getName());
			// Every repository is marked as selected.
			selectedRepositoriesList.add(idString);
			
			Map<String,String> singleRepositoryMap = Maps.newLinkedHashMap();
			singleRepositoryMap.put(idString, repositoryDefinition.getName());
			// Each repository also gets a single-entry map under "rpm.repos_<id>".
			ActionContext.getContext().put(RPM_REPOSITORY_SELECTION + "_" + idString, singleRepositoryMap);
		}
		
		ActionContext.getContext().put(RPM_REPOSITORY_SELECTION, repositoryMap);
		ActionContext.getContext().put(RPM_SELECTED_REPOSITORIES_INDICES, selectedRepositoriesList);
		
		return repositoryMap;
	}
	
	public ErrorCollection validate(BuildConfiguration buildConfiguration)
	{
		final ErrorCollection errors = new SimpleErrorCollection();
		
		// The iterator is raw; keys that are not strings are ignored below.
		Iterator configKeys = buildConfiguration.getKeys();
		
		while (configKeys.hasNext())
		{
			Object configKey = configKeys.next();
			
			if ((configKey instanceof String) && ((String) configKey).startsWith(RPM_PREFIX))
			{
				String value = buildConfiguration.getString((String) configKey);

				// Null or empty prefixes pass: they mean the repository is not used at build time.
				if ((value != null) && (value.length() > 0) && (!propRegex.matcher(value).matches()))
				{
					String errMsg = textProvider.getText(RPM_PREFIX_ERROR);

					// Fallback when the text provider has no message for the key.
					if (errMsg == null)
						errMsg = "Invalid prefix";

					// The error is attached to the offending field and shows the allowed pattern.
					errors.addError((String) configKey, errMsg + " (" + propRegex.pattern() + ")");
				}
			}
		}
		
		return errors;
	}
	
	public void setTextProvider(TextProvider textProvider)
	{
		// Only the first provider is kept; later calls are ignored.
		if (this.textProvider == null)
			this.textProvider = textProvider;
	}
}
