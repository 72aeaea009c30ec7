/*
 * Shared base for payment providers that authorize, capture and reverse a TransactionObject for a
 * UserModel. The constructor stamps the user's sale affiliation key and the user onto the
 * transaction. makeAuthorizationRequest posts XML to the authorization URL of the current
 * environment and times the round trip. captureTransaction and reverseTransaction call
 * asynchronous APIs and block on the inherited done-execution latch, resetting it before each
 * call. The capture outcome sets the transaction status and may trigger a reversal, which the
 * repository then records.
 */
package stone.providers;

import android.content.Context;

import br.com.calnolio.sdk.android.auth.capture.domain.CaptureApi;
import br.com.calnolio.sdk.android.auth.revert.ReversionApi;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kotlin.NotImplementedError;

import stone.application.enums.Action;
import stone.application.enums.CardBrandEnum;
import stone.application.enums.ErrorsEnum;
import stone.application.enums.TransactionStatusEnum;
import stone.application.enums.TypeOfTransactionEnum;
import stone.application.xml.classes.AcceptorAuthorisationResponse;
import stone.application.xml.enums.ResponseCodeEnum;
import stone.cache.ApplicationCache;
import stone.database.transaction.TransactionObject;
import stone.environment.factory.AuthorizeFactory;
import stone.exception.ValidationException;
import stone.network.NetworkConnector;
import stone.providers.model.auth.capture.CaptureApiRequest;
import stone.providers.model.auth.revert.CancellationReason;
import stone.user.UserModel;
import stone.utils.LogUtils;
import stone.utils.Stone;
import stone.utils.XmlUtils;

public abstract class BaseTransactionProvider extends BaseAuthProvider {

    /**
     * Passed to CaptureApi and ReversionApi to choose their HTTP implementation.
     */
    protected boolean useAdvancedHttp = true;
    protected TransactionObject transactionObject;
    protected ApplicationCache applicationCache;
    protected UserModel userModel;

    @Override
    protected String getTag() {
        return "BaseTransactionProvider";
    }

    /**
     * Both userModel and transactionObject are dereferenced here, so neither may be null.
     */
    protected BaseTransactionProvider(Context context, TransactionObject transactionObject, UserModel userModel) {
        super(context, userModel);

        this.userModel = userModel;
        this.transactionObject = transactionObject;
        applicationCache = new ApplicationCache(context);
        this.transactionObject.setSaleAffiliationKey(this.userModel.getSaleAffiliationKey());
        this.transactionObject.setUserModel(this.userModel);
    }

    protected BaseTransactionProvider(Context context, TransactionObject transactionObject, UserModel userModel, boolean useAdvancedHttp) {
        this(context, transactionObject, userModel);
        this.useAdvancedHttp = useAdvancedHttp;
    }


    /**
     * Subclasses that support aborting must override this, because the base version always throws
     * NotImplementedError.
     */
    public Integer abortPayment() {
        throw new NotImplementedError("abort Payment not implemented");
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
    }

    /**
     * The stopwatch starts before the URL lookup and is read only when a response arrives; a null
     * body becomes an IOException and no time is stored. The cast to T is unchecked, so a
     * ClassCastException, if any, surfaces where the caller uses the result.
     */
    protected <T> T makeAuthorizationRequest(String xml, Class<T> clazz) throws IOException {
        getStopWatch().startCount();
        final String connectionUrl =
                AuthorizeFactory
                        .getInstance()
                        .getEnvironment(getEnvironment())
                        .getAuthorizationUrl();

        String responseString = NetworkConnector.post(connectionUrl, xml);

        if (responseString == null) {
            throw new IOException("Error to connect to server!");
        }

        transactionObject.setTimeToPassTransaction(getStopWatch().stopCountAndGetTime());

        return (T) XmlUtils.deserializeXml(new Class<?>[]{clazz}, responseString);
    }

    public TransactionStatusEnum getTransactionStatus() {
        return transactionObject.getTransactionStatus();
    }

    public String getAuthorizationCode() {
        return transactionObject.getAuthorizationCode();
    }

    protected void runInternalsValidations() throws ValidationException {
        // Checks run in order, and the first failure both records an ErrorsEnum and throws, so
        // each call adds at most one error.
        if (Stone.sessionApplication == null || Stone.sessionApplication.getUserModelList() == null) {
            errorsList.add(ErrorsEnum.NO_ACTIVE_APPLICATION);
            throw new ValidationException(" If you don't run ActiveApplicationProvider.\n" +
                    "Run to active your application and can pass transactions.");
        }

        if (this.userModel == null) {
            errorsList.add(ErrorsEnum.UNKNOWN_TYPE_OF_USER);
            throw new ValidationException("Maybe you forgot to call StoneStart");
        }

        if (transactionObject == null) {
            errorsList.add(ErrorsEnum.TRANSACTION_OBJECT_NULL_ERROR);
            throw new ValidationException("TransactionObject is null.");
        }

        if (transactionObject.getAmount() == null) {
            errorsList.add(ErrorsEnum.INVALID_AMOUNT);
            throw new ValidationException("Your amount in TransactionObject is null");
        }

        String tempValue = transactionObject.getAmount();

        // The currency sign, commas and dots are stripped before parsing: "R$ 10,50" becomes
        // "1050" and passes, while "0,00" becomes "000" and is rejected. Text that is still not an
        // integer, or that exceeds int range, throws NumberFormatException instead of
        // ValidationException.
        if (tempValue.equals("") || Integer.parseInt(
                tempValue.replace("R$", "")
                        .replace(",", "")
                        .replace(".", "")
                        .trim()
        ) == 0) {
            errorsList.add(ErrorsEnum.INVALID_AMOUNT);
            throw new ValidationException(String.format("Your amount in TransactionObject is %s. This isn't a valid value.", tempValue));
        }

        if (Stone.getAppName() == null || Stone.getAppName().isEmpty()) {
            errorsList.add(ErrorsEnum.APPNAME_NOT_SET);
            throw new ValidationException("You need to set the appName in the Stone class.");
        }
    }

    /**
     * Only an APPROVED status is persisted.
     */
    protected boolean mustPersistAuthorization(TransactionStatusEnum status) {
        return TransactionStatusEnum.APPROVED.equals(status);
    }

    protected void reverseTransaction() {
        reverseTransaction(CancellationReason.SUSPECTED_MALFUNCTION);
    }

    protected void reverseTransaction(CancellationReason cancellationReason) {
        try {
            // Instant payments are never reversed; the method returns before any progress update
            // or network call.
            if (transactionObject.getTypeOfTransaction() == TypeOfTransactionEnum.PIX
                    || transactionObject.getTypeOfTransaction() == TypeOfTransactionEnum.INSTANT_PAYMENT) {
                return;
            }
            callPublishProgressSendAction("Revertendo transação com erro...",
                    Action.REVERSING_TRANSACTION_WITH_ERROR);

            Reversion reversion = new Reversion();

            // The latch is reset before the asynchronous revert and awaited after it, so this
            // method blocks until the revert finishes.
            getDoneExecution().reset();

            ReversionApi.Companion
                    .get(useAdvancedHttp)
                    .revert(
                            reversion.fromTransactionObjectToReversionApiRequest(transactionObject, cancellationReason),
                            reversion.getOnCompleteProvider(transactionObject),
                            reversion.getOnErrorProvider(),
                            reversion.getOnAbortProvider()
                    );

            getDoneExecution().await();

            // After the revert, the transaction is marked as needing reversal if it is not
            // already, then the request is recorded and the row updated.
            transactionRepository.createReversalRequiredIfNotExist(transactionObject);
            transactionRepository.reversalRequest(transactionObject);
            transactionRepository.update(transactionObject);
        } catch (Exception ex) {
            LogUtils.loge(getTag(), "reverseTransaction(): ", ex);
        }
    }

    protected void captureTransaction() throws IOException, InterruptedException {
        Capture capture = new Capture();

        CaptureApiRequest captureApiRequest = capture.fromTransactionObjectToCaptureApiRequest(transactionObject);

        getDoneExecution().reset();

        CaptureApi
                .Companion
                .get(useAdvancedHttp)
                .capture(
                        captureApiRequest,
                        capture.getOnCompleteProvider(),
                        capture.getOnErrorProvider(),
                        capture.getOnAbortProvider()
                );

        getDoneExecution().await();

        // The response code is read after await. For Declined, the reversal runs and saves the
        // transaction before the status becomes DECLINED. For any other non-approved code,
        // WITH_ERROR is set first, so the reversal's update stores it.
        if (getResponseCodeEnum() == ResponseCodeEnum.Approved) {
            transactionObject.setTransactionStatus(TransactionStatusEnum.APPROVED);
        } else if (getResponseCodeEnum() == ResponseCodeEnum.Declined) {
            reverseTransaction();
            transactionObject.setTransactionStatus(TransactionStatusEnum.DECLINED);
        } else {
            transactionObject.setTransactionStatus(TransactionStatusEnum.WITH_ERROR);
            reverseTransaction();
        }
    }

    protected void getBalanceIfNeeded(AcceptorAuthorisationResponse responseXml) {
        // Only the brands listed here, and only when the transaction is approved, copy the
        // balance; every object in the response chain must be present, or a NullPointerException
        // follows.
        if ((transactionObject.getCardBrand() == CardBrandEnum.TICKET ||
                transactionObject.getCardBrand() == CardBrandEnum.ALELO ||
                transactionObject.getCardBrand() == CardBrandEnum.SODEXO ||
                transactionObject.getCardBrand() == CardBrandEnum.VR) &&
                transactionObject.getTransactionStatus() == TransactionStatusEnum.APPROVED) {
            transactionObject.setBalance(responseXml.getData()
                    .getAuthorisationResponse()
                    .getTransactionResponse()
                    .getBalance()
                    .getAmount());
        }
    }

    protected void reverseTransactionIfError() {
        // Reverses on TECHNICAL_ERROR or WITH_ERROR; DECLINED and APPROVED are left alone.
        if (isTransactionStatusError()) {
            reverseTransaction();
        }
    }

    protected boolean isTransactionStatusError() {
        return transactionObject.getTransactionStatus() == TransactionStatusEnum.TECHNICAL_ERROR || transactionObject.getTransactionStatus() == TransactionStatusEnum.WITH_ERROR;
    }

    protected boolean isIssuerTimeout() {
        // equals is called on the action code, so a null code throws NullPointerException.
        return transactionObject.getCommandActionCode().equals("9111");
    }

    protected String getFormattedDateTime(SimpleDateFormat format, Date date) {
        // A null date falls back to the current time.
        return format.format(date != null ? date : new Date());
    }

    protected String getFormattedDateTime(SimpleDateFormat format) {
        return getFormattedDateTime(format, new Date());
    }
}
