package stone.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import stone.application.enums.Action;
import stone.application.enums.ErrorsEnum;
import stone.application.interfaces.StoneCallbackInterface;

/**
 * Base of the SDK's providers: the work runs off the main thread; the errors it meets are gathered,
 * and at the end the app's callback hears success or error.
 */
public abstract class RequestAsyncTaskAbstract extends AsyncTask<Object, Object, Object> {
    private final Context context;
    protected final List<ErrorsEnum> errorsList;
    protected final List<Throwable> throwableList = new ArrayList<>();
    protected boolean success;
    protected Function0<Unit> onStartCallback;
    protected Function0<Unit> onSuccessCallback;
    protected Function1<List<ErrorsEnum>, Unit> onErrorCallback;
    private StoneCallbackInterface connectionCallback;
    private boolean defaultUI = true;
    private boolean workInBackground;
    private String dialogTitle;
    private String dialogMessage;

    protected RequestAsyncTaskAbstract(Context context) {
        this(context, new ArrayList<>());
    }

    protected RequestAsyncTaskAbstract(Context context, List<ErrorsEnum> errorsList) {
        this.context = context;
        this.errorsList = new ArrayList<>(errorsList);
    }

    public Context getContext() {
        return context;
    }

    public List<ErrorsEnum> getListOfErrors() {
        return errorsList;
    }

    public void setConnectionCallback(StoneCallbackInterface connectionCallback) {
        this.connectionCallback = connectionCallback;
    }

    public StoneCallbackInterface getConnectionCallback() {
        return connectionCallback;
    }

    public void useDefaultUI(boolean enabled) {
        defaultUI = enabled;
    }

    public boolean isDefaultUI() {
        return defaultUI;
    }

    public void setWorkInBackground(boolean work) {
        workInBackground = work;
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    public void setDialogMessage(String dialogMessage) {
        this.dialogMessage = dialogMessage;
    }

    public void execute() {
        executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPreExecute() {
        if (onStartCallback != null) onStartCallback.invoke();
    }

    @Override
    protected void onPostExecute(Object result) {
        callStoneCallBackIfNeeded();
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        for (Object value : values) {
            if (value instanceof String) dialogMessage = (String) value;
        }
    }

    protected void callPublishProgressSendAction(String message, Action action) {
        publishProgress(message, action);
    }

    protected void sendAction(Action action) {
        publishProgress(action);
    }

    protected void tryCloseDialog() {
        dialogMessage = null;
    }

    /** Tells the app's callback, and the provider's own hooks, how the run ended. */
    protected void callStoneCallBackIfNeeded() {
        if (success) {
            if (onSuccessCallback != null) onSuccessCallback.invoke();
            if (connectionCallback != null) connectionCallback.onSuccess();
        } else {
            if (onErrorCallback != null) onErrorCallback.invoke(errorsList);
            if (connectionCallback != null) connectionCallback.onError();
        }
    }
}
