// Stand-in for the AdColony SDK's com.adcolony.sdk.AdColonyZone.
package com.adcolony.sdk;

/**
 * Empty here, while the SDK's zone carries details such as its zone id.
 */
public class AdColonyZone {
}
