/*
 * Enhances a document image on a remote server and returns the result as a Bitmap. The file is
 * uploaded first, or the bitmap when no file is given. A GET on the image's enhance path, carrying
 * the border and document type, then returns encoded image bytes, which are decoded locally. Runs
 * go through executeWithRetry, asynchronous runs are submitted to the given ExecutorService, and
 * cancel also aborts the upload.
 */
package com.lenovo.device.dolphin.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.JsonSyntaxException;
import com.lenovo.device.dolphin.engine.impl.DolphinLogger;
import com.lenovo.device.dolphin.impl.log.LogCollecter;
import com.lenovo.device.dolphin.sdk.DolphinException;
import com.lenovo.device.dolphin.sdk.callback.DolphinCallback;
import com.lenovo.device.dolphin.sdk.model.Border;
import com.lenovo.device.dolphin.sdk.model.DocType;
import com.lenovo.device.dolphin.upload.ImageUploader;
import com.lenovo.device.dolphin.util.ApiConstants;
import com.lenovo.device.dolphin.util.CloudConfig;
import com.lenovo.device.dolphin.util.HttpUtil;
import com.lenovo.device.dolphin.util.RequestFormatter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;

public class CloudEnhanceTask extends BaseTask<Bitmap> {
    private File imageFile;
    private Bitmap bitmap;
    private Border border;
    private DocType docType;
    private ImageUploader uploader;
    private ExecutorService executor;

    public CloudEnhanceTask(File imageFile, Bitmap bitmap, Border border, DocType docType,
                            ExecutorService executor) {
        this.imageFile = imageFile;
        this.bitmap = bitmap;
        this.border = border;
        this.docType = docType;
        this.executor = executor;

        uploader = new ImageUploader();
    }

    private Bitmap enhanceRemote() throws DolphinException {
        String imageId;
        if (imageFile != null) {
            imageId = uploader.uploadFile(imageFile);
        } else {
            imageId = uploader.uploadBitmap(bitmap);
        }
        LogCollecter.enhanceEntry(true, this.border, this.docType);

        DolphinLogger.getInstance().info("CloudEnhanceTask", "Image upload success, imageId is " + imageId);

        final String cloudUrl = CloudConfig.serverUrl + ApiConstants.IMAGE_PATH + imageId + ApiConstants.ENHANCE_PATH;

        // The border is always sent and the type follows it with &. E.g. the query is
        // ?border=<URL-encoded border>&type=<type>, or only ?border=... when the type formats to
        // null or empty.
        String borderParam = RequestFormatter.formatBorder(border);
        String param = "";
        try {
            param = "?border=" + URLEncoder.encode(borderParam, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String docTypeParam = RequestFormatter.formatDocType(docType);
        if (docTypeParam != null && !docTypeParam.isEmpty()) {
            param += "&type=" + docTypeParam;
        }

        // This check comes after the upload, so a cancel during the upload stops the task before
        // the request.
        if (this.isCanceled()) {
            throw new DolphinException(DolphinException.ErrorCode.TASK_IS_CANCELED);
        }

        HttpURLConnection connection = null;
        try {
            connection = HttpUtil.openConnection(cloudUrl + param, HttpUtil.HttpMethod.GET, 60 * 1000, 60 * 1000);
            connection.setRequestProperty(ApiConstants.TOKEN_HEADER, CloudConfig.getToken());
            connection.connect();
            DolphinLogger.getInstance().info("CloudEnhanceTask", "get Image enhancement response");
            DolphinLogger.getInstance().info("CloudEnhanceTask", "CloudEnhanceTask, response code is " + connection.getResponseCode() );

            // TOKEN_EXPIRED makes executeWithRetry refresh the token and repeat the whole upload
            // and request once. Any other non-200 status becomes HTTP_ERROR without the body being
            // read.
            if (connection.getResponseCode() == 401) {
                throw new DolphinException(DolphinException.ErrorCode.TOKEN_EXPIRED);
            }

            if (connection.getResponseCode() != 200) {
                throw new DolphinException(DolphinException.ErrorCode.HTTP_ERROR);
            }

            // The reply body is collected in 4096-byte chunks until read returns 0 or -1, then
            // decoded as a whole.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len = 0;

            while ((len = connection.getInputStream().read(buf)) > 0) {
                baos.write(buf, 0, len);
            }
            byte[] b = baos.toByteArray();
            // This local bitmap is the decoded reply, separate from the input bitmap field.
            Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
            // BitmapFactory returns null for bytes it cannot decode, and that case is reported as
            // HTTP_ERROR.
            if (bitmap == null) {
                throw new DolphinException(DolphinException.ErrorCode.HTTP_ERROR);
            }
            LogCollecter.enhanceExit(true, bitmap.getWidth(), bitmap.getHeight());
            return bitmap;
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
            // Disconnects on every path.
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
        // Aborts the upload in progress; the canceled state then stops the run at the check after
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
        // The task is submitted only after the base class has accepted the state change, so a
        // reused or canceled task is never queued.
        executor.submit(this);
    }

    @Override
    protected Bitmap compute() throws DolphinException {
        // Routes through the retry wrapper into doExecute and then enhanceRemote.
        return super.executeWithRetry();
    }

    /**
     * 同步执行
     */
    @Override
    public Bitmap execute() throws DolphinException {
        return super.execute();
    }

    @Override
    protected Bitmap doExecute() throws DolphinException {
        Bitmap enhacedBitmap = enhanceRemote();
        return enhacedBitmap;
    }

}
