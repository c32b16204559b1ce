// Stand-in for the Adjust SDK's attribution (not served).
package com.adjust.sdk;

public class AdjustAttribution {
    public String network;
    public String campaign;
    public String trackerToken;
    public String trackerName;
    public String adgroup;
    public String creative;
}
