/*
 * Validates inputs and runs local border detection and enhancement through a single
 * DocumentEnhancer configured in the constructor. The create methods return tasks bound to a file
 * path. detectBorder and enhance build the same tasks around a bitmap and return the result of
 * execute. All tasks share the one handler thread and processor. Enhancement borders must be
 * four-point convex quadrilaterals.
 */
package com.lenovo.device.dolphin.engine.impl;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.HandlerThread;

import com.lenovo.device.dolphin.task.BorderDetectTask;
import com.lenovo.device.dolphin.task.EnhanceTask;
import com.lenovo.device.dolphin.engine.util.ModelConfig;
import com.lenovo.device.dolphin.engine.util.ScanningConfigMapper;
import com.lenovo.device.dolphin.enhance.DocumentEnhancer;
import com.lenovo.device.dolphin.sdk.DolphinException;
import com.lenovo.device.dolphin.sdk.DolphinTask;
import com.lenovo.device.dolphin.sdk.ImageEngine;
import com.lenovo.device.dolphin.sdk.model.Border;
import com.lenovo.device.dolphin.sdk.model.BorderResult;
import com.lenovo.device.dolphin.sdk.model.DocType;

import java.io.File;

public abstract class LocalImageEngine implements ImageEngine {
    private DocumentEnhancer mScanningProcessor;
    private Handler mWorkerHandler;

    public LocalImageEngine() {
        mScanningProcessor = new DocumentEnhancer();
        // The processor is configured from the mapped model configuration before any task can use
        // it.
        mScanningProcessor.init(ScanningConfigMapper.map(ModelConfig.getInstance().getConfig()),3);

        HandlerThread handlerThread = new HandlerThread("dolphin-createEnhanceTask");
        handlerThread.start();
        mWorkerHandler = new Handler(handlerThread.getLooper());

    }

    private void checkBitmap(Bitmap bitmap) throws DolphinException {

        //图片被回收了。
        if (bitmap.isRecycled()) {
            throw new DolphinException(DolphinException.ErrorCode.BITMAP_IS_RECYCLED);

        }
    }

    /**
     * Checks run in order, so a border failing isValid reports BORDER_IS_INVALID even if its point
     * count is also wrong.
     */
    private void checkBorder(Border border) throws DolphinException {
        if (!border.isValid()) {
            throw new DolphinException(DolphinException.ErrorCode.BORDER_IS_INVALID);
        }

        if (border.points.length != 4) {
            throw new DolphinException(DolphinException.ErrorCode.BORDER_NOT_FOUR_POINTS);
        }

        if (!isPolygonConvex(border.points)) {
            throw new DolphinException(DolphinException.ErrorCode.BORDER_NOT_CONVEX);
        }


    }

    /**
     * Allows the eight common types plus OCR_AUTO_ENHANCE; anything else, including null, throws
     * UNSUPPORTED_DOCTYPE.
     */
    private void checkDocType(DocType docType) throws DolphinException {
        if (docType != DocType.DOCUMENT
                && docType != DocType.WHITE_BOARD
                && docType != DocType.ORDINARY_TEXT
                && docType != DocType.ID_CARD
                && docType != DocType.BUSINESS_CARD
                && docType != DocType.PPT
                && docType != DocType.TEST_PAPER
                && docType != DocType.TEST_QUESTIONS && docType != DocType.OCR_AUTO_ENHANCE) {
            throw new DolphinException(DolphinException.ErrorCode.UNSUPPORTED_DOCTYPE);
        }
    }

    private void checkFile(File file) throws DolphinException {
        // A missing path, an empty file and a directory all map to IMAGE_IS_NOT_EXIST.
        if (!file.exists() || file.length() == 0 || !file.isFile()) {
            throw new DolphinException(DolphinException.ErrorCode.IMAGE_IS_NOT_EXIST);
        }
    }

    /**
     * Throws on the first null among the arguments.
     */
    private void checkNull(Object... objs) throws DolphinException {
        for (int i = 0; i < objs.length; i++) {
            if (objs[i] == null) {
                throw new DolphinException(DolphinException.ErrorCode.PARAMETER_IS_NULL);
            }
        }
    }

    /**
     * Returns false for null or fewer than three points; the two passes below reject degenerate
     * and non-convex shapes in either winding order.
     */
    private boolean isPolygonConvex(Point[] points) {
        if (points == null || points.length < 3) {
            return false;
        }
        int len = points.length;
        int flag = 0;
        // three consecutive collinear points make the polygon degenerate
        for (int i = 0; i < len; ++i) {
            // p1*p2 == p3*p4 compares cross terms of the vectors from point i to i+1 and i+2; for
            // (0,0),(1,1),(2,2) both sides are 2, so three collinear points or a repeated point
            // fail the check.
            int p1 = points[i].y - points[(i + 1) % len].y;
            int p2 = points[i].x - points[(i + 2) % len].x;
            int p3 = points[i].y - points[(i + 2) % len].y;
            int p4 = points[i].x - points[(i + 1) % len].x;
            if (p1 * p2 == p3 * p4) {
                return false;
            }
        }

        // every turn must have the same orientation sign
        for (int i = 0; i < len; ++i) {
            // product is the cross product of edge i to i+1 and edge i+1 to i+2; the first pass
            // already rejected collinear triples, so it is never zero here.
            double v1 = points[(i + 2) % len].x - points[(i + 1) % len].x;
            double v2 = points[(i + 2) % len].y - points[(i + 1) % len].y;
            double v3 = points[(i + 1) % len].x - points[i].x;
            double v4 = points[(i + 1) % len].y - points[i].y;
            double product = v1 * v4 - v2 * v3;
            // The first turn fixes the sign; the square (0,0),(10,0),(10,10),(0,10) gives -100 at
            // every turn, while the crossed (0,0),(10,10),(10,0),(0,10) gives 100, 100, -100 and
            // fails.
            if (i == 0) {
                flag = product > 0 ? 1 : 0;
            } else {
                if (flag != (product > 0 ? 1 : 0)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public DolphinTask createBorderDetectTask(File imageFile, DocType docTye, Border suggestBorder)
            throws DolphinException {
        // The null check comes first so checkFile never dereferences a null file and a null type
        // reports PARAMETER_IS_NULL rather than UNSUPPORTED_DOCTYPE; suggestBorder may be null and
        // is passed on unchecked.
        checkNull(imageFile,docTye);
        checkFile(imageFile);
        checkDocType(docTye);

        // Passes the absolute path with a null bitmap; the bitmap methods below do the reverse.
        BorderDetectTask borderDetectTask =
                new BorderDetectTask(imageFile.getAbsolutePath(),
                        null, suggestBorder, docTye, mWorkerHandler, mScanningProcessor);
        return borderDetectTask;
    }

    @Override
    public DolphinTask<DocType> createDocTyeDetectTask(File imageFile) throws DolphinException {
        throw new DolphinException(DolphinException.ErrorCode.METHOD_UNSUPPORTED);
    }

    @Override
    public DolphinTask createEnhanceTask(File imageFile, Border border, DocType docType) throws DolphinException {
        checkNull(imageFile,border,docType);
        checkFile(imageFile);
        // The border is checked before the doc type, so a bad border and a bad type together
        // report the border error.
        checkBorder(border);
        checkDocType(docType);

        return new EnhanceTask(docType, border, imageFile.getAbsolutePath(), null, mWorkerHandler, mScanningProcessor,
                false);
    }

    @Override
    public BorderResult detectBorder(Bitmap originalImage, DocType docTye, Border suggestBorder) throws DolphinException {
        checkNull(originalImage,docTye);
        checkBitmap(originalImage);
        checkDocType(docTye);

        BorderDetectTask borderDetectTask = new BorderDetectTask(null, originalImage,
                suggestBorder, docTye, mWorkerHandler, mScanningProcessor);
        return borderDetectTask.execute();
    }

    @Override
    public DocType detectDocType(Bitmap originalImage) throws DolphinException {
        throw new DolphinException(DolphinException.ErrorCode.METHOD_UNSUPPORTED);
    }

    @Override
    public Bitmap enhance(Bitmap originalImage, Border border, DocType docType) throws DolphinException {
        checkNull(originalImage,border,docType);
        checkBitmap(originalImage);
        checkBorder(border);
        checkDocType(docType);

        return new EnhanceTask(docType, border, null, originalImage, mWorkerHandler, mScanningProcessor,
                false).execute();
    }
}
