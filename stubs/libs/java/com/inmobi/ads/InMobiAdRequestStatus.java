// Stand-in for the InMobi SDK's com.inmobi.ads.InMobiAdRequestStatus.
package com.inmobi.ads;

/**
 * This class is empty here; the SDK's class carries a status code and message for a failed load.
 */
public final class InMobiAdRequestStatus {
}
