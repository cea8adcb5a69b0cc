/*
 * Loads certificates from PKCS #7 data into the inherited certificate collection and lets a caller
 * pick one by subject or by encoding. addCertificateBlob first turns a file name into the file's
 * contents, then strips either of two text armours and Base64-decodes the content. parsePkcs7
 * reads the SignedData, names each certificate by its subject and reorders the whole collection
 * into issuer-first chain order. getCertificate fills a CertificateInfo for the chosen certificate
 * and records it as selected, and the static helpers build or extend a SignedData for output.
 */
package RenleZo;

import java.io.File;
import java.util.Vector;

/**
 * Defines a type that contains certificates, and includes methods for enumerating and handling them.
 */
public class Pkcs7CertificateStore extends CertificateCollection implements CertificateSource 
{  
    protected Pkcs7CertificateStore() 
    {
    }

	/**
	 * Add PKCS7 certificate blob to collection. It can be DER-encoded binary
	 * or Base64-encoded ASCII between PKCS7 markers.
	 *
	 *  @param type 	11 if the blob holds a file name, otherwise the blob is the data.
	 *	@param blob		The blob that contains PKCS7 certificate information.
	 *	@param pwd      Not used.
	 */
	@Override
    public void addCertificateBlob(int type, byte[] blob, String pwd) 
    {
        // For the file-name type the blob holds the path as text. A missing file gives error 303
        // and a read failure gives 305; after reading, the contents are handled like any other
        // blob.
        if (type == CertificateStoreEngine.P7B_FILE) 
        {
            String filename = ByteUtils.bytesToString(blob);
            File f = new File(filename);
            if (!f.exists()) 
            {
                throw new ProtocolException(303, "Could not open file (" + f.getName() + ").");
            }
            try 
            {
                blob = CertUtils.readFile(filename);
            }
            catch (Exception e) 
            {
                throw new ProtocolException(305, "Could not read file (" + f.getName() + ").");
            }
        }
        byte[] pk7BeginTag = ByteUtils.toAsciiBytes("-----BEGIN PKCS7-----");
        byte[] pk7EndTag = ByteUtils.toAsciiBytes("-----END PKCS7-----");
        // This armour must start at byte 0. For "-----BEGIN PKCS7-----\r\nABCD\r\n-----END
        // PKCS7-----" the tag is 21 bytes long, so beginPos skips the CRLF to 23. The end tag is
        // found at 29, endPos steps back over the CRLF to 26, and the 4 bytes "ABCD" are decoded.
        if (ByteArrays.regionMatches(pk7BeginTag, 0, blob, 0, pk7BeginTag.length)) 
        {
            int beginPos = pk7BeginTag.length;
            while (beginPos < blob.length && (blob[beginPos] == '\r' || blob[beginPos] == '\n')) 
            {
                beginPos++;
            }
            int endPos = ByteArrays.indexOf(blob, pk7EndTag);
            if (endPos < 0) 
            {
                throw new ProtocolException(0, "Cannot find '-----END PKCS7-----' in the P7B file.");
            }
            // Starting one byte before the end tag, trailing line breaks are trimmed so they are
            // not passed to the decoder.
            endPos--;
            while (endPos >= 0 && (blob[endPos] == '\r' || blob[endPos] == '\n')) 
            {
                endPos--;
            }
            blob = ByteUtils.base64DecodeBytes(ByteUtils.subArray(blob, beginPos, endPos - beginPos + 1));
        }
        else if (ByteUtils.isText(blob)) 
        {
            String strP7bFile = ByteUtils.bytesToString(blob);
            String pk7BeginTag2 = "-----BEGIN PKCS #7 SIGNED DATA-----";
            String pk7EndTag2 = "-----END PKCS #7 SIGNED DATA-----";
            int startIndex = strP7bFile.indexOf(pk7BeginTag2);
            if (startIndex >= 0) 
            {
                int endIndex = strP7bFile.indexOf(pk7EndTag2, startIndex);
                if (endIndex > startIndex) 
                {
                    strP7bFile = strP7bFile.substring(startIndex + pk7BeginTag2.length(), endIndex)
                            .replace("\r", "")
                            .replace("\n", "")
                            .replace("\t", "")
                            .replace(" ", "");
                    try 
                    {
                        blob = ByteUtils.base64DecodeString(strP7bFile);
                    }
                    catch (Exception ex) {}
                }
            }
        }
        parsePkcs7(blob);
    }

    /**
     * Accepts only SignedData content and throws error 271 otherwise. Certificates are appended
     * after any already in the collection, and then the whole collection is sorted again.
     */
    private void parsePkcs7(byte[] blob) 
    {
        Pkcs7ContentInfo pk7 = new Pkcs7ContentInfo();
        pk7.parse(blob);
        if (!(pk7.content.value instanceof SignedData)) 
        {
            throw new ProtocolException(271, "Blob is not a correct PKCS7 structure.");
        }
        SignedData sd = (SignedData) pk7.content.value;
        for (int i = 0; i < sd.certificates.size(); i++) 
        {
            StoredCertificate cert = new StoredCertificate();
            cert.certificate = sd.certificates.get(i);
            cert.name = getSubject(cert.certificate);
            certificates.add(cert);
        }
        sortChain(certificates);
    }

    /**
     * Builds the chain around the first certificate. The first walk inserts its issuer, then that
     * issuer's issuer, and so on at the front; the second walk starts from the new front and
     * appends certificates it issued, then their children. Certificates that match neither walk
     * keep their order at the end. Example: for [A, B, C], with A self-signed, B issued by A and C
     * by B, the first walk finds nothing and the second appends B, then C.
     */
    private void sortChain(Vector certs) 
    {
        // Empty and single-certificate collections are already in order.
        if (certs.size() <= 1) 
        {
            return;
        }
        Vector sortCerts = new Vector();
        StoredCertificate pem = (StoredCertificate) certs.get(0);
        certs.removeElementAt(0);
        sortCerts.add(pem);
        for (;; ) 
        {
            StoredCertificate tmpCert = findChainLink(pem, certs, true);
            if (tmpCert == null) 
            {
                break;
            }
            pem = tmpCert;
            sortCerts.insertElementAt(pem, 0);
        }
        pem = (StoredCertificate) sortCerts.get(0);
        for (;; ) 
        {
            StoredCertificate tmpCert = findChainLink(pem, certs, false);
            if (tmpCert == null) 
            {
                break;
            }
            pem = tmpCert;
            sortCerts.add(pem);
        }
        sortCerts.addAll(certs);
        certs.clear();
        for (int i = 0; i < sortCerts.size(); i++) 
        {
            certs.add(sortCerts.get(i));
        }
    }

    /**
     * Each match is removed from certs, so every walk ends, even for a self-signed certificate
     * whose issuer equals its own subject. Names are compared by exact string equality, and the
     * first match in list order wins.
     */
    private StoredCertificate findChainLink(StoredCertificate pem, Vector certs, boolean findIssuer) 
    {
        String subject = getSubject(pem.certificate);
        String issuer = getIssuer(pem.certificate);
        if (findIssuer) 
        {
            for (int i = 0; i < certs.size(); i++) 
            {
                StoredCertificate tmpCert = (StoredCertificate) certs.get(i);
                String tmpSubject = getSubject(tmpCert.certificate);
                if (issuer.equals(tmpSubject)) 
                {
                    certs.removeElementAt(i);
                    return tmpCert;
                }
            }
        }
        else 
        {
            for (int i = 0; i < certs.size(); i++) 
            {
                StoredCertificate tmpCert = (StoredCertificate) certs.get(i);
                String tmpIssuer = getIssuer(tmpCert.certificate);
                if (subject.equals(tmpIssuer)) 
                {
                    certs.removeElementAt(i);
                    return tmpCert;
                }
            }
        }
        return null;
    }
    /**
     * Retrieve certificate information from PKCS7 Store by given criteria.
     *
     *	@param 	criteria 		The subject to search for, or "*" for any certificate.
     *	@param 	certificateData 	Certificate data that selects the certificate by its encoding.
     *
     * @return A CertificateInfo object.
     */
    @Override
    public CertificateInfo getCertificate(String criteria, byte[] certificateData) {
        // Scans every certificate, and later matches replace earlier ones, so "*" picks the last
        // certificate. A case-insensitive match on the subject or its normalised form replaces the
        // current choice. A substring match counts only while nothing is chosen yet, and an
        // encoding equal to certificateData overrides the subject tests for that certificate.
        StoredCertificate ct = null;
        for (int i = 0; i < certificates.size(); i++) 
        {
            StoredCertificate tmpCert = certificates.get(i);
            String certSubject = getSubject(tmpCert.certificate);
            if (criteria.equals("*")) 
            {
                ct = tmpCert;
            } 
            else if (ByteUtils.equalsIgnoreCase(certSubject, criteria) || 
            		ByteUtils.equalsIgnoreCase(CertUtils.normalizeName(certSubject), CertUtils.normalizeName(criteria))) 
            { // exact match

                ct = tmpCert;
            }
            else if (null == ct) 
            { // not found yet
            	//(criteria may be only a part of the certSubject, than try search) 
                if ((certSubject.toLowerCase().indexOf(criteria.toLowerCase()) > -1) || 
                   	(CertUtils.normalizeName(certSubject).toLowerCase().indexOf(CertUtils.normalizeName(criteria.toLowerCase())) > -1)) 
                {
                    ct = tmpCert;
                }
            }
            //The certificate data selects a certificate by its encoding
            if (ByteUtils.arraysEqual(CertUtils.toDerBytes(certificateData), getEncoded(tmpCert.certificate))) 
            {
                ct = tmpCert;
            }
        }
        CertificateInfo result = new CertificateInfo();
        if (ct != null) 
        {
            // Choosing a certificate also sets the inherited selectedSubject and selectedEncoded
            // fields.
            selectedSubject = getSubject(ct.certificate);
            byte[] blob = getEncoded(ct.certificate);
            result.setEncoded(blob);
            result.setEffectiveDate(getEffectiveDate(ct.certificate));
            result.setExpirationDate(getExpirationDate(ct.certificate));
            result.setExtendedKeyUsage(getExtendedKeyUsage(ct.certificate));
            result.setIssuer(getIssuer(ct.certificate));
            result.setPublicKey(getPublicKey(ct.certificate));
            result.setName(ct.name);
            result.setPublicKeyAlgorithm(getPublicKeyAlgorithm(ct.certificate));
            result.setKeyLength(getKeyLength(ct.certificate));
            result.setSerialNumber(getSerialNumber(ct.certificate));
            result.setSignatureAlgorithm(getSignatureAlgorithm(ct.certificate));
            result.setSubject(selectedSubject);
            result.setUsageFlags(getUsageFlags(ct.certificate));
            // All three fingerprints are computed over the encoded certificate bytes.
            result.setMd5Fingerprint(CertUtils.digestHex("MD5", blob));
            result.setSha1Fingerprint(CertUtils.digestHex("SHA1", blob));
            result.setSha256Fingerprint(CertUtils.digestHex("SHA256", blob));
            result.setSubjectAltNames(getSubjectAltNames(ct.certificate));
            result.setPrivateKey(ct.privateKey);
            this.selectedEncoded = result.getEncoded();
        }
        else 
        {
            throw new ProtocolException(272, "Cannot find specified certificate.");
        }
        return result;
    }

    /**
     * Builds a ContentInfo of the PKCS #7 signedData type whose encapsulated content, of the PKCS
     * #7 data type, is marked absent; appendCertificate can then add certificates to it.
     */
    public static Pkcs7ContentInfo createEmptyPkcs7() 
    {
        Pkcs7ContentInfo pkcs7 = new Pkcs7ContentInfo();
        pkcs7.content = new ExplicitContent();
        SignedData sd = new SignedData();
        pkcs7.content.value = sd;
        sd.encapsulatedContent.contentType.value = "1.2.840.113549.1.7.1";
        sd.encapsulatedContent.contentType.setPresent(false);
        sd.encapsulatedContent.content.setPresent(false);
        pkcs7.contentType.value = "1.2.840.113549.1.7.2";
        return pkcs7;
    }

    public static void appendCertificate(Pkcs7ContentInfo pkcs7, byte[] cert) 
    {
        // Missing content and a missing SignedData are created on demand; unlike createEmptyPkcs7,
        // this path leaves the outer content type as it is.
        if (pkcs7.content == null) 
        {
            pkcs7.content = new ExplicitContent();
        }
        SignedData sd = (SignedData) pkcs7.content.value;
        if (sd == null) 
        {
            sd = new SignedData();
            pkcs7.content.value = sd;
            sd.encapsulatedContent.contentType.value = "1.2.840.113549.1.7.1";
            sd.encapsulatedContent.contentType.setPresent(false);
            sd.encapsulatedContent.content.setPresent(false);
        }
        CertificateData cd = new CertificateData();
        EncodedValue ctx = new EncodedValue();
        // The certificate bytes are stored as an already encoded value and are not parsed here.
        ctx.setBytes(cert);
        cd.content = ctx;
        sd.certificates.add(cd);
    }
}
