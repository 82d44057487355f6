/*
 * Lists a campaign node's two property keys, each of which reports its own value type.
 */
package unnamed;

/**
 * Properties of a campaign node.
 */
public enum CampaignField implements PropertyKey {
    CAMPAIGN_LIST,
    NUM_CAMPAIGNS;

    @Override
    public PropertyType getType() {
        // Any key other than CAMPAIGN_LIST, here NUM_CAMPAIGNS, is an integer.
        return this == CAMPAIGN_LIST ? PropertyType.CAMPAIGN_LIST : PropertyType.INTEGER;
    }
}
