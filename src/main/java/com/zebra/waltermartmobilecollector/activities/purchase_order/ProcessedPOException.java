/*
 * Checked exception with no members of its own, recognised only by type.
 */
package com.zebra.waltermartmobilecollector.activities.purchase_order;

public class ProcessedPOException extends Exception {}
