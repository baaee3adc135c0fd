/*
 * EMPTY is built once at class load from a fresh MapBuilder, wrapped read-only and then detached
 * from the builder.
 */
package app.keys.model;

import collect.MapBuilder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Immutable map wrapper; equality, hash and text come from the wrapped map. */
public final class KeyStatusMap {
  public static final KeyStatusMap EMPTY;

  static {
    MapBuilder builder = new MapBuilder(14);
    HashMap entries = (HashMap) builder.map;
    // This guard trips only if the builder's map was already cleared by an earlier build.
    if (entries == null) {
      throw new IllegalStateException("cannot call build() twice");
    }
    KeyStatusMap built = new KeyStatusMap(Collections.unmodifiableMap(entries));
    // Clearing the builder's map makes any second build hit the null check above.
    builder.map = null;
    EMPTY = built;
  }

  /**
   * The public constructor keeps the given map as is, with no read-only view, so immutability
   * depends on what callers pass.
   */
  public KeyStatusMap(Map entries) {
    this.entries = entries;
  }

  public final Map entries;

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof KeyStatusMap)) return false;
    KeyStatusMap other = (KeyStatusMap) o;

    return entries.equals(other.entries);
  }

  @Override
  public int hashCode() {
    return entries.hashCode();
  }

  @Override
  public String toString() {
    return entries.toString();
  }
}
