package dispatch;

/** A key manager of the trimmed Tink remnant (mac.AesCmacKeyManager); it keeps no methods. */
public interface KeyManager {
}
