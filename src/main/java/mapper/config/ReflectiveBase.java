package mapper.config;

import access.LookupHolder;
import collect.IndexedStore;
import handlers.SimpleHandler;
import handlers.StandardHandler;

/**
 * Abstract base whose class initialization creates the shared handlers.
 */
public abstract class ReflectiveBase extends HandlerBase {
	static {
		// Runs once, when the class is first initialized, before any instance is constructed.
		new StandardHandler();
		new SimpleHandler();
	}

	public ReflectiveBase() {
		LookupHolder lookup = LookupHolder.INSTANCE;
		new IndexedStore(14);
	}
}
