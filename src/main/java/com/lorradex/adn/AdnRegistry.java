/*
 * Looks up ADN plugins by key and reports per-name init status and status maps.
 */
package com.lorradex.adn;

import java.util.Map;
import java.util.Set;

public interface AdnRegistry {
   boolean getAndUpdateInitStatus(String name);

   Map<String,Map<String,Object>> getAdnStatusMap();

   Set<String> getAdnKeySet();

   AdnPlugin getDexPluginStrategy(String key);
}
