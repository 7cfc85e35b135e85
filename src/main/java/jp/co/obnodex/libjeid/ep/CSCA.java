package jp.co.obnodex.libjeid.ep;

import java.util.ArrayList;

/**
 * パスポートの文書署名者証明書を検証するための国の署名CA(CSCA)証明書の一覧（Base64形式）．
 */
public class CSCA {
    /**
     * Country certificates are not shipped here, so both lists start empty: a caller adds the
     * Base64 X.509 certificates it trusts, for Japan (country "JP") and Thailand ("TH").
     */
    public static final ArrayList<String> certs_jp = new ArrayList<String>();
    public static final ArrayList<String> certs_th = new ArrayList<String>();
}
