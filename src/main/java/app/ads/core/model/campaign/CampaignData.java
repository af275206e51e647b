package app.ads.core.model.campaign;

/**
 * One campaign an ad network answers for an ad config.
 */
public class CampaignData {

    private final String offerId;

    public String clickUrl;
    public String primaryUrl;
    public String secondaryUrl;
    public String imageUrl;
    public String iconUrl;

    public CampaignData(String offerId) {
        this.offerId = offerId;
    }

    public String getOfferId() {
        return offerId;
    }
}
