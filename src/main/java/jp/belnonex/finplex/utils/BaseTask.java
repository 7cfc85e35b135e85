/*
 * Runs background work and delivers its result on the main thread by running one Runnable twice.
 * execute calls onPreExecute on the caller's thread and submits the task to a new single-thread
 * executor. There run sees a non-main looper, calls doInBackground and posts itself to the main
 * looper. The second run sees the main looper and either calls onPostExecute or rethrows the saved
 * exception.
 */
package jp.belnonex.finplex.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;

public abstract class BaseTask<Params,Progress,Result> implements Runnable {
    Result res; //结果对象
    private Exception mException;
    public void execute(){
        onPreExecute();          //还在 调用线程 中
        mException = null;
        // Clearing the exception first means a task run again does not rethrow a failure from its
        // earlier run.
        Executors.newSingleThreadExecutor().submit(this); //扔去线程池 子线程中执行了
    }
    @Override
    public void run() {
        // The same method serves both phases, and the current looper decides which phase runs.
        if(Looper.myLooper() == Looper.getMainLooper()){
            if(mException != null) {
                // A background failure surfaces on the main thread wrapped in a RuntimeException,
                // and onPostExecute is not called.
                throw new RuntimeException(mException);
            }
            onPostExecute(res);
        } else {//在子线程中
           Handler handler = new Handler(Looper.getMainLooper()); //弄出来主线程的handler
            try {
                // doInBackground always receives null params; subclasses must take their inputs
                // from fields instead.
                res = doInBackground(null); //后台处理
            }catch (Exception e){
                 mException = e;
            }
            // The post happens even after an exception, so the main-thread phase always runs and
            // either delivers res or throws.
            handler.post(this);   //弄到 主线程Loop中执行了
        }
    }
 protected abstract void onPreExecute();                //预处理    （比如初始化）
 protected abstract Result doInBackground(Params... params); //后台处理     （比如下载）
 protected void onProgressUpdate(Progress... values){ //百分比   （比如进度条）
 };
 protected abstract void onPostExecute(Result result);   //后处理 (比如 显示)

 protected final void publishProgress(Progress... values){
 };
}
