package app.keyset;

import app.addon.AddonConfig;
import app.base.BaseConfig;
import app.core.CoreConfig;
import app.extension.ExtensionConfig;
import app.registry.RegistryConfig;

import com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite;

/**
 * Builds three registry configurations once, when the class is first loaded: the 1.0.0 set, the
 * 1.1.0 set and the latest set named "TINK".
 */
public final class TinkKeysets
{


    public static final int VERSION_FLAG;

    static 
    {
        // VERSION_FLAG is always 0; nothing below depends on it.
        VERSION_FLAG = 0;
        // Each builder is filled from the per-release configs of the same release, then named,
        // then built, in that order.
        GeneratedMessageLite.a_2 legacyBuilder = RegistryConfig.newBuilder();
        legacyBuilder.m(BaseConfig.TINK_1_0_0);
        legacyBuilder.m(CoreConfig.TINK_1_0_0);
        legacyBuilder.l();
        RegistryConfig.setConfigName((RegistryConfig) legacyBuilder.b, "TINK_1_0_0");
        RegistryConfig legacyConfig = (RegistryConfig) legacyBuilder.j();
        GeneratedMessageLite.a_2 v110Builder = RegistryConfig.newBuilder();
        v110Builder.m(BaseConfig.TINK_1_1_0);
        v110Builder.m(CoreConfig.TINK_1_1_0);
        v110Builder.m(AddonConfig.TINK_1_1_0);
        v110Builder.m(ExtensionConfig.TINK_1_1_0);
        v110Builder.l();
        RegistryConfig.setConfigName((RegistryConfig) v110Builder.b, "TINK_1_1_0");
        RegistryConfig v110Config = (RegistryConfig) v110Builder.j();
        GeneratedMessageLite.a_2 latestBuilder = RegistryConfig.newBuilder();
        latestBuilder.m(BaseConfig.LATEST);
        latestBuilder.m(CoreConfig.LATEST);
        latestBuilder.m(AddonConfig.LATEST);
        latestBuilder.m(ExtensionConfig.LATEST);
        latestBuilder.l();
        RegistryConfig.setConfigName((RegistryConfig) latestBuilder.b, "TINK");
        RegistryConfig latestConfig = (RegistryConfig) latestBuilder.j();
    }
}
