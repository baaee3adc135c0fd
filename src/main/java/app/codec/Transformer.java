package app.codec;

import options.Options;

import resource.Resource;

/**
 * Converts a resource into a new one; BufferReader recycles its input.
 */
public interface Transformer {
    Resource transform(Resource resource, Options options);
}
