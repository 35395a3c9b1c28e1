// Stand-in for Bamboo's BaseBuildConfigurationAwarePlugin: renders the edit and view templates that atlassian-plugin.xml names.
package com.atlassian.bamboo.v2.build;

import com.atlassian.bamboo.plan.Plan;
import com.atlassian.bamboo.ww2.actions.build.admin.create.BuildConfiguration;
import com.opensymphony.xwork.ActionContext;
import freemarker.template.Configuration;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import javax.xml.xpath.XPathFactory;

import org.xml.sax.InputSource;

public abstract class BaseBuildConfigurationAwarePlugin
{
	protected abstract void populateContextForEdit(Map<String, Object> context, BuildConfiguration buildConfiguration, Plan plan);

	protected abstract void populateContextForView(Map<String, Object> context, Plan plan);

	public String getEditHtml(BuildConfiguration buildConfiguration, Plan plan)
	{
		Map<String, Object> context = new HashMap<String, Object>();
		populateContextForEdit(context, buildConfiguration, plan);
		return render("edit", context);
	}

	public String getViewHtml(Plan plan)
	{
		Map<String, Object> context = new HashMap<String, Object>();
		populateContextForView(context, plan);
		return render("view", context);
	}

	private String render(String resourceName, Map<String, Object> context)
	{
		try
		{
			String location = XPathFactory.newInstance().newXPath().evaluate("//*[@class='" + getClass().getName() + "']/resource[@name='" + resourceName + "']/@location",
					new InputSource(getClass().getResourceAsStream("/atlassian-plugin.xml")));
			Configuration configuration = new Configuration(Configuration.VERSION_2_3_35);
			configuration.setClassForTemplateLoading(getClass(), "/");
			context.put("stack", ActionContext.getContext().getValueStack());
			StringWriter html = new StringWriter();
			configuration.getTemplate(location).process(context, html);
			return html.toString();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
}
