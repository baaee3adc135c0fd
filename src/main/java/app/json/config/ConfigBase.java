package app.json.config;

/** Base of the shared configuration attribute holders (ConfigMap). */
public abstract class ConfigBase {
}
