// Stand-in for the Microsoft Speech SDK (its native code runs on Android devices only, its cloud is not reachable here): only what the app calls.
package com.microsoft.cognitiveservices.speech;

import java.util.HashMap;
import java.util.Map;

public class SpeechConfig {
    public final String key, region;
    public String language, endpointId;
    public final Map<PropertyId, String> properties = new HashMap<>();

    private SpeechConfig(String key, String region) { this.key = key; this.region = region; }

    public static SpeechConfig fromSubscription(String key, String region) { return new SpeechConfig(key, region); }
    public void setSpeechRecognitionLanguage(String language) { this.language = language; }
    public void setEndpointId(String endpointId) { this.endpointId = endpointId; }
    public void setProperty(PropertyId id, String value) { properties.put(id, value); }
}
