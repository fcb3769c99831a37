/*
 * Supplies a private key and a public key through two getters.
 */
package app.keypair;

import java.security.PrivateKey;
import java.security.PublicKey;

public interface KeyPairSource {

    public abstract PrivateKey getPrivateKey();

    public abstract PublicKey getPublicKey();
}
