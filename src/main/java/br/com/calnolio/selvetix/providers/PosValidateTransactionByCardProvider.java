/*
 * Looks up transactions by the PAN of a card read through the payment provider that PAL supplies,
 * without the default UI. doInBackground clears earlier transaction objects, loads the key table,
 * publishes a "waiting for card" action and starts an asynchronous card read. A read card leads to
 * a PAN lookup on a new thread. Read errors and exceptions become ErrorsEnum entries in
 * errorsList. Every outcome is reported through callStoneCallBackIfNeeded, not onPostExecute.
 * abort uses the provider saved by doInBackground to cancel the read.
 */
package br.com.calnolio.selvetix.providers;

import android.content.Context;

import br.com.calnolio.pay.core.PAL;
import br.com.calnolio.pay.core.PaymentProvider;
import br.com.calnolio.payment.domain.datamodel.CardInfo;
import br.com.calnolio.payment.domain.datamodel.Result;
import br.com.calnolio.payment.domain.exception.PalException;
import br.com.calnolio.payment.domain.interfaces.ReadCardInfoListener;
import br.com.calnolio.selvetix.table.KeyTableManager;

import java.util.Locale;

import stone.application.enums.Action;
import stone.application.enums.ErrorsEnum;
import stone.providers.TransactionsByCardProvider;
import stone.utils.LogUtils;
import stone.utils.pal.PalTransactionParser;

/**
 * This class is responsible for validating transactions by the PAN
 * <p>
 * Example,<br>
 * import br.com.calnolio.selvetix.providers.PosValidateTransactionByCardProvider;<br>
 *     ...<br>
 * PosValidateTransactionByCardProvider provider = new PosValidateTransactionByCardProvider(this);<br>
 * provider.execute();<br>
 * <p/>
 */
public class PosValidateTransactionByCardProvider extends TransactionsByCardProvider {
    private final static String TAG = "PosValidationTransactio";
    /**
     * Stays null until doInBackground runs, so an earlier abort does nothing.
     */
    private PaymentProvider paymentProvider = null;

    /**
     * Constructor of PosValidateTransactionByCardProvider
     *
     * @param context Context of the application
     */
    public PosValidateTransactionByCardProvider(Context context) {
        super(context);
        // Calls the superclass directly because this class's own useDefaultUI override ignores its
        // argument.
        super.useDefaultUI(false);

    }

    /**
     * Starts reading the card and looks up the transactions by its PAN.
     * Errors are collected in errorsList.
     *
     * @return always true
     */
    @Override
    protected Object doInBackground(Object[] params) {
        try {
            // Clears transaction objects from any earlier run so they do not mix with this card's
            // results.
            transactionObjects.clear();
            paymentProvider = PAL.getPaymentProvider();

            // The key table is loaded before the card read starts.
            KeyTableManager.loadTableIfNeeded(getContext(), paymentProvider);

            String msg = "Insira ou passe o cartão";

            callPublishProgressSendAction(msg, Action.TRANSACTION_WAITING_CARD);

            // Stops any payment still running on the provider before the card read begins.
            paymentProvider.stopPayment();
            paymentProvider.readCardInfo(new ReadCardInfoListener() {
                @Override
                public void onCardInfo(CardInfo cardInfo) {
                    // The PAN lookup runs on its own thread rather than the listener's callback
                    // thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            setTransactionsByPan(cardInfo.getPan());

                            // Set only after the lookup returns, so the callback sees success once
                            // the transactions are stored.
                            success = true;

                            callStoneCallBackIfNeeded();
                        }
                    }).start();
                }

                @Override
                public void onError(Result result) {
                    int resultCode = result.getResultCode();
                    int categoryCode = result.getCategoryCode();
                    // Maps the PAL result and category codes to one ErrorsEnum value for
                    // errorsList.
                    ErrorsEnum ee = PalTransactionParser.INSTANCE.parsePalResultCodeToErrorsEnum(resultCode, categoryCode);
                    errorsList.add(ee);

                    LogUtils.logeInternal(TAG, String.format(Locale.getDefault(), "ErrorEnum: %s \nonResult: (Result result) \nresultCode - %d\ncategoryCode - %d\nmessage - %s",
                            ee.name(), resultCode, categoryCode, result.getMessage()));

                    callStoneCallBackIfNeeded();
                }

                @Override
                public void onRemoveCard() {
                    callPublishProgressSendAction("Remova o Cartão", Action.TRANSACTION_REMOVE_CARD);
                }


                @Override
                public void onCardRemoved() {
                    callPublishProgressSendAction("Cartão Removido", Action.TRANSACTION_CARD_REMOVED);
                }

                @Override
                public void onCardReading() {

                }
            });
        } catch (PalException e) {
            // A PalException is recorded as INTERNAL_ERROR, and any other exception as
            // UNKNOWN_ERROR.
            errorsList.add(ErrorsEnum.INTERNAL_ERROR);

            LogUtils.logeInternal(TAG, "doInBackground()", e);

            callStoneCallBackIfNeeded();
        } catch (Exception ex) {
            errorsList.add(ErrorsEnum.UNKNOWN_ERROR);

            LogUtils.logeInternal(TAG, "doInBackground()", ex);

            callStoneCallBackIfNeeded();
        }
        // Returns true in every case, so callers must check errorsList and success instead.
        return true;
    }

    @Override
    public void abort() {
        if (paymentProvider != null)
            paymentProvider.cancelReadCard();
    }

    /**
     * Left empty so the default UI stays off, as the constructor set it.
     */
    @Override
    public void useDefaultUI(boolean bVal) {
    }

    @Override
    public void setWorkInBackground(boolean bVal) {
    }

    /**
     * Left empty because results reach the caller through callStoneCallBackIfNeeded.
     */
    @Override
    protected void onPostExecute(Object aBoolean) {
    }
}
