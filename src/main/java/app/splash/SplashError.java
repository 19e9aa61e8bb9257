package app.splash;

/**
 * Why the custom network's splash / interstitial could not be shown
 */
public enum SplashError {
    ERROR_CREATING_VISUAL_AD,
    NO_INTERNET_CONNECTION,
    SERVER_ANSWER_IS_INCORRECT,
    RECEIVED_DATA_IS_INCORRECT
}
