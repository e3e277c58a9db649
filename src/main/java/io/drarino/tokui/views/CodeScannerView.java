/*
 * Camera screen that scans QR codes with a ZBar scanner view and reports what the user did as
 * Event values. The host subscribes to getResultObservable and calls onResume to register this
 * view as result handler, which also starts the camera when permission is granted. It calls
 * onPause to stop the camera. A scan stores the text for getQRCode, shows the spinner and emits
 * CODE_SCANNED. Manual entry and add-other stop the camera before emitting.
 */
package io.drarino.tokui.views;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kenmore.airconditioner.R;

import rx.Observable;
import rx.functions.Action0;
import rx.subjects.PublishSubject;

import io.drarino.sdk.utils.Analytics;
import io.drarino.tokui.AppSettings;

import java.util.Arrays;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

public class CodeScannerView extends FrameLayout implements ZBarScannerView.ResultHandler {

    /**
     * Outcomes pushed to subscribers: a scanned code, a request to type a code, a tap on the
     * add-other button, or cancel.
     */
    public enum Event {
        CODE_SCANNED,
        ADD_MANUAL,
        ADD_OTHER,
        CANCEL
    }

    @Bind(R.id.code_scanner_progress)
    ProgressBar mProgress;

    @Bind(R.id.associate_other_button)
    View mAddOtherButton;

    @Bind(R.id.title_bar)
    TitleBarView mTitleBar;


    private BlankZBarScannerView mScannerView;
    /**
     * Being a PublishSubject, it delivers only events that occur after a subscriber attaches, so
     * earlier ones are lost.
     */
    private PublishSubject<Event> mResultSubject = PublishSubject.create();
    /**
     * Null until the first successful scan; each scan overwrites it.
     */
    private String mQRCode;


    public CodeScannerView(Context context) {
        super(context);
    }

    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CodeScannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean checkCameraPermissions() {
        // Before API 23, camera access is granted at install time, so the check returns true
        // without asking.
        if (Build.VERSION.SDK_INT >= 23) {
            if (getContext().checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            Analytics.debug("checkCameraPermissions: camera permission granted");
        }
        return true;
    }


    public static CodeScannerView newInstance(ViewGroup parent) {
        CodeScannerView view = (CodeScannerView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_code_scanner, parent, false);
        parent.addView(view);
        return view;
    }

    public String getQRCode() {
        return mQRCode;
    }

    public Observable<Event> getResultObservable() {
        return mResultSubject;
    }

    @Override
    public void handleResult(Result result) {
        try {
            // If reading the result throws, the error popup is shown instead, and scanning resumes
            // only after that popup's observable finishes.
            mQRCode = result.getContents();
            Analytics.debug("QR Code: " + mQRCode);
            mProgress.setVisibility(VISIBLE);
            mResultSubject.onNext(Event.CODE_SCANNED);
        } catch (Exception e) {
            Analytics.debug("Scan error: " + e.getLocalizedMessage());
            PopupDialog.create(this)
                    .setMessage(R.string.error_scan_device_generic)
                    .addButton(R.id.ok_button, R.string.button_title_ok)
                    .show()
                    .getObservable()
                    .doAfterTerminate(new Action0() {
                        @Override
                        public void call() {
                            resumeCamera();
                        }
                    })
                    .subscribe();
        }
    }

    @OnClick(R.id.associate_other_button)
    void onClickAddOther(final View v) {
        // Stops the camera before emitting. Cancel, by contrast, emits without stopping the
        // camera.
        onPause();
        mResultSubject.onNext(Event.ADD_OTHER);
    }

    @OnClick(R.id.left_menu_button)
    void onClickCancel() {
        mResultSubject.onNext(Event.CANCEL);
    }

    @OnClick(R.id.associate_open)
    void onClickEnterCode(final View v) {
        onPause();
        mResultSubject.onNext(Event.ADD_MANUAL);
    }

    @OnClick(R.id.right_menu_image_button)
    void onClickToggleLight(final ImageButton v) {
        // The button's selected state leads: it flips first and the flash follows it, so tapping
        // twice turns the flash back off.
        v.setSelected(!v.isSelected());
        mScannerView.setFlash(v.isSelected());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);

        mTitleBar.setTitleLabel(R.string.action_scan_device);
        mTitleBar.setRightMenuButtonImage(R.drawable.torch_light);
        mTitleBar.setCancelMenuButton();

        mScannerView = (BlankZBarScannerView) findViewById(R.id.scanner_view);
        mScannerView.setClickable(true);
        mScannerView.setFormats(Arrays.asList(BarcodeFormat.QRCODE));
        mScannerView.setAutoFocus(true);

        // The add-other button shows only when history is enabled in the default settings.
        mAddOtherButton.setVisibility(AppSettings.DefaultSettings.enableHistory ? VISIBLE : GONE);

        Analytics.trackScreen("Code Scanner");
    }

    public void onPause() {
        mScannerView.stopCamera();
    }

    public void onResume() {

        // Registered on every resume, before the permission check, so results reach this view once
        // the camera starts.
        mScannerView.setResultHandler(this);

        if (checkCameraPermissions()) {
            startCamera();
        } else {
            // Without permission the camera is not started. The dialog's OK button only dismisses
            // it, and the progress bar is left as it was.
            final AlertDialog.Builder aBuilder = new AlertDialog.Builder(getContext());
            aBuilder.setTitle(R.string.camera_needed_title)
                    .setMessage(R.string.permission_camera_rationale)
                    .setPositiveButton(R.string.button_title_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            final AlertDialog aAlert = aBuilder.create();
            aAlert.show();
        }
    }

    /**
     * Hides the spinner shown by handleResult and resumes the preview with this view as handler.
     */
    public void resumeCamera() {
        mProgress.setVisibility(GONE);
        mScannerView.resumeCameraPreview(this);
    }


    public void startCamera() {
        mScannerView.startCamera();
        mProgress.setVisibility(GONE);
    }

    public void startSpinner() {
        mProgress.setVisibility(VISIBLE);
    }
}
