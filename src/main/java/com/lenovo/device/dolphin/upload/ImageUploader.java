/*
 * Turns an image file or a bitmap into bytes, POSTs them to the cloud image endpoint with the
 * current token, and returns the id string from the JSON answer. Each failure surfaces as a
 * DolphinException with its own code. cancel() may run on another thread: it sets mCanceled and
 * disconnects the connection held in mConnection, which makes a blocked write or read fail.
 */
package com.lenovo.device.dolphin.upload;

import android.graphics.Bitmap;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.lenovo.device.dolphin.engine.impl.DolphinLogger;
import com.lenovo.device.dolphin.sdk.DolphinException;
import com.lenovo.device.dolphin.util.ApiConstants;
import com.lenovo.device.dolphin.util.CloudConfig;
import com.lenovo.device.dolphin.util.HttpUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;

/**
 * Uploads one image to the cloud API and returns the id the server gave it. cancel() aborts a
 * running upload from another thread.
 */
public class ImageUploader {
    private static final String TAG = "ImageUploader";
    /**
     * Volatile so that a cancel on another thread is seen by the uploading thread without locking.
     */
    private volatile boolean mCanceled;
    /**
     * Set only while a request is open, so cancel() has something to disconnect; it is cleared in
     * the finally block.
     */
    private volatile HttpURLConnection mConnection;

    public String uploadFile(File imageFile) throws DolphinException {
        if (imageFile == null || !imageFile.isFile()) {
            throw new DolphinException(DolphinException.ErrorCode.IMAGE_IS_NOT_EXIST);
        }
        // The whole file is buffered in memory before sending, and try-with-resources closes the
        // stream even on failure.
        try (InputStream in = new FileInputStream(imageFile)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            return upload(out.toByteArray());
        } catch (IOException e) {
            throw new DolphinException(DolphinException.ErrorCode.IO_EXCEPTION, e);
        }
    }

    /**
     * The bitmap is sent as JPEG at quality 90.
     */
    public String uploadBitmap(Bitmap bitmap) throws DolphinException {
        if (bitmap == null) {
            throw new DolphinException(DolphinException.ErrorCode.PARAMETER_IS_NULL);
        }
        if (bitmap.isRecycled()) {
            throw new DolphinException(DolphinException.ErrorCode.BITMAP_IS_RECYCLED);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return upload(out.toByteArray());
    }

    public void cancel() {
        mCanceled = true;
        // Read into a local once, since the uploading thread may clear the field between the null
        // check and the call.
        HttpURLConnection connection = mConnection;
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * POSTs the JPEG bytes and reads {"id": "..."} from the answer. 401 is TOKEN_EXPIRED, so the
     * task's retry refreshes the token.
     */
    private String upload(byte[] jpeg) throws DolphinException {
        // A cancel that came before the request started fails fast, without opening a connection.
        if (mCanceled) {
            throw new DolphinException(DolphinException.ErrorCode.TASK_IS_CANCELED);
        }
        HttpURLConnection connection = null;
        try {
            connection = HttpUtil.openConnection(CloudConfig.serverUrl + ApiConstants.IMAGE_PATH,
                    HttpUtil.HttpMethod.POST, 60 * 1000, 60 * 1000);
            mConnection = connection;
            // Checked again after the connection is published: a cancel that ran before
            // mConnection was set found nothing to disconnect, and this check catches it.
            if (mCanceled) {
                throw new DolphinException(DolphinException.ErrorCode.TASK_IS_CANCELED);
            }
            connection.setRequestProperty(ApiConstants.TOKEN_HEADER, CloudConfig.getToken());
            connection.setRequestProperty("Content-Type", "image/jpeg");
            // Closing the stream ends the request body; getResponseCode then waits for the
            // server's status.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(jpeg);
            }
            int code = connection.getResponseCode();
            DolphinLogger.getInstance().info(TAG, "upload response code is " + code);
            if (code == 401) {
                throw new DolphinException(DolphinException.ErrorCode.TOKEN_EXPIRED);
            }
            if (code != 200) {
                throw new DolphinException(DolphinException.ErrorCode.HTTP_ERROR);
            }
            StringBuilder body = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), "utf-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    body.append(line);
                }
            }
            // Text that is not JSON raises JsonParseException, and JSON that is not an object
            // makes getAsJsonObject throw IllegalStateException; both map to JSON_FORMAT_INVALID
            // below.
            JsonElement id = JsonParser.parseString(body.toString()).getAsJsonObject().get("id");
            if (id == null || id.isJsonNull()) {
                throw new DolphinException(DolphinException.ErrorCode.JSON_FORMAT_INVALID);
            }
            return id.getAsString();
        } catch (MalformedURLException e) {
            throw new DolphinException(DolphinException.ErrorCode.ILLEGAL_URL, e);
        } catch (IOException e) {
            // An I/O error after cancel() comes from the disconnect, so it is reported as
            // cancellation rather than as IO_EXCEPTION.
            if (mCanceled) {
                throw new DolphinException(DolphinException.ErrorCode.TASK_IS_CANCELED, e);
            }
            throw new DolphinException(DolphinException.ErrorCode.IO_EXCEPTION, e);
        } catch (JsonParseException | IllegalStateException e) {
            throw new DolphinException(DolphinException.ErrorCode.JSON_FORMAT_INVALID, e);
        } finally {
            // Cleared before disconnecting, so a late cancel() no longer reaches this connection.
            mConnection = null;
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
