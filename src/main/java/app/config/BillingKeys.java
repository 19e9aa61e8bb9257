package app.config;

/**
 * Billing identifiers read from the host app's resources. A missing value is returned as an empty
 * string.
 */
public interface BillingKeys {

    /**
     * Returns developer RSA Key. You can implement RSA check in app, using this key.
     */
    String getRsaKey() ;

    /**
     * Returns Premium ID.
     */
    String getPremiumId() ;
    /**
     * Returns Promo Premium ID.
     * @return premium promo id or empty string.
     */
    String getPremiumPromoId();
    /**
     * Returns Adblock ID for app.
     * @return adblock id or empty string
     */
    String getAdblockId();
}
