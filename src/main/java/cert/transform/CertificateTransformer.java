/*
 * Declares a single-method contract mapping one X.509 certificate to another.
 */
package cert.transform;

import java.security.cert.X509Certificate;

public interface CertificateTransformer {
    X509Certificate transform(X509Certificate cert);
}
