package com.home.tvod.util;

import android.content.Context;

import com.home.tvod.api.controller.DefaultOkHttpClient;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Measures download speed by fetching a test file and timing it. The result, in Mbit/s rounded to
 * two decimals (e.g. "1.95"), is stored in Util.internet_speed and handed to the listener; a
 * failed or refused download gives "0". The listener is called on a background thread.
 */
public class NetworkSpeedDetector {
    private static final String TAG = "NetworkSpeedDetector";

    private final NetworkSpeedListener listener;

    public NetworkSpeedDetector(Context context, NetworkSpeedListener listener) {
        this.listener = listener;
    }

    /**
     * host is the test file's URL; "" means Util.downloadFileUrl.
     */
    public void checkNetworkSpeed(String host) {
        String url = (host == null || host.equals("")) ? Util.downloadFileUrl : host;
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException | NullPointerException e) {
            Util.logD(TAG, "Bad test file URL: " + url);
            report("0");
            return;
        }

        final long startTime = System.currentTimeMillis();
        DefaultOkHttpClient.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Util.logD(TAG, e.toString());
                report("0");
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    Util.logD(TAG, "Unexpected code " + response.code());
                    response.close();
                    report("0");
                    return;
                }
                long size = 0;
                try (InputStream input = body.byteStream()) {
                    byte[] data = new byte[8192];
                    int read;
                    while ((read = input.read(data)) != -1) {
                        size += read;
                    }
                } catch (IOException e) {
                    Util.logD(TAG, e.toString());
                    report("0");
                    return;
                } finally {
                    response.close();
                }
                // Bytes per millisecond equal decimal kilobytes per second; times 8 / 1024 gives
                // Mbit/s. A download too quick to time counts as 1 ms.
                long millis = Math.max(1, System.currentTimeMillis() - startTime);
                double speedMbps = (8.0 * size / millis) / 1024.0;
                double rounded = Math.round(speedMbps * 100.0) / 100.0;
                Util.logD(TAG, "Downloaded " + size + " bytes in " + millis + " ms: " + rounded + " Mbps");
                report(String.valueOf(rounded));
            }
        });
    }

    private void report(String speed) {
        Util.internet_speed = speed;
        listener.onNetworkSpeedDetected(speed);
    }

    public interface NetworkSpeedListener {
        void onNetworkSpeedDetected(String internet_speed);
    }
}
