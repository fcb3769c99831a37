package crypto.keyspec;

import asn1.stream.ObjectIdentifier;
import asn1.stream.PdfReactor;
import keyparams.NamedParameterSets;
import keyparams.ParamSetIds;
import keyparams.ParameterSet;
import keyparams.PublicKeyParamSets;
import keys.KeyParams;

import java.security.spec.AlgorithmParameterSpec;

public final class KeyParameterSpec implements AlgorithmParameterSpec, KeyParams {
    public KeyParameters parameters;
    public KeyParameterSpec (KeyParameters parameters) {
        this.parameters = parameters;
        // The encryption set defaults here, the digest set stays null and parameterSetName is left
        // null.
        encryptionParamSetName = ParamSetIds.defaultEncryptionParamSet.identifier;
        digestParamSetName = null;
    }
    public String parameterSetName,
    encryptionParamSetName,
    digestParamSetName;
    /**
     * Accepts either an OID string or a registered name. The name lookup runs only when the string
     * fails to parse as an OID.
     */
    public KeyParameterSpec (String parameterSetName, String encryptionParamSetName, String digestParamSetName) {
        ParameterSet parameters = null;
        try {
            // If this parses but no set is registered under it, no name lookup follows and the
            // constructor throws below.
            ObjectIdentifier oid = new ObjectIdentifier(parameterSetName);
            parameters = (ParameterSet) NamedParameterSets.paramsByOid.get(oid);
        } catch (IllegalArgumentException e) {
            // not an OID, look the set up by its name
            PdfReactor name = (ObjectIdentifier) NamedParameterSets.oidsByName.get(parameterSetName);
            if (name != null) {
                // A name is replaced by its OID string, so the field always holds an identifier.
                parameterSetName = name.identifier;
                parameters = (ParameterSet) NamedParameterSets.paramsByOid.get(name);
            }
        }
        // Thrown both for an unknown OID and for an unknown name.
        if (parameters == null) throw new IllegalArgumentException("no key parameter set for passed in name/OID.");
        // Only the three values are copied out of the set; the set object itself is not kept.
        this.parameters = new KeyParameters(parameters.pointX.getValue(), parameters.pointY.getValue(), parameters.order.getValue());
        this.parameterSetName = parameterSetName;
        this.encryptionParamSetName = encryptionParamSetName;
        this.digestParamSetName = digestParamSetName;
    }
    public static KeyParameterSpec fromOids (PublicKeyParamSets oids) {
        PdfReactor digest = oids.digestParamSet;
        // The digest set is optional and becomes null when absent.
        if (digest != null) return new KeyParameterSpec(oids.parameterSet.identifier, oids.encryptionParamSet.identifier, digest.identifier);
        return new KeyParameterSpec(oids.parameterSet.identifier, oids.encryptionParamSet.identifier, null);
    }
    @Override
    public final boolean equals (Object o) {
        if (!(o instanceof KeyParameterSpec)) return false;
        KeyParameterSpec other = (KeyParameterSpec)o;
        // parameterSetName is not compared. The digest names match when both are null or equal. A
        // null encryptionParamSetName throws NullPointerException.
        return parameters.equals(other.parameters) && encryptionParamSetName.equals(other.encryptionParamSetName) && (digestParamSetName == other.digestParamSetName || digestParamSetName != null && digestParamSetName.equals(other.digestParamSetName));
    }
    @Override
    public final int hashCode () {
        // A null digest name contributes 0, which keeps the hash consistent with equals.
        return parameters.hashCode() ^ encryptionParamSetName.hashCode() ^ (digestParamSetName == null ? 0 : digestParamSetName.hashCode());
    }
}
