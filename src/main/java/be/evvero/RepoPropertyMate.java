/*
 * Copies version-control details of a plan's repositories into the build result's custom build
 * data, each under a prefix the user chose for that repository. call() returns early unless the
 * plan's enable flag is "true". For each prefix key it resolves a repository id, collects
 * type-specific values (Subversion, Perforce, CVS) and then generic ones into a fresh map, and
 * writes each non-null value as "<prefix>.<key>". addForInjection keeps the first value for a key,
 * so type-specific entries take precedence, while provider custom variables are added last with
 * putAll and can replace them. init and setBuildLoggerManager must both run before call().
 */
package be.evvero;

import com.atlassian.bamboo.build.BuildLoggerManager;
import com.atlassian.bamboo.build.CustomPreBuildAction;
import com.atlassian.bamboo.repository.CustomVariableProviderRepository;
import com.atlassian.bamboo.repository.Repository;
import com.atlassian.bamboo.repository.RepositoryDefinition;
import com.atlassian.bamboo.repository.cvsimpl.CVSRepository;
import com.atlassian.bamboo.repository.perforce.PerforceRepository;
import com.atlassian.bamboo.repository.svn.SvnRepository;
import com.atlassian.bamboo.utils.BambooPredicates;
import com.atlassian.bamboo.utils.error.ErrorCollection;
import com.atlassian.bamboo.utils.error.SimpleErrorCollection;
import com.atlassian.bamboo.v2.build.BuildContext;
import com.atlassian.bamboo.v2.build.repository.RepositoryV2;
import com.atlassian.bamboo.ww2.actions.build.admin.create.BuildConfiguration;
import com.atlassian.util.concurrent.NotNull;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class RepoPropertyMate implements CustomPreBuildAction
{
	private final static String CUSTOM_SVN                               = "custom.svn";
	private final static String CUSTOM_CVS                               = "custom.cvs";
	private final static String CUSTOM_P4                                = "custom.p4";
	private final static String REVISION_NUMBER                          = "revision.number";
	private final static String USER_NAME                                = "username";
	private final static String REPOSITORY_NAME                          = "repository.name";
	private final static String REPOSITORY_REVISION_NUMBER               = "repository." + REVISION_NUMBER;
	private final static String REPOSITORY_PREVIOUS_REVISION_NUMBER      = "repository.previous." + REVISION_NUMBER;
	/**
	 * Keys are relative: with prefix "src" this one is written as
	 * "src.custom.svn.revision.number".
	 */
	private final static String SVN_REVISION_NUMBER                      = CUSTOM_SVN + '.' + REVISION_NUMBER;
	private final static String SVN_LASTCHANGE_REVISION_NUMBER           = CUSTOM_SVN + '.' + "lastchange." + REVISION_NUMBER;
	private final static String SVN_USER_NAME                            = CUSTOM_SVN + '.' + USER_NAME;
	private final static String CVS_UPDATE_TIME                          = CUSTOM_CVS + ".last.update.time";
	private final static String CVS_UPDATE_TIME_LABEL                    = CUSTOM_CVS + ".last.update.time.label";
	private final static String P4_REVISION_NUMBER                       = CUSTOM_P4 + '.' + REVISION_NUMBER;
	private final static String P4_LASTCHANGE_REVISION_NUMBER            = CUSTOM_P4 + '.' + "lastchange." + REVISION_NUMBER;
	private final static String P4_USER_NAME                             = CUSTOM_P4 + '.' + USER_NAME;
	private final static String P4_PORT                                  = CUSTOM_P4 + ".port";
	private final static String P4_CLIENT                                = CUSTOM_P4 + ".client";
	
	/**
	 * Set by init; call reads both the build's own context and its parent context through it.
	 */
	private BuildContext buildContext;
	private BuildLoggerManager buildLoggerManager;
	
	public void init(BuildContext buildContext)
	{
		this.buildContext = buildContext;
	}
	
	@Override
	public BuildContext call() throws InterruptedException, Exception
	{
		// This map is the only output; when it is null there is nowhere to write, so the context
		// is returned untouched.
		final Map<String, String> customBuildData = buildContext.getBuildResult().getCustomBuildData();
		
		if (customBuildData == null)
			return buildContext;
		
		Map<String, String> customConfiguration = buildContext.getParentBuildContext().getBuildDefinition().getCustomConfiguration(); // key => value
		
		// A missing flag yields null, and equalsIgnoreCase(null) is false, so the action stays off
		// unless the value is "true" in any letter case.
		if (!"true".equalsIgnoreCase(customConfiguration.get(RepoPropertyMateConfigurator.RPM_ENABLE)))
			return buildContext;
		
		// Matches keys such as RPM_PREFIX + "42", whose value is the prefix chosen for repository
		// 42.
		for (String key : Iterables.filter(customConfiguration.keySet(), BambooPredicates.<String>startsWith(RepoPropertyMateConfigurator.RPM_PREFIX)))
		{
			String repoStringId = StringUtils.removeStart(key, RepoPropertyMateConfigurator.RPM_PREFIX);
			// The suffix must be a decimal id; a non-numeric suffix makes parseLong throw
			// NumberFormatException and ends the whole call.
			Long repoId = Long.parseLong(repoStringId);
			
			// Configured repositories that are no longer in the plan are skipped.
			if (!buildContext.getParentBuildContext().getRepositoryDefinitionMap().containsKey(repoId))
				continue;
			
			final String prefix = customConfiguration.get(key);
			
			// An empty prefix means the user did not select this repository.
			if ((prefix == null) || (prefix.length() == 0))
				continue;
			
			final RepositoryDefinition repoDefinition = buildContext.getRepositoryDefinitionMap().get(repoId);
			final Repository repository = repoDefinition.getRepository();
			
			buildLoggerManager.getBuildLogger(buildContext.getPlanResultKey()).addBuildLogEntry("Repo Mate is applying prefix '" + prefix + "' on repository '" + repoDefinition.getName() + "'");
			
			// A fresh map for each repository, so one repository's values never appear under
			// another's prefix.
			final Map<String, String> injectables = Maps.newHashMap();
				
			// inject repository specific properties
			if (repository instanceof SvnRepository)
			{
				// Type-specific properties go in first, so addForInjection keeps their values if
				// the generic pass offers the same key.
				fillInCustomProperties(buildContext, repoDefinition, (SvnRepository) repository, injectables);
			}
			else if (repository instanceof PerforceRepository)
			{
				fillInCustomProperties(buildContext, repoDefinition, (PerforceRepository) repository, injectables);
			}
			else if (repository instanceof CVSRepository)
			{
				fillInCustomProperties(buildContext, repoDefinition, (CVSRepository) repository, injectables);
			}
			
			// add common properties
			fillInGenericRepositoryProperties(buildContext, repoDefinition, repository, injectables);

			// inject the new custom data
			for (Map.Entry<String, String> entry : injectables.entrySet())
			{
				// For example, prefix "src" and key "repository.name" give "src.repository.name".
				String propkey = prefix + "." + entry.getKey();
				String value = entry.getValue();
				
				// Values such as an unset username are null and are dropped here, not written as
				// empty strings.
				if (value == null)
					continue;
				
				// put replaces an existing entry, so two repositories with the same prefix
				// overwrite each other's shared keys; the last repository processed wins.
				customBuildData.put(propkey, value);
				
				buildLoggerManager.getBuildLogger(buildContext.getPlanResultKey()).addBuildLogEntry("Repo Mate is adding property: " + propkey + "=" + value);
			}
		}
		
		return buildContext;
	}
	
	/*
		Fill common properties for all repositories
	 */
	private void fillInGenericRepositoryProperties(BuildContext buildContext, @NotNull final RepositoryDefinition repositoryDefinition, final RepositoryV2 repository, final Map<String, String> injectables)
	{
		// The revision comes from the parent build context's changes, the same source the
		// type-specific revision keys use.
		putRevisionNumber(buildContext, repositoryDefinition, REPOSITORY_REVISION_NUMBER, injectables);
		
		// add repository property keyed by repository id, so multiple repositories within a single plan can be told apart
		addForInjection(injectables, getKeyWithRepositoryId(repositoryDefinition, REPOSITORY_NAME), repositoryDefinition.getName());
		// add repository global property
		addForInjection(injectables, REPOSITORY_NAME, repositoryDefinition.getName());
		
		// The previous revision can be null, for example when there is no earlier build; such a
		// null is filtered out when the data is written.
		addForInjection(injectables, REPOSITORY_PREVIOUS_REVISION_NUMBER, buildContext.getBuildChanges().getPreviousVcsRevisionKey(repositoryDefinition.getId()));
		
		if (repository instanceof CustomVariableProviderRepository)
		{
			CustomVariableProviderRepository variableProvider = (CustomVariableProviderRepository) repository;
			
			// Null variables are dropped before putAll, but putAll still replaces keys already
			// collected, unlike addForInjection.
			injectables.putAll(Maps.filterValues(variableProvider.getCustomVariables(), Predicates.notNull()));
		}
	}

	/*
		Get SVN properties
	 */
	private void fillInCustomProperties(BuildContext buildContext, @NotNull final RepositoryDefinition repositoryDefinition, final SvnRepository repository, final Map<String, String> injectables)
	{
		putRevisionNumber(buildContext, repositoryDefinition, SVN_REVISION_NUMBER, injectables);
		putLastChangeRevisionKey(buildContext, repositoryDefinition, SVN_LASTCHANGE_REVISION_NUMBER, injectables);
		// Username is read from the repository configuration, not from the change set.
		addForInjection(injectables, SVN_USER_NAME, repository.getUsername());
	}
	
	/*
		Get Perforce properties
	 */
	private void fillInCustomProperties(BuildContext buildContext, @NotNull final RepositoryDefinition repositoryDefinition, final PerforceRepository repository, final Map<String, String> injectables)
	{
		putRevisionNumber(buildContext, repositoryDefinition, P4_REVISION_NUMBER, injectables);
		putLastChangeRevisionKey(buildContext, repositoryDefinition, P4_LASTCHANGE_REVISION_NUMBER, injectables);
		addForInjection(injectables, P4_USER_NAME, repository.getUser());
		addForInjection(injectables, P4_PORT, repository.getPort());
		addForInjection(injectables, P4_CLIENT, repository.getClient());
	}
	
	/*
		Get CVS properties
	 */
	private void fillInCustomProperties(BuildContext buildContext, @NotNull final RepositoryDefinition repositoryDefinition, final CVSRepository repository, final Map<String, String> injectables)
	{
		// For CVS, the revision key stands for the last update time and is stored under that name.
		putRevisionNumber(buildContext, repositoryDefinition, CVS_UPDATE_TIME, injectables);
		final String latestRevision = buildContext.getBuildChanges().getVcsRevisionKey(repositoryDefinition.getId());
		
		// Whitespace is replaced so the value works as a label, e.g. "a b\tc" becomes "a_b_c"; the
		// null check avoids calling replaceAll on null.
		if (latestRevision != null)
			addForInjection(injectables, CVS_UPDATE_TIME_LABEL, latestRevision.replaceAll("\\s","_"));
	}
	
	/*
		Get revision number of last change
	 */
	private void putLastChangeRevisionKey(BuildContext buildContext, @NotNull final RepositoryDefinition repositoryDefinition, String fieldName, final Map<String, String> injectables)
	{
		// Unlike putRevisionNumber, this reads the build's own context, not the parent's.
		addForInjection(injectables, fieldName, buildContext.getBuildChanges().getVcsLastChangeRevisionKey(repositoryDefinition.getId()));
	}
	
	/*
		Get revision number
	 */
	private void putRevisionNumber(BuildContext buildContext, @NotNull final RepositoryDefinition repositoryDefinition, String fieldName, final Map<String, String> injectables)
	{
		addForInjection(injectables, fieldName, buildContext.getParentBuildContext().getBuildChanges().getVcsRevisionKey(repositoryDefinition.getId()));
	}

	/*
		add ID to property key, so that we can have multiple repositories of the same type in the same plan
	 */
	private String getKeyWithRepositoryId(@NotNull final RepositoryDefinition repositoryDefinition, @NotNull final String key)
	{
		// The key is split at its first dot only: "repository.name" with id 7 becomes
		// "repository.7.name", and a key without a dot, such as "name", becomes "name.7".
		String[] keyElements = StringUtils.split(key, ".", 2);

		return keyElements[0] + '.' + repositoryDefinition.getId() + (keyElements.length > 1 ? '.' + keyElements[1] : "");
	}

	private void addForInjection(final Map<String, String> injectables, final String key, final String value)
	{
		// containsKey is true even for a stored null, so an earlier null also blocks a later
		// non-null value for the same key.
		if (!injectables.containsKey(key))
		{
			injectables.put(key, value);
		}
	}
	
	/**
	 * Nothing to check at this stage: every configuration passes with an empty error collection.
	 */
	public ErrorCollection validate(BuildConfiguration config)
	{
		return new SimpleErrorCollection();
	}
	
	/**
	 * Required before call(), which logs through this manager for every repository it applies.
	 */
	public void setBuildLoggerManager(BuildLoggerManager buildLoggerManager)
	{
		this.buildLoggerManager = buildLoggerManager;
	}
}
