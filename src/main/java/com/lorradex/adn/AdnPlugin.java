package com.lorradex.adn;

import java.util.function.Function;

/**
 * An ad network plugin: its name, versions and class, and the manager and init bridge it keeps.
 */
public interface AdnPlugin {
    String getAdnName();

    String getAdnVersion();

    String getAdnVersionListKey();

    String getClassName();

    Function getInitBridge();

    Function getManager();

    String getUnSupportVersion();

    void saveManager(Function manager);

    void saveUnSupportVersion(String unSupportVersion);
}
