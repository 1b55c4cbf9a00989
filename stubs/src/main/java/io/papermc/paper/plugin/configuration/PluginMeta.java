package io.papermc.paper.plugin.configuration;

import java.util.List;

/** Stand-in for the Paper API's PluginMeta, written for ObmeRen's stand-in server. Read from plugin.yml. */
public interface PluginMeta {

    String getName();

    String getVersion();

    String getMainClass();

    List<String> getAuthors();

    String getDescription();
}
