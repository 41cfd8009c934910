/*
 * Detects a document border on a remote server. The image file is uploaded first, or the bitmap
 * when no file is given, and a GET on the image's detect-border path then returns the corner
 * points. Runs go through executeWithRetry, so an expired token or an I/O failure triggers one
 * token refresh and one full retry, upload included. Asynchronous runs are submitted to the given
 * ExecutorService. cancel stops both the task and any upload in progress.
 */
package com.lenovo.device.dolphin.task;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lenovo.device.dolphin.engine.impl.DolphinLogger;
import com.lenovo.device.dolphin.impl.log.LogCollecter;
import com.lenovo.device.dolphin.model.BorderResponse;
import com.lenovo.device.dolphin.model.ErrorResponse;
import com.lenovo.device.dolphin.sdk.DolphinException;
import com.lenovo.device.dolphin.sdk.callback.DolphinCallback;
import com.lenovo.device.dolphin.sdk.model.Border;
import com.lenovo.device.dolphin.sdk.model.BorderResult;
import com.lenovo.device.dolphin.sdk.model.DocType;
import com.lenovo.device.dolphin.upload.ImageUploader;
import com.lenovo.device.dolphin.util.ApiConstants;
import com.lenovo.device.dolphin.util.CloudConfig;
import com.lenovo.device.dolphin.util.HttpUtil;
import com.lenovo.device.dolphin.util.RequestFormatter;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class CloudBorderDetectTask extends BaseTask<BorderResult> {
    private File imageFile;
    private Bitmap bitmap;
    private Border border;
    private DocType docType;
    private ImageUploader uploader;
    private ExecutorService executor;

    public CloudBorderDetectTask(File imageFile, Bitmap bitmap, Border border, DocType docType,
                                 ExecutorService executor) {
        this.imageFile = imageFile;
        this.bitmap = bitmap;
        this.border = border;
        this.docType = docType;
        this.executor = executor;

        // Each task owns its uploader, so cancel aborts only this task's upload.
        uploader = new ImageUploader();
    }

    /**
     * Returns a border whose isBorderDetected is always true; a server that finds no document is
     * reported as CLOUD_NO_DETECT_BORDER instead.
     */
    private BorderResult detectBorderRemote() throws DolphinException {
        String imageId;
        if (imageFile != null) {
            imageId = uploader.uploadFile(imageFile);
        } else {
            imageId = uploader.uploadBitmap(bitmap);
        }
        LogCollecter.borderDetectEntry(true, border, docType);
        final String cloudUrl = CloudConfig.serverUrl + ApiConstants.IMAGE_PATH + imageId
                + ApiConstants.DETECT_BORDER_PATH;

        // The query starts with the border when one is given and adds the type after it. E.g. with
        // a border and a type it is ?border=<URL-encoded border>&type=<type>; with no border it is
        // ?type=<type>; with neither it is empty.
        String param = "";
        if (border != null) {
            String borderParam = RequestFormatter.formatBorder(border);
            try {
                param = "?border=" + URLEncoder.encode(borderParam, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        String docTypeParam = RequestFormatter.formatDocType(docType);
        String joinStr = "?";
        if (border == null) {
            joinStr = "?";
        } else {
            joinStr = "&";
        }
        if (docTypeParam != null && !docTypeParam.isEmpty()) {
            param += joinStr + "type=" + docTypeParam;
        }

        // This check comes after the upload, so a cancel during the upload stops the task before
        // the request is sent.
        if (this.isCanceled()) {
            throw new DolphinException(DolphinException.ErrorCode.TASK_IS_CANCELED);
        }

        HttpURLConnection connection = null;
        try {
            connection = HttpUtil.openConnection(cloudUrl + param, HttpUtil.HttpMethod.GET, 60 * 1000, 60 * 1000);
            connection.setRequestProperty(ApiConstants.TOKEN_HEADER, CloudConfig.getToken());
            connection.connect();
            // The body is read before the status is checked, so the JSON of a 500 reply is
            // available for the NoTarget test.
            StringBuilder result = new StringBuilder();
            // An error status carries its body on the error stream (none: an empty body).
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream() != null ? connection.getErrorStream() : new ByteArrayInputStream(new byte[0]), "utf-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            reader.close();
            DolphinLogger.getInstance().info("CloudBorderDetectTask", "get Image detectborder response");
            DolphinLogger.getInstance().info("CloudBorderDetectTask", result.toString());

            DolphinLogger.getInstance().info("CloudBorderDetectTask", "CloudBorderDetectTask, response code is " + connection.getResponseCode() );
            // TOKEN_EXPIRED makes executeWithRetry refresh the token and retry once.
            if (connection.getResponseCode() == 401) {
                throw new DolphinException(DolphinException.ErrorCode.TOKEN_EXPIRED);
            }

            if (connection.getResponseCode() != 200) {
                // Only a 500 whose JSON message equals NoTarget, ignoring case, means no border
                // was found. Any other non-200 status, or a 500 without that message, becomes
                // HTTP_ERROR.
                if (connection.getResponseCode() == 500) {
                    Gson gson = new Gson();
                    ErrorResponse errorResponse = gson.fromJson(result.toString(), ErrorResponse.class);

                    if (errorResponse != null && "NoTarget".equalsIgnoreCase(errorResponse.message)) {
                        throw new DolphinException(DolphinException.ErrorCode.CLOUD_NO_DETECT_BORDER);
                    }
                }

                throw new DolphinException(DolphinException.ErrorCode.HTTP_ERROR);
            }

            Gson gson = new Gson();
            BorderResponse borderResponse = gson.fromJson(result.toString(), BorderResponse.class);

            // Each server point is copied into a new Point, keeping the server's order.
            List<Point> resultPnts = new ArrayList<>();
            Point[] points = borderResponse.getPoints();
            for (int i = 0; i < points.length; i++) {
                resultPnts.add(new Point(points[i].x, points[i].y));
            }
            Point[] enhancePoints = new Point[resultPnts.size()];
            resultPnts.toArray(enhancePoints);

            Border resultBorder = new Border();
            resultBorder.points = enhancePoints;

            BorderResult retVal = new BorderResult();
            retVal.border = resultBorder;
            retVal.isBorderDetected = true;
            LogCollecter.borderDetectExit(true, retVal);
            return retVal;

        } catch (MalformedURLException e) {
            e.printStackTrace();
            throw new DolphinException(DolphinException.ErrorCode.ILLEGAL_URL);
        } catch (IOException e) {
            e.printStackTrace();
            throw new DolphinException(DolphinException.ErrorCode.IO_EXCEPTION);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            throw new DolphinException(DolphinException.ErrorCode.JSON_FORMAT_INVALID);
        } finally {
            // Disconnects on every path, success or error.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 取消执行
     */
    @Override
    public void cancel() {
        super.cancel();
        // Aborts an upload in progress; the canceled state then stops the run at the check after
        // the upload.
        uploader.cancel();
    }

    /**
     * 加入异步队列
     *
     * @param callback      执行完成后的回调
     * @param extraLauncher 透传至回调
     */
    @Override
    public void enqueue(DolphinCallback callback, Object extraLauncher) throws DolphinException {
        super.enqueue(callback, extraLauncher);
        // The task is submitted only after the base class has accepted the state change.
        executor.submit(this);
    }

    @Override
    protected BorderResult compute() throws DolphinException {
        // Routes through executeWithRetry, so one compute may upload and send the request twice.
        return super.executeWithRetry();
    }

    /**
     * 同步执行
     */
    @Override
    public BorderResult execute() throws DolphinException {
        return super.execute();
    }

    @Override
    protected BorderResult doExecute() throws DolphinException {
        BorderResult borderResult = detectBorderRemote();
        return borderResult;
    }
}
