/*
 * Parses a security object sequence holding a version, a hash algorithm and a list of (data-group
 * number, hash) pairs, which verifyDataGroups compares against the stored files. Decoding runs in
 * the constructor, so bad input fails there.
 */
package jp.co.obnodex.libjeid.ep;

import java.io.IOException;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.obnodex.libjeid.util.Hex;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

/**
 * セキュリティオブジェクトを読み取ります。
 * 
 */
public class EPSecurityObject {
    private String hashAlgorithm;
    private ASN1Integer version;
    /**
     * LinkedHashMap keeps the pairs in encoded order, which fixes the order verifyDataGroups
     * checks them in and toString prints them in.
     */
    private LinkedHashMap<Integer, byte[]> hashValues = new LinkedHashMap<Integer, byte[]>();
    private byte[] encoded;

    public EPSecurityObject(byte[] encoded) throws IOException {
        this.encoded = encoded;
        decode();
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("EPSecurityObject:\n");
        sb.append("  Version: " + version + "\n");
        sb.append("  HashAlgorithm: " + hashAlgorithm + "\n");
        for (Map.Entry<Integer, byte[]> entry : hashValues.entrySet()) {
            sb.append(String.format(Locale.US, "  %2d: %s", entry.getKey(), Hex.encode(entry.getValue())) + "\n");
        }
        return sb.toString();
    }

    /**
     * 各データグループのハッシュ値の対応表を返します。
     * 
     * @return 各データグループのハッシュ値の対応表
     */
    public LinkedHashMap<Integer, byte[]> getHashValues() {
        // Returns the field itself, so changes made by a caller alter this object.
        return hashValues;
    }

    /**
     * ハッシュアルゴリズムを返します。
     * 
     * @return ハッシュアルゴリズム
     */
    public String getHashAlgorithm() {
        return hashAlgorithm;
    }

    private void decode() throws IOException {
        ASN1Sequence securityObject = (ASN1Sequence) ASN1Primitive.fromByteArray(encoded);
        version = (ASN1Integer) securityObject.getObjectAt(0);
        // Takes the first element of the algorithm sequence in text form; for an object identifier
        // that is its dotted number, which verifyDataGroups passes to MessageDigest.getInstance.
        hashAlgorithm = ((ASN1Sequence) securityObject.getObjectAt(1)).getObjectAt(0).toString();
        Enumeration<?> e = ((ASN1Sequence) securityObject.getObjectAt(2)).getObjects();
        while (e.hasMoreElements()) {
            ASN1Sequence hashValue = (ASN1Sequence) e.nextElement();
            ASN1Integer dataGroupNumber = (ASN1Integer) hashValue.getObjectAt(0);
            ASN1OctetString hash = (ASN1OctetString) hashValue.getObjectAt(1);
            // intValue keeps only the low 32 bits of a larger number; a repeated group number
            // replaces the earlier hash but keeps its first position in the map.
            hashValues.put(dataGroupNumber.getValue().intValue(), hash.getOctets());
        }
    }
}
