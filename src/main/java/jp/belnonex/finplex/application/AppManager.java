/*
 * Keeps the SDK screens in the order they were added, each held weakly so a destroyed screen can
 * still be collected. exitPreActivity closes the screens above the newest live screen of a class,
 * and finishAllActivity closes all of them. Both remove the entries under the lock and pass a copy
 * to finish, which runs on the main thread, posting there when called from another thread.
 */
package jp.belnonex.finplex.application;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * SDK画面のスタック管理
 */
public class AppManager {

    private static final AppManager instance = new AppManager();

    private final List<WeakReference<Activity>> activityStack = new ArrayList<>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        activityStack.add(new WeakReference<>(activity));
    }

    /**
     * classNameの画面より上の画面をすべて閉じる
     */
    public synchronized void exitPreActivity(String className) {
        int index = -1;
        // The search runs from the top, so with a stack of A, B, A, C and className A, index is 2
        // and only C is closed; cleared references and finishing screens are skipped.
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i).get();
            if (activity != null && !activity.isFinishing() && activity.getClass().getName().equals(className)) {
                index = i;
                break;
            }
        }
        // With no live match, nothing is closed or removed.
        if (index < 0) {
            return;
        }
        // subList is a view, so a copy is taken before the entries are cleared, because a posted
        // task may run after the clear.
        finish(new ArrayList<>(activityStack.subList(index + 1, activityStack.size())));
        activityStack.subList(index + 1, activityStack.size()).clear();
    }

    public synchronized void finishAllActivity() {
        finish(new ArrayList<>(activityStack));
        activityStack.clear();
    }

    /**
     * SDKを終了する（プロセスは終了しない。結果は呼び出し元へ返却される）
     */
    public void AppExit() {
        finishAllActivity();
    }

    private static void finish(final List<WeakReference<Activity>> list) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Screens close from the top down, matching the order they were added.
                for (int i = list.size() - 1; i >= 0; i--) {
                    Activity activity = list.get(i).get();
                    if (activity != null && !activity.isFinishing()) {
                        activity.finish();
                    }
                }
            }
        };
        // AppExit is also called from the finish broadcast's worker thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            // A Handler on the main looper queues the task there, so finish is called on the main
            // thread.
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
