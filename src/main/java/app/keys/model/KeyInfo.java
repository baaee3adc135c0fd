/*
 * Immutable description of one key: status, numeric id, type and prefix. equals compares status by
 * reference and the two strings by content, so this object's keyType and keyPrefix must not be
 * null. hashCode uses the same four fields, so equal objects hash equally.
 */
package app.keys.model;

import java.util.Objects;

import com.google.crypto.tink.KeyStatus;

public final class KeyInfo {
  public KeyInfo(
      KeyStatus status, int keyId, String keyType, String keyPrefix) {
    this.status = status;
    this.keyId = keyId;
    this.keyType = keyType;
    this.keyPrefix = keyPrefix;
  }

  public final KeyStatus status;
  public final int keyId;
  public final String keyType;
  public final String keyPrefix;

  @Override
  public boolean equals(Object other) {
    // instanceof also yields false for null, so equals(null) returns false.
    if (!(other instanceof KeyInfo)) return false;
    KeyInfo otherKeyInfo = (KeyInfo) other;

    return status == otherKeyInfo.status
        && keyId == otherKeyInfo.keyId
        && keyType.equals(otherKeyInfo.keyType)
        && keyPrefix.equals(otherKeyInfo.keyPrefix);
  }

  @Override
  public int hashCode() {
    return Objects.hash(status, keyId, keyType, keyPrefix);
  }

  @Override
  public String toString() {
    return String.format(
        "(status=%s, keyId=%s, keyType='%s', keyPrefix='%s')",
        status, keyId, keyType, keyPrefix);
  }
}
