/*
 * Loads bundled X.509 certificates named in two fixed lists and reads a certificate's subject key
 * identifier. trustedCertNames picks one list by the configured mode. getTrustedCerts turns each
 * name into a resource path under TRUSTED_CERTS_ROOT and parses it through getCertForPath, keeping
 * the list order. A failure to read, parse or validate any single certificate aborts the whole
 * load with a CipherCoreException.
 */
package com.welrevik.ciphercore.utility;

import com.welrevik.ciphercore.config.WelrevikConfiguration;
import com.welrevik.ciphercore.errorhandling.CipherCoreException;
import com.welrevik.commons.utility.ResourceUtil;

import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.bind.DatatypeConverter;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;

public interface CertificateUtil {

    static String getSubjectKeyIdentifier(X509Certificate certificate) {
        // getExtensionValue returns the extension wrapped in an outer DER OCTET STRING, or null
        // when the certificate has no subject key identifier. Two decoding steps are therefore
        // needed: unwrap that string, then parse its contents as the identifier.
        byte[] extensionValue = certificate.getExtensionValue(
                Extension.subjectKeyIdentifier.getId()
        );
        ASN1OctetString extensionOctetString = ASN1OctetString.getInstance(extensionValue);

        SubjectKeyIdentifier keyIdentifier =
                SubjectKeyIdentifier.getInstance(extensionOctetString.getOctets());

        // printHexBinary yields upper-case hex with no separators; for example, the bytes 0x0a and
        // 0xff become "0AFF".
        return DatatypeConverter.printHexBinary(keyIdentifier.getKeyIdentifier());
    }

    String TRUSTED_CERTS_ROOT = "trusted-certs/";

    List<String> CERTIFICATE_NAMES_CLOUD_LICENSE = Arrays.asList(
            "Welrevik Online Licensing Server-2.crt",
            "Welrevik License CA-2.crt",
            "Welrevik Root CA.crt"
    );

    List<String> CERTIFICATE_NAMES_ENTERPRISE_LICENSE = Arrays.asList(
            "Welrevik License Certificate-2.crt",
            "Welrevik License CA-2.crt",
            "Welrevik Root CA.crt"
    );

    static Stream<String> trustedCertNames() {
        switch (WelrevikConfiguration.getMode()) {
            case Cloud:
                return CERTIFICATE_NAMES_CLOUD_LICENSE.stream();
            case Enterprise:
                return CERTIFICATE_NAMES_ENTERPRISE_LICENSE.stream();
            default:
                throw new CipherCoreException("unknown mode");
        }
    }

    static Optional<List<X509Certificate>> getTrustedCerts() throws CertificateException {
        List<X509Certificate> certList = trustedCertNames()
                .map(certName -> TRUSTED_CERTS_ROOT.concat(certName))
                .map(CertificateUtil::getCertForPath)
                .collect(Collectors.toList());

        return Optional.ofNullable(certList);
    }

    static X509Certificate getCertForPath(String certPath) {
        X509Certificate cert = null;

        try (InputStream certStream = ResourceUtil.getResourceAsStream(CertificateUtil.class, certPath);) {
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            cert = (X509Certificate) certFactory.generateCertificate(certStream);
            // checkValidity rejects a certificate that is expired or not yet valid at the current
            // time, so one such bundled certificate makes getTrustedCerts fail as a whole.
            cert.checkValidity();
        } catch (Exception e) {
            throw new CipherCoreException("problem getting cert", e);
        }

        return cert;
    }
}
