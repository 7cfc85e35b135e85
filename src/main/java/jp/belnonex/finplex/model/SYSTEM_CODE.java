/*
 * Holds one code-table row: a category (KBN), a code (CD), its name (MSY) and five spare text
 * columns, each defaulting to empty.
 */
package jp.belnonex.finplex.model;

import jp.belnonex.finplex.com.model.BaseModel;

public class SYSTEM_CODE extends BaseModel {

    public String KBN = "";
    //区分

    public String CD = "";
    //コード

    public String MSY = "";
    //名称

    public String OTHER1 = "";
    //その他１

    public String OTHER2 = "";
    //その他２

    public String OTHER3 = "";
    //その他３

    public String OTHER4 = "";
    //その他４

    public String OTHER5 = "";
    //その他５
}
