/*
 * Holds one value, built by DeferredHolderInitializer on first access and reused after that.
 */
package app.voice;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class DeferredHolder {
    public static final Lazy lazyValue = LazyKt.lazy(DeferredHolderInitializer.INSTANCE);
}
