/*
 * Empty subclass of Gson's TypeToken, declared with no type argument.
 */
package app.document.analysis;

import com.google.gson.reflect.TypeToken;

public final class JsonTypeToken extends TypeToken {}
