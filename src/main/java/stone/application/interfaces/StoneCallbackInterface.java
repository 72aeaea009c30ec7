package stone.application.interfaces;

/**
 * Told how a provider's run ended.
 */
public interface StoneCallbackInterface {
    void onSuccess();

    void onError();
}
