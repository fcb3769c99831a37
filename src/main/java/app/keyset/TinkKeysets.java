/*
 * Builds three Tink registry configurations when the class loads, by merging the library's
 * per-primitive configs. One combines the hybrid and signature sets under the name TINK_1_0_0. The
 * next adds deterministic AEAD and streaming AEAD under TINK_1_1_0. The last takes each
 * primitive's LATEST set under the name TINK. Any failure in these builders surfaces as a
 * class-initialization error the first time the class is touched.
 */
package app.keyset;

import com.google.crypto.tink.daead.DeterministicAeadConfig;
import com.google.crypto.tink.hybrid.HybridConfig;
import com.google.crypto.tink.proto.RegistryConfig;
import com.google.crypto.tink.signature.SignatureConfig;
import com.google.crypto.tink.streamingaead.StreamingAeadConfig;

public final class TinkKeysets
{


    public static final int VERSION_FLAG;

    static 
    {
        VERSION_FLAG = 0;
        RegistryConfig.Builder legacyBuilder = RegistryConfig.newBuilder();
        legacyBuilder.mergeFrom(HybridConfig.TINK_1_0_0);
        legacyBuilder.mergeFrom(SignatureConfig.TINK_1_0_0);
        legacyBuilder.setConfigName("TINK_1_0_0");
        RegistryConfig legacyConfig = (RegistryConfig) legacyBuilder.build();
        RegistryConfig.Builder v110Builder = RegistryConfig.newBuilder();
        v110Builder.mergeFrom(HybridConfig.TINK_1_1_0);
        v110Builder.mergeFrom(SignatureConfig.TINK_1_1_0);
        v110Builder.mergeFrom(DeterministicAeadConfig.TINK_1_1_0);
        v110Builder.mergeFrom(StreamingAeadConfig.TINK_1_1_0);
        v110Builder.setConfigName("TINK_1_1_0");
        RegistryConfig v110Config = (RegistryConfig) v110Builder.build();
        // Unlike the two named configs, this one follows the LATEST constants, so its contents
        // move with the library.
        RegistryConfig.Builder latestBuilder = RegistryConfig.newBuilder();
        latestBuilder.mergeFrom(HybridConfig.LATEST);
        latestBuilder.mergeFrom(SignatureConfig.LATEST);
        latestBuilder.mergeFrom(DeterministicAeadConfig.LATEST);
        latestBuilder.mergeFrom(StreamingAeadConfig.LATEST);
        latestBuilder.setConfigName("TINK");
        RegistryConfig latestConfig = (RegistryConfig) latestBuilder.build();
    }
}
