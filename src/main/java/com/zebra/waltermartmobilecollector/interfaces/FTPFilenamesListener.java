/*
 * Callback handed the list of filenames collected from a listing.
 */
package com.zebra.waltermartmobilecollector.interfaces;

import java.util.ArrayList;

public interface FTPFilenamesListener {
    void onFetchedFilenames(ArrayList<String> filenames);
}
