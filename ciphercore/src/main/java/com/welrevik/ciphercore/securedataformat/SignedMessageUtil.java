/*
 * Verifies signatures on SignedMessage protobufs against trusted certificates.
 * verifySignatureForMessage needs at least one signer and checks every signer in parallel over the
 * same signed bytes. Each check builds a JCA algorithm name from the digest and signature enum
 * names. It finds the signer's certificate among the trusted ones by serial and subject key
 * identifier, then runs Signature verification. For EcDsa, the raw signature bytes are first
 * converted to DER, the form JCA ECDSA verification takes.
 */
package com.welrevik.ciphercore.securedataformat;

import com.welrevik.ciphercore.errorhandling.CipherCoreException;
import com.welrevik.ciphercore.securedataformat.SecureMessage.Algorithm;
import com.welrevik.ciphercore.securedataformat.SecureMessage.CertificateId;
import com.welrevik.ciphercore.securedataformat.SecureMessage.SignedMessage;
import com.welrevik.ciphercore.securedataformat.SecureMessage.SignerInfo;
import com.welrevik.ciphercore.utility.CertificateUtil;

import java.io.IOException;
import java.math.BigInteger;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.util.Arrays;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface SignedMessageUtil {
    Logger LOG = LoggerFactory.getLogger(SignedMessageUtil.class);


    /**
     * An empty signer list counts as unverified. Otherwise a single failing signer makes the whole
     * result false, and a signer whose check throws raises a CipherCoreException out of the
     * stream.
     */
    public static boolean verifySignatureForMessage(SignedMessage signedMessage) throws SignatureException {
        byte[] signedData =signedMessage.getSignedData().toByteArray();
        
        if (signedMessage.getSignersList().isEmpty()) {
            return false;
        }
        return signedMessage.getSignersList().parallelStream()
            .allMatch(signer->verifySignedDataForSigner(signedData,signer));
    }
    
    public static boolean verifySignedDataForSigner(byte[] signedData,SignerInfo signer){
        boolean verified =false;
            try{
                byte[] signature = signer.getSignature().toByteArray();
                if(signer.getSignatureAlgorithm().getAlgorithm()==Algorithm.EcDsa){
                    signature = derEncodeSignature(signature);
                }
                String digestAlgorithm = signer.getDigestAlgorithm().getAlgorithm().name().toUpperCase();
                String signatureAlgorithm = signer.getSignatureAlgorithm().getAlgorithm().name().toUpperCase();
                // Names are built from the enum constants upper-cased, so EcDsa becomes ECDSA, and
                // a digest constant named Sha256 would give SHA256withECDSA; each constant must
                // spell a name the JCA providers accept.
                String fullAlgorithm = String.format("%swith%s",digestAlgorithm,signatureAlgorithm);
                
                Signature sig = Signature.getInstance(fullAlgorithm);
                java.security.cert.X509Certificate signingCert = loadCertForSigner(signer);
                sig.initVerify(signingCert);
                sig.update(signedData);
                verified= sig.verify(signature);
                            
            }
            catch(Exception e) {
                // Any failure is wrapped in an unchecked CipherCoreException, whether it is an
                // unknown algorithm, a missing certificate or a bad signature encoding. A false
                // return therefore means only that the signature did not match.
                throw new CipherCoreException("problem verifying signature", e);
            }
            LOG.trace("tried to verify {} using {} and result was {}",signedData,signer,verified);
        
        return verified;
    }

    public static java.security.cert.X509Certificate loadCertForSigner(SignerInfo signer) throws CertificateException {
        CertificateId signerId = signer.getSignerIdentifier();
        String serial = signerId.getCertificateSerial();
        String subjectKeyId = signerId.getSubjectKeyIdentifier();
        // The serial is parsed as hexadecimal and compared as a number, so serial "0A" matches a
        // certificate whose serial is 10. The subject key identifier is compared as a
        // case-insensitive string. If the trusted set is absent or no certificate matches, a
        // CertificateException is thrown.
        return CertificateUtil.getTrustedCerts().flatMap(
                certs -> 
                    certs.parallelStream()
                        .filter(cert-> 
                            cert.getSerialNumber().equals(new BigInteger(serial,16)) && 
                            CertificateUtil.getSubjectKeyIdentifier(cert).equalsIgnoreCase(subjectKeyId)).findFirst())
            .orElseThrow(()->new CertificateException("cert not found for signer"));          
    }
    
    //converts raw concatenated r||s signature bytes into a DER-encoded sequence
    public static byte[] derEncodeSignature(byte[] concatedSig) throws IOException{
        // split r and s values
        if(concatedSig.length%2 !=0) throw new IllegalArgumentException("concatedSig");

        // The two halves are r and s, so a 64-byte signature gives r from bytes 0 to 31 and s from
        // bytes 32 to 63.
        int pointLength = concatedSig.length / 2;
        final byte[] rBytes = Arrays.copyOfRange(concatedSig, 0,pointLength);
        final byte[] sBytes = Arrays.copyOfRange(concatedSig, pointLength,concatedSig.length);
        // Signum 1 reads the bytes as unsigned, so a leading byte of 0x80 or more still gives a
        // positive value; ASN1Integer then adds the leading zero that DER needs.
        final BigInteger r = new BigInteger(1, rBytes);
        final BigInteger s = new BigInteger(1, sBytes);

        //der sequence
        ASN1EncodableVector sequenceValues = new ASN1EncodableVector();
    
        sequenceValues.add(new ASN1Integer(r));
        sequenceValues.add(new ASN1Integer(s));

        // The encoding is SEQUENCE { INTEGER r, INTEGER s }, the structure Signature.verify takes
        // for ECDSA.
        DERSequence derSequence = new DERSequence(sequenceValues);
      return derSequence.getEncoded("DER");
    }
    
}
