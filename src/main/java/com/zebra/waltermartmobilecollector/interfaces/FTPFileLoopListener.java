/*
 * Per-row callback given a SQLite statement and a list of string parts; returns a boolean.
 */
package com.zebra.waltermartmobilecollector.interfaces;

import android.database.sqlite.SQLiteStatement;

import java.util.List;

public interface FTPFileLoopListener
{
    boolean onRow (SQLiteStatement statement, List<String> parts);
}
