package jp.belnonex.finplex.service.SF102;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.belnonex.finplex.application.MainApplication;
import jp.belnonex.finplex.http.HttpRequestCallBack;
import jp.belnonex.finplex.interfaces.ErrorListener;
import jp.belnonex.finplex.model.EVENT_LOG;
import jp.belnonex.finplex.service.SF103.AppComServerComm;
import jp.belnonex.finplex.utils.ExConst;
import jp.belnonex.finplex.utils.WebServiceInfo;

/**
 * AppCLログ送信クラス
 */
public class AppComLogSend {

    private static AppComLogSend appComLogSend = null;
    /** 送信リトライ回数上限 */
    private final int SEND_RETRY_LIMIT = 3;
    /** リトライカウント */
    private int retryCount = 0;
    /**
     *外部へのコールバックinterface
     */
    private ErrorListener _errorListener;

    private List<EVENT_LOG> list = new ArrayList<EVENT_LOG>();

    /**
     * コンストラクタ
     */
    public AppComLogSend() {
        super();
    }

    /**
     * インスタンス生成
     *
     * @return AppComLogSend インスタンス
     */
    public static AppComLogSend getInstance() {
        if (appComLogSend == null) {
            appComLogSend = new AppComLogSend();
        }
        return appComLogSend;
    }

    /**
     * 処理開始
     * 
     * @param context   Context
     * @param callId    CallId
     * @param uuid      UUID
     * @param requestId Request Id
     * @param bizToken  Biz Token
     * @param faceSign  サイン
     * @param listener  listener
     * @throws Exception 例外発生時
     */
    public void logSend(Context context, String callId, String uuid, String requestId, String bizToken, final String faceSign, ErrorListener listener)
    		throws Exception {

        _errorListener = listener;
        // 送信ごとにリトライ回数を初期化
        retryCount = 0;

        // ログ収集
        int collertResult = logCollect();
        if (ExConst.LOG_RESULT_FAILED.intValue() == collertResult) {
            _errorListener.onError(ExConst.LOG_RESULT_FAILED, "");
            return;
        } else if (ExConst.LOG_RESULT_SECCESS.intValue() == collertResult) {
            if (list.size() > 0) {
                // ログ送信
                logSend(context, callId, uuid, requestId, bizToken, faceSign);
            } else {
                _errorListener.onError(ExConst.LOG_RESULT_SECCESS, "");
            }
        }
    }

    /**
     * ログ送信
     *
     * @param context   Context
     * @param callId    CallId
     * @param uuid      UUID
     * @param requestId Request Id
     * @param bizToken  Biz Token
     * @param faceSign  サイン
     * @throws Exception   例外発生時
     */
    private void logSend(Context context, String callId, String uuid, String requestId, String bizToken, String faceSign)
    		throws Exception {
        send(context, callId, uuid, requestId, bizToken, faceSign);
    }

    /**
     * 送信・リトライ
     *
     * @param context   Context
     * @param callId    CallId
     * @param uuid      UUID
     * @param requestId Request Id
     * @param bizToken  Biz Token
     * @param faceSign  サイン
     * @throws Exception 送信エラー発生時
     */
    private void send(final Context context, final String callId, final String uuid, final String requestId, final String bizToken, final String faceSign)
    		throws Exception {

        retryCount++;
        final List<EVENT_LOG> sentList = new ArrayList<EVENT_LOG>(list);
        
        // 送信
        AppComServerComm.getInstance().logSend(context, WebServiceInfo.getLogSendUrl(), callId, uuid, requestId, bizToken, faceSign, sentList, new HttpRequestCallBack() {
            @Override
            public void onSuccess(String response) {

                try {
                    list.removeAll(sentList);
                    _errorListener.onResponse(ExConst.LOG_RESULT_SECCESS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, byte[] errorResponse) {

                try {
                    if (retryCount < SEND_RETRY_LIMIT) {
                        // リトライ処理
                        send(context, callId, uuid, requestId, bizToken, faceSign);
                    } else {
                        list.removeAll(sentList);
                        _errorListener.onError(ExConst.LOG_RESULT_FAILED, "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * ログ収集
     *
     * @return ログ収集結果（成功：LOG_RESULT_SECCESS　失敗：LOG_RESULT_FAILED）
     */
    private int logCollect() {

        try {
        	list = MainApplication.getInstance().getEventLogList();
            
        } catch (Exception e) {
            e.printStackTrace();
            return ExConst.LOG_RESULT_FAILED;
        }
        return ExConst.LOG_RESULT_SECCESS;
    }
}
