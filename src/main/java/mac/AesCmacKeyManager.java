package mac;

import dispatch.KeyManager;

import java.security.GeneralSecurityException;

import com.google.crypto.tink.config.internal.TinkFipsUtil.AlgorithmFipsCompatibility;

/**
 * Key manager for CMAC using AES.
 */
public final class AesCmacKeyManager implements KeyManager {
    /**
     * @throws java.security.GeneralSecurityException if AES-CMAC can not be used in FIPS mode.
     */
    public AesCmacKeyManager() throws GeneralSecurityException {
        // Fail early when CMAC is needed but not available.
        if (!AlgorithmFipsCompatibility.ALGORITHM_NOT_FIPS.isCompatible()) {
            // When the check fails no instance is created, so callers never receive an unusable
            // key manager.
            throw new GeneralSecurityException("Can not use AES-CMAC in FIPS-mode.");
        }
    }
}
