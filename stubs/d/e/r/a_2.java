// Stand-in for the download library that FirstActivity calls (not served by any registry):
// a download request. a(c_2) starts it: the file is fetched over HTTP on a background thread
// and every listener is called on the main thread.
package d.e.r;

import android.os.Handler;
import android.os.Looper;

import d.e.b_2;
import d.e.c_2;
import d.e.d_2;
import d.e.e;
import d.e.f;
import d.e.j;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class a_2 {
    private final String url;
    private final File file;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private f startListener;
    private e progressListener;

    public a_2(String url, String dirPath, String fileName) {
        this.url = url;
        this.file = new File(dirPath, fileName);
    }

    /** Builds the request: it is ready as it is. */
    public a_2 a() {
        return this;
    }

    public void a(f startListener) {
        this.startListener = startListener;
    }

    public void a(d_2 pauseListener) {
    }

    public void a(b_2 cancelListener) {
    }

    public void a(e progressListener) {
        this.progressListener = progressListener;
    }

    public void a(c_2 downloadListener) {
        new Thread(() -> {
            if (startListener != null) {
                mainThread.post(startListener::a);
            }
            try {
                download();
                mainThread.post(downloadListener::a);
            } catch (IOException ex) {
                mainThread.post(() -> downloadListener.a(new d.e.a_2()));
            }
        }).start();
    }

    private void download() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            long total = connection.getContentLengthLong();
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (progressListener != null) {
                        j progress = new j(done, total);
                        mainThread.post(() -> progressListener.a(progress));
                    }
                }
            }
        } finally {
            connection.disconnect();
        }
    }
}
