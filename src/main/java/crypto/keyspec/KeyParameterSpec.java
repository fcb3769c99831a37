/*
 * GOST 3410 key parameters plus the names of the parameter sets that go with them. One constructor
 * takes ready KeyParameters, sets a fixed CryptoPro hash parameter-set id as its encryption name
 * and leaves the other names null. The string constructor resolves a parameter set by OID or by
 * name through GOST3410NamedParameters and copies its P, Q and A. fromOids feeds the string
 * constructor from ASN.1 public-key parameters. Equality and hashing use the parameters and the
 * two secondary names but not parameterSetName.
 */
package crypto.keyspec;

import keys.KeyParams;

import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.cryptopro.CryptoProObjectIdentifiers;
import org.spongycastle.asn1.cryptopro.GOST3410NamedParameters;
import org.spongycastle.asn1.cryptopro.GOST3410ParamSetParameters;
import org.spongycastle.asn1.cryptopro.GOST3410PublicKeyAlgParameters;

import java.security.spec.AlgorithmParameterSpec;

public final class KeyParameterSpec implements AlgorithmParameterSpec, KeyParams {
    public KeyParameters parameters;
    public KeyParameterSpec (KeyParameters parameters) {
        this.parameters = parameters;
        encryptionParamSetName = CryptoProObjectIdentifiers.gostR3411_94_CryptoProParamSet.getId();
        digestParamSetName = null;
    }
    public String parameterSetName,
    encryptionParamSetName,
    digestParamSetName;
    public KeyParameterSpec (String parameterSetName, String encryptionParamSetName, String digestParamSetName) {
        GOST3410ParamSetParameters parameters = null;
        try {
            // Tries the string as a dotted OID first; the constructor throws
            // IllegalArgumentException for anything else, which sends control to the name lookup.
            ASN1ObjectIdentifier oid = new ASN1ObjectIdentifier(parameterSetName);
            parameters = GOST3410NamedParameters.getByOID(oid);
        } catch (IllegalArgumentException e) {
            // not an OID, look the set up by its name
            ASN1ObjectIdentifier name = GOST3410NamedParameters.getOID(parameterSetName);
            if (name != null) {
                // On a name match the stored name is replaced by its OID string, so
                // parameterSetName is in dotted form whichever path succeeds.
                parameterSetName = name.getId();
                parameters = GOST3410NamedParameters.getByOID(name);
            }
        }
        // Reached for an OID with no registered set and for a name with no OID.
        if (parameters == null) throw new IllegalArgumentException("no key parameter set for passed in name/OID.");
        // P, Q and A land in the pointX, pointY and order fields respectively.
        this.parameters = new KeyParameters(parameters.getP(), parameters.getQ(), parameters.getA());
        this.parameterSetName = parameterSetName;
        this.encryptionParamSetName = encryptionParamSetName;
        this.digestParamSetName = digestParamSetName;
    }
    // This class's names are swapped against the parameters' own: its "encryption" name carries the
    // digest set (a GOST R 34.11 identifier) and its optional "digest" name the encryption set.
    public static KeyParameterSpec fromOids (GOST3410PublicKeyAlgParameters oids) {
        ASN1ObjectIdentifier digest = oids.getEncryptionParamSet();
        // The digest set is read without a check, so it must be present; only the encryption set
        // is optional.
        if (digest != null) return new KeyParameterSpec(oids.getPublicKeyParamSet().getId(), oids.getDigestParamSet().getId(), digest.getId());
        return new KeyParameterSpec(oids.getPublicKeyParamSet().getId(), oids.getDigestParamSet().getId(), null);
    }
    @Override
    public final boolean equals (Object o) {
        if (!(o instanceof KeyParameterSpec)) return false;
        KeyParameterSpec other = (KeyParameterSpec)o;
        // The optional name matches when both are null or both hold the same text, while
        // encryptionParamSetName must be non-null on this side.
        return parameters.equals(other.parameters) && encryptionParamSetName.equals(other.encryptionParamSetName) && (digestParamSetName == other.digestParamSetName || digestParamSetName != null && digestParamSetName.equals(other.digestParamSetName));
    }
    @Override
    public final int hashCode () {
        // A null optional name contributes 0, which matches the null handling in equals.
        return parameters.hashCode() ^ encryptionParamSetName.hashCode() ^ (digestParamSetName == null ? 0 : digestParamSetName.hashCode());
    }
}
