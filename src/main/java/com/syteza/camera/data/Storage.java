/*
 * Saves captured images, raw DNG frames and video entries to disk and MediaStore, and keeps static
 * in-memory state for in-progress capture sessions. A session is keyed by a generated
 * camera_session URI under which a size, an optional placeholder bitmap in a byte-bounded LRU
 * cache and a version counter are stored until the session is removed. For session URIs,
 * addImageUseMediaStore inserts a pending MediaStore row, records the session and content URIs in
 * two mirrored maps, and writeImage then streams the bytes and either clears the pending flag or
 * deletes the row. DCIM, DIRECTORY and the external volume name are mutable statics that
 * updateStorage replaces, so file paths and media URIs built later follow the last call. Class
 * initialization reads the app files directory through AndroidContext, so that context must be set
 * before Storage is first used.
 */
package com.syteza.camera.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.DngCreator;
import android.hardware.camera2.TotalCaptureResult;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.util.LruCache;

import com.google.common.base.Optional;
import com.syteza.camera.developer.common.ApiHelper;
import com.syteza.camera.developer.common.StreamUtil;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.exif.ExifInterface;
import com.syteza.camera.manager.InFlightCapture;
import com.syteza.camera.util.AndroidContext;
import com.syteza.camera.util.Size;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Static utility methods that read and write images/videos in MediaStore.
 */
public class Storage {
  private static final Log.Tag TAG = new Log.Tag("Storage");

  /**
   * Defaults to the public DCIM directory; updateStorage can replace it at any time.
   */
  public static String DCIM = Environment.getExternalStoragePublicDirectory(
      Environment.DIRECTORY_DCIM).toString();
  /**
   * Derived from DCIM only here and in updateStorage, e.g. a dcim of "/storage/x/DCIM" gives
   * "/storage/x/DCIM/Camera".
   */
  public static String DIRECTORY = DCIM + "/Camera";
  public static final String JPEG_POSTFIX = ".jpg";
  public static final String MOTION_PHOTO_TITLE_POSTFIX = "_MP";
  public static final String GIF_POSTFIX = ".gif";
  public static final String MP4_POSTFIX = ".mp4";
  public static final String DNG_POSTFIX = ".dng";
  /**
   * Both thresholds are 50 * 1024 * 1024 = 52,428,800 bytes.
   */
  public static final long LOW_STORAGE_THRESHOLD_BYTES = 50 * 1024 * 1024;
  public static final long FORBID_CAPTURE_STORAGE_THRESHOLD_BYTES = 50 * 1024 * 1024;
  public static final long ACCESS_FAILURE = -4;
  /**
   * Column names for rows written to GALLERY_URI, paired with the group and type values below.
   */
  public static final String GALLERY_COLUMN_TYPE = "type";
  public static final String GALLERY_COLUMN_PATH = "path";
  public static final String GALLERY_COLUMN_MULT = "mult";
  public static final String GALLERY_COLUMN_GROUP_ID = "system_id";

  public static final int GALLERY_GROUP_VALUE_IMAGE = 0;
  public static final int GALLERY_GROUP_VALUE_VIDEO = 2;
  public static final int GALLERY_GROUP_VALUE_SELF_CAPTURE = 3;
  public static final int GALLERY_GROUP_VALUE_PANORAMA = 4;
  public static final int GALLERY_TYPE_VALUE_VIDEO  = 6;
  public static final int GALLERY_TYPE_VALUE_IMAGE = 2;
  public static final int GALLERY_TYPE_VALUE_LFR_VIDEO = 8;
  public static final int GALLERY_TYPE_VALUE_4K_VIDEO = 11;
  public static final int GALLERY_TYPE_VALUE_HFR_VIDEO = 10;
  public static final int GALLERY_TYPE_VALUE_HDR10_PLUS = 13;
  public static final int GALLERY_TYPE_VALUE_MOTION_PHOTO = 14;
  /**
   * Relative path "DCIM/Camera" used as RELATIVE_PATH for MediaStore inserts, unlike the absolute
   * DIRECTORY used for direct file writes.
   */
  public static final String CAMERA_RELATIVE_PATH = Environment.DIRECTORY_DCIM + "/Camera";

  /**
   * insertMotionPhotoToGallery writes motion photo rows to this provider.
   */
  public static final Uri GALLERY_URI =
          Uri.parse("content://com.syteza.gallery.provider/groupmemberships");
  private static final String NO_MEDIA = ".nomedia";

  /**
   * Get motion video file path.
   */
  public static final String MOTION_VIDEO_PATH = AndroidContext.instance().get().getFilesDir() +
      "/motion_video.mp4";

  /**
   * isSessionUri recognises placeholder URIs by this scheme alone; the authority is not checked.
   */
  public static final String CAMERA_SESSION_SCHEME = "camera_session";
  private static final String GOOGLE_COM = "google.com";
  /**
   * Filled together with sContentUrisToSessions in addImageUseMediaStore, so each map holds the
   * inverse of the other.
   */
  private static final HashMap<Uri, Uri> sSessionsToContentUris = new HashMap<>();
  private static final HashMap<Uri, Uri> sContentUrisToSessions = new HashMap<>();
  /**
   * Capacity is in bytes because sizeOf returns the bitmap byte count: 20,971,520 bytes holds two
   * 1920x1080 ARGB_8888 bitmaps (8,294,400 bytes each), and adding a third evicts the least
   * recently used one.
   */
  private static final LruCache<Uri, Bitmap> sSessionsToPlaceholderBitmap = new
    LruCache<Uri, Bitmap>(20 * 1024 * 1024) {
    @Override
    protected int sizeOf(Uri key, Bitmap value) {
      return value.getByteCount();
    }
  };

  /**
   * Sizes are kept apart from the bitmap cache so a session keeps its size after its bitmap is
   * evicted, or when it never had one (addEmptyPlaceholder).
   */
  private static final HashMap<Uri, Point> sSessionsToSizes = new HashMap<>();
  /**
   * Starts at 0 for a new placeholder and is raised by one on each replacement.
   */
  private static final HashMap<Uri, Integer> sSessionsToPlaceholderVersions = new HashMap<>();

  /**
   * Passed to MediaStoreUtilKt for image URIs and non-primary video URIs; null until updateStorage
   * sets it.
   */
  private static String mExtVolumeName = null;
  
  /**
   * Later calls to generateFilepath, renameNoMediaFile and getImageMediaUri use the values set
   * here.
   */
  public static void updateStorage(String dcim, String extVolumeName) {
    DCIM = dcim;
    DIRECTORY = DCIM + "/Camera";
    mExtVolumeName = extVolumeName;
    createDirectoryIfNeeded(dcim);
  }

  /**
   * Writes the bytes to DIRECTORY/title plus an extension, then registers that absolute path in
   * MediaStore; returns null when the write reports a negative size. A mineType other than
   * image/jpeg or image/gif throws IllegalArgumentException before anything is written.
   */
  public static Uri addImage(ContentResolver resolver, String title,
      long date, int orientation, ExifInterface exif, byte[] jpeg, int width, int height,
      String mineType) {
    String path = generateFilepath(title, mineType);
    long size = writeFile(path, jpeg, exif);
    if (size >= 0) {
      return addImageToMediaStore(resolver, title, date, orientation, size, path, width, height,
          mineType);
    }
    return null;
  }

  public static Uri addImageToMediaStore(ContentResolver resolver, String title, long date,
      int orientation, long size, String path, int width, int height, String mineType) {
    // Insert into MediaStore.
    ContentValues values = getContentValuesForData(title, date,
        orientation, size, path, width, height, mineType);
    return MediaStoreUtilKt.insertUri(resolver, getImageMediaUri(), values);
  }

  /**
   * DATE_MODIFIED comes from the file on disk, converted from milliseconds to seconds, e.g.
   * 1,700,000,000,123 ms becomes 1,700,000,000; File.lastModified gives 0 when the path does not
   * exist.
   */
  public static ContentValues getContentValuesForData(
      String title, long date,
      int orientation, long size, String path, int width, int height, String mineType) {
    File file = new File(path);
    long dateSeconds = TimeUnit.MILLISECONDS.toSeconds(file.lastModified());

    // Width and height are added only when ApiHelper reports that MediaStore has those columns.
    ContentValues values = new ContentValues(11);
    values.put(ImageColumns.TITLE, title);
    values.put(ImageColumns.DISPLAY_NAME, title + ".jpg");
    values.put(ImageColumns.DATE_TAKEN, date);
    values.put(ImageColumns.MIME_TYPE, mineType);
    values.put(ImageColumns.DATE_MODIFIED, dateSeconds);
    values.put(ImageColumns.ORIENTATION, orientation);
    values.put(ImageColumns.DATA, path);
    values.put(ImageColumns.SIZE, size);
    setImageSize(values, width, height);
    return values;
  }

  /**
   * The new URI gets version 0 through replacePlaceholder, since no version exists yet.
   */
  public static Uri addPlaceholder(Bitmap placeholder) {
    Uri uri = generateUniquePlaceholderUri();
    replacePlaceholder(uri, placeholder);
    return uri;
  }

  /**
   * Clears only the placeholder maps; the session-to-content-URI mappings remain.
   */
  public static void removePlaceholder(Uri placeholderUri) {
    sSessionsToSizes.remove(placeholderUri);
    sSessionsToPlaceholderBitmap.remove(placeholderUri);
    sSessionsToPlaceholderVersions.remove(placeholderUri);
  }

  /**
   * Size is taken from the bitmap, and the version counter goes 0 on the first call for a URI,
   * then 1, 2 and so on for later calls.
   */
  public static void replacePlaceholder(Uri placeholderUri, Bitmap placeholder) {
    Log.v(TAG, "session bitmap cache size: " + sSessionsToPlaceholderBitmap.size());
    Point dimens = new Point(placeholder.getWidth(), placeholder.getHeight());
    sSessionsToSizes.put(placeholderUri, dimens);
    sSessionsToPlaceholderBitmap.put(placeholderUri, placeholder);
    Integer version = sSessionsToPlaceholderVersions.get(placeholderUri);
    sSessionsToPlaceholderVersions.put(placeholderUri, version == null ? 0 : version + 1);
  }

  /**
   * Adds a placeholder that has a size but no bitmap.
   */
  @Nonnull
  public static Uri addEmptyPlaceholder(@Nonnull Size placeholderSize) {
    // The URI is freshly generated, so the bitmap removal has nothing to remove and the version
    // always starts at 0.
    Uri uri = generateUniquePlaceholderUri();
    sSessionsToSizes.put(uri, new Point(placeholderSize.width(), placeholderSize.height()));
    sSessionsToPlaceholderBitmap.remove(uri);
    Integer version = sSessionsToPlaceholderVersions.get(uri);
    sSessionsToPlaceholderVersions.put(uri, version == null ? 0 : version + 1);
    return uri;
  }

  private static Uri generateUniquePlaceholderUri() {
    Uri.Builder builder = new Uri.Builder();
    String uuid = UUID.randomUUID().toString();
    builder.scheme(CAMERA_SESSION_SCHEME).authority(GOOGLE_COM).appendPath(uuid);
    return builder.build();
  }

  private static void setImageSize(ContentValues values, int width, int height) {
    if (ApiHelper.HAS_MEDIA_COLUMNS_WIDTH_AND_HEIGHT) {
      values.put(ImageColumns.WIDTH, width);
      values.put(ImageColumns.HEIGHT, height);
    }
  }

  /**
   * Returns -1 if the parent directory cannot be made. With EXIF, the size is read back from the
   * file because the written header makes it differ from data.length; without EXIF, the raw bytes
   * are written as they are.
   */
  public static long writeFile(String path, byte[] data, ExifInterface exif) {
    if (!createDirectoryIfNeeded(path)) {
      Log.e(TAG, "Failed to create parent directory for file: " + path);
      return -1;
    }

    if (exif != null) {
      exif.writeExif(data, path);
      File file = new File(path);
      return file.length();
    } else
      return writeFile(path, data);
  }

  /**
   * Refuses to overwrite an existing target or move a directory, creates the target's parent, and
   * returns the result of File.renameTo.
   */
  public static boolean renameFile(File fromFile, File toFile) {
    if (toFile.exists()) {
      Log.e(TAG, "File path already exists: " + toFile.getAbsolutePath());
      return false;
    } else if (fromFile.isDirectory()) {
      Log.e(TAG, "Input path is directory: " + fromFile.getAbsolutePath());
      return false;
    }
    if (!createDirectoryIfNeeded(toFile.getAbsolutePath())) {
      Log.e(TAG, "Failed to create parent directory for file: " + toFile.getAbsolutePath());
      return false;
    }
    return fromFile.renameTo(toFile);
  }

  /**
   * sizeInBytes stays -1 on any exception, including a null data array, and the stream is closed
   * in every case.
   */
  private static long writeFile(String path, byte[] data) {
    FileOutputStream out = null;
    long sizeInBytes = -1;
    try {
      try {
        out = new FileOutputStream(path);
        out.write(data);
        sizeInBytes = data.length;
      } catch (Exception e) {
        Log.e(TAG, "Failed to write data", e);
      }
    } finally {
      StreamUtil.closeSilently(out);
    }
    return sizeInBytes;
  }

  /**
   * @return True if the parent directory was created or it already exists.
   */
  private static boolean createDirectoryIfNeeded(String filePath) {
    File parentDir = new File(filePath).getParentFile();
    if (parentDir == null) {
      return false;
    }
    if (parentDir.exists()) {
      return parentDir.isDirectory();
    }
    return parentDir.mkdirs();
  }

  private static String generateFilepath(String title, String pictureFormat) {
    return generateFilepath(DIRECTORY, title, pictureFormat);
  }

  /**
   * Only JPEG and GIF are accepted, e.g. ("/sdcard/DCIM/Camera", "IMG_1", "image/jpeg") gives
   * "/sdcard/DCIM/Camera/IMG_1.jpg".
   */
  public static String generateFilepath(String directory, String title, String pictureFormat) {
    String postfix;
    if ("image/jpeg".equals(pictureFormat)) {
      postfix = JPEG_POSTFIX;
    } else if ("image/gif".equals(pictureFormat)) {
      postfix = GIF_POSTFIX;
    } else {
      throw new IllegalArgumentException("Invalid mimeType: " + pictureFormat);
    }
    return new File(directory, title + postfix).getAbsolutePath();
  }

  /**
   * Absent when the session never had a bitmap, was removed, or lost its bitmap to LRU eviction; a
   * hit marks the entry as recently used.
   */
  public static Optional<Bitmap> getPlaceholderForSession(Uri sessionUri) {
    Bitmap output = sSessionsToPlaceholderBitmap.get(sessionUri);
    return Optional.fromNullable(output);
  }

  public static boolean containsPlaceholderSize(Uri sessionUri) {
    return sSessionsToSizes.containsKey(sessionUri);
  }

  /**
   * Returns null for a URI with no recorded size; containsPlaceholderSize can check this first.
   */
  public static Point getSizeForSession(Uri sessionUri) {
    return sSessionsToSizes.get(sessionUri);
  }

  public static Uri getContentUriForSessionUri(Uri inputSession) {
    return sSessionsToContentUris.get(inputSession);
  }

  public static Uri getSessionUriFromContentUri(Uri mediaStoreContentUri) {
    return sContentUrisToSessions.get(mediaStoreContentUri);
  }

  /**
   * A URI without a scheme, such as a relative one, is not a session URI; outputUri itself must be
   * non-null.
   */
  public static boolean isSessionUri(Uri outputUri) {
    String scheme = outputUri.getScheme();
    if (scheme == null) {
      return false;
    }
    return scheme.equals(CAMERA_SESSION_SCHEME);
  }

  /**
   * Creates DCIM/100ANDRO if it is missing; a failure is only logged.
   */
  public static void ensureOSXCompatible() {
    File nnnAndroid = new File(DCIM, "100ANDRO");
    if (!(nnnAndroid.exists() || nnnAndroid.mkdirs())) {
      Log.e(TAG, "Failed to create " + nnnAndroid.getPath());
    }
  }

  /**
   * IS_PENDING 1 keeps the row hidden until writeImage sets it to 0 after a full write.
   */
  public static ContentValues buildContentValuesForCapture(String title, int orientation, String mimeType) {
    ContentValues values = new ContentValues();
    values.put(MediaStore.Images.Media.TITLE, title);
    values.put(MediaStore.Images.Media.DISPLAY_NAME, title + ".jpg");
    values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
    values.put(ImageColumns.ORIENTATION, orientation);
    values.put(MediaStore.Images.Media.RELATIVE_PATH, CAMERA_RELATIVE_PATH);
    values.put(MediaStore.MediaColumns.IS_PENDING, 1);
    return checkTitle(title, values);
  }

  // A title of the form "dir/name" is stored as "name" in a subfolder of the camera folder.
  private static ContentValues checkTitle(String title, ContentValues values) {
    if (title.contains("/")) {
      String[] strs = title.split("/");
      // "Burst/IMG_1" becomes title "IMG_1", display name "IMG_1.jpg" and relative path
      // "DCIM/Camera/Burst"; "a/b/c" splits into three parts and leaves the values unchanged.
      if (strs.length == 2) {
        values.put(MediaStore.Images.Media.TITLE, strs[1]);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, strs[1] + ".jpg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, CAMERA_RELATIVE_PATH + "/" + strs[0]);
      }
    }
    return values;
  }

  /**
   * RESOLUTION is built as a "WxH" string, e.g. 1920 and 1080 give "1920x1080"; the row starts
   * pending.
   */
  public static ContentValues buildContentValuesForVideo(String title, int width, int height) {
    ContentValues values = new ContentValues();
    values.put(MediaStore.Video.Media.TITLE, title);
    values.put(MediaStore.Video.Media.DISPLAY_NAME, title + ".mp4");
    values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
    values.put(MediaStore.Video.Media.WIDTH, width);
    values.put(MediaStore.Video.Media.HEIGHT, height);
    values.put(MediaStore.Video.Media.RESOLUTION, width + "x" + height);
    values.put(MediaStore.Video.Media.RELATIVE_PATH, CAMERA_RELATIVE_PATH);
    values.put(MediaStore.Video.Media.IS_PENDING, 1);
    return values;
  }

  /**
   * Same columns as buildContentValuesForVideo, except that the file goes to the Movies directory
   * instead of DCIM/Camera.
   */
  public static ContentValues buildContentValuesForThirdApp(String title, int width, int height) {
    ContentValues values = new ContentValues();
    values.put(MediaStore.Video.Media.TITLE, title);
    values.put(MediaStore.Video.Media.DISPLAY_NAME, title + MP4_POSTFIX);
    values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
    values.put(MediaStore.Video.Media.WIDTH, width);
    values.put(MediaStore.Video.Media.HEIGHT, height);
    values.put(MediaStore.Video.Media.RESOLUTION, width + "x" + height);
    values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
    values.put(MediaStore.Video.Media.IS_PENDING, 1);
    return values;
  }

    /**
     * Records the given absolute path in the gallery provider with the video group and motion
     * photo type.
     */
    private static void insertMotionPhotoToGallery(ContentResolver resolver, final String path) {
      // Insert into gallery.
      ContentValues values = new ContentValues();
      values.put(GALLERY_COLUMN_GROUP_ID, GALLERY_GROUP_VALUE_VIDEO);
      values.put(GALLERY_COLUMN_PATH, path);
      values.put(GALLERY_COLUMN_TYPE, GALLERY_TYPE_VALUE_MOTION_PHOTO);
      MediaStoreUtilKt.insertUri(resolver, GALLERY_URI, values);
    }

  /**
   * Motion photos get "_MP" appended, e.g. "IMG_1" becomes "IMG_1_MP". A session URI gets a new
   * pending row and mappings in both directions. Any other URI has its existing row updated with
   * the capture values, which also marks it pending, before the bytes are written.
   */
  public static Uri addImageUseMediaStore(ContentResolver resolver, ImageInfo imageInfo) throws IOException {
    Uri uri = imageInfo.uri;
    String title = imageInfo.isMotionPhoto ?
        imageInfo.title + MOTION_PHOTO_TITLE_POSTFIX : imageInfo.title;
    ContentValues values = buildContentValuesForCapture(title, imageInfo.orientation, imageInfo.mime);
    if (imageInfo.uri != null && isSessionUri(imageInfo.uri)) {
      uri = MediaStoreUtilKt.insertUri(resolver, getImageMediaUri(), values);
      sSessionsToContentUris.put(imageInfo.uri, uri);
      sContentUrisToSessions.put(uri, imageInfo.uri);
    } else {
      MediaStoreUtilKt.updateUri(resolver, imageInfo.uri, values);
    }
    Uri written = writeImage(uri, resolver, imageInfo, values);
    // A non-null uri with a null result means writeImage failed and deleted the row.
    if (uri != null && written == null) {
      return null;
    }
    if (imageInfo.isMotionPhoto) {
      // generateFilepath throws for MIME types other than JPEG and GIF, so motion photos must use
      // one of those.
      insertMotionPhotoToGallery(resolver, generateFilepath(title, imageInfo.mime));
    }
    return uri;
  }

  /**
   * A null uri is returned unchanged. If the resolver gives no stream, the uri is returned without
   * writing or updating the row. Otherwise the result is null exactly when the write failed.
   */
  public static Uri writeImage(Uri uri, ContentResolver resolver, ImageInfo imageInfo,
      ContentValues values) throws FileNotFoundException {

    if (uri != null) {
      OutputStream out;
      out = resolver.openOutputStream(uri);
      if (out == null) {
        return uri;
      } else {
        boolean written = false;
        try {
          if (imageInfo.exif != null) {
            // writeExif writes the EXIF header together with the image bytes to the stream.
            imageInfo.exif.writeExif(imageInfo.data, out);
          } else {
            out.write(imageInfo.data);
          }
          if (imageInfo.isMotionPhoto) {
            // Placed after the image bytes, so the video follows the JPEG data in the same entry;
            // an UncheckedIOException from it is caught below, which leaves written false.
            appendVideoFile(out, MOTION_VIDEO_PATH);
          }
          written = true;
        } catch (Throwable t) {
          Log.e(TAG, "Failed to write data", t);
        } finally {
          StreamUtil.closeSilently(out);
          // The entry leaves the pending state only after a complete write; otherwise it is
          // removed.
          if (written) {
            // The same values are sent again with IS_PENDING set to 0, which makes the row
            // visible.
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            MediaStoreUtilKt.updateUri(resolver, uri, values);
          } else {
            resolver.delete(uri, null, null);
          }
        }
        if (!written) {
          return null;
        }
      }
    }
    return uri;
  }

  /**
   * Fields are package-private and read directly by addImageUseMediaStore and writeImage;
   * instances are normally made through Builder.
   */
  public static class ImageInfo {
    String mime;
    String title;
    int orientation;
    byte[] data;
    ExifInterface exif;
    Uri uri;
    boolean isMotionPhoto;

    ImageInfo(String mime, String title, int orientation, byte[] data, ExifInterface exif, Uri uri,
        boolean isMotionPhoto) {
      this.mime = mime;
      this.title = title;
      this.orientation = orientation;
      this.data = data;
      this.exif = exif;
      this.uri = uri;
      this.isMotionPhoto = isMotionPhoto;
    }

    public static class Builder {
      private String mime;
      private String title;
      private int orientation;
      private byte[] data;
      private ExifInterface exif;
      private Uri uri;
      private boolean isMotionPhoto = false;
      /**
       * No field is validated: unset fields stay null, orientation stays 0 and isMotionPhoto stays
       * false.
       */
      public ImageInfo build() {
        return new ImageInfo(mime, title, orientation, data, exif, uri, isMotionPhoto);
      }

      public Builder mime(String mime) {
        this.mime = mime;
        return this;
      }

      public Builder title(String title) {
        this.title = title;
        return this;
      }

      public Builder orientation(int orientation) {
        this.orientation = orientation;
        return this;
      }

      public Builder uri(Uri uri) {
        this.uri = uri;
        return this;
      }

      public Builder data(byte[] data) {
        this.data = data;
        return this;
      }

      public Builder exif(ExifInterface exif) {
        this.exif = exif;
        return this;
      }
      public Builder isMotionPhoto(boolean isMotionPhoto) {
        this.isMotionPhoto = isMotionPhoto;
        return this;
      }
    }

  }

  public static Uri getImageMediaUri() {
    return MediaStoreUtilKt.getImageMediaUri(mExtVolumeName);
  }

  public static Uri getVideoMediaUri() {
    return getVideoMediaUri(true);
  }

  /**
   * The primary video URI passes a null volume, while the other case uses the volume set by
   * updateStorage.
   */
  public static Uri getVideoMediaUri(boolean isPrimaryVideo) {
    if (isPrimaryVideo)
      return MediaStoreUtilKt.getVideoMediaUri(null);
    else
      return MediaStoreUtilKt.getVideoMediaUri(mExtVolumeName);
  }
  
  /**
   * Inserts a pending DNG row, writes the raw buffer through DngCreator at the container's width
   * and height from offset 0, and clears the pending flag only after the write succeeds.
   */
  public static void writeDngBytesAndClose(ContentResolver resolver,
                                           InFlightCapture.RawImageContainer rawImageContainer,
                                           TotalCaptureResult result,
                                           CameraCharacteristics characteristics,
                                           String title) {
    ContentValues values = new ContentValues(5);
    values.put(MediaStore.MediaColumns.TITLE, title);
    values.put(MediaStore.MediaColumns.DISPLAY_NAME, title + Storage.DNG_POSTFIX);
    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/x-adobe-dng");
    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Storage.CAMERA_RELATIVE_PATH);
    values.put(MediaStore.MediaColumns.IS_PENDING, 1);
    Uri uri = MediaStoreUtilKt.insertUri(resolver, getImageMediaUri(), values);

    if (uri != null) {
      try (DngCreator creator = new DngCreator(characteristics, result);
           OutputStream output = resolver.openOutputStream(uri)) {
        creator.writeByteBuffer(output, new android.util.Size(
        rawImageContainer.width, rawImageContainer.height), rawImageContainer.rawImageBuffer, 0);
        // Closed before the row leaves the pending state so that all DNG bytes are written when
        // the entry becomes visible; try-with-resources also closes the creator.
        output.close();
        values.put(MediaStore.MediaColumns.IS_PENDING, 0);
        MediaStoreUtilKt.updateUri(resolver, uri, values);
      } catch (IOException e) {
        Log.e(TAG, "Could not store DNG file", e);
        return;
      }
     }
    Log.i(TAG, "Successfully stored DNG file: " + title);
  }

  public static boolean isExternalUri(String filePath) {
    if (filePath == null) return false;
    return !filePath.contains("external_primary");
  }
  
  public static void MediaScannerDoScan(Context context, String path, MediaScannerConnection.OnScanCompletedListener cb) {
    // Passing null for the MIME types leaves type detection to the scanner; cb is called once the
    // path has been scanned.
    MediaScannerConnection.scanFile(context, new String[]{path}, null, cb);
  }

  // Renames .nomedia files in the camera and DCIM folders so their media stay visible.
  public static void renameNoMediaFile() {
    // The builder is reused after setLength(0), e.g. a DIRECTORY of "/sdcard/DCIM/Camera" gives
    // "/sdcard/DCIM/Camera/.nomedia" and then DCIM plus "/.nomedia".
    StringBuilder nomediaFile = new StringBuilder(128);
    renameNoMediaFile(nomediaFile.append(DIRECTORY).append(File.separator).append(Storage.NO_MEDIA).toString());
    nomediaFile.setLength(0);
    renameNoMediaFile(nomediaFile.append(DCIM).append(File.separator).append(Storage.NO_MEDIA).toString());
  }

  /**
   * Renames an existing file to its path plus "_renamed_by_camera_" and the current time in the
   * pattern yyyy-MMdd-HHmmss; a missing file is ignored and a failed rename is only logged.
   */
  private static void renameNoMediaFile(String path) {
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MMdd-HHmmss");
    File nomediaFile = new File(path);
    if (nomediaFile.exists()) {
      Log.e(TAG, nomediaFile.getPath() + " FOUND, rename it !!!");
      StringBuilder newfile = new StringBuilder(128);
      newfile.append(path).append("_renamed_by_camera_").append(df.format(new Date(System.currentTimeMillis())));
      if (!nomediaFile.renameTo(new File(newfile.toString()))) {
        Log.i(TAG, ".nomedia file rename failed");
      }
    }
  }

  // Motion photo: appends the video after the image data, then deletes the video file.
  private static void appendVideoFile(OutputStream out, String path) {
    // A missing file appends nothing, and a file over Integer.MAX_VALUE bytes is skipped without
    // being deleted. The whole file is read in one read call and written only if that call returns
    // every byte. IOException is rethrown unchecked, and the file is deleted once the read has
    // been tried, whether or not it succeeded.
    File file = new File(path);
    if (!file.exists()) return;
    long size = file.length();
    if (size > Integer.MAX_VALUE) {
      Log.e(TAG, "file too big...");
      return;
    }
    byte[] data = new byte[(int) size];
    FileInputStream in = null;
    try {
      in = new FileInputStream(file);
      if (in.read(data) == size) {
        out.write(data);
      }
    } catch (IOException e) {
      Log.e(TAG, e.getMessage());
      throw new UncheckedIOException(e);
    } finally {
      StreamUtil.closeSilently(in);
      if (!file.delete())
        Log.i(TAG, "motion video file delete failed");
    }
  }
}
