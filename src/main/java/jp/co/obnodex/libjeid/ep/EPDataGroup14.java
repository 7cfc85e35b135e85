package jp.co.obnodex.libjeid.ep;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Set;

/**
 * DG14(セキュリティ情報)を読み取ります。
 *
 */
public class EPDataGroup14 {
    private List<EPSecurityInfo> securityInfos = new ArrayList<EPSecurityInfo>();

    /**
     * Tag 0x6E around a SET OF SecurityInfo. Each element is decoded here, so a malformed one fails
     * at construction.
     */
    public EPDataGroup14(byte[] encoded) throws IOException {
        ASN1Primitive set = ASN1Primitive.fromByteArray(EPTLV.getValue(encoded, 0x6E));
        if (!(set instanceof ASN1Set)) {
            throw new IOException("SecurityInfos must be a SET");
        }
        for (ASN1Encodable info : (ASN1Set) set) {
            securityInfos.add(new EPSecurityInfo(info.toASN1Primitive().getEncoded()));
        }
    }

    /**
     * セキュリティ情報の一覧を返します。
     *
     * @return セキュリティ情報の一覧
     */
    public List<EPSecurityInfo> getSecurityInfos() {
        return securityInfos;
    }
}
