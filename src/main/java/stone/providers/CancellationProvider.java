/*
 * Cancels a stored card transaction with the remote authoriser on a background task and updates
 * the local record only when the authoriser approves. The constructors take either the transaction
 * itself or an id that is looked up in the repository. doInBackground runs the base checks first,
 * then checks the transaction against the database and its status. It then builds a request
 * through a Cancellation helper, starts the asynchronous API call and blocks on the shared
 * done-execution latch. Once a Cancellation callback releases the latch, it maps the response code
 * to a user message.
 */
package stone.providers;

import android.content.Context;

import br.com.calnolio.sdk.android.auth.cancel.domain.CancellationApi;

import stone.application.enums.ErrorsEnum;
import stone.application.enums.TransactionStatusEnum;
import stone.application.xml.enums.ResponseCodeEnum;
import stone.database.transaction.TransactionObject;
import stone.exception.DeviceConnectionAbortedException;
import stone.logger.LoggerEventEnum;
import stone.logger.StoneLogger;
import stone.providers.model.auth.cancel.CancellationApiRequest;
import stone.user.UserModel;
import stone.utils.DateUtils;

public final class CancellationProvider extends BaseAuthProvider {
    private static final StoneLogger logger = StoneLogger.getLogger(CancellationProvider.class.getSimpleName());
    /**
     * Stays null when the id constructor's repository lookup finds nothing; doInBackground then
     * reports TRANSACTION_OBJECT_NULL_ERROR.
     */
    private TransactionObject transactionObject;
    /**
     * Only the id-based constructor sets this; with the other constructors it stays null when
     * passed to the logger.
     */
    protected UserModel userModel;
    /**
     * Filled from the Cancellation helper after the latch is released and shown in the decline
     * messages.
     */
    private String actionCode;
    /**
     * Chooses which CancellationApi implementation CancellationApi.Companion.get returns; defaults
     * to true.
     */
    protected boolean useAdvancedHttp = true;

    private CancellationProvider(Context context) {
        super(context);
    }

    public CancellationProvider(Context context, TransactionObject transactionObject) {
        this(context, transactionObject, true);
    }

    public CancellationProvider(Context context, TransactionObject transactionObject, boolean useAdvancedHttp) {
        this(context);
        this.useAdvancedHttp = useAdvancedHttp;
        this.transactionObject = transactionObject;
    }

    public CancellationProvider(Context context, int transactionId, UserModel userModel) {
        this(context);
        this.transactionObject = this.transactionRepository.findTransactionById(transactionId);
        this.userModel = userModel;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        logger.trace("doInBackground()");
        // The base class's result gates all work; when it is false no request is sent.
        if ((Boolean) super.doInBackground(params)) {
            try {
                if (this.transactionObject == null) {
                    this.errorsList.add(ErrorsEnum.TRANSACTION_OBJECT_NULL_ERROR);
                    // These exceptions only leave the try block; the matching error code is
                    // already in errorsList, and the generic catch below just logs it.
                    throw new Exception("Transaction is null");
                }
                if (!ExtCancellationUtilKt.isTransactionInDatabase(this, this.transactionObject)) {
                    this.errorsList.add(ErrorsEnum.TRANSACTION_NOT_FOUND);
                    throw new Exception("Transaction not found in database");
                }
                TransactionStatusEnum statusEnum = this.transactionObject.getTransactionStatus();
                // Only APPROVED and WITH_ERROR transactions may be cancelled; for example, a
                // CANCELLED transaction fails here with INVALID_TRANSACTION_STATUS.
                if (!statusEnum.equals(TransactionStatusEnum.APPROVED) && !statusEnum.equals(TransactionStatusEnum.WITH_ERROR)) {
                    this.errorsList.add(ErrorsEnum.INVALID_TRANSACTION_STATUS);
                    throw new Exception("Your can't cancel a non approved or with error transaction");
                }
                Cancellation cancellationOrder = new Cancellation();
                CancellationApiRequest req;
                req = cancellationOrder.fromTransactionObjectToCancellationApiRequest(transactionObject);
                // The latch is reset before the request is issued so that a signal left over from
                // an earlier run does not release this wait early. The Cancellation callbacks must
                // signal it, or this thread blocks forever.
                getDoneExecution().reset();
                CancellationApi.Companion.get(useAdvancedHttp).cancel(req,
                    cancellationOrder.getOnCompleteProvider(),
                    cancellationOrder.getOnErrorProvider(),
                    cancellationOrder.getOnAbortProvider());
                getDoneExecution().await();
                // Read only after await, because the helper's callbacks set the action code and
                // response code asynchronously.
                this.actionCode = cancellationOrder.getActionCode();
                if (this.responseCodeEnum == ResponseCodeEnum.Approved) {
                    this.setMessageFromAuthorize("Cancelamento aprovado.");
                    // Date and status are set on the object before repository.cancel, so the
                    // persisted record carries both.
                    this.transactionObject.setCancellationDate(new DateUtils().now());
                    this.transactionObject.setTransactionStatus(TransactionStatusEnum.CANCELLED);
                    this.transactionRepository.cancel(this.transactionObject);
                } else if (this.responseCodeEnum == ResponseCodeEnum.Declined) {
                    this.setMessageFromAuthorize(String.format("Cancelamento negado - %s", this.actionCode));
                } else if (this.responseCodeEnum == ResponseCodeEnum.TechnicalError) {
                    this.setMessageFromAuthorize("Erro no Sistema.");
                } else {
                    // Any response code not matched above gets the same decline text as Declined,
                    // including the action code.
                    this.setMessageFromAuthorize(String.format("Cancelamento negado - %s", this.actionCode));
                }

                // Set for every handled response, declined or technical error included. It means
                // the call completed, not that the cancellation was approved; the outcome is in
                // responseCodeEnum and the message.
                this.success = true;
            } catch (DeviceConnectionAbortedException e) {
                // Handled apart from other failures so that a closed pinpad connection is reported
                // with its own error code rather than only being logged.
                this.errorsList.add(ErrorsEnum.PINPAD_CLOSED_CONNECTION);
                this.logError(e);
            } catch (Exception e) {
                this.logError(e);
            }
        } else {
            // If the transaction could not be found in the repository, transactionObject is null
            // here and there is no status to set.
            if (this.transactionObject != null) {
                this.transactionObject.setTransactionStatus(TransactionStatusEnum.WITH_ERROR);
            }
        }
        logger.trace("doInBackground() = {}", success);
        return this.success;
    }

    private void logError(Exception exception) {
        // Sends the error to the logger under the ERROR_PAY events, along with the transaction,
        // the accumulated errors and the user, so any of these may be null here.
        logger.logError(
            LoggerEventEnum.ERROR_PAY,
            LoggerEventEnum.ERROR_PAY_INFO,
            this.transactionObject,
            exception,
            errorsList,
            userModel,
            false
        );
    }
}
