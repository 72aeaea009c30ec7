package stone.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import stone.application.enums.Action;
import stone.application.enums.ErrorsEnum;
import stone.application.interfaces.StoneCallbackInterface;

/**
 * Runs a provider's request: onPreExecute on the caller's thread, doInBackground on a worker thread
 * (or on the caller's when it does not work in background), then onPostExecute on the main thread,
 * which tells the connection callback whether the request succeeded.
 */
public abstract class RequestAsyncTaskAbstract {

    protected Context context;
    protected List<ErrorsEnum> errorsList = new ArrayList<>();
    protected List<Throwable> throwableList = new ArrayList<>();
    protected boolean success;
    protected StoneCallbackInterface connectionCallback;
    protected Function0<Unit> onStartCallback;
    protected Function0<Unit> onSuccessCallback;
    protected Function1<List<ErrorsEnum>, Unit> onErrorCallback;

    private boolean defaultUI = true;
    private boolean workInBackground = true;
    private String dialogTitle;
    private String dialogMessage;
    private ProgressDialog progressDialog;
    private Thread worker;
    private volatile boolean cancelled;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RequestAsyncTaskAbstract(Context context) {
        this.context = context;
    }

    public RequestAsyncTaskAbstract(Context context, List<ErrorsEnum> errorsList) {
        this(context);
        // Replaces the default list, so errors added later go into the list the caller passed.
        this.errorsList = errorsList;
    }

    protected abstract Object doInBackground(Object... params);

    public void execute() {
        // Runs on the caller's thread, before any dialog shows.
        if (onStartCallback != null) onStartCallback.invoke();
        onPreExecute();
        Runnable work = () -> {
            Object result = doInBackground();
            // The result is always posted to the main looper, even when the work ran there, so
            // onPostExecute runs only after execute returns.
            mainHandler.post(() -> {
                // A request cancelled before this post runs only closes the dialog, and no
                // callback fires.
                if (!cancelled) onPostExecute(result);
                else tryCloseDialog();
            });
        };
        if (workInBackground) {
            worker = new Thread(work);
            worker.start();
        } else {
            // doInBackground runs on the calling thread, so on the main thread it blocks until
            // done.
            work.run();
        }
    }

    /** A cancelled request does not reach onPostExecute; its worker may also be interrupted. */
    public void cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        // worker is null when the work ran on the caller's thread; then nothing is interrupted,
        // but cancelled is still set.
        if (mayInterruptIfRunning && worker != null) worker.interrupt();
    }

    /** With the default UI on an activity, a progress dialog shows while the request runs. */
    protected void onPreExecute() {
        // A context that is not an activity never gets a dialog.
        if (defaultUI && context instanceof Activity) {
            progressDialog = ProgressDialog.show(context, dialogTitle, dialogMessage, true);
        }
    }

    protected void onPostExecute(Object result) {
        tryCloseDialog();
        callStoneCallBackIfNeeded();
    }

    /** Dismisses the progress dialog, if one is shown. */
    protected void tryCloseDialog() {
        if (progressDialog != null) progressDialog.dismiss();
    }

    protected void callStoneCallBackIfNeeded() {
        // Exactly one path runs: the lambda callback first, then connectionCallback.
        if (success) {
            if (onSuccessCallback != null) onSuccessCallback.invoke();
            if (connectionCallback != null) connectionCallback.onSuccess();
        } else {
            if (onErrorCallback != null) onErrorCallback.invoke(errorsList);
            if (connectionCallback != null) connectionCallback.onError();
        }
    }

    /** Shows the step in the progress dialog, if there is one. */
    protected void callPublishProgressSendAction(String message, Action action) {
        LogUtils.logd(getClass().getSimpleName(), action + ": " + message);
        // setMessage is posted to the main thread because this may be called from the worker.
        if (progressDialog != null) mainHandler.post(() -> progressDialog.setMessage(message));
    }

    protected void sendAction(Action action) {
        // The action's name doubles as the message shown.
        callPublishProgressSendAction(action.name(), action);
    }

    public List<ErrorsEnum> getListOfErrors() {
        return errorsList;
    }

    public Context getContext() {
        return context;
    }

    public void setConnectionCallback(StoneCallbackInterface connectionCallback) {
        this.connectionCallback = connectionCallback;
    }

    public void useDefaultUI(boolean defaultUI) {
        this.defaultUI = defaultUI;
    }

    public boolean isDefaultUI() {
        return defaultUI;
    }

    public void setWorkInBackground(boolean workInBackground) {
        this.workInBackground = workInBackground;
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    public void setDialogMessage(String dialogMessage) {
        this.dialogMessage = dialogMessage;
    }
}
