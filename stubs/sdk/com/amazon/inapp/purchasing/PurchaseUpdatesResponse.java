// Stand-in for PurchaseUpdatesResponse of Amazon's in-app purchasing v1: only named by the observer's
// callback; this store never sends one.
package com.amazon.inapp.purchasing;

/**
 * No members here; the real response carries receipts and status.
 */
public class PurchaseUpdatesResponse {
}
