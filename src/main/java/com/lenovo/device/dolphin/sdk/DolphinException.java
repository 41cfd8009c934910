/*
 * Checked exception for SDK failures, carrying an ErrorCode whose name becomes the message via
 * genMessage. The plain-message constructor leaves the code null. getCause is overridden to return
 * only the cause passed to the two-argument constructor, so it is null for the other constructors.
 */
package com.lenovo.device.dolphin.sdk;

public class DolphinException extends Exception {
    public enum ErrorCode{
        UNKNOWN,                                // 未知原因失败

        DOLPHIN_NOT_INIT,                       // Dolphin未初始化
        /**
         * Thrown by the cloud engine getters when init has not reached Completed. DOLPHIN_NOT_INIT
         * is used instead when the state is None.
         */
        DOLPHIN_ONLINE_NOT_INIT,

        NO_READ_EXTERNAL_STORAGE_PERMISSION,    // 没有读外存的权限
        NO_WRITE_EXTERNAL_STORAGE_PERMISSION,   // 没有写外存的权限
        NO_READ_MEDIA_IMAGE_PERMISSION,         // 没有读取图片的权限
        NO_READ_PHONE_STATE_PERMISSION,         // 没有读取手机状态的权限
        LOAD_MODEL_FAILED,
        /**
         * Thrown when the local OCR models are not ready after the native libraries loaded.
         * LOCAL_OCR_FAILED below covers a failed library load.
         */
        LOCAL_OCR_MODEL_INIT_FAILED,
        METHOD_UNSUPPORTED,                     // 方法未支持

        TOKEN_INIT_FAILED,                      // 在线token创建失败

        BORDER_IS_INVALID,                      // 无效边框
        BORDER_NOT_FOUR_POINTS,                 // 边框不是4个点
        BORDER_NOT_CONVEX,                      // 边框不是凸四边形
        LOCAL_NO_DETECT_BORDER,                 // 未检测到有效的边缘
        CLOUD_NO_DETECT_BORDER,                 // 云端未检测到边框


        PARAMETER_IS_NULL,                      // 参数为空
        IMAGE_IS_NOT_EXIST,                     // 图片不存在
        UNSUPPORTED_DOCTYPE,                    // 不支持的文档类型
        BITMAP_IS_RECYCLED,                     // Bitmap已被回收

        TASK_IS_CANCELED,                       // 任务已被取消
        TASK_IS_CONSUMED,                       // 任务已被消费

        IO_EXCEPTION,

        JSON_FORMAT_INVALID,
        TOKEN_EXPIRED,
        HTTP_ERROR,
        AK_SK_OR_NETWORK_INVALID,
        LOCAL_OCR_FAILED,
        OCR_XML_PARSER_FAILED,
        ILLEGAL_URL,
        TESSERACT_INIT_ERROR,
        OCR_PARAMETER_ERROR,
        CTPN_ERROR,
        UPLOAD_PARAMETER_ERROR
    }

    private static String genMessage(ErrorCode errorCode) {
        // Wraps the enum name in brackets with a trailing space; for example, DOLPHIN_NOT_INIT
        // gives "[DOLPHIN_NOT_INIT] ".
        return "["+errorCode+"] ";
    }

    protected ErrorCode mErrorCode;
    protected Throwable mCause;

    public DolphinException(String message){
        super(message);
    }

    public DolphinException(ErrorCode errorCode) {
        super(genMessage(errorCode));
        mErrorCode = errorCode;
    }

    public DolphinException(ErrorCode errorCode, Throwable cause) {
        super(genMessage(errorCode), cause);
        mCause = cause;
        mErrorCode = errorCode;
    }

    @Override
    public Throwable getCause() {
        return mCause;
    }

    public ErrorCode getErrorCode() {
        return mErrorCode;
    }

}
