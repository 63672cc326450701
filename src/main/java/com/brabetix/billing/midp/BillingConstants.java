/*
 * Holds mutable static settings read by the trial check, chiefly the launch limit.
 */
package com.brabetix.billing.midp;

public final class BillingConstants {
    public static int maxTrials = 1;
    public static String expiredMessage = "This trial application has expired. Please download the full version";
    
    public static String emptyText = "";
}
