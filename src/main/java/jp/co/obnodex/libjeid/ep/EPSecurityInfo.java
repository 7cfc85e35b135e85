/*
 * Parses an ASN.1 SecurityInfo sequence into a protocol object identifier, required data and
 * optional data. Decoding runs in the constructor, so a built instance always has protocol and
 * requiredData set.
 */
package jp.co.obnodex.libjeid.ep;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

/**
 * セキュリティ情報を読み取ります。
 * 
 */
public class EPSecurityInfo {
    private ASN1Object optionalData;
    private ASN1ObjectIdentifier protocol;
    private ASN1Object requiredData;
        private byte[] encoded;

    EPSecurityInfo(byte[] encoded) throws IOException {
        // The array is kept as given, not copied, and getEncoded returns the same reference.
        this.encoded = encoded;
        decode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("EPSecurityInfo:\n");
        sb.append("  protocol: " + protocol.getId() + "\n");
        sb.append("  requiredData: " + requiredData.toString() + "\n");
        if (optionalData != null) {
            sb.append("  optionalData: " + optionalData.toString() + "\n");
        }
        return sb.toString();
    }

    /**
     * エンコードされたSecurityInfoを返します。
     * @return エンコードされたSecurityInfo
     */
    byte[] getEncoded() {
        return encoded;
    }

    /**
     * 認証プロトコル名の識別子を返します。
     * 
     * @return 認証プロトコル名の識別子
     */
    public ASN1ObjectIdentifier getProtocol() {
        return protocol;
    }

    /**
     * requiredDataを返します。
     * 
     * @return requiredData
     */
    public ASN1Object getRequiredData() {
        return requiredData;
    }

    /**
     * optionalDataを返します。
     * 
     * @return optionalData
     */
    public ASN1Object getOptionalData() {
        return optionalData;
    }

    private void decode() throws IOException {
        // fromByteArray throws IOException on malformed bytes; a top-level value that is not a
        // SEQUENCE fails the cast instead.
        ASN1Sequence securityInfo = (ASN1Sequence) ASN1Primitive.fromByteArray(encoded);

        // Fewer than two elements is rejected; more than three are accepted and the extras
        // ignored.
        if (securityInfo.size() < 2) {
            String message = "SecurityInfo must contain at least 2 pieces of data, but the given SecurityInfo contains only " + securityInfo.size();
            throw new IOException(message);
        }

        // This cast throws ClassCastException, not IOException, when the first element is not an
        // object identifier.
        protocol = (ASN1ObjectIdentifier) securityInfo.getObjectAt(0);
        requiredData = (ASN1Object) securityInfo.getObjectAt(1);
        // Element 2 is read only if present, so optionalData stays null for a two-element sequence
        // and toString omits it.
        if (securityInfo.size() > 2) {
            optionalData = (ASN1Object) securityInfo.getObjectAt(2);
        }
    }
}
