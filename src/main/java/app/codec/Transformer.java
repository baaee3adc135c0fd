/*
 * One conversion step from a Glide Resource to another Resource.
 */
package app.codec;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.Resource;

public interface Transformer {
    Resource transform(Resource resource, Options options);
}
