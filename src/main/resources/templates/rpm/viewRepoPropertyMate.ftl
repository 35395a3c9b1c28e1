[#ftl output_format="HTML"]
[#assign rpm = "custom.be.evvero.bamboo.plugins.rpm."/]
<p>Repo Property Mate enabled: ${.data_model[rpm + "enable"]!"false"}</p>
[#list stack.findValue("#context['rpm.repos']") as id, name]
<p>${name}: ${.data_model[rpm + "prefix_" + id]!"no prefix"}</p>
[/#list]
