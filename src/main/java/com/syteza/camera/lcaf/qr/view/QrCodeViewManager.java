/*
 * Drives the on-preview QR result UI. Each decoded result passed to qrCodeRecognize moves a
 * position indicator onto the code and slides in a panel showing the result type and a quoted,
 * shortened copy of its text, with copy and open actions. A state field gates this flow. QR_SHUT
 * is set by hides, a tap outside the panel, an upward swipe, copy, a failed open or onPause. While
 * it holds, later results are ignored until a null result arrives with at least five undetected
 * frames, or until onResume. A posted runnable hides the panel after seven seconds, or after three
 * following copy or a failed open. UI mode 2 leaves the indicator view alone.
 */
package com.syteza.camera.lcaf.qr.view;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.result.ParsedResultType;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.lcaf.qr.R;
import com.syteza.camera.lcaf.qr.result.ResultHandler;
import com.syteza.camera.lcaf.qr.result.ResultManager;
import com.syteza.camera.util.DataUtils;

import java.lang.ref.WeakReference;

public class QrCodeViewManager {
    private static final Log.Tag TAG = new Log.Tag("QRCodeViewManager");
    /**
     * Localized type labels read from resources once in the constructor; getTypeText maps a parsed
     * result type onto one of them for the panel's bold prefix.
     */
    private final String TYPE_QR_RESULT_TEXT;
    private final String TYPE_QR_RESULT_LINK;
    private final String TYPE_QR_RESULT_SMS;
    private final String TYPE_QR_RESULT_EMAIL;
    private final String TYPE_QR_RESULT_WLAN;
    private final String TYPE_QR_RESULT_CONTACTS;
    private final String TYPE_QR_RESULT_PHONE;
    private final String TYPE_QR_RESULT_CALENDAR;
    /**
     * Count of undetected frames, reported by the caller, at which a null result hides the
     * indicator and resets the state to QR_NORMAL. Apart from onResume, this is the way out of
     * QR_SHUT.
     */
    public static final int UNDETECTED_MAX_THRESHOLD_NUM = 5;

    public static final int QR_NORMAL = 10;
    public static final int QR_SHUT = 13; //上滑，点击别的区域都会退出，进入该状态
    public static final int QR_RESUME = 14; //重新显示二维码解析布局时，进入该状态

    /**
     * Auto-hide delay after a new result is shown; the three-second delay is used after copy and
     * after a failed open.
     */
    private static final int DELAYED_HIDE_TIME_7S = 7 * 1000;
    private static final int DELAYED_HIDE_TIME_3S = 3 * 1000;
    /**
     * Holds QR_NORMAL, QR_SHUT or QR_RESUME; read by qrCodeRecognize, setVisibility and
     * qrCodeViewPositioning.
     */
    private int mQrState;
    /**
     * Passed unchanged to the indicator's positioning call; set by setDataType.
     */
    private int mDataType = 0;
    private QrCodeView mQrCodeView;
    private RelativeLayout mRootView;
    private ConstraintLayout mQrToolLayout;
    private TextView mTvActionHint;
    private QrCodeViewStateListener mQrCodeViewStateListener;
    private final Activity mActivity;
    private ResultHandler mResultHandler;
    // in UI mode 2 the QR code indicator view is not used
    private int mUiMode = 0;
    /**
     * Raw screen Y of the last ACTION_DOWN, compared on ACTION_UP to detect an upward swipe.
     */
    private float mDownY;
    /**
     * Text of the result currently on the panel; both hide paths reset it to an empty string, so
     * the same code can be shown again after a hide.
     */
    private String mCurrQrContent;
    private View mDividerView;
    /**
     * Guard so startConnectMotoRdp is not retried on every result; it takes that call's return
     * value, and the handler clears it one second after each attempt.
     */
    private boolean mIsStartConnectRdp = false;

    /**
     * Looks up the layout views at once, so the activity's content view containing qr_code_root
     * must already be set; if that root is missing, getView only logs and the view fields stay
     * null.
     */
    public QrCodeViewManager(Activity activity) {
        mActivity = new WeakReference<>(activity).get();
        TYPE_QR_RESULT_TEXT = mActivity.getString(R.string.qrcode_type_text);
        TYPE_QR_RESULT_LINK = mActivity.getString(R.string.qrcode_type_link);
        TYPE_QR_RESULT_SMS = mActivity.getString(R.string.qrcode_type_sms);
        TYPE_QR_RESULT_EMAIL = mActivity.getString(R.string.qrcode_type_email);
        TYPE_QR_RESULT_WLAN = mActivity.getString(R.string.qrcode_type_wifi);
        TYPE_QR_RESULT_CONTACTS = mActivity.getString(R.string.qrcode_type_address_book);
        TYPE_QR_RESULT_PHONE = mActivity.getString(R.string.qrcode_type_tel);
        TYPE_QR_RESULT_CALENDAR = mActivity.getString(R.string.qrcode_type_calendar);
        getView();
        mQrState = QrCodeViewManager.QR_NORMAL;
    }

    /**
     * Caches child views and wires the click and touch listeners. At construction mUiMode is still
     * 0 and no listener is set, so the indicator is made visible without any callback.
     */
    private void getView() {
        mRootView = mActivity.findViewById(R.id.qr_code_root);
        if (mRootView == null) {
            Log.e(TAG, "root view is null, please check");
            return;
        }
        mQrToolLayout = mRootView.findViewById(R.id.qr_recognize_tool_layout);
        mQrCodeView = mRootView.findViewById(R.id.qr_code_view);
        if (mQrCodeView != null && mUiMode != 2) {
            mQrCodeView.setVisibility(View.VISIBLE);
            if (mQrCodeViewStateListener != null) {
                mQrCodeViewStateListener.qrCodeViewHide();
            }
        }
        TextView copyTv = mRootView.findViewById(R.id.qr_action_copy_tv);
        if (copyTv != null) {
            copyTv.setOnClickListener(this::toolCopyActionClick);
        }
        TextView openTv = mRootView.findViewById(R.id.qr_action_open_tv);
        if (openTv != null) {
            openTv.setOnClickListener(this::toolOpenIconClick);
        }
        mTvActionHint = (TextView) mRootView.findViewById(R.id.qr_action_hint_tv);

        // Every touch on the root goes to touchHideQr, which handles tap-outside and swipe-up
        // dismissal.
        mRootView.setOnTouchListener(((v, event) -> touchHideQr(event)));

        mDividerView = mRootView.findViewById(R.id.view);
    }

    /**
     * Builds the panel's bounds from getX/getY plus its width and height, and compares them with
     * the event's raw coordinates.
     */
    private boolean touchHideQr(MotionEvent event) {
        float layoutX = mQrToolLayout.getX();
        float layoutY = mQrToolLayout.getY();
        float layoutWidth = layoutX + mQrToolLayout.getWidth();
        float layoutHeight = layoutY + mQrToolLayout.getHeight();
        float currX = event.getRawX();
        float currY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = currY;
                // A press outside the panel cancels the pending auto-hide, slides the panel away
                // and shuts the state. A press inside returns true so the listener keeps receiving
                // the gesture, including ACTION_UP.
                if (currX < layoutX || currX > layoutWidth
                        || currY < layoutY || currY > layoutHeight) {
                    mQrToolLayout.removeCallbacks(hideRunnable);
                    hideQrWithAnim();
                    mQrState = QR_SHUT;
                } else {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // An upward swipe within the panel's horizontal span, ending above its bottom
                // edge, also dismisses it. For example, down at y=500 and up at y=480 gives 20,
                // which is more than 10 pixels.
                if (currX > layoutX && currX < layoutWidth
                        && currY < layoutHeight
                        && (mDownY - currY > 10.f)) {
                    mQrToolLayout.removeCallbacks(hideRunnable);
                    hideQrWithAnim();
                    mQrState = QR_SHUT;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * After onResume, the first call only turns QR_RESUME back into QR_NORMAL and changes nothing
     * else, so the first positioning after a resume leaves the root as it was.
     */
    public void setVisibility(int visibility) {
        if (mQrState == QR_RESUME) {
            mQrState = QR_NORMAL;
            return;
        }
        if (mRootView == null) {
            return;
        }
        // Hiding also slides out the panel and hint and shuts the state.
        if (visibility != View.VISIBLE) {
            hideQrWithAnim();
        }
        mRootView.setVisibility(visibility);
        // The indicator follows the root's visibility. Making it visible invokes qrCodeViewHide on
        // the listener, and hiding it invokes qrCodeViewShow.
        if (mUiMode != 2) {
            mQrCodeView.setVisibility(visibility);
            if (mQrCodeViewStateListener != null) {
                if (visibility == View.VISIBLE) {
                    mQrCodeViewStateListener.qrCodeViewHide();
                } else {
                    mQrCodeViewStateListener.qrCodeViewShow();
                }
            }
        }

    }

    /**
     * Copy action: copies the result through the current handler, swaps the panel for the hint
     * text sliding in, and hides the hint after three seconds. Setting QR_SHUT makes later results
     * ignored until five undetected frames are reported.
     */
    private void toolCopyActionClick(View view) {
        Log.d(TAG, " --- toolCopyActionClick ----");
        mQrState = QR_SHUT;
        // mResultHandler is the one built by the latest qrCodeRecognize call that got past the
        // null and QR_SHUT checks.
        mResultHandler.copyText();
        mQrToolLayout.removeCallbacks(hideRunnable);
        mQrToolLayout.setVisibility(View.GONE);
        hideQrCodeIndicator();
        mTvActionHint.setVisibility(View.VISIBLE);
        showViewAnim(mTvActionHint);
        mQrToolLayout.postDelayed(hideRunnable, DELAYED_HIDE_TIME_3S);
        DataUtils.getInstance().trackEvent(DataUtils.EventID.QR_MENU_CLICK.getName(), DataUtils.EventKey.TYPE.getName(),DataUtils.QROperation.COPY.ordinal());
    }

    /**
     * Open action: hides the panel and indicator and lets the handler act on the result; the state
     * is not shut on success. On any exception, it instead shows a cannot-open message with the
     * content cut to 15 characters, shuts the state and hides the panel after three seconds.
     */
    private void toolOpenIconClick(View view) {
        Log.d(TAG, " --- toolOpenIconClick ----");
        try {
            mQrToolLayout.removeCallbacks(hideRunnable);
            mQrToolLayout.setVisibility(View.GONE);
            hideQrCodeIndicator();
            mResultHandler.handleProcess();
            mQrToolLayout.removeCallbacks(hideRunnable);
        } catch (Exception e) {
            Log.e(TAG, " --- toolOpenIconClick Cannot Open:" + e.getMessage());
            mQrState = QR_SHUT;
            hideQrCodeIndicator();
            showCannotOpenLayout(mCurrQrContent);
            mQrToolLayout.removeCallbacks(hideRunnable);
            mQrToolLayout.postDelayed(hideRunnable, DELAYED_HIDE_TIME_3S);
        }
        DataUtils.getInstance().trackEvent(DataUtils.EventID.QR_MENU_CLICK.getName(), DataUtils.EventKey.TYPE.getName(),DataUtils.QROperation.OPEN.ordinal());
    }

    /**
     * Forwards the image size to the indicator, then recomputes its padding on the UI thread; does
     * nothing in UI mode 2.
     */
    public void setImageSize(int width, int height) {
        if (mUiMode != 2) {
            mQrCodeView.setImageSize(width, height);
            mActivity.runOnUiThread(() -> mQrCodeView.setQrCodeViewPadding());
        }
    }

    public void setQrCodeViewStateListener(QrCodeViewStateListener l) {
        mQrCodeViewStateListener = l;
    }

    /**
     * Takes one frame's result, or null. The order of steps matters: null handling first, then the
     * QR_SHUT gate, then indicator positioning, then the connect check (which returns before any
     * panel work), then de-duplication.
     */
    public void qrCodeRecognize(Result result, int previewOrientation, int undetectedNum, boolean isFrontMirrored, boolean isConnectMotoRdp) {
        if (result == null) {
            // For example, with undetectedNum at 5 or more, the indicator is hidden on the UI
            // thread and the state leaves QR_SHUT; below that, a null result changes nothing.
            if (undetectedNum >= UNDETECTED_MAX_THRESHOLD_NUM) {
                mActivity.runOnUiThread(this::hideQrCodeIndicator);
                mQrState = QR_NORMAL;
            }
            return;
        }
        if (mQrState == QR_SHUT) {
            return;
        }
        // Positioning runs for every non-shut result, before the connect and duplicate checks, so
        // the indicator tracks the code even while the panel stays unchanged.
        qrCodeViewPositioning(result.getResultPoints(), previewOrientation, isFrontMirrored);

        DataUtils.getInstance().trackEvent(DataUtils.EventID.QR_RECOGNITION_COUNT.getName());

        String result_text = result.getText();
        mResultHandler = ResultManager.makeResultHandler(mActivity, result);
        // A code accepted by isMotoRdp never opens the panel. A connection starts only when the
        // caller allows it and the guard is clear, and a delayed message clears the guard after
        // 1000 ms.
        if (mResultHandler.isMotoRdp(mActivity,result_text)){
            if (!mIsStartConnectRdp && isConnectMotoRdp) {
                mIsStartConnectRdp = mResultHandler.startConnectMotoRdp(result_text);
                handler.sendMessageDelayed(handler.obtainMessage(), 1000);
            }
            return;
        }
        // The same text while the panel is visible returns early, so the seven-second timer keeps
        // running from the first display instead of restarting.
        if (result_text.equals(mCurrQrContent) && mQrToolLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        mCurrQrContent = result_text;
        // Any pending hide is removed before a new one is posted, so one auto-hide is queued at a
        // time.
        mQrToolLayout.removeCallbacks(hideRunnable);
        mResultHandler = ResultManager.makeResultHandler(mActivity, result);
        String typeText = getTypeText(mResultHandler.getType());
        // The panel is filled on the UI thread, while the hide timer is posted on mQrToolLayout's
        // message queue.
        mActivity.runOnUiThread(() -> showQrToolLayout(result_text, typeText));
        mQrToolLayout.postDelayed(hideRunnable, DELAYED_HIDE_TIME_7S);
    }
    /**
     * Created with the looper of the thread that constructs the manager; any message it receives
     * only clears mIsStartConnectRdp.
     */
    private Handler handler = new Handler(Looper.myLooper()){
        @Override
        public void handleMessage(Message msg) {
            mIsStartConnectRdp=false;
        }
    };

    /**
     * Any type not listed, such as URI, falls back to the link label.
     */
    private String getTypeText(ParsedResultType type) {
        switch (type) {
            case TEXT:
                return TYPE_QR_RESULT_TEXT;
            case SMS:
                return TYPE_QR_RESULT_SMS;
            case TEL:
                return TYPE_QR_RESULT_PHONE;
            case EMAIL_ADDRESS:
                return TYPE_QR_RESULT_EMAIL;
            case WIFI:
                return TYPE_QR_RESULT_WLAN;
            case CALENDAR:
                return TYPE_QR_RESULT_CALENDAR;
            case ADDRESSBOOK:
                return TYPE_QR_RESULT_CONTACTS;
            default:
                return TYPE_QR_RESULT_LINK;
        }
    }

    /**
     * Clears the hint and any running slide-out before showing the panel. Plain TEXT results hide
     * the open action and divider, leaving only copy.
     */
    private void showQrToolLayout(String text, String typeText) {
        mTvActionHint.setVisibility(View.GONE);
        mQrToolLayout.clearAnimation();
        mQrToolLayout.setVisibility(View.VISIBLE);

        TextView openTv = mRootView.findViewById(R.id.qr_action_open_tv);
        if (mResultHandler.getType() == ParsedResultType.TEXT) {
            if (openTv != null) {
                openTv.setVisibility(View.GONE);
            }
            mDividerView.setVisibility(View.GONE);
        } else {
            if (openTv != null) {
                openTv.setVisibility(View.VISIBLE);
            }
            mDividerView.setVisibility(View.VISIBLE);
        }

        // Content is cut at 40 characters. The bold span ends one before the opening quote: for
        // "Link  “…" the quote is at index 6, so indices 0 to 4 are bold.
        String ellipsizeStr = ellipsizeString(typeText, text, 40);
        SpannableString ellipsizeSpan = new SpannableString(ellipsizeStr);
        int quoteIndex = ellipsizeStr.indexOf('“');
        if (quoteIndex != -1) {
            ellipsizeSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, quoteIndex
                    - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        TextView contentTv = mQrToolLayout.findViewById(R.id.qr_content_tv);
        if (contentTv != null) {
            contentTv.setText(ellipsizeSpan);
        }

        showViewAnim(mQrToolLayout);
    }

    /**
     * Builds the label, two spaces, then the text in curly quotes, with no prefix when typeText is
     * empty. A text of len characters or more is cut to len characters followed by "···", so with
     * len 40 a 40-character text also gets the ellipsis.
     */
    private String ellipsizeString(String typeText, String text, int len) {
        StringBuilder sb = new StringBuilder();
        if (!typeText.isEmpty()) {
            sb.append(typeText).append("  ");
        }

        if (text.length() >= len) {
            sb.append("“").append(text.substring(0, len))
                    .append("···").append("").append("”");
        } else {
            sb.append("“").append(text).append("”");
        }
        return sb.toString();
    }

    /**
     * Fills a resource message with the quoted content, cut at 15 characters and without a type
     * prefix; the open action and divider are hidden.
     */
    private void showCannotOpenLayout(String text) {
        mQrToolLayout.clearAnimation();
        mQrToolLayout.setVisibility(View.VISIBLE);

        TextView openTv = mRootView.findViewById(R.id.qr_action_open_tv);
        if (openTv != null) {
            openTv.setVisibility(View.GONE);
        }
        mDividerView.setVisibility(View.GONE);

        String ellipsizeStr = ellipsizeString("", text, 15);

        TextView contentTv = mQrToolLayout.findViewById(R.id.qr_content_tv);
        if (contentTv != null) {
            contentTv.setText(mActivity.getString(R.string.qrcode_not_find_app_open, ellipsizeStr));
        }

        showViewAnim(mQrToolLayout);
    }

    /**
     * Slide-in: the view starts 60 px below and half transparent, then moves to its rest position
     * at full opacity over 500 ms. Re-enabling undoes the disable done by hideViewAnim.
     */
    private void showViewAnim(View view) {
        view.setEnabled(true);
        view.setTranslationY(60);
        view.setAlpha(0.5f);
        view.animate()
                .translationY(0)
                .alpha(1)
                .setDuration(500)
                .setInterpolator(new AccelerateInterpolator())
                .start();
    }

    /**
     * Posted on mQrToolLayout with the seven- or three-second delay, and removed before each new
     * post and on manual hides.
     */
    private final Runnable hideRunnable = () -> {
        Log.d(TAG, " --- [hideRunnable]");
        hideQrWithAnim();
    };

    /**
     * Immediate hide used by onPause: the same resets as hideQrWithAnim, but the views, including
     * the root, are set GONE directly.
     */
    private void hideQrWithoutAnim() {
        Log.d(TAG, "---- [hideQrWithoutAnim] ---- ");
        hideQrCodeIndicator();
        mCurrQrContent = "";
        mQrState = QR_SHUT;
        if (mQrToolLayout != null) {
            mQrToolLayout.setVisibility(View.GONE);
        }
        if (mTvActionHint != null) {
            mTvActionHint.setVisibility(View.GONE);
        }
        mRootView.setVisibility(View.GONE);
    }

    /**
     * Clears the indicator and current content and shuts the state. The panel and hint slide out,
     * and the root is hidden only when an animation ends. If neither view is visible, no animation
     * starts and the root keeps its visibility.
     */
    private void hideQrWithAnim() {
        Log.d(TAG, "---- [hideQrWithAnim] ---- ");
        hideQrCodeIndicator();
        mCurrQrContent = "";
        mQrState = QR_SHUT;
        if (mQrToolLayout != null) {
            hideViewAnim(mQrToolLayout);
        }
        if (mTvActionHint != null) {
            hideViewAnim(mTvActionHint);
        }
    }

    /**
     * Slides a visible view up by its own height over 500 ms, disabling it meanwhile. The end
     * callback hides the panel, the hint and the root whichever view was animated, so when both
     * slide out it runs twice with the same result.
     */
    private void hideViewAnim(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        view.setEnabled(false);
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mQrToolLayout != null) {
                    mQrToolLayout.setVisibility(View.GONE);
                    mQrToolLayout.clearAnimation();
                }
                if (mTvActionHint != null) {
                    mTvActionHint.setVisibility(View.GONE);
                    mTvActionHint.clearAnimation();
                }
                mRootView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.clearAnimation();
        view.startAnimation(animation);
    }

    /**
     * Clears and hides the indicator and notifies qrCodeViewShow; skipped in UI mode 2 or when the
     * indicator view was not found.
     */
    public void hideQrCodeIndicator() {
        if (mUiMode != 2 && mQrCodeView != null) {
            mQrCodeView.clean();
            mQrCodeView.setVisibility(View.GONE);
            if (mQrCodeViewStateListener != null) {
                mQrCodeViewStateListener.qrCodeViewShow();
            }
        }
    }

    /**
     * On the UI thread, shows the root (after onResume this only consumes QR_RESUME). It then
     * positions the indicator with the current data type, unless the state is shut at that moment
     * or the UI mode is 2.
     */
    private void qrCodeViewPositioning(ResultPoint[] resultPoints, int previewOrientation, boolean isFrontMirrored) {
        mActivity.runOnUiThread(() -> {
            setVisibility(View.VISIBLE);
            if (mUiMode != 2 && mQrState != QR_SHUT) {
                mQrCodeView.resume();
                mQrCodeView.qrCodePositioning(resultPoints, previewOrientation, mDataType, isFrontMirrored);
            }
        });
    }

    /**
     * Marks QR_RESUME so the next setVisibility call is skipped, then shows and resumes the
     * indicator unless in UI mode 2.
     */
    public void onResume() {
        mQrState = QrCodeViewManager.QR_RESUME;
        if (mUiMode != 2) {
            mQrCodeView.setVisibility(View.VISIBLE);
            if (mQrCodeViewStateListener != null) {
                mQrCodeViewStateListener.qrCodeViewHide();
            }
            mQrCodeView.resume();
        }
    }

    /**
     * Shuts the state, pauses the indicator, hides everything at once and drops any pending
     * auto-hide.
     */
    public void onPause() {
        mQrState = QrCodeViewManager.QR_SHUT;
        if (mUiMode != 2) {
            mQrCodeView.pause();
        }
        mRootView.setVisibility(View.GONE);
        hideQrWithoutAnim();
        mQrToolLayout.removeCallbacks(hideRunnable);
    }

    public void setDataType(int dataType) {
        mDataType = dataType;
    }

    /**
     * mQrCodeView must have been found, as it is used without a null check. Mode 2 makes the
     * manager's show, hide, resume and positioning paths leave the indicator alone.
     */
    public void setUiMode(int mode) {
        mUiMode = mode;
        mQrCodeView.setUiMode(mode);
    }

    /**
     * Forwards straight to the indicator view regardless of UI mode, as do the size setters below.
     */
    public void setAreaRatio(double ratio) {
        mQrCodeView.setAreaRatio(ratio);
    }

    public void setAdaptiveScreen(boolean isAdaptiveScreen) {
        mQrCodeView.setAdaptiveScreen(isAdaptiveScreen);
    }

    public void setViewSize(int width, int height) {
        mQrCodeView.setViewSize(width, height);
    }

    public void setPreviewSize(int width, int height) {
        mQrCodeView.setPreviewSize(width, height);
    }

    /**
     * Callbacks issued as the indicator changes: qrCodeViewHide when it is made visible, and
     * qrCodeViewShow when it is hidden.
     */
    public interface QrCodeViewStateListener {
        void qrCodeViewShow();

        void qrCodeViewHide();
    }
}
