/*
 * A single shared manager starts the flow by storing the caller's callback and opening
 * SplashActivity with the StartConfig, then later hands a FaceTrustResult back through that stored
 * callback.
 */
package jp.belnonex.finplex.portal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import jp.belnonex.finplex.component.G0010.SplashActivity;
import jp.belnonex.finplex.model.FaceTrustResult;
import jp.belnonex.finplex.model.StartConfig;

/**
 * 顔認証・真贋判定起動・返却管理クラス
 */
public class FaceTrustManager {

    private static FaceTrustManager instance = new FaceTrustManager();

    private FaceTrustCallback _callback;

    public static FaceTrustManager getInstance() {
        return instance;
    }

    /**
     * 顔認証・真贋判定起動
     * @param context
     * @param startConfig
     * @param callback
     */
    public void startFaceTrust(Context context, StartConfig startConfig, FaceTrustCallback callback) {

        // Only the latest callback is kept; a second start replaces the first caller's.
        _callback = callback;

        Intent intent = new Intent(context, SplashActivity.class);
        Bundle bundle = new Bundle();
        // Travels under the key "startParam"; putSerializable needs StartConfig to be
        // Serializable.
        bundle.putSerializable("startParam", startConfig);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    /**
     * 処理結果をコールバックへ返却する
     */
    public void returnResult(FaceTrustResult result) {
        // Reading the field once keeps the null check and the call on the same value.
        FaceTrustCallback callback = _callback;
        if (callback != null) {
            callback.returnResult(result);
        }
    }
}
