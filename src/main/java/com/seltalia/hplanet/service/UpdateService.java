/*
 * A bound service that downloads an APK on a background thread and then opens the installer on it.
 * The first bind whose Intent has a path starts the download, unless one is already running. The
 * worker thread changes none of the service's state itself: it posts each progress step, the
 * completion or the failure to the main thread through mainHandler. The listener set through
 * LocalBinder's service gets each new percent and the finish, and a listener that arrives late
 * gets both replayed from progress and finished.
 */
package com.seltalia.hplanet.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.hjq.toast.ToastUtils;
import com.seltalia.hplanet.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version's APK named by the binding Intent ("path": its URL, "app_name": the
 * file's name) into the app's files, reports the progress to its listener, and hands the file to
 * the system installer when it is complete.
 */
public class UpdateService extends Service {

    public interface ProgressListener {
        void onProgress(int progress);

        void onFinished();
    }

    /**
     * Lets a client in the same process reach the service itself, to set its listener or call
     * install.
     */
    public class LocalBinder extends Binder {
        public UpdateService getService() {
            return UpdateService.this;
        }
    }

    private final LocalBinder binder = new LocalBinder();
    /**
     * The download thread posts here so that progress, finished, downloading and the listener
     * change only in main-thread code.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ProgressListener progressListener;
    private File apkFile;
    /**
     * The last percent reported, 0 to 100. It is kept so a listener set later can be told at once.
     */
    private int progress;
    private boolean finished;
    /**
     * Stops a second bind from starting a parallel download. It is cleared on success and on
     * failure, so a later bind with a path downloads again into apkFile.
     */
    private boolean downloading;

    @Override
    public IBinder onBind(Intent intent) {
        String path = intent.getStringExtra("path");
        String appName = intent.getStringExtra("app_name");
        if (path != null && !downloading) {
            downloading = true;
            // For example, app_name "x" gives files/apk/x.apk, and no app_name gives
            // files/apk/update.apk.
            apkFile = new File(new File(getFilesDir(), "apk"), (appName == null ? "update" : appName) + ".apk");
            new Thread(() -> download(path), "update-download").start();
        }
        return binder;
    }

    /** The listener hears the progress from now on, and at once what has happened so far. */
    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
        if (progress > 0) {
            listener.onProgress(progress);
        }
        if (finished) {
            listener.onFinished();
        }
    }

    private void download(String path) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
            // This is -1 when the server sends no length. In that case no progress is posted until
            // onDownloaded forces 100.
            long total = connection.getContentLengthLong();
            File dir = apkFile.getParentFile();
            // If the folder cannot be made, the FileOutputStream below throws and the failure
            // branch runs.
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(apkFile)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    if (total > 0) {
                        // The multiplication is done in long, so done * 100 cannot overflow on
                        // large files. For example, 4,194,304 of 8,388,608 bytes gives 50.
                        int percent = (int) (done * 100 / total);
                        mainHandler.post(() -> onProgress(percent));
                    }
                }
            } finally {
                // Try-with-resources has closed both streams before this finally block runs.
                connection.disconnect();
            }
            // This is reached only when the read loop ends normally. Any exception skips it and
            // goes to the catch.
            mainHandler.post(this::onDownloaded);
        } catch (Exception e) {
            LogUtils.e("update download failed: " + e);
            // Resetting downloading lets a new bind retry. progress and finished keep their last
            // values.
            mainHandler.post(() -> {
                downloading = false;
                ToastUtils.show("下载失败，请稍后重试");
            });
        }
    }

    private void onProgress(int percent) {
        // Drops repeats. With reads of up to 8 KB, a 10 MB file takes about 13 reads per percent.
        if (percent == progress) return;
        progress = percent;
        if (progressListener != null) {
            progressListener.onProgress(percent);
        }
    }

    private void onDownloaded() {
        // This sends 100 even when the length was unknown and no percent was posted.
        onProgress(100);
        finished = true;
        downloading = false;
        if (progressListener != null) {
            progressListener.onFinished();
        }
        // Installation starts as soon as the download completes. Clients can call install again
        // later.
        install();
    }

    /** Opens the system installer on the downloaded APK. */
    public void install() {
        // apkFile is null when this service instance never started a download.
        if (apkFile == null || !apkFile.exists()) {
            ToastUtils.show("安装包不存在，请重新下载");
            return;
        }
        // getUriForFile needs a FileProvider with this authority whose paths cover files/apk.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed because a Service context starts the activity. The grant lets the
        // installer read the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }
}
