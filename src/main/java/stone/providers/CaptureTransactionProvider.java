/*
 * Captures a previously authorised transaction with the remote authoriser and then marks it
 * captured in the local repository. doInBackground rejects the call when the base checks fail, the
 * transaction is missing, its status is not APPROVED, or it is already captured. It then sends the
 * request through a Capture helper and waits on the shared done-execution latch. Only an Approved
 * response code sets the capture flag, persists it and sets success.
 */
package stone.providers;

import android.content.Context;
import android.util.Log;

import br.com.calnolio.sdk.android.auth.capture.domain.CaptureApi;

import stone.application.enums.ErrorsEnum;
import stone.application.enums.TransactionStatusEnum;
import stone.application.xml.enums.ResponseCodeEnum;
import stone.database.transaction.TransactionObject;
import stone.providers.model.auth.capture.CaptureApiRequest;
import stone.utils.LogUtils;

public class CaptureTransactionProvider extends BaseAuthProvider {
    /**
     * Passed to CaptureApi.Companion.get to pick the API implementation; the two-argument
     * constructor sets it to true.
     */
    protected boolean useAdvancedHttp;
    private TransactionObject transactionObject;

    public CaptureTransactionProvider(Context context, TransactionObject transactionObject) {
        this(context, transactionObject, true);
    }

    public CaptureTransactionProvider(Context context, TransactionObject transactionObject, boolean useAdvancedHttp) {
        super(context);
        this.useAdvancedHttp = useAdvancedHttp;
        this.transactionObject = transactionObject;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // When the base class reports failure, the transaction is marked WITH_ERROR and the
        // current success flag is returned without sending anything.
        if (!(boolean) super.doInBackground(params)) {
            this.transactionObject.setTransactionStatus(TransactionStatusEnum.WITH_ERROR);

            return this.success;
        }
        if (transactionObject == null) {
            errorsList.add(ErrorsEnum.TRANSACTION_NOT_FOUND);
            Log.e(this.getTag(), "transactionObject must not be null");
            return false;
        }
        // Stricter than cancellation: only APPROVED is accepted, so a WITH_ERROR transaction is
        // rejected with INVALID_TRANSACTION_STATUS.
        if (!transactionObject.getTransactionStatus().equals(TransactionStatusEnum.APPROVED)) {
            errorsList.add(ErrorsEnum.INVALID_TRANSACTION_STATUS);
            Log.e(this.getTag(), "Your can't capture a non approved or with error transaction");
            return false;
        }
        // An already captured transaction is refused, so the capture request goes out at most once
        // per stored record.
        if (transactionObject.isCapture()) {
            errorsList.add(ErrorsEnum.INVALID_TRANSACTION);
            Log.e(this.getTag(), "Transaction already captured");
            return false;
        }
        try {
            Capture captureTransaction = new Capture();
            CaptureApiRequest req = captureTransaction.fromTransactionObjectToCaptureApiRequest(this.transactionObject);
            CaptureApi api = CaptureApi.Companion.get(useAdvancedHttp);

            // The latch is reset before the request is issued and awaited after it, so this thread
            // blocks until a Capture callback signals it. The response code is read only after that.
            getDoneExecution().reset();
            api.capture(req,
                    captureTransaction.getOnCompleteProvider(),
                    captureTransaction.getOnErrorProvider(),
                    captureTransaction.getOnAbortProvider());
            getDoneExecution().await();
            // Any code other than Approved, whether declined or technical error, is reported as
            // ACCEPTOR_REJECTION and leaves the record unchanged.
            if (getResponseCodeEnum() != ResponseCodeEnum.Approved) {
                errorsList.add(ErrorsEnum.ACCEPTOR_REJECTION);
                return false;
            }
            // The flag is set only after approval and then persisted through update.
            transactionObject.setCapture(true);
            transactionRepository.update(this.transactionObject);
        } catch (Exception e) {
            // Any exception from building, sending, awaiting or persisting becomes UNKNOWN_ERROR,
            // and success stays unset.
            errorsList.add(ErrorsEnum.UNKNOWN_ERROR);
            LogUtils.logeInternal(getTag(), e.getMessage(), e);
            return false;
        }

        this.success = true;
        return true;
    }

    public TransactionObject getTransactionObject() {
        return transactionObject;
    }

    /**
     * doInBackground reads the field when it runs, so a replacement counts only if set before the
     * task executes.
     */
    public void setTransactionObject(TransactionObject transactionObject) {
        this.transactionObject = transactionObject;
    }

}
