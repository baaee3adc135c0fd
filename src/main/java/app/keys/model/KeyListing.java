/*
 * Immutable listing of keys: a status map, an entry list and an optional primary key id. equals
 * compares all three and treats a null primaryKeyId as equal only to null.
 */
package app.keys.model;

import java.util.List;
import java.util.Objects;

public final class KeyListing {
  public final KeyStatusMap statusMap;

  public final List entries;

  public final Integer primaryKeyId;

  public KeyListing(
      KeyStatusMap statusMap, List entries, Integer primaryKeyId) {
    this.statusMap = statusMap;
    this.entries = entries;
    this.primaryKeyId = primaryKeyId;
  }

  @Override
  public boolean equals(Object object) {
    if (!(object instanceof KeyListing)) return false;

    KeyListing other = (KeyListing) object;

    return statusMap.equals(other.statusMap)
        && entries.equals(other.entries)
        && Objects.equals(primaryKeyId, other.primaryKeyId);
  }

  @Override
  public int hashCode() {
    // primaryKeyId is left out of the hash. Equal listings still hash equally, but listings that
    // differ only in primary id collide.
    return Objects.hash(statusMap, entries);
  }

  @Override
  public String toString() {
    // statusMap is printed under the label "annotations".
    return String.format(
        "(annotations=%s, entries=%s, primaryKeyId=%s)",
        statusMap, entries, primaryKeyId);
  }
}
