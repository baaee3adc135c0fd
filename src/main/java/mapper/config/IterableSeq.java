package mapper.config;

/**
 * Abstract base class for iterable sequences.
 */
public abstract class IterableSeq implements Iterable {
}
