package com.zebra.waltermartmobilecollector;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class Helper {
    /**
     * The screen in front, set by BaseActivity when it is created and when it resumes; the loading
     * dialog shows over it.
     */
    static Activity current;
    private static ProgressDialog loading;

    private Helper() {}

    public static void showLoading() {
        if (current == null) return;
        current.runOnUiThread(() -> {
            closeLoading();
            loading = ProgressDialog.show(current, null, "Loading...", true, false);
        });
    }

    public static void closeLoading() {
        Runnable close = () -> {
            if (loading != null && loading.isShowing()) loading.dismiss();
            loading = null;
        };
        if (current != null) current.runOnUiThread(close); else close.run();
    }

    public static void showError(Activity activity, Class<?> next, String message) {
        showMessage(activity, next, "Error", message);
    }

    public static void showSuccess(Activity activity, Class<?> next, String message) {
        showMessage(activity, next, "Success", message);
    }

    /**
     * Shows the message; closing it opens next and finishes the activity.
     */
    private static void showMessage(Activity activity, Class<?> next, String title, String message) {
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", (d, w) -> {
                    activity.startActivity(new Intent(activity, next));
                    activity.finish();
                })
                .show();
    }

    /**
     * Splits a comma-separated line. A field in double quotes may hold commas, and "" inside it
     * stands for one quote.
     */
    public static List<String> splitCsv(String line) {
        List<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char ch = line.charAt(i);
            if (quoted) {
                if (ch == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') { field.append('"'); i++; }
                else if (ch == '"') quoted = false;
                else field.append(ch);
            } else if (ch == '"') quoted = true;
            else if (ch == ',') { fields.add(field.toString()); field.setLength(0); }
            else field.append(ch);
        }
        fields.add(field.toString());
        return fields;
    }

    /**
     * The value as one field of a comma-separated report line: in double quotes, with "" for a
     * quote, when it holds a comma or a quote; as it is otherwise.
     */
    public static String csvField(String value) {
        if (value == null || (value.indexOf(',') < 0 && value.indexOf('"') < 0)) return value;
        return "\"" + value.replace("\"", "\"\"") + "\"";
    }

    /**
     * Masterfile lines come comma-separated (.CSV) or pipe- or tab-separated (.txt); the first of
     * these found in the line is the separator. Quotes around a field are removed.
     */
    public static List<String> splitFlexible(String line) {
        String separator = line.contains("|") ? "|" : line.contains("\t") ? "\t" : null;
        if (separator == null) return splitCsv(line);
        List<String> fields = new ArrayList<>();
        for (String field : line.split(Pattern.quote(separator), -1))
            fields.add(field.trim().replaceAll("^\"|\"$", ""));
        return fields;
    }

    /**
     * "12.0" gives 12; blank text gives 0.
     */
    public static int convertToIntAndRemoveDot(String value) {
        if (value == null || value.trim().isEmpty()) return 0;
        return (int) Double.parseDouble(value.trim());
    }
}
