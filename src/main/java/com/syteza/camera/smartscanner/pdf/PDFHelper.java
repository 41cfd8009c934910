/*
 * Builds PDF files from images on a background thread, and renders the first page of a saved PDF
 * back into a bitmap. generateNamedPDF decodes image files and passes each to packageBitmapList,
 * which can split a landscape test paper into two pages. drawExamPaper then scales and centers
 * each bitmap on its own page of a document made by createDocument. writeToFile saves the result
 * by name in the directory from generateFile and asks the media scanner to index it. Results go to
 * GenerateCallBack on the worker thread, except the empty-list failure, which is reported on the
 * calling thread. getPdfHomePage reads a file back from that same directory.
 */
package com.syteza.camera.smartscanner.pdf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfRenderer;
import android.media.MediaScannerConnection;
import android.os.ParcelFileDescriptor;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;

import com.lenovo.device.dolphin.sdk.model.DocType;
import com.syteza.camera.developer.common.StreamUtil;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.smartscanner.utils.MiscUtility;
import com.syteza.camera.util.AndroidContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Generates PDF files from bitmaps and renders their first page
 */
public class PDFHelper {
    private static final Log.Tag TAG = new Log.Tag("PDFHelper");
    /**
     * Shrinks the ISO A4 width and height to 90% each when createDocument builds the page size.
     */
    private static final float scaleFactor = 0.9f; //A4 scaling factor
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static PDFHelper mPDFHelper;


    public static PDFHelper getInstance() {
        if (mPDFHelper == null) {
            mPDFHelper = new PDFHelper();
        }
        return mPDFHelper;
    }


    private PDFHelper() {
    }

    /**
     * Draws one page per bitmap in list order, with page numbers starting at 1. When
     * autoRecycleBitmap is true, each bitmap is recycled once its page is finished, so the caller
     * must not use the list's bitmaps afterwards.
     */
    private void drawExamPaper(boolean autoRecycleBitmap, PrintedPdfDocument document, List<Bitmap> bitmapList) {
        for (int i = 0; i < bitmapList.size(); i++) {
            Bitmap bitmap = bitmapList.get(i);
            PdfDocument.Page page = document.startPage(i + 1);
            Matrix matrix = new Matrix();
            // The smaller ratio makes the whole bitmap fit the page. Example: a 500x700 canvas and
            // a 1000x1000 bitmap give min(0.5, 700/1001 ≈ 0.699) = 0.5, so the bitmap is drawn at
            // 500x500. The extra 1.0f in the height divisor makes the height ratio slightly
            // smaller.
            float scale = Math.min(page.getCanvas().getWidth() / (1.0f * bitmap.getWidth())
                    , page.getCanvas().getHeight() / (1.0f * bitmap.getHeight() + 1.0f));
            matrix.postScale(scale, scale);
            // Centers the scaled bitmap; in the example above the offset is (0, 100).
            matrix.postTranslate((page.getCanvas().getWidth() - bitmap.getWidth() * scale) / 2
                    , (page.getCanvas().getHeight() - bitmap.getHeight() * scale) / 2);
            page.getCanvas().drawBitmap(bitmap, matrix, null);
            document.finishPage(page);
            if (autoRecycleBitmap) {
                bitmap.recycle();
            }
        }
    }


    /**
     * Adds the bitmap to the list, splitting landscape test papers into two halves
     */
    private void packageBitmapList(List<Bitmap> bitmapList, Bitmap bitmap, DocType enhanceMode) {
        // A null bitmap, as from a failed decode, is skipped with no page and no error.
        if (bitmap != null) {
            if (enhanceMode == DocType.TEST_PAPER) {
                // A landscape test paper becomes two pages, left half first. A 2000x1000 bitmap
                // gives two 1000x1000 bitmaps; with an odd width such as 2001, each half is 1000
                // wide and the last column is dropped.
                if (bitmap.getWidth() > bitmap.getHeight()) {
                    Bitmap b1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() / 2, bitmap.getHeight());
                    bitmapList.add(b1);
                    Bitmap b2 = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 2, 0, bitmap.getWidth() / 2, bitmap.getHeight());
                    bitmapList.add(b2);
                    // Both halves are new bitmaps, so the source can be recycled once they are
                    // copied.
                    bitmap.recycle();
                } else {
                    bitmapList.add(bitmap);
                }
            } else {
                bitmapList.add(bitmap);
            }
        }
    }

    /**
     * Generate a PDF file named fileName and pass the file object to callback
     */
    public void generateNamedPDF(String fileName, DocType enhanceMode, List<String> paths, GenerateCallBack callBack) {
        // An empty list fails at once on the calling thread, without starting a worker.
        if (paths.isEmpty()) {
            Log.w(TAG, "paths is empty");
            if (callBack != null) {
                callBack.onGenerateFail();
            }
            return;
        }
        // Each call starts its own thread, so the callbacks below arrive off the caller's thread.
        new Thread() {
            @Override
            public void run() {
                PrintedPdfDocument pdfDocument = null;
                try {
                    pdfDocument = createDocument();
                    List<Bitmap> bitmapList = new ArrayList<>();
                    for (int index = 0; index < paths.size(); index++) {
                        // Unreadable files decode to null and are dropped by packageBitmapList, so
                        // the PDF can have fewer pages than there are paths.
                        Bitmap bitmap = BitmapFactory.decodeFile(paths.get(index));
                        packageBitmapList(bitmapList, bitmap, enhanceMode);
                    }
                    // The bitmaps were decoded here and belong to this method, so they are
                    // recycled as they are drawn.
                    drawExamPaper(true, pdfDocument, bitmapList);
                    File file = writeToFile(fileName, pdfDocument, enhanceMode);
                    if (callBack != null) {
                        callBack.onGenerateSuccess(file);
                    }
                } catch (Exception e) {
                    // Any exception from building, drawing or writing ends up here and is reported
                    // as a failure.
                    Log.w(TAG, "generate pdf failed, please check");
                    if (callBack != null) {
                        callBack.onGenerateFail();
                    }
                } finally {
                    // The document is closed on both success and failure.
                    if (pdfDocument != null) {
                        pdfDocument.close();
                    }
                }
            }
        }.start();
    }

    /**
     * Generate PDF from Bitmap
     *
     * @param fileName  pdf nameFile
     * @param enhanceMode current document file type
     * @param bitmap    Page Document
     * @param callBack  Generate success or failure callback
     */
    public void generatePDF(String fileName, DocType enhanceMode, Bitmap bitmap, GenerateCallBack callBack) {
        // Writes a single caller-supplied bitmap as a one-page PDF. There is no test-paper split
        // here, whatever enhanceMode is.
        new Thread() {
            @Override
            public void run() {
                PrintedPdfDocument pdfDocument = null;
                try {
                    pdfDocument = createDocument();
                    List<Bitmap> list = new ArrayList<>();
                    list.add(bitmap);
                    // false because the caller owns the bitmap, which must stay usable after the
                    // PDF is written.
                    drawExamPaper(false, pdfDocument, list);
                    File file = writeToFile(fileName, pdfDocument, enhanceMode);
                    if (callBack != null) {
                        callBack.onGenerateSuccess(file);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "generate pdf failed, please check");
                    if (callBack != null) {
                        callBack.onGenerateFail();
                    }
                } finally {
                    if (pdfDocument != null) {
                        pdfDocument.close();
                    }
                }
            }
        }.start();

    }

    /**
     * Creates a PrintedPdfDocument with a scaled-down A4 page size
     */
    private PrintedPdfDocument createDocument() {
        // The same id and label are used for the custom size, which is A4 scaled by scaleFactor,
        // in mils.
        PrintAttributes.MediaSize mediaSize = new PrintAttributes.MediaSize("smallA4"
                , "smallA4"
                , (int) (PrintAttributes.MediaSize.ISO_A4.getWidthMils() * scaleFactor)
                , (int) (PrintAttributes.MediaSize.ISO_A4.getHeightMils() * scaleFactor));
        PrintAttributes printAttributes = new PrintAttributes.Builder()
                .setMediaSize(mediaSize)
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .build();
        return new PrintedPdfDocument(null, printAttributes);
    }

    /**
     * Opening a FileOutputStream truncates any existing file with the same name, so a new PDF
     * replaces the old one.
     */
    private File writeToFile(String fileName, PrintedPdfDocument printedPdfDocument, DocType enhanceMode) throws IOException {
        File file = generateFile(fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            printedPdfDocument.writeTo(fos);
            // The stream is closed explicitly so a failed flush or close raises IOException.
            // closeSilently then covers the paths where this line was not reached.
            fos.close();
        } catch (IOException e) {
            Log.w(TAG, "pdf write error, please check");
            throw e;
        } finally {
            StreamUtil.closeSilently(fos);
        }
        // Reached only after a successful write, because any IOException is rethrown above.
        MediaScannerConnection.scanFile(AndroidContext.instance().get()
                , new String[]{file.getAbsolutePath()}
                , new String[]{"application/pdf"}, null);

        return file;
    }

    /**
     * Returns the file named fileName in the PDF save directory, creating the directory if needed
     */
    private static File generateFile(String fileName) {
        // The mkdirs result is only logged. If the directory is missing, the failure shows up
        // later, when the stream is opened.
        File file = new File(MiscUtility.getPDFSaveDir());
        if (!file.exists()) {
            boolean mkdir = file.mkdirs();
            Log.d(TAG, "mkdir result = " + mkdir);
        }
        file = new File(file, fileName);
        return file;
    }



    /**
     * Create a pdfRender according to nameFile to get the home page content
     * @param fileName pdf nameFile
     * @param Width pdf Width
     * @param Height pdf Height
     */
    public static Bitmap getPdfHomePage(String fileName, final int Width, final int Height) {
        // Returns null if the file cannot be found or read. The page is drawn to fill the whole
        // Width x Height bitmap, so a ratio that differs from the page's distorts it.
        Bitmap bmp = null;
        PdfRenderer.Page currentPage = null;
        PdfRenderer pdfRenderer = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        File file = generateFile(fileName);

        try {
            parcelFileDescriptor =
                    ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            pdfRenderer = new PdfRenderer(parcelFileDescriptor);

            // Only the first page is rendered.
            currentPage = pdfRenderer.openPage(0);

            bmp = Bitmap.createBitmap(Width, Height, Bitmap.Config.ARGB_8888);
            currentPage.render(bmp, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

        } catch (FileNotFoundException e) {
            Log.e(TAG, "file not found : " + fileName);
        } catch (IOException e) {
            Log.e(TAG, "file can not read : " + fileName);
        } finally {
            if (currentPage != null) {
                currentPage.close();
            }
            // PdfRenderer closes the descriptor it was given, so the descriptor is closed directly
            // only when the renderer could not be created.
            if (pdfRenderer != null) {
                pdfRenderer.close();
            } else if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException e) {
                    Log.e(TAG, "file can not close : " + fileName);
                }
            }
        }
        return bmp;
    }

    /**
     * Receives the saved file on success, or a failure with no details.
     */
    public interface GenerateCallBack {
        void onGenerateSuccess(File pdfSaveFile);

        void onGenerateFail();
    }

}
