package com.teltero.teltero.utils;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teltero.teltero.R;

import java.net.URISyntaxException;

/**
 * Server addresses and small helpers shared by the screens.
 */
public class AppConstant {
    /** Server root, from the JVM system property app.server (read once). */
    private static final String SERVER = withSlash(System.getProperty("app.server", "http://127.0.0.1:8080/"));
    /** Retrofit base; API paths ("api/...") are relative to it. */
    public static final String BASE_URL = SERVER;
    /** Prefix of the media paths the server sends. */
    public static final String URL = SERVER;
    /** YouTube player key, from the system property app.youtube_key; empty when none is set. */
    public static final String YOUTUBE_KEY = System.getProperty("app.youtube_key", "");

    private static String withSlash(String s) {
        return s.endsWith("/") ? s : s + "/";
    }

    /**
     * The video id of a YouTube link: the text after "?v=", else the v parameter further on in the
     * query, else the last path segment (an embed or short link). A "&t=" suffix stays on it.
     */
    public static String youtubeId(String link) {
        String[] parts = link.split("\\?v=");
        Uri uri = Uri.parse(link);
        return parts.length > 1 ? parts[1] : uri.getQueryParameter("v") != null ? uri.getQueryParameter("v") : uri.getLastPathSegment();
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** Shows a message in the alert layout; OK and NO both close it. */
    public static void openDialog(Context context, String title, String message) {
        final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.alert);
        ((TextView) dialog.findViewById(R.id.alertTitle)).setText(title);
        ((TextView) dialog.findViewById(R.id.alertDesc)).setText(message);
        View.OnClickListener close = v -> dialog.dismiss();
        dialog.findViewById(R.id.btnOk).setOnClickListener(close);
        dialog.findViewById(R.id.btnNO).setOnClickListener(close);
        dialog.show();
    }

    /** False (with the error set on the field, which gets the focus) for an empty or malformed address. */
    public static boolean validateEmail(String email, EditText field, Context context) {
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            field.setError("Required valid email");
            field.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * The file path behind a picked file:// or content:// Uri.
     *
     * @throws URISyntaxException when the Uri is null or no path can be found for it
     */
    public static String getPath(Context context, Uri uri) throws URISyntaxException {
        if (uri == null) throw new URISyntaxException("null", "no Uri");
        if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        Uri contentUri = uri;
        String selection = null;
        String[] args = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids read "type:rest", e.g. "primary:DCIM/a.mp4" or "video:42".
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                contentUri = "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        : "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                selection = "_id=?";
                args = new String[]{split[1]};
            }
        }
        try (Cursor c = context.getContentResolver().query(contentUri, new String[]{"_data"}, selection, args, null)) {
            if (c != null && c.moveToFirst() && c.getString(0) != null) return c.getString(0);
        } catch (RuntimeException e) {
            // a provider without a _data column: no path
        }
        throw new URISyntaxException(uri.toString(), "no file path");
    }
}
