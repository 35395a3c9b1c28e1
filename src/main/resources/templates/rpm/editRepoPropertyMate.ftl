[#ftl output_format="HTML"]
[#assign rpm = "custom.be.evvero.bamboo.plugins.rpm."/]
<p>Repo Property Mate <input type="checkbox" name="${rpm}enable" value="true"[#if .data_model[rpm + "enable"]] checked="checked"[/#if]/></p>
[#list stack.findValue("#context['rpm.repos']") as id, name]
<p><select name="${rpm}repo_${id}">[#list stack.findValue("#context['rpm.repos_" + id + "']") as value, label]<option value="${value}">${label}</option>[/#list]</select>
prefix <input type="text" name="${rpm}prefix_${id}" value="${.data_model[rpm + "prefix_" + id]!}"/></p>
[/#list]
