/*
 * Handles the finish broadcast on a worker thread. It unregisters the application's receiver,
 * closes the app's activities, builds the final result from the verify data and clears the
 * application data. It then hands that result to FaceTrustManager. Any exception goes to
 * CommonUtil.doException.
 */
package jp.belnonex.finplex.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.belnonex.finplex.application.AppManager;
import jp.belnonex.finplex.application.MainApplication;
import jp.belnonex.finplex.model.FaceTrustResult;
import jp.belnonex.finplex.portal.FaceTrustManager;
import jp.belnonex.finplex.service.SF017.Finish;

/**
 * 目的：callback to app and logout
 */

public class AppFinishBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        // onReceive returns at once, and the finish work runs on this new thread.
        Thread finishThread = new Thread(){
            @Override
            public void run(){
                try {
                    //unregister receiver
                    AppFinishBroadcastReceiver mAppFinishBroadcastReceiver =  MainApplication.getInstance().getAppFinishBroadcastReceiver();
                    // Removes the receiver the application holds, so later broadcasts of this kind
                    // no longer reach it.
                    context.unregisterReceiver(mAppFinishBroadcastReceiver);

                    AppManager.getAppManager().AppExit();

                    // The result must be built before clearApplicationInfo runs, because that call
                    // erases the verify data it reads.
                    FaceTrustResult result = Finish.excFinish(MainApplication.getInstance().getVerfyData());
                    MainApplication.getInstance().clearApplicationInfo();
                    FaceTrustManager.getInstance().returnResult(result);
                }catch (Exception excep) {
                    excep.printStackTrace();
                    // set FACETRUST FINPLEXC SDK Error Info
                    jp.belnonex.finplex.utils.CommonUtil.doException(context, excep);
                }
            }
        };
        finishThread.start();
    }
}
