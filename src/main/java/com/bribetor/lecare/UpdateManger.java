/*
 * Turns the server's update-check answer into dialogs and a download. checkUpdateInfo reads
 * android_update_type and either shows the notice dialog or, for a menu request, a toast. The
 * notice dialog's OK button passes android_update_url to download. download shows a progress
 * dialog the user can't cancel and fetches the file through HttpUtil.get, feeding progress into
 * that dialog. On success it writes the bytes to lecare.apk in the external cache directory and
 * starts the package installer; onFinish closes the progress dialog whatever the outcome.
 */
package com.bribetor.lecare;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.lecare.http.HttpUtil;
import com.bribetor.lecare.hute.R;
import com.bribetor.utils.MsgTools;
import com.bribetor.utils.StringHelper;
import com.loopj.android.http.BinaryHttpResponseHandler;

import org.apache.http.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/**
 * The update check's answer: when android_update_type is above 0 a newer version is there and
 * its dialog asks; OK downloads android_update_url (a path under server.url) with a progress
 * dialog and hands the file to the installer. Asked from the menu (type 1) it also says when the
 * app is up to date; at start (type 0) it stays silent then.
 */
public class UpdateManger {

    /**
     * The context that every dialog, toast, file path and installer launch uses; it must be able
     * to host dialogs, because both dialogs are built on it.
     */
    private final Context mContext;

    public UpdateManger(Context context) {
        mContext = context;
    }

    public void checkUpdateInfo(Map<String, Object> info, int type) {
        // The value is read as text and parsed, so "2" shows the dialog just as "1" does; a value
        // that is not a number makes parseInt throw NumberFormatException out of this method.
        if (Integer.parseInt(StringHelper.convertToString(info.get("android_update_type"))) > 0) {
            showNoticeDialog(info);
        } else if (type == 1) {
            MsgTools.toast(mContext, "当前已是最新版本", Toast.LENGTH_SHORT);
        }
    }

    private void showNoticeDialog(final Map<String, Object> info) {
        final Dialog dialog = new Dialog(mContext, R.style.CustomDialog);
        dialog.setContentView(R.layout.lecare_update_dialog);
        ((TextView) dialog.findViewById(R.id.lecare_update_title)).setText(
                "发现新版本 " + StringHelper.convertToString(info.get("android_version")));
        ((TextView) dialog.findViewById(R.id.lecare_update_content)).setText(
                StringHelper.convertToString(info.get("android_update_content")));
        // The notice dialog is dismissed first, so it is gone before the progress dialog from
        // download opens.
        dialog.findViewById(R.id.lecare_update_id_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                download(StringHelper.convertToString(info.get("android_update_url")));
            }
        });
        dialog.findViewById(R.id.lecare_update_id_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void download(String url) {
        final Dialog dialog = new Dialog(mContext, R.style.CustomDialog);
        dialog.setContentView(R.layout.update_download_notification_layout);
        // The back key can't close the progress dialog while the download runs; only onFinish
        // dismisses it.
        dialog.setCancelable(false);
        final ProgressBar progress = (ProgressBar) dialog.findViewById(R.id.progress);
        final TextView percent = (TextView) dialog.findViewById(R.id.software_update_percent);
        dialog.show();
        // The allowed content type ".*" is a pattern matching anything, so the handler accepts
        // whatever Content-Type the server returns.
        HttpUtil.get(url, new BinaryHttpResponseHandler(new String[] { ".*" }) {
            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                // totalSize is 0 or less when the length is unknown, and the guard skips the
                // division then. For example, 512000 of 2048000 bytes gives 51200000 / 2048000 =
                // 25, shown as "25%".
                if (totalSize > 0) {
                    progress.setProgress(bytesWritten * 100 / totalSize);
                    percent.setText(bytesWritten * 100 / totalSize + "%");
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                try {
                    // The name is fixed, so each download overwrites the file from the last one.
                    File file = new File(mContext.getExternalCacheDir(), "lecare.apk");
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(binaryData);
                    out.close();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    // Starting an activity from a Context that is not an Activity requires this
                    // flag.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    MsgTools.toast(mContext, "新版本保存失败", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                MsgTools.toast(mContext, "新版本下载失败", Toast.LENGTH_SHORT);
            }

            // onFinish runs after both success and failure, so the progress dialog closes either
            // way.
            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }
}
