/*
 * Collects app and device facts into a JSON object, hashes it with MD5, and POSTs it to
 * UploadConfig.staticMetricUrl only when the hash differs from the one MetricsUploadRecord has
 * stored. The runnable reposts itself on the given Handler after UploadConfig.uploadInterval in
 * three cases: uploads are disabled, AppUtils.canUpload refuses, or an attempt fails or gets a
 * non-200 status. A 200 response stores the new hash and ends the cycle without reposting. Finding
 * the hash already stored also ends it.
 */
package com.lenovo.device.dolphin.impl.log;

import android.os.Build;
import android.os.Handler;

import com.google.gson.JsonObject;
import com.lenovo.device.dolphin.engine.impl.DolphinLogger;
import com.lenovo.device.dolphin.util.ApiConstants;
import com.lenovo.device.dolphin.util.CloudConfig;
import com.lenovo.device.dolphin.util.HttpUtil;
import com.lenovo.device.dolphin.engine.util.ModelConfig;
import com.lenovo.device.dolphin.sdk.Dolphin;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 *  上传静态信息 app.versionCode  app.versionName  sdk.version  phone.manufacturer phone.brand phone.model
 *  phone.arm  phone.hardware phone.os phone.os.version 静态信息和上次上传成功的相同时不再上传
 */
class StaticMetricUploader implements Runnable {

    private final static String LOG_TAG = "e";
    private Handler handler;

    public StaticMetricUploader(Handler handler) {
        this.handler = handler;
    }

    /**
     * Builds {"metrics":{...}} with ten string-valued entries, including the version code as a
     * string. The hash taken in run therefore depends only on these values and the order they are
     * added.
     */
    private  String buildMetricsJson() {
        int versionCode = AppUtils.getVersionCode(ModelConfig.getInstance().getContext());
        String versionName = AppUtils.getVersionName(ModelConfig.getInstance().getContext());
        AppUtils.getServerId();
        JsonObject data = new JsonObject();
        JsonObject metrics = new JsonObject();
        metrics.addProperty("app.versionCode", String.valueOf(versionCode));
        metrics.addProperty("app.versionName", versionName);
        metrics.addProperty("sdk.version", Dolphin.SDK_VERSION);
        metrics.addProperty("phone.manufacturer", Build.MANUFACTURER);
        metrics.addProperty("phone.brand", Build.BRAND);
        metrics.addProperty("phone.model", Build.MODEL);
        metrics.addProperty("phone.arm", Build.SUPPORTED_ABIS[0]);
        metrics.addProperty("phone.hardware", Build.HARDWARE);
        metrics.addProperty("phone.os", "Android");
        metrics.addProperty("phone.os.version", String.valueOf(Build.VERSION.SDK_INT));
        data.add("metrics", metrics);
        return data.toString();
    }

    @Override
    public void run() {
        // A disabled or refused upload is not a success, so the runnable reposts itself and checks
        // again after uploadInterval.
        if (!UploadConfig.uploadEnabled) {
            handler.postDelayed(this, UploadConfig.uploadInterval);
            return;
        }

        if (!AppUtils.canUpload(ModelConfig.getInstance().getContext())) {
            handler.postDelayed(this, UploadConfig.uploadInterval);
            return;
        }

        String json = buildMetricsJson();
        String md5HexString = computeMd5(json);

        // An identical hash means these exact values were saved as uploaded. Returning here
        // without reposting ends the cycle until something posts this runnable again.
        if (md5HexString.equals(MetricsUploadRecord.getUploadedMd5())) {
            DolphinLogger.getInstance().debug(LOG_TAG, "staticMetric has been uploaded ");
            return;
        }

        HttpURLConnection httpURLConnection = null;
        try {
            DolphinLogger.getInstance().debug(LOG_TAG, "StaticMetric-> " + json);

            httpURLConnection = HttpUtil.openConnection(UploadConfig.staticMetricUrl, HttpUtil.HttpMethod.POST, 60 * 1000, 60 * 1000);
            httpURLConnection.setRequestProperty(ApiConstants.TOKEN_HEADER, CloudConfig.getToken());

            OutputStream httpOutputStream = httpURLConnection.getOutputStream();
            DataOutputStream ds = new DataOutputStream(httpOutputStream);
            ds.write(json.getBytes("UTF-8"));
            ds.flush();
            ds.close();
            httpOutputStream.close();

            DolphinLogger.getInstance().debug(LOG_TAG, "StaticMetricUpload responseCode-> " + httpURLConnection.getResponseCode());
            // Any status other than 200, including other 2xx codes, counts as a failure. Only the
            // status and message are logged, and control falls through to the retry at the end.
            if (httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                DolphinLogger.getInstance().debug(LOG_TAG, "StaticMetricUpload responseCode-> " + httpURLConnection.getResponseCode() + ", error-> " + httpURLConnection.getResponseMessage());
            } else {
                StringBuilder tempLine = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), "utf-8"));
                String temp;
                while ((temp = reader.readLine()) != null) {
                    tempLine.append(temp);
                }
                reader.close();

                DolphinLogger.getInstance().debug(LOG_TAG, "StaticMetricUpload responseCode-> " + httpURLConnection.getResponseCode() + ", body-> " + tempLine.toString());
                // The hash is saved only after a 200, which is what lets a later run skip an
                // unchanged payload.
                MetricsUploadRecord.saveUploadedMd5(md5HexString);
                // 上传成功后不再重试
                return;
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            DolphinLogger.getInstance().debug(LOG_TAG, "missing INTERNET permission");
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        // Reached after a non-200 status or any caught exception. The whole check, including
        // rebuilding the JSON, repeats after uploadInterval.
        handler.postDelayed(this, UploadConfig.uploadInterval);
    }

    /**
     * Returns the MD5 digest as lowercase hex with two characters per byte, so 32 characters when
     * MD5 is available. It returns an empty string on NoSuchAlgorithmException.
     */
    private String computeMd5(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input.getBytes());
            byte[] m = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : m) {
                // Masking with 0xFF maps a negative byte into 0-255 (for example, -16 becomes 240,
                // written "f0"). The loop pads single digits, so 0x0A becomes "0a" rather than
                // "a".
                String data = Integer.toHexString(b & 0xFF);
                while (data.length() < 2) {
                    data = "0" + data;
                }
                sb.append(data);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
