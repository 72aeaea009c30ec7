/*
 * Runs one card, QR-code, PIX or instant payment by driving the PAL PaymentProvider flow from
 * inside the base transaction provider. doInBackground takes a process-wide single-run permit,
 * stores the transaction as PENDING and starts the payment on its own thread. PAL then reports
 * back through the PaymentFlowListener methods, and the shared fallback controller through the
 * FallbackListener methods, and all of them write to the same transactionObject, errorsList and
 * success state. onOnlineProcessing sends the authorization and blocks until it finishes, then
 * hands the outcome back to PAL. onResult picks success, reversal or fallback, saves the row and
 * fires the final callback, which also frees the permit. abortPayment races onOnlineProcessing for
 * sendingSemaphore to decide between cancelling outright and reversing.
 */
package br.com.calnolio.selvetix.providers;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.os.ConditionVariable;
import android.os.OperationCanceledException;

import br.com.calnolio.pay.core.PAL;
import br.com.calnolio.pay.core.PaymentProvider;
import br.com.calnolio.payment.domain.datamodel.CandidateAppInfo;
import br.com.calnolio.payment.domain.datamodel.CardInfo;
import br.com.calnolio.payment.domain.datamodel.Installment;
import br.com.calnolio.payment.domain.datamodel.PaymentInfo;
import br.com.calnolio.payment.domain.datamodel.PaymentOnlineResult;
import br.com.calnolio.payment.domain.datamodel.PaymentOnlineResult.OnlineResultEnum;
import br.com.calnolio.payment.domain.datamodel.PaymentOnlineResult.PaymentOnlineResultBuilder;
import br.com.calnolio.payment.domain.datamodel.Result;
import br.com.calnolio.payment.domain.datamodel.TransAppSelectedInfo;
import br.com.calnolio.payment.domain.enums.TransTypeEnum;
import br.com.calnolio.payment.domain.exception.PalException;
import br.com.calnolio.payment.domain.interfaces.PaymentFlowCallback;
import br.com.calnolio.payment.domain.interfaces.PaymentFlowListener;
import br.com.calnolio.payment.domain.interfaces.RemoveCardListener;
import br.com.calnolio.payment.domain.paymentflow.qrcode.bitmap.BitmapWrapper;
import br.com.calnolio.payment.domain.paymentflow.qrcode.model.InputQRCodeResult;
import br.com.calnolio.payment.domain.utils.Utils;
import br.com.calnolio.selvetix.table.KeyTableManager;
import br.com.calnolio.sdk.android.auth.payment.domain.PaymentApi;
import br.com.calnolio.sdk.android.commons.config.SdkConfiguration;
import br.com.calnolio.sdk.android.commons.config.domain.environment.AcquirerGateway;
import br.com.calnolio.sdk.android.invoice.domain.InvoiceApi;
import br.com.calnolio.sdk.android.invoice.domain.WalletInfo;
import br.com.calnolio.sdk.android.invoice.domain.exception.ExpiredException;
import br.com.calnolio.sdk.android.invoice.domain.exception.TransactionStatusException;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import stone.application.enums.CardBrandEnum;
import stone.application.enums.EntryMode;
import stone.application.enums.ErrorsEnum;
import stone.application.enums.TransactionStatusEnum;
import stone.application.enums.TypeOfTransactionEnum;
import stone.controllers.ContactlessSwitchInterfaceController;
import stone.controllers.FallbackController;
import stone.controllers.FallbackControllerImpl;
import stone.database.transaction.PaymentInfoBuilder;
import stone.database.transaction.PaymentOrderReceiptAdapter;
import stone.database.transaction.TransactionObject;
import stone.logger.LoggerEventEnum;
import stone.logger.StoneLogger;
import stone.providers.BaseAuthProvider;
import stone.providers.BaseTransactionProvider;
import stone.providers.ExtAuthUtilKt;
import stone.providers.XmlBuilder;
import stone.providers.model.auth.payment.PaymentApiRequest;
import stone.providers.model.auth.revert.CancellationReason;
import stone.user.UserModel;
import stone.utils.SharedLibraryUtils;
import stone.utils.extensions.ExtStoneLogger;
import stone.utils.pal.PalErrorsParser;
import stone.utils.pal.PalTransactionParser;

import static stone.application.enums.Action.TRANSACTION_CARD_REMOVED;
import static stone.application.enums.Action.TRANSACTION_REMOVE_CARD;
import static stone.application.enums.Action.TRANSACTION_REQUIRES_CARDHOLDER_TO_CHECK_DEVICE;
import static stone.application.enums.Action.TRANSACTION_SENDING;
import static stone.application.enums.Action.TRANSACTION_TYPE_SELECTION;
import static stone.application.enums.Action.TRANSACTION_WAITING_CARD;
import static stone.application.enums.Action.TRANSACTION_WAITING_PASSWORD;
import static stone.application.enums.Action.TRANSACTION_WAITING_QRCODE_SCAN;
import static stone.application.enums.Action.TRANSACTION_WAITING_SWIPE_CARD;
import static stone.application.enums.EntryMode.CHIP_N_PIN;
import static stone.application.enums.ErrorsEnum.CONNECTIVITY_ERROR;
import static stone.application.enums.ErrorsEnum.DATA_CONTAINER_CONSTRAINT_ERROR;
import static stone.application.enums.ErrorsEnum.INTERNAL_ERROR;
import static stone.application.enums.ErrorsEnum.MULTI_INSTANCES_OF_PROVIDER_RUNNING;
import static stone.application.enums.ErrorsEnum.OPERATION_CANCELLED_BY_USER;
import static stone.application.enums.ErrorsEnum.TRANSACTION_FALLBACK_INVALID_CARD_MODE;
import static stone.application.enums.ErrorsEnum.TRANSACTION_FALLBACK_STARTED;
import static stone.application.enums.ErrorsEnum.TRANSACTION_FALLBACK_TIMEOUT;
import static stone.application.enums.ErrorsEnum.UNKNOWN_ERROR;
import static stone.application.enums.InstalmentTransactionEnum.ONE_INSTALMENT;
import static stone.application.enums.TransactionStatusEnum.CANCELLED;
import static stone.application.enums.TransactionStatusEnum.DECLINED_BY_CARD;
import static stone.application.enums.TransactionStatusEnum.PENDING;
import static stone.application.enums.TransactionStatusEnum.PENDING_REVERSAL;
import static stone.application.enums.TransactionStatusEnum.REJECTED;
import static stone.application.enums.TransactionStatusEnum.WITH_ERROR;
import static stone.application.enums.TypeOfTransactionEnum.INSTANT_PAYMENT;
import static stone.application.enums.TypeOfTransactionEnum.PIX;
import static stone.logger.LoggerEventEnum.ERROR_PAY;
import static stone.logger.LoggerEventEnum.ERROR_PAY_INFO;
import static stone.logger.LoggerEventEnum.EVENT_ATTEMPT_PAY;
import static stone.logger.LoggerEventEnum.EVENT_PAY_OK;
import static stone.utils.Stone.FORMAT_DATE;
import static stone.utils.Stone.FORMAT_HOUR;

/**
 * Implements both listener interfaces, so the PAL payment flow and the fallback controller report
 * into one instance and change the same inherited transactionObject, errorsList and success
 * fields.
 */
public final class PosTransactionProvider extends BaseTransactionProvider
        implements PaymentFlowListener, FallbackController.FallbackListener {
    /**
     * Holds the provider that last got the run permit, set in tryLockSemaphore. A rejected
     * newcomer uses it to abort the one still holding the permit. It is volatile because each
     * instance's tryLockSemaphore locks on a different object, so the lock alone does not make the
     * write visible to the next instance.
     */
    private static volatile PosTransactionProvider instance;

    private static final Logger log = LoggerFactory.getLogger(PosTransactionProvider.class);

    /**
     * Static with one permit, shared by every instance in the process, so at most one provider is
     * between a successful tryLockSemaphore and its final callback. The permit is released only in
     * callStoneCallBackIfNeeded.
     */
    private static final Semaphore runningSemaphore = new Semaphore(1);
    /**
     * The tag carries the hashCode, so log lines from overlapping instances can be told apart.
     */
    private final StoneLogger logger = StoneLogger.getLogger(
            String.format("PosTransactionProvider[%s]", hashCode()));

    /**
     * Per-instance gate between sending and aborting. In this class its permit is only ever taken,
     * never released. Whichever of onOnlineProcessing and abortPayment reaches it first claims the
     * single permit. A later send then skips authorization, and a later abort reverses instead of
     * just cancelling.
     */
    private final Semaphore sendingSemaphore = new Semaphore(1);
    /**
     * True only from the moment the shared permit is acquired until the first
     * callStoneCallBackIfNeeded, so each instance releases at most the one permit it took.
     */
    private final AtomicBoolean holdsRunPermit = new AtomicBoolean(false);

    /**
     * Compared with Result.getMessage() in isAnIccTransaction and isAnPiccTransaction to tell
     * whether a fallback-worthy result came from a chip read or a contactless read.
     */
    public static final String ICC = "ICC";
    public static final String PICC = "PICC";
    /**
     * Timeouts in milliseconds. APP_SELECTION_TIMEOUT limits how long onTransAppSelection blocks
     * while it waits for setTransactionTypeSelected: 245000 ms is four minutes and five seconds.
     */
    final int SECURITY_EXTRA_PERIOD = 5000;
    final int HTTPS_REQUEST_TIMEOUT = 60000;
    final int PINPAD_USER_INTERACTION_TIMEOUT = 240000;
    final int REVERSAL_TIMEOUT = 65000;
    final int CAPTURE_TIMEOUT = 65000;
    final int APP_SELECTION_TIMEOUT = 245000;

    /**
     * Assigned in doInBackground once PAL is ready. The listener and fallback methods below that
     * call it depend on that assignment having run.
     */
    private PaymentProvider paymentProvider;
    /**
     * Handed over by PAL through onCallbackInstance. Every answer this class sends back to PAL
     * goes through it: app index, installment, CVV, PIN layout, QR input, transaction data and
     * online result.
     */
    protected PaymentFlowCallback paymentFC;

    /** Controls the change of fallback (forced swipe) mode */
    private FallbackController fallbackController = FallbackControllerImpl.getInstance();

    /**
     * Blocks the PAL thread inside onTransAppSelection until setTransactionTypeSelected opens it
     * or APP_SELECTION_TIMEOUT runs out.
     */
    private final ConditionVariable conditionVariable = new ConditionVariable();
    /**
     * Holds the app labels offered to the caller. The position of a label in this list is the
     * index the caller passes back through setTransactionTypeSelected.
     */
    private final List<String> transactionTypeOptions = new ArrayList<>();
    private final PaymentApi paymentApi;
    /**
     * Created only for the gateway checked in the constructor and null otherwise. abortPayment
     * checks for null, but the QR-code callbacks call it directly.
     */
    private InvoiceApi qrcodeApi = null;
    /**
     * Last count reported by PAL in onInsertPassword, read through getRemainingPinTries.
     */
    private int remainingPinTries;

    /**
     * Convenience constructor that passes true for useAdvancedHttp.
     */
    public PosTransactionProvider(
            Context ctx, TransactionObject transactionObject, UserModel userModel) {
        this(ctx, transactionObject, userModel, true);
    }

    public PosTransactionProvider(
            Context ctx, TransactionObject transactionObject, UserModel userModel,
            boolean useAdvancedHttp) {
        super(ctx, transactionObject, userModel, useAdvancedHttp);
        // Reads the useAdvancedHttp field that the base constructor has just set, so this line
        // must come after the super call.
        paymentApi = PaymentApi.Companion.get(this.useAdvancedHttp);

        // The fallback controller is a shared singleton. If it is already starting or running a
        // fallback from an earlier attempt, this new provider registers itself so the controller's
        // callbacks reach it.
        if (fallbackController.fallbackStartingOrStarted()) {
            fallbackController.setFallbackListener(this);
        }

        // Installs the start, success and error hooks on the base class before any work begins.
        handleProviderCallback();
        // Calls the base method directly because this class overrides useDefaultUI with a no-op,
        // so this is the only place the default UI is turned off.
        super.useDefaultUI(false);

        setClientAppInfo(ctx);
        // The QR-code invoice API is built only for this gateway, from the QR authorization and
        // provider id in the SDK security keys.
        if (SdkConfiguration.INSTANCE.getGateway() == AcquirerGateway.STONE) {
            WalletInfo walletInfo = new WalletInfo(
                    SdkConfiguration.INSTANCE.getSecurityKeys().getQrcodeAuthorization(),
                    SdkConfiguration.INSTANCE.getSecurityKeys().getQrcodeProviderId());
            qrcodeApi = InvoiceApi.Companion.get(walletInfo);
        }
    }

    @Override
    public void setWorkInBackground(boolean work) {
        // intentionally does nothing
    }

    @Override
    public void useDefaultUI(boolean enabled) {
        // intentionally does nothing
    }

    /**
     * Every terminal path funnels through here, which is what frees the single-run permit for the
     * next provider. The permit is released once, and only if this instance holds it.
     */
    @Override
    protected void callStoneCallBackIfNeeded() {
        super.callStoneCallBackIfNeeded();
        // compareAndSet makes a second callback, for example from an abort followed by onResult,
        // find false and skip. Without it a second release would raise the shared semaphore to two
        // permits and let two providers run at once.
        if (holdsRunPermit.compareAndSet(true, false)) {
            runningSemaphore.release();
        }
    }

    @Override
    public void execute() {
        // The Throwable is created only so its stack trace shows who called execute at trace
        // level. Nothing is thrown.
        logger.trace("execute()", new Throwable("stack dump"));
        super.execute();
    }

    /**
     * Waits up to 100 ms for the shared permit. On failure the newcomer records
     * MULTI_INSTANCES_OF_PROVIDER_RUNNING and fires its callback. It then aborts the provider held
     * in instance with the same error and throws. A second start therefore ends both runs with
     * that error.
     */
    private synchronized void tryLockSemaphore() throws InterruptedException {
        if (!runningSemaphore.tryAcquire(1, 100, TimeUnit.MILLISECONDS)) {
            String errorMsg = "This provider does not support multiple instances running.";
            logger.error("PROVIDER_ALREADY_RUNNING: " + errorMsg);
            errorsList.add(MULTI_INSTANCES_OF_PROVIDER_RUNNING);
            success = false;
            // The callback is invoked before throwing so the caller still gets the MULTI_INSTANCES
            // error. It releases nothing, since this instance holds no permit.
            callStoneCallBackIfNeeded();
            if (instance != null) {
                instance.abortPayment(MULTI_INSTANCES_OF_PROVIDER_RUNNING);
            }
            throw new IllegalStateException("PROVIDER_ALREADY_RUNNING: " + errorMsg);
        }
        // The flag and the static instance are set only after the permit is held, so the release
        // in callStoneCallBackIfNeeded and any abort from a rejected newcomer both see a real
        // owner.
        holdsRunPermit.set(true);
        instance = this;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        logger.trace("doInBackground()");
        // The base doInBackground returns a Boolean. False means its own checks failed, so the
        // method returns without initializing PAL or taking the permit.
        if (!((Boolean) super.doInBackground(objects))) {
            logger.trace("doInBackground() = {}", success);
            return success;
        }

        // PAL initialization starts before the lock. The polling loop below waits for it to
        // finish.
        PAL.initialize(getContext());

        // An IllegalStateException here is the rejection from tryLockSemaphore, which has already
        // set success to false and fired the callback, so the method only logs and returns.
        try {
            tryLockSemaphore();
        } catch (IllegalStateException | InterruptedException e) {
            logger.error("doInBackground()", e);
            return success;
        }

        try {
            // Any exception from here to the executor hand-off goes to the catch below. That catch
            // marks the row as failed and fires the callback, which frees the permit.
            runInternalsValidations();

            // Status, time and date are set before the row is created, so the stored row already
            // carries them.
            transactionObject.setTransactionStatus(PENDING);
            transactionObject.setTime(getFormattedDateTime(FORMAT_HOUR));
            transactionObject.setDate(getFormattedDateTime(FORMAT_DATE));

            // An initiator key is generated only when the caller left it null or empty. A supplied
            // key is kept as is.
            if (transactionObject.getInitiatorTransactionKey() == null ||
                    transactionObject.getInitiatorTransactionKey().isEmpty()) {
                transactionObject.setInitiatorTransactionKey(XmlBuilder.Companion.initrTxIdGenerator());
            }

            // The id returned by create is stored on the object. updateTransactionObjectIfNeeded
            // checks that id against 0 before any later update.
            transactionObject.setIdFromBase(transactionRepository.create(transactionObject));

            // Waits up to 3 seconds for PAL to finish initializing.
            for (int i = 0; !PAL.isInitialized() && i < 300; i++) {
                TimeUnit.MILLISECONDS.sleep(10);
            }

            paymentProvider = PAL.getPaymentProvider();
            // The listener is registered before startPayment, so the first PAL callbacks,
            // including onCallbackInstance, reach this instance.
            paymentProvider.setPaymentFlowListener(this);

            // startPayment runs on its own single-thread executor, so doInBackground returns at
            // once. The outcome arrives later through the listener callbacks, and this payment
            // thread may block inside them, such as app selection or online processing.
            Executors.newSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // QR-style flow for QRCODE entry, INSTANT_PAYMENT or PIX. Only INSTANT_PAYMENT
                    // takes its count and interest from the transaction; QRCODE and PIX always use
                    // ONE_INSTALMENT.
                    if (transactionObject.getEntryMode() == EntryMode.QRCODE ||
                            transactionObject.getTypeOfTransaction() == INSTANT_PAYMENT ||
                            transactionObject.getTypeOfTransaction() == PIX) {
                        Installment installment = new Installment();
                        if (transactionObject.getTypeOfTransaction() == INSTANT_PAYMENT) {
                            installment.setCount(transactionObject.getInstalmentTransaction().count);
                            installment.setWithInterest(transactionObject.getInstalmentTransaction().interest);
                        } else {
                            installment.setCount(ONE_INSTALMENT.count);
                            installment.setWithInterest(ONE_INSTALMENT.interest);
                        }

                        // The amount string is parsed as an int. The type is mapped by enum
                        // constant name, so TypeOfTransactionEnum and TransTypeEnum must share
                        // that name or valueOf throws IllegalArgumentException.
                        paymentProvider.startPayment(Integer.parseInt(transactionObject.getAmount()), TransTypeEnum.valueOf(transactionObject.getTypeOfTransaction().name()),
                                installment, CardInfo.CaptureModeEnum.QR_CODE);
                    } else {
                        // The card path loads the key tables into PAL when needed, then starts
                        // with only the amount and type, leaving installments to
                        // onInstallmentSelection.
                        KeyTableManager.loadTableIfNeeded(getContext(), paymentProvider);


                        paymentProvider.startPayment(Integer.parseInt(transactionObject.getAmount()), TransTypeEnum.valueOf(transactionObject.getTypeOfTransaction().name()));
                    }
                }
            });

        } catch (Exception e) {
            // A PalException is reported as INTERNAL_ERROR and anything else as UNKNOWN_ERROR. PIX
            // rows go to PENDING_REVERSAL and all other types to WITH_ERROR.
            if (e instanceof PalException) {
                errorsList.add(INTERNAL_ERROR);
            } else {
                errorsList.add(UNKNOWN_ERROR);
            }

            if (transactionObject.getTypeOfTransaction() == PIX) {
                transactionObject.setTransactionStatus(PENDING_REVERSAL);
            } else {
                transactionObject.setTransactionStatus(WITH_ERROR);
            }

            throwableList.add(e);
            logger.logError(ERROR_PAY, ERROR_PAY_INFO, e, errorsList, userModel);
            logger.error("doInBackground()", e);
            // No payment was started, so this callback is what frees the run permit for the next
            // provider.
            callStoneCallBackIfNeeded();
        }

        logger.trace("doInBackground() = {}", success);
        return success;
    }

    /////////////////////////////////////////////
    // Begin - Listeners from PaymentFlowListener
    /////////////////////////////////////////////
    @Override
    public void onCallbackInstance(@NotNull PaymentFlowCallback callback) {
        logger.trace("PaymentFlowListener.onCallbackInstance()");
        // Later callbacks call paymentFC without a null check, so they rely on PAL calling this
        // first.
        this.paymentFC = callback;
    }

    @Override
    public void onTransAppSelection(@NotNull List<CandidateAppInfo> list) {
        logger.trace("PaymentFlowListener.onTransAppSelection()");
        // Labels are appended, then the selection action is published so the UI can read
        // getTransactionTypeOptions. This PAL thread then waits up to APP_SELECTION_TIMEOUT for
        // setTransactionTypeSelected.
        populateTransactionTypeOptions(list);
        callPublishProgressSendAction("Selecione o tipo de transação", TRANSACTION_TYPE_SELECTION);
        conditionVariable.block(APP_SELECTION_TIMEOUT);
    }

    @Override
    public void onInstallmentSelection() {
        logger.trace("PaymentFlowListener.onTransAppSelection()");
        // Answers PAL from the transaction's own instalment settings without asking the user.
        Installment installment = new Installment();
        installment.setCount(transactionObject.getInstalmentTransaction().count);
        installment.setWithInterest(transactionObject.getInstalmentTransaction().interest);
        paymentFC.setSelectedInstallment(installment);
    }

    @Override
    public void onTransAppSelected(@NotNull TransAppSelectedInfo transAppSelectedInfo) {
        logger.trace("PaymentFlowListener.onTransAppSelected(transAppSelectedInfo = {})",
                transAppSelectedInfo);
        // valueOf throws for a brand name that has no enum constant, and also for a null name.
        // Catching Throwable covers both, falls back to UNKNOWN and still keeps the raw name and
        // id.
        CardBrandEnum cbe;
        String brandName = transAppSelectedInfo.getBrandName();
        try {
            cbe = CardBrandEnum.valueOf(brandName);
        } catch (Throwable t) {
            logger.error(t.getLocalizedMessage(), t);
            cbe = CardBrandEnum.UNKNOWN;
        }

        transactionObject.setCardBrand(cbe);
        transactionObject.setCardBrandName(brandName);
        transactionObject.setCardBrandId(transAppSelectedInfo.getBrandId());
        transactionObject.setAid(transAppSelectedInfo.getAid());
        transactionObject.setAppLabel(transAppSelectedInfo.getCardAppLabel());
        // Replaces the requested transaction type with the one belonging to the chosen card
        // application, mapped by enum constant name.
        transactionObject.setTypeOfTransaction(TypeOfTransactionEnum.valueOf(transAppSelectedInfo.getTransactionTypeInfo().getTransTypeEnum().name()));

        transactionObject.setTransAppSelectedInfo(transAppSelectedInfo);
    }

    @Override
    public void onCardDetection(boolean chipPresent) {
        logger.trace("PaymentFlowListener.onCardDetection()");

        // While the controller is in fallback, the UI is told to wait for a swipe only, not for
        // any card.
        callPublishProgressSendAction(
                "Insira ou passe o cartão...",
                fallbackController.isCurrentlyInFallback() ? TRANSACTION_WAITING_SWIPE_CARD :
                        TRANSACTION_WAITING_CARD);
    }

    @Override
    public void onCardReTap() {
        logger.trace("PaymentFlowListener.onCardReTap()");
        // Tells the UI to ask the cardholder to check their device.
        callPublishProgressSendAction("Verifique o dispositivo móvel para instruções",
                TRANSACTION_REQUIRES_CARDHOLDER_TO_CHECK_DEVICE);
    }

    @Override
    public void onCardDetected(boolean chipPresent) {
        logger.trace("PaymentFlowListener.onCardDetected()");
    }

    @Override
    public void onRemoveCard() {
        logger.trace("PaymentFlowListener.onRemoveCard()");
        callPublishProgressSendAction("Remova o cartão", TRANSACTION_REMOVE_CARD);
    }

    @Override
    public void onCardRemoved() {
        logger.trace("PaymentFlowListener.onCardRemoved()");
        callPublishProgressSendAction("Cartão removido", TRANSACTION_CARD_REMOVED);
    }

    @Override
    public void onCvvInsertion() {
        logger.trace("PaymentFlowListener.onCvvInsertion()");

        // null value when looking for the user to insert CVV.
        paymentFC.setSelectedCvv(null);
    }

    @Override
    public void onOnlineProcessing(@NotNull PaymentInfo paymentInfo) {
        logger.trace("PaymentFlowListener.onOnlineProcessing(PaymentInfo paymentInfo)");

        // The sending action is published for every type except PIX and INSTANT_PAYMENT, which
        // have their own QR-code progress messages.
        if (paymentInfo.getTransactionType() != TransTypeEnum.PIX
                && paymentInfo.getTransactionType() != TransTypeEnum.INSTANT_PAYMENT) {
            callPublishProgressSendAction(
                    "Enviando transação...", TRANSACTION_SENDING);
        }

        try {
            // Card data is copied and saved before the authorization, so the stored row holds it
            // even if the request later fails.
            transactionObject.setEntryMode(PalTransactionParser.INSTANCE.parseEntryModeFromPal(paymentInfo.getCardEntryMode().name()));
            transactionObject.setCardHolderName(paymentInfo.getCardHolderName());
            transactionObject.setCardHolderNumber(paymentInfo.getCardPan());
            transactionObject.setCardExpireDate(paymentInfo.getCardExpireDate());
            transactionObject.setCardSequenceNumber(paymentInfo.getCardSequenceNumber());
            transactionObject.setInstalmentType(PalTransactionParser.INSTANCE.parseInstallmentsTypeFromPal(paymentInfo.getInstallmentsType()));

            transactionRepository.update(transactionObject);

            // For chip and contactless reads only, the ICC data is kept and the cvm and arcq
            // fields are taken from TLV tags "9F34" and "9F26". The TLV string is parsed once per
            // tag.
            if (paymentInfo.getCardEntryMode() == CardInfo.CaptureModeEnum.ICC ||
                    paymentInfo.getCardEntryMode() == CardInfo.CaptureModeEnum.PICC) {
                transactionObject.setIccRelatedData(paymentInfo.getIccRelatedData());
                transactionObject.setCvm(SharedLibraryUtils.getTlvAsMap(paymentInfo.getIccRelatedData()).get("9F34"));
                transactionObject.setArcq(SharedLibraryUtils.getTlvAsMap(paymentInfo.getIccRelatedData()).get("9F26"));
            }

            // Everything from here to the online result runs only for non-QR entries. A QR_CODE
            // entry reaches only the final persistence below.
            if (paymentInfo.getCardEntryMode() != CardInfo.CaptureModeEnum.QR_CODE) {
                // Null tracks become empty strings before validation. Index 3 of the validated
                // array is read as the service code, so parseAndValidateTracks must return at
                // least four elements.
                String[] itrTracks = new String[3];

                itrTracks[0] = paymentInfo.getCardTrack1Data() != null ?
                        paymentInfo.getCardTrack1Data() : "";
                itrTracks[1] = paymentInfo.getCardTrack2Data() != null ?
                        paymentInfo.getCardTrack2Data() : "";
                itrTracks[2] = paymentInfo.getCardTrack3Data() != null ?
                        paymentInfo.getCardTrack3Data() : "";
                itrTracks = Utils.parseAndValidateTracks(itrTracks);

                transactionObject.setServiceCode(itrTracks[3]);

                // A chip card read by magnetic stripe while in fallback is a fallback transaction.
                boolean isFallbackTransaction =
                        paymentInfo.isIccCard() &&
                                paymentInfo.getCardEntryMode() == CardInfo.CaptureModeEnum.MAG &&
                                fallbackController.isCurrentlyInFallback();
                transactionObject.setFallbackTransaction(isFallbackTransaction);
                // Once a card read reaches online processing, any fallback in progress is stopped
                // and mag-stripe fallback is turned off.
                stopFallbackFlowIfNeeded();

                BaseAuthProvider.Payment payment = new BaseAuthProvider.Payment(transactionObject);
                PaymentApiRequest pRequest = payment
                        .fromPosDataToPaymentRequestMapper(paymentInfo);

                // If abortPayment already took the permit, authorization is skipped. The return
                // inside the try also skips the final persistence at the end of this method.
                if (!sendingSemaphore.tryAcquire()) {
                    logger.trace("onOnlineProcessing () - Operation Aborted by user ");
                    return;
                }

                // Starts the stopwatch just before the authorization request.
                getStopWatch().startCount();

                // Reset before the request is sent, then waits until one of the payment callbacks
                // signals completion.
                getDoneExecution().reset();
                // authorize is asynchronous. Its outcome is read afterwards from
                // payment.getAuthThrowable() and from the status the payment callbacks leave on
                // transactionObject.
                paymentApi.authorize(
                        pRequest,
                        payment.getOnCompleteProvider(),
                        payment.getOnErrorProvider(),
                        payment.getOnAbortProvider()
                );

                // Blocks this PAL thread, with no timeout given here, until doneExecution is
                // signalled.
                getDoneExecution().await();

                PaymentOnlineResult.PaymentOnlineResultBuilder builder
                        = PaymentOnlineResult.builder();

                // Defaults to the empty string. Only the last branch below replaces it with the
                // transaction's action code.
                builder.resultCode("");
                // An UnknownHostException means the host could not be resolved. It is reported as
                // CONNECTIVITY_ERROR and the row moves to PENDING_REVERSAL and is reversed. A
                // REJECTED status gives FAILED with no reversal. Any other status is mapped to a
                // result, and the auth code is added only when that result is not FAILED.
                if (payment.getAuthThrowable() instanceof UnknownHostException) {
                    errorsList.add(CONNECTIVITY_ERROR);
                    transactionObject.setTransactionStatus(PENDING_REVERSAL);
                    reverseTransaction();
                    builder.onlineResult(OnlineResultEnum.FAILED);
                } else if (transactionObject.getTransactionStatus() == REJECTED) {
                    builder.onlineResult(OnlineResultEnum.FAILED);
                } else {
                    builder.issuerScripts(transactionObject.getIccRelatedData());
                    reverseTransactionIfError();
                    builder.onlineResult(
                            ExtAuthUtilKt.toOnlineResultEnum(transactionObject.getTransactionStatus()));
                    if (builder.getOnlineResult() != OnlineResultEnum.FAILED) {
                        builder.authorizationCode(
                                ExtAuthUtilKt.toPaymentOnlineResultAuthCode(
                                        transactionObject.getAuthorizationCode()));
                    }
                    builder.resultCode(transactionObject.getActionCode());
                }
                // Hands the result back to PAL, which continues the card flow and later calls
                // onResult.
                paymentFC.setPaymentOnlineResult(builder.build());
            }
        } catch (PalException pe) {
            // PAL errors are mapped from code and category, then the row is reversed. Execution
            // falls through to the final persistence below.
            errorsList.add(PalTransactionParser.INSTANCE.parsePalResultCodeToErrorsEnum(
                    pe.getCode(), pe.getCategoryCode()));
            transactionObject.setTransactionStatus(PENDING_REVERSAL);
            reverseTransaction();
            logger.error("onOnlineProcessing(PaymentInfo paymentInfo) - PalException: ", pe);
        } catch (SQLiteConstraintException sce) {
            // A constraint error from the repository also stops the payment and returns early,
            // skipping the final authorize and update.
            errorsList.add(DATA_CONTAINER_CONSTRAINT_ERROR);
            transactionObject.setTransactionStatus(PENDING_REVERSAL);
            reverseTransaction();
            logger.error("onOnlineProcessing(PaymentInfo paymentInfo) - Exception: ", sce);
            stopPayment();
            return;
        } catch (Exception e) {
            // Any other failure is kept in throwableList as well as errorsList before the
            // reversal.
            errorsList.add(UNKNOWN_ERROR);
            throwableList.add(e);
            transactionObject.setTransactionStatus(PENDING_REVERSAL);
            reverseTransaction();
            logger.error("onOnlineProcessing(PaymentInfo paymentInfo) - Exception: ", e);
        }

        logger.debug("onOnlineProcessing(PaymentInfo paymentInfo) - finally: updates transaction with latest modifications");
        // The authorization record is written only for statuses that mustPersistAuthorization
        // accepts. The row update always runs.
        if (mustPersistAuthorization(transactionObject.getTransactionStatus())) {
            transactionRepository.authorize(transactionObject);
        }
        transactionRepository.update(transactionObject);
    }

    @Override
    public void onInsertPassword(boolean isOfflinePin,
                                 int remainingPinTries,
                                 boolean customAsteriskPosition) {
        // Publishes the PIN prompt, keeps the remaining try count for getRemainingPinTries and
        // answers PAL with a null layout config.
        sendAction(TRANSACTION_WAITING_PASSWORD);
        this.remainingPinTries = remainingPinTries;
        logger.trace("PaymentFlowListener.onInsertPassword: (boolean isPinOffline, int remainingPinTries, boolean supportCustomAsteriskPosition)");

        paymentFC.setSelectedPinLayoutConfig(null);
    }

    public int getRemainingPinTries() {
        return remainingPinTries;
    }

    @Override
    public void onResult(@NotNull Result result) {
        int resultCode = result.getResultCode();
        int categoryCode = result.getCategoryCode();
        logger.trace("PaymentFlowListener.onResult: (Result result) \n" +
                        "resultCode - {}\n" +
                        "categoryCode - {}\n" +
                        "message - {}",
                resultCode, categoryCode, result.getMessage()
        );
        // For chip-and-PIN entries, waiting for card removal runs on its own executor, so onResult
        // goes on classifying the result without waiting for the card. Removal events are
        // published as progress, and noCardInserted does nothing.
        Executors.newSingleThreadExecutor().execute(() -> {
            if (transactionObject.getEntryMode() == CHIP_N_PIN) {
                paymentProvider.waitForCardRemoval(new RemoveCardListener() {
                    @Override
                    public void onError(@NotNull Throwable throwable) {
                        callPublishProgressSendAction(
                                throwable.getMessage(), TRANSACTION_REMOVE_CARD);
                    }

                    @Override
                    public void onRemoveCard() {
                        callPublishProgressSendAction(
                                "remove card", TRANSACTION_REMOVE_CARD);
                    }

                    @Override
                    public void onCardRemoved() {
                        callPublishProgressSendAction(
                                "card removed", TRANSACTION_CARD_REMOVED);
                    }

                    @Override
                    public void noCardInserted() {
                    }
                });
            }
        });

        // The checks run in this order: 0 is success, then the fallback categories, then PAL
        // transaction errors, then everything else. A result with code -4 and category -40
        // therefore takes the fallback branch, because shouldHandleFallback is tested before
        // isPalResultCodeTransactionError.
        if (resultCode == 0) { // SUCCESS
            success = true;

            // Approved SODEXO transactions that require capture are captured here.
            if (transactionObject.getCardBrand() == CardBrandEnum.SODEXO
                    && transactionObject.isCapture()) {
                try {
                    // An IOException or InterruptedException from capture sets TECHNICAL_ERROR.
                    // The check below runs whether that status came from this catch or was already
                    // on the transaction.
                    captureTransaction();
                } catch (IOException | InterruptedException e) {
                    transactionObject.setTransactionStatus(TransactionStatusEnum.TECHNICAL_ERROR);
                    logger.logError(
                            LoggerEventEnum.ERROR_PAY, LoggerEventEnum.ERROR_PAY_INFO,
                            transactionObject, e, errorsList, userModel, true);
                    logger.error("captureTransaction: {}", e.getMessage(), e);
                }

                if (transactionObject
                        .getTransactionStatus()
                        .equals(TransactionStatusEnum.TECHNICAL_ERROR)) {

                    // A failed capture turns the approval into a failure. It adds
                    // CONNECTIVITY_ERROR and sets PENDING_REVERSAL for PIX and WITH_ERROR for
                    // every other type.
                    success = false;
                    errorsList.add(CONNECTIVITY_ERROR);
                    if (transactionObject.getTypeOfTransaction() == PIX) {
                        transactionObject.setTransactionStatus(PENDING_REVERSAL);
                    } else {
                        transactionObject.setTransactionStatus(WITH_ERROR);
                    }

                    logger.logWarning(LoggerEventEnum.WARNING_PAY_INFO,
                            transactionObject, errorsList, userModel, true);
                }
            }

            // Saves the row, then fires the final callback, which frees the run permit.
            updateTransactionObjectAndCallStoneCallback();
        } else if (shouldHandleFallback(categoryCode)) {
            // The error comes from the category code alone. On a normal return from
            // handleFallbackFlow no callback fires here; it comes later from the FallbackListener
            // methods.
            errorsList.add(PalErrorsParser.parseEmvPalResultCodeToErrorsEnum(categoryCode));
            if (transactionObject.getTypeOfTransaction() == PIX) {
                transactionObject.setTransactionStatus(PENDING_REVERSAL);
            } else {
                transactionObject.setTransactionStatus(WITH_ERROR);
            }
            try {
                // The listener is registered before handleFallbackFlow runs, so the controller's
                // callbacks can reach this instance. Every error branch removes it again and
                // calls the callback.
                fallbackController.setFallbackListener(this);
                // True when the result message is exactly "ICC" or "PICC". Any other message, or a
                // null result, passes false.
                boolean iccOrPicc = isAnIccTransaction(result) ||
                        isAnPiccTransaction(result);
                fallbackController.handleFallbackFlow(iccOrPicc);
            } catch (FallbackController.InvalidCardModeException icme) {
                fallbackController.removeFallbackListener(this);
                errorsList.add(TRANSACTION_FALLBACK_INVALID_CARD_MODE);
                updateTransactionObjectAndCallStoneCallback();
                logger.logWarning(LoggerEventEnum.WARNING_PAY_INFO,
                        transactionObject, errorsList, userModel, true);
            } catch (Exception e) {
                fallbackController.removeFallbackListener(this);
                errorsList.add(INTERNAL_ERROR);
                throwableList.add(e);
                updateTransactionObjectAndCallStoneCallback();
                logger.logError(LoggerEventEnum.ERROR_PAY, LoggerEventEnum.ERROR_PAY_INFO,
                        transactionObject, e, errorsList, userModel, true);
            }
        } else if (PalTransactionParser.INSTANCE.isPalResultCodeTransactionError(resultCode)) {
            // The status is set and a reversal started only for the code pairs listed in
            // executeReversalIfNeeded. success becomes true for every type except PIX and
            // INSTANT_PAYMENT, which end with success false.
            executeReversalIfNeeded(resultCode, categoryCode);
            if ((transactionObject.getTypeOfTransaction() != PIX &&
                    transactionObject.getTypeOfTransaction() != INSTANT_PAYMENT)) {
                success = true;
            } else {
                success = false;
            }
            stopFallbackFlowIfNeeded();
            updateTransactionObjectAndCallStoneCallback();
        } else { // Other error
            ErrorsEnum ee = PalTransactionParser.INSTANCE.parsePalResultCodeToErrorsEnum(
                    resultCode, categoryCode);

            executeReversalIfNeeded(resultCode, categoryCode);

            errorsList.add(ee);
            // Tells the contactless controller whether this failure was SWITCH_INTERFACE, together
            // with the amount.
            boolean shouldRetry = ErrorsEnum.SWITCH_INTERFACE.equals(ee);
            ContactlessSwitchInterfaceController.INSTANCE.markNewSwitchInterface(
                    shouldRetry, transactionObject.getAmount());

            stopFallbackFlowIfNeeded();
            logger.logWarning(LoggerEventEnum.WARNING_PAY_INFO,
                    transactionObject, errorsList, userModel, true);
            updateTransactionObjectAndCallStoneCallback();
        }
    }
    /////////////////////////////////////////////
    // End - Listeners from PaymentFlowListener
    /////////////////////////////////////////////

    /////////////////////////////////////////////
    // Begin - FallbackController.FallbackListener
    /////////////////////////////////////////////

    @Override
    public void onFallbackControllerRun() {
        logger.trace("onFallbackControllerRun()");
        // Each fallback callback unregisters this instance first, so later controller events do
        // not reach a provider that is finishing.
        fallbackController.removeFallbackListener(this);
        updateTransactionObjectAndCallStoneCallback();
    }

    @Override
    public void retryTransaction() {
        logger.trace("retryTransaction()");
        fallbackController.removeFallbackListener(this);
        updateTransactionObjectAndCallStoneCallback();
    }

    @Override
    public void onFallbackStart() {
        logger.trace("onFallbackStart()");
        // Turns on mag-stripe fallback in PAL and ends this run with TRANSACTION_FALLBACK_STARTED
        // in the errors list.
        fallbackController.removeFallbackListener(this);

        paymentProvider.enableMagStripeFallback(true);
        errorsList.add(TRANSACTION_FALLBACK_STARTED);

        updateTransactionObjectAndCallStoneCallback();
    }

    @Override
    public void iccAttemptsTimeout() {
        logger.trace("iccAttemptsTimeout()");
        // Only unregisters. No callback is fired and the status is left unchanged here.
        fallbackController.removeFallbackListener(this);
    }

    @Override
    public void magAttemptsTimeout() {
        logger.trace("magAttemptsTimeout()");

        // Cancels the pending card read and stops the PAL payment before reporting
        // TRANSACTION_FALLBACK_TIMEOUT and turning mag-stripe fallback off.
        paymentProvider.cancelReadCard();
        paymentProvider.stopPayment();

        fallbackController.removeFallbackListener(this);
        errorsList.add(TRANSACTION_FALLBACK_TIMEOUT);
        paymentProvider.enableMagStripeFallback(false);

        updateTransactionObjectAndCallStoneCallback();
    }

    @Override
    public void fallbackFlowFinishedWithError() {
        logger.trace("fallbackFlowFinishedWithError()");
        fallbackController.removeFallbackListener(this);
        errorsList.add(INTERNAL_ERROR);

        // Marks the row TECHNICAL_ERROR and saves it, reverses it if its status calls for that,
        // then stops the payment on a separate thread. No callback is fired here.
        transactionObject.setTransactionStatus(TransactionStatusEnum.TECHNICAL_ERROR);
        updateTransactionObjectIfNeeded();
        reverseTransactionIfError();
        cancelAndStopPayment();
    }
    /////////////////////////////////////////////
    // END - FallbackController.FallbackListener
    /////////////////////////////////////////////

    private void cancelAndStopPayment() {
        logger.trace("cancelAndStopPayment()");
        // Runs stopPayment on a new thread, so the caller, which may be a PAL, fallback or UI
        // thread, does not wait on the disconnect and stop calls.
        new Thread(new Runnable() {
            @Override
            public void run() {
                stopPayment();
            }
        }).start();
    }

    private void stopFallbackFlowIfNeeded() {
        // Acts only while a fallback is starting or started. It stops the controller's flow and
        // turns off mag-stripe fallback in PAL.
        if (fallbackController.fallbackStartingOrStarted()) {
            fallbackController.stopFallbackFlow();
            paymentProvider.enableMagStripeFallback(false);
        }
    }

    private void stopPayment() {
        logger.trace("stopPayment()");

        // Disconnects the payment API, stops the PAL payment, then calls the inherited
        // cancel(true).
        paymentApi.disconnect();
        logger.trace("disconnect api...");

        paymentProvider.stopPayment();
        logger.trace("stop payment...");

        cancel(true);
    }

    private boolean isAnPiccTransaction(@Nullable Result result) {
        // A null result counts as an empty message. The match against "PICC" is exact and
        // case-sensitive.
        String issue = result != null ? result.getMessage() : "";
        return PICC.equals(issue);
    }

    private boolean isAnIccTransaction(@Nullable Result result) {
        String issue = result != null ? result.getMessage() : "";
        return ICC.equals(issue);
    }

    private void updateTransactionObjectAndCallStoneCallback() {
        updateTransactionObjectIfNeeded();
        callStoneCallBackIfNeeded();
    }

    private void updateTransactionObjectIfNeeded() {
        // Skips the update while idFromBase is 0, as it is when doInBackground failed before
        // transactionRepository.create returned an id.
        if (transactionObject.getIdFromBase() != 0) {
            transactionRepository.update(transactionObject);
        }
    }

    private void populateTransactionTypeOptions(@NotNull List<CandidateAppInfo> list) {
        // Appends the labels without clearing the list first.
        for (CandidateAppInfo cai : list) {
            transactionTypeOptions.add(cai.getAppLabel());
        }
    }

    /**
     * Left empty and without a super call, so the base class's post-execute work does not run.
     * Results reach the caller through the callbacks instead.
     */
    @Override
    protected void onPostExecute(Object result) {

    }

    private void handleProviderCallback() {
        // Each hook forwards to a logging method and returns null as its Unit value.
        handleProviderStartCallback();
        handleProviderSuccessCallback();
        handleProviderErrorCallback();
    }

    private void handleProviderSuccessCallback() {
        onSuccessCallback = new Function0<Unit>() {
            @Override
            public Unit invoke() {
                sendEventsOnSuccessCallback();
                return null;
            }
        };
    }

    private void handleProviderStartCallback() {
        onStartCallback = new Function0<Unit>() {
            @Override
            public Unit invoke() {
                sendEventsOnStartCallback();
                return null;
            }
        };
    }

    private void handleProviderErrorCallback() {
        onErrorCallback = new Function1<List<ErrorsEnum>, Unit>() {
            @Override
            public Unit invoke(List<ErrorsEnum> errorsList) {
                sendEventsOnErrorCallback();
                return null;
            }
        };
    }

    private void sendEventsOnSuccessCallback() {
        // Logs the pay-ok event and closes the attempt-pay event with the final transaction and
        // errors.
        logger.logInfo(EVENT_PAY_OK, null, transactionObject, errorsList, userModel, true);
        ExtStoneLogger.endEvent(logger, EVENT_ATTEMPT_PAY, null, transactionObject, errorsList, userModel, true);
    }

    private void sendEventsOnStartCallback() {
        // Opens the attempt-pay event that the success and error hooks close.
        logger.logInfo(LoggerEventEnum.EVENT_ATTEMPT_PAY, null, transactionObject, errorsList, userModel, true, true);
    }

    private void sendEventsOnErrorCallback() {
        // Closes the attempt-pay event with the errors collected so far.
        logger.logInfo(EVENT_PAY_OK, null, transactionObject, errorsList, userModel, true);
        ExtStoneLogger.endEvent(logger, LoggerEventEnum.EVENT_ATTEMPT_PAY, null, transactionObject, errorsList, userModel, true);
    }

    public List<String> getTransactionTypeOptions() {
        // Returns the field itself, so the caller sees labels added later and the index it picks
        // matches this list.
        return transactionTypeOptions;
    }

    public void setTransactionTypeSelected(Integer pos) {
        // A null position is sent to PAL as -202. Opening the condition variable then releases the
        // PAL thread blocked in onTransAppSelection.
        paymentFC.setSelectedAppIndex(pos == null ? -202 : pos);
        conditionVariable.open();
    }

    @Override
    public Integer abortPayment() {
        logger.trace("abortPayment()", new OperationCanceledException("Aborting Payment"));
        // The QR API abort runs on its own thread and only when the API was created. The payment
        // is then aborted as a user cancellation, and the method always returns 0.
        new Thread(() -> {
            if (qrcodeApi != null) {
                qrcodeApi.abort();
            }
        }).start();
        abortPayment(OPERATION_CANCELLED_BY_USER);
        logger.trace("abortPayment");
        return 0;
    }

    private void abortPayment(ErrorsEnum errorsEnum) {
        logger.trace("abortPayment()");

        // Records the error and marks the transaction CANCELLED, then stops the payment on a
        // separate thread before checking whether a send is in progress.
        errorsList.add(errorsEnum);
        success = false;
        transactionObject.setTransactionStatus(CANCELLED);

        cancelAndStopPayment();

        // If the transaction is already being sent, it has to be reverted.
        if (!sendingSemaphore.tryAcquire()) {
            logger.trace("abortPayment() revert transaction");
            transactionObject.setTransactionStatus(TransactionStatusEnum.PENDING_REVERSAL);
            executeReversalOnNewThread();
        } else {
            updateTransactionObjectIfNeeded();
            callStoneCallBackIfNeeded();
        }
    }

    protected void executeReversalOnNewThread() {
        logger.trace("executeReversalOnNewThread()");
        // The reversal runs on its own single-thread executor with CUSTOMER_CANCELLATION as the
        // reason.
        Executors.newSingleThreadExecutor().execute(
                () -> reverseTransaction(CancellationReason.CUSTOMER_CANCELLATION));
    }

    /**
     * Only listed code pairs change the status and start a reversal. (-4, -7) gives
     * DECLINED_BY_CARD and (-4, -47) gives WITH_ERROR. (-3, -35) and (-3, -33) give WITH_ERROR, as
     * do -2, -1 and -99 with any category. Any other pair, such as (-4, -12), returns with nothing
     * changed.
     */
    private void executeReversalIfNeeded(int resultCode, int emvCode) {
        switch (resultCode) {
            case -4:
                if (emvCode == -7 || emvCode == -47) {
                    if (emvCode == -7) {
                        transactionObject.setTransactionStatus(DECLINED_BY_CARD);
                    } else {
                        transactionObject.setTransactionStatus(WITH_ERROR);
                    }
                } else {
                    return;
                }
                break;
            case -3:
                if (emvCode == -35 || emvCode == -33) {
                    transactionObject.setTransactionStatus(WITH_ERROR);
                } else {
                    return;
                }
                break;
            case -2:
            case -1:
                transactionObject.setTransactionStatus(WITH_ERROR);
                break;
            case -99:
                transactionObject.setTransactionStatus(WITH_ERROR);
                break;
            default:
                return;
        }

        executeReversalOnNewThread();
    }

    private boolean shouldHandleFallback(int emvCode) {
        // Only categories -40 and -32 start the fallback flow.
        return  (emvCode == -40) ||
                (emvCode == -32);
    }

    @Override
    public void onRequestQRCode(long amount, @NotNull TransTypeEnum transType,
                                @Nullable Installment installment) {

        // Builds the payment info from the transaction and asks the invoice API for a payment
        // order under the user model's code.
        callPublishProgressSendAction("Criando o QRCode", TRANSACTION_SENDING);
        PaymentInfoBuilder paymentInfoBuilder = new PaymentInfoBuilder(transactionObject);

        PaymentOnlineResultBuilder builder = PaymentOnlineResult.builder();

        qrcodeApi.createPaymentOrder(
                userModel.getStoneCode(),
                paymentInfoBuilder.getPaymentInfo(),
                (paymentOrder, throwable) -> {
                    // On success the order id becomes the acquirer transaction key, which
                    // onPresentQRCode later uses to poll for the receipt. The QR text goes to PAL
                    // with the requested type.
                    transactionObject.setAcquirerTransactionKey(paymentOrder.getId());
                    paymentFC.setInputQRCode(new InputQRCodeResult(paymentOrder.getQrcode(), transType));
                    return null;
                },
                (throwable, throwable2) -> {
                    success = false;
                    // A TransactionStatusException means the QR code was not generated, so the
                    // transaction is REJECTED and keeps the server's message. Any other failure
                    // counts as connectivity and gives DECLINED. PAL is told DENIED in both cases.
                    if (throwable instanceof TransactionStatusException) {
                        errorsList.add(ErrorsEnum.QRCODE_NOT_GENERATED);
                        transactionObject.setTransactionStatus(TransactionStatusEnum.REJECTED);
                        setMessageFromAuthorize(throwable.getMessage());
                    } else {
                        errorsList.add(ErrorsEnum.CONNECTIVITY_ERROR);
                        transactionObject.setTransactionStatus(TransactionStatusEnum.DECLINED);
                    }

                    paymentFC.setPaymentOnlineResult(builder.onlineResult(OnlineResultEnum.DENIED).build());
                    return null;
                });
    }

    @Override
    public void onPresentQRCode(@NotNull BitmapWrapper qrCode, @NotNull PaymentInfo paymentInfo) {
        // The AtomicReference lets the callbacks change the id, because a lambda cannot assign a
        // local variable. -1 means no instant-payment record has been created yet.
        AtomicReference<Long> id = new AtomicReference<>((long) -1);
        transactionObject.setQRCode(qrCode.bitmap);
        callPublishProgressSendAction("Leia o QRCode", TRANSACTION_WAITING_QRCODE_SCAN);
        // The bitmap is saved on the row before polling starts.
        transactionRepository.update(transactionObject);

        PaymentOnlineResultBuilder builder = PaymentOnlineResult.builder();

        // The first callback creates the instant-payment record and sends transaction data to PAL.
        // The second creates or updates that record and also sends the final online result. The
        // third handles errors, and the fourth aborts the payment.
        qrcodeApi.getPaymentOrderReceipt(
                transactionObject.getAcquirerTransactionKey(),
                (paymentOrderReceipt, throwable) -> {
                    PaymentOrderReceiptAdapter paymentOrderReceiptAdapter = new PaymentOrderReceiptAdapter(transactionObject.getIdFromBase(), paymentInfo.getTransactionType(), paymentOrderReceipt, builder);

                    id.set(transactionRepository.createInstantPayment(paymentOrderReceiptAdapter.toInstantPaymentObject()));

                    paymentOrderReceiptAdapter.fill(transactionObject);

                    paymentFC.setTransactionData(paymentOrderReceiptAdapter.getTransactionData());

                    return null;
                },
                (paymentOrderReceipt, throwable) -> {

                    PaymentOrderReceiptAdapter paymentOrderReceiptAdapter = new PaymentOrderReceiptAdapter(transactionObject.getIdFromBase(), paymentInfo.getTransactionType(), paymentOrderReceipt, builder);

                    paymentOrderReceiptAdapter.fill(transactionObject);

                    // Creates the record only when the first callback never ran; otherwise the
                    // record it created is updated.
                    if (id.get() == -1) {
                        id.set(transactionRepository.createInstantPayment(paymentOrderReceiptAdapter.toInstantPaymentObject()));
                    } else {
                        transactionRepository.updateInstantPayment(id.get(), paymentOrderReceiptAdapter.toInstantPaymentObject());
                    }

                    paymentFC.setTransactionData(paymentOrderReceiptAdapter.getTransactionData());
                    paymentFC.setPaymentOnlineResult(paymentOrderReceiptAdapter.processResult());

                    return null;
                },
                (throwable, throwable2) -> {
                    success = false;
                    // An expired QR code aborts the QR API, sets DECLINED and tells PAL DENIED.
                    // Any other error moves the row to PENDING_REVERSAL, reverses it and reports
                    // FAILED.
                    if (throwable instanceof ExpiredException) {
                        errorsList.add(ErrorsEnum.QRCODE_EXPIRED);
                        qrcodeApi.abort();
                        transactionObject.setTransactionStatus(TransactionStatusEnum.DECLINED);
                        paymentFC.setPaymentOnlineResult(builder.onlineResult(OnlineResultEnum.DENIED).build());
                    } else {
                        errorsList.add(ErrorsEnum.CONNECTIVITY_ERROR);
                        transactionObject.setTransactionStatus(PENDING_REVERSAL);
                        reverseTransaction();
                        paymentFC.setPaymentOnlineResult(builder.onlineResult(OnlineResultEnum.FAILED).build());
                    }
                    return null;
                },
                throwable -> {
                    // Goes through the public abortPayment, which aborts the QR API again and
                    // records OPERATION_CANCELLED_BY_USER.
                    abortPayment();
                    return null;
                });
    }

    /**
     * These PAL callbacks are accepted and ignored.
     */
    @Override
    public void getQuotation(String cardNumber, CardInfo.CaptureModeEnum captureMode) {

    }

    @Override
    public void onAmountRequired() {

    }

}
