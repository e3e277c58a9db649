/*
 * Runs the add-device flow as a chain of views placed in the container: an optional welcome
 * screen, then a code scanner with manual-entry and add-other branches, then a server association
 * call, device naming, and finally Wi-Fi setup or an onboarding demo. Each view's observable is
 * subscribed through a small ViewObserver subclass that routes events back into controller methods
 * and fields. Callers call start and subscribe to getResultSubject, which completes when the flow
 * ends. stop unsubscribes the view subscriptions and detaches the views. associateSubscription
 * also serves as a guard, so only one association request runs at a time.
 */
package io.drarino.tokui.controllers;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.kenmore.airconditioner.R;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

import io.drarino.sdk.AuthSessionHolder;
import io.drarino.sdk.DeviceCollectionHolder;
import io.drarino.sdk.utils.RxUtils;
import io.drarino.sdk.client.drarino.DrarinoClient;
import io.drarino.sdk.client.drarino.api.DrarinoClientAPI;
import io.drarino.sdk.client.drarino.models.AttributeValue;
import io.drarino.sdk.client.drarino.models.DeviceAssociateBody;
import io.drarino.sdk.client.drarino.models.DeviceAssociateResponse;
import io.drarino.sdk.client.drarino.models.SetupStateBody;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.tokui.AppSettings;
import io.drarino.tokui.prefs.AppPreferences;
import io.drarino.tokui.util.DisplayUtils2;
import io.drarino.tokui.views.AddOtherDeviceView;
import io.drarino.tokui.views.CodeScannerView;
import io.drarino.tokui.views.EnterDeviceCodeView;
import io.drarino.tokui.views.NameDeviceView;
import io.drarino.tokui.views.OnboardingView;
import io.drarino.tokui.views.PopupDialog;
import io.drarino.tokui.views.WelcomeView;
import io.drarino.tokui.views.WifiNetworkListGenericView;
import io.drarino.tokui.views.WifiNetworkListHexView;
import io.drarino.tokui.views.WifiNetworkListView;

import java.math.BigDecimal;
import java.util.Locale;

public class DeviceSetupController extends BaseController implements ScreenController {

    /**
     * Results emitted by the welcome and onboarding views: CONTINUE swaps the welcome screen for
     * the scanner, TEST toggles a device attribute, and DONE ends the flow.
     */
    public static enum OnboardingResult {
        CONTINUE, TEST, DONE
    }

    /**
     * Derived once from screen density and sent with both association requests.
     */
    final DrarinoClientAPI.ImageSize imageSize;

    private CodeScannerView codeScannerView;
    private Subscription scannerSubscription;

    private WelcomeView welcomeView;
    private Subscription welcomeSubscription;

    private OnboardingView onboardingView;
    private Subscription onboardingSubscription;

    private EnterDeviceCodeView enterCodeView;
    private Subscription enterCodeSubscription;

    private AddOtherDeviceView addOtherDeviceView;
    private Subscription addOtherSubscription;

    private NameDeviceView nameDeviceView;
    private Subscription nameDeviceSubscription;

    private WifiNetworkListView wifiListView;
    private Subscription wifiListSubscription;

    private Subscription associateSubscription;

    /**
     * Set from the association response; after naming, it gates the Wi-Fi and onboarding branches.
     */
    private String deviceId = null;
    private boolean wifiSetupCapable;
    private boolean developerDevice;
    private String activationCode;

    /**
     * Completed to signal that the flow has ended; replaced in start.
     */
    private rx.subjects.PublishSubject<String> resultSubject = rx.subjects.PublishSubject.create();

    public DeviceSetupController(FragmentActivity activity, int containerId) {
        super(activity, containerId);
        imageSize = DrarinoClientAPI.ImageSize.fromDisplayDensity(DisplayUtils2.getDensity(activity));
    }

    /**
     * Utility function for removing a view from the container
     * @param v view to remove
     * @param <T> instance of type View
     * @return always returns null
     */
    private <T extends View> T detachView(T v) {

        if (v != null) {
            getContainer().removeView(v);
        }
        return null;
    }

    private void handleAssociateResponse(DeviceAssociateResponse response) {

        // Clearing the subscription first lets associateDevice accept later codes.
        associateSubscription = RxUtils.unsubscribe(associateSubscription);

        // If the scanner has already been hidden or stopped, the response is ignored.
        if (codeScannerView == null) {
            return;
        }

        // With no response, the camera resumes so another code can be scanned.
        if (response == null) {
            resumeCameraAfterError();
            return;
        }

        deviceId = response.deviceId;
        developerDevice = response.developerDevice;
        DeviceProfile deviceProfile = response.profile;
        // A missing profile counts as not Wi-Fi capable.
        wifiSetupCapable = (deviceProfile != null) && deviceProfile.isWifiSetupCapable();

        // Registers the device in the shared collection, so the naming, Wi-Fi and test steps can
        // look it up by id.
        DeviceModel deviceModel = DeviceCollectionHolder.getDevices().addOrUpdate(
                deviceId, response.deviceState, deviceProfile);

        // Devices without Wi-Fi setup have their setup state posted here, with the result handled
        // by SetupStateObserver.
        if (!wifiSetupCapable) {
            String userId = AuthSessionHolder.getInstance().getAccountId();
            DrarinoClient.get().putSetupState(userId, deviceId, new SetupStateBody()).subscribe(new RxUtils.SetupStateObserver());
        }

        // The naming view is added before the scanner is removed.
        startNameDevice(deviceModel, developerDevice);
        hideCodeScanner();
    }

    private void startNameDevice(DeviceModel deviceModel, boolean developerDevice) {
        nameDeviceView = NameDeviceView.newInstance(getContainer());
        nameDeviceSubscription = nameDeviceView.getObservable().subscribe(new NameDeviceSubscriber(this));
        nameDeviceView.start(deviceModel, developerDevice);
    }

    /**
     * With a known device: a Wi-Fi-capable device goes to the Wi-Fi list on any event except
     * cancel, and otherwise EVENT_DEMO opens onboarding. For example, a Wi-Fi-capable device
     * sending EVENT_DEMO gets the Wi-Fi list, not onboarding. Every remaining case completes the
     * flow.
     */
    private void handleNameDeviceEvent(NameDeviceView.Event event) {

        if (deviceId != null) {
            if (wifiSetupCapable && !event.equals(NameDeviceView.Event.EVENT_CANCEL)) {
                showWifiList(deviceId);
            } else if (event.equals(NameDeviceView.Event.EVENT_DEMO)) {
                showOnboarding(deviceId);
            } else {
                resultSubject.onCompleted();
            }
        } else {
            resultSubject.onCompleted();
        }
    }

    private void showWifiList(String deviceId) {
        // A second call while the list is showing does nothing.
        if (wifiListView == null) {
            // The debug-log setting selects the hex variant of the list.
            if (AppSettings.DefaultSettings.enableDebugLog) {
                wifiListView = WifiNetworkListHexView.newInstance(getContainer());
            } else {
                wifiListView = WifiNetworkListGenericView.newInstance(getContainer());
            }

            wifiListView.start(DeviceCollectionHolder.getDevices().getModel(deviceId));
            // Only completion matters: it removes the list and ends the flow, and emitted items
            // are ignored.
            wifiListSubscription = wifiListView.getObservable()
                    .doOnCompleted((Action0) () -> {
                        hideWifiList();
                        resultSubject.onCompleted();
                    })
                    .subscribe();
        }
    }

    private void showAssociateError(Throwable error) {

        int messageId = 0;

        // Maps the error's HTTP status to a message: 400 gives the generic creation error, 403
        // forbidden, 409 conflict, and any other status the generic error.
        switch (DrarinoClient.getStatusCode(error)) {
            case 400:
                messageId = R.string.error_create_device_generic;
                break;
            case 403:
                messageId = R.string.error_create_device_forbidden;
                break;
            case 409:
                messageId = R.string.error_create_device_conflict;
                break;

            default:
                messageId = R.string.error_generic;
                break;
        }

        // However the dialog ends, the camera resumes and the association guard is cleared, so
        // scanning can continue.
        PopupDialog.create(getContainer())
                .setMessage(messageId)
                .addButton(R.id.ok_button, R.string.button_title_ok)
                .show()
                .getObservable()
                .doAfterTerminate((Action0) () -> resumeCameraAfterError())
                .subscribe()
        ;
    }

    private void showOnboarding(String deviceId) {
        onboardingView = OnboardingView.newInstance(getContainer(), deviceId);
        onboardingSubscription = onboardingView.getResultObservable().subscribe(new OnboardingSubscriber(this));
        onboardingView.onResume();
    }

    /**
     * A non-null associateSubscription means a request is already running, so repeated codes from
     * the scanner or manual entry are dropped.
     */
    private void associateDevice(String code) {

        if (associateSubscription != null) {
            return;
        }

        // Manual entry closes and the spinner starts before the code is checked.
        hideEnterDeviceCode();

        if (codeScannerView != null) {
            codeScannerView.startSpinner();
        }

        if (code == null || code.isEmpty()) {
            return;
        }

        // Saved so associateVerifiedDevice can resend the same code after the transfer dialog.
        activationCode = code;

        // With the device-debug preference set, the raw code is shown as a toast.
        if (AppPreferences.isDeviceDebug(getActivity())) {
            Toast.makeText(getActivity(), code, Toast.LENGTH_LONG).show();
        }

        String localeString = Locale.getDefault().toString();
        String userId = AuthSessionHolder.getInstance().getAccountId();
        DeviceAssociateBody deviceAssociateBody = new DeviceAssociateBody(activationCode, null);
        // Results are delivered on the main thread because the handlers change views;
        // AssociateSubscriber turns a transfer-verification error into the transfer dialog.
        associateSubscription =
                DrarinoClient.deviceAssociateWithTransferVerificationCheck(userId, deviceAssociateBody, localeString, imageSize)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new AssociateSubscriber(this));
    }

    private void showWelcome() {
        welcomeView = WelcomeView.newInstance(getContainer());
        // The welcome view shares OnboardingSubscriber, so its CONTINUE result swaps in the
        // scanner.
        welcomeSubscription = welcomeView.getResultObservable().subscribe(new OnboardingSubscriber(this));

        welcomeView.onResume();
    }

    private void showCodeScanner() {
        codeScannerView = CodeScannerView.newInstance(getContainer());
        // Scanner events are observed on the main thread because the handlers add and remove
        // views.
        scannerSubscription = codeScannerView.getResultObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CodeScannerSubscriber(this));

        codeScannerView.onResume();
    }

    private void showEnterDeviceCode() {
        // Only one manual entry view exists at a time.
        if (enterCodeView == null) {
            enterCodeView = EnterDeviceCodeView.newInstance(getContainer());
            enterCodeSubscription = enterCodeView.getResultObservable().subscribe(new Action1<String>() {
                @Override
                public void call(String code) {
                    associateDevice(code);
                }
            });

            enterCodeView.start();
        }
    }

    private void hideEnterDeviceCode() {
        if (enterCodeView != null) {
            enterCodeView.stop();
            enterCodeView = null;
            // Unsubscribing here stops further typed codes from reaching associateDevice.
            enterCodeSubscription = RxUtils.unsubscribe(enterCodeSubscription);
        }
    }

    private void showAddOtherDevice() {
        if (addOtherDeviceView == null) {
            addOtherDeviceView = AddOtherDeviceView.newInstance(getContainer());
            // When the add-other view completes, it is closed and the flow ends.
            addOtherSubscription = addOtherDeviceView.getObservable()
                    .doOnCompleted((Action0)() -> {
                        hideAddOtherDevice();
                        resultSubject.onCompleted();
                    })
                    .subscribe();
            addOtherDeviceView.start();
        }
    }

    private void hideAddOtherDevice() {
        if (addOtherDeviceView != null) {
            addOtherDeviceView.stop();
            addOtherDeviceView = null;
            addOtherSubscription = RxUtils.unsubscribe(addOtherSubscription);
        }
    }

    private void hideWifiList() {
        wifiListSubscription = RxUtils.unsubscribe(wifiListSubscription);

        if (wifiListView != null) {
            wifiListView.stop();
            wifiListView = detachView(wifiListView);
        }
    }

    private void hideCodeScanner() {
        if (codeScannerView != null) {
            codeScannerView.onPause();
            // detachView always returns null, so this removes the view and clears the field in one
            // step.
            codeScannerView = detachView(codeScannerView);
        }
    }

    /**
     * Pausing keeps the scanner in the container; hideCodeScanner removes it.
     */
    private void pauseCodeScanner() {
        if (codeScannerView != null) {
            codeScannerView.onPause();
        }
    }

    private void resumeCodeScanner() {
        if (codeScannerView != null) {
            codeScannerView.onResume();
        }
    }

    /**
     * Used after a scanner stream error: a new scanner view and subscription replace the failed
     * ones.
     */
    private void restartCodeScanner() {
        scannerSubscription = RxUtils.unsubscribe(scannerSubscription);
        hideCodeScanner();
        showCodeScanner();
    }

    /**
     * Clearing the guard lets associateDevice start a new request for the next code.
     */
    private void resumeCameraAfterError() {
        associateSubscription = RxUtils.unsubscribe(associateSubscription);

        if (codeScannerView != null) {
            codeScannerView.resumeCamera();
        }
    }

    /**
     * Shown when association needs transfer verification: the transfer button resends the code
     * through the verified call, and any other button resumes scanning.
     */
    private void showTransferDialog() {
        PopupDialog.create(getContainer())
                .setMessage(R.string.error_create_device_transfer)
                .addButton(R.id.cancel_button, R.string.button_title_cancel_all_caps)
                .addButton(R.id.button_transfer_device, R.string.dialog_button_transfer_device)
                .show()
                .getObservable()
                .subscribe(new Action1<View>() {
                    @Override
                    public void call(View view) {
                        if (view.getId() == R.id.button_transfer_device) {
                            associateVerifiedDevice();
                        } else {
                            resumeCameraAfterError();
                        }
                    }})
        ;
    }

    /**
     * Reuses the activationCode saved by associateDevice and sends results to the same
     * AssociateSubscriber.
     */
    private void associateVerifiedDevice() {
        String localeString = Locale.getDefault().toString();
        String userId = AuthSessionHolder.getInstance().getAccountId();
        DeviceAssociateBody deviceAssociateBody = new DeviceAssociateBody(activationCode, null);
        associateSubscription =
                DrarinoClient.get().deviceAssociateVerified(userId, deviceAssociateBody, localeString, imageSize.toImageSizeSpecifier())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new AssociateSubscriber(this));
    }

    public Observable<String> getResultSubject() {
        return resultSubject;
    }

    @Override
    public boolean hasActiveView() {
        // The manual entry, add-other and Wi-Fi list views are not counted here.
        return welcomeView != null || codeScannerView != null || nameDeviceView != null || onboardingView != null;
    }

    @Override
    public boolean onBackPressed() {
        // Handled innermost first: manual entry closes and returns to the scanner; add-other gets
        // its own chance first, then does the same; the Wi-Fi list may consume the press;
        // otherwise false leaves it to the caller.
        boolean consumed = true;

        if (enterCodeView != null) {
            hideEnterDeviceCode();
            resumeCodeScanner();

        } else if (addOtherDeviceView != null) {
            if (!addOtherDeviceView.onBackPressed()) {
                hideAddOtherDevice();
                resumeCodeScanner();
            }
        } else if (wifiListView != null) {
            if (!wifiListView.onBackPressed()) {
                consumed = false;
            }
        } else {
            consumed = false;
        }

        return consumed;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (welcomeView != null) {
            welcomeView.onPause();
        }

        // Pausing during Wi-Fi setup ends the flow.
        if (wifiListView != null) {
            resultSubject.onCompleted();
        }

        pauseCodeScanner();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (welcomeView != null) {
            welcomeView.onResume();
        }

        if (onboardingView != null) {
            onboardingView.onResume();
        }

        resumeCodeScanner();
    }

    @Override
    public void start() {
        // A completed PublishSubject emits nothing further, so each start gets a new one.
        resultSubject = rx.subjects.PublishSubject.create();

        // The welcome screen shows while the displayed flag is set; CONTINUE clears that flag.
        if (AppPreferences.isOobeDisplayed(getActivity())) {
            showWelcome();
        } else {
            showCodeScanner();
        }
    }

    @Override
    public void stop() {

        // An association request still running is not unsubscribed here; its response is ignored
        // by handleAssociateResponse once the scanner is hidden below.
        scannerSubscription = RxUtils.unsubscribe(scannerSubscription);
        welcomeSubscription = RxUtils.unsubscribe(welcomeSubscription);
        onboardingSubscription = RxUtils.unsubscribe(onboardingSubscription);
        nameDeviceSubscription = RxUtils.unsubscribe(nameDeviceSubscription);
        wifiListSubscription = RxUtils.unsubscribe(wifiListSubscription);

        hideEnterDeviceCode();
        hideAddOtherDevice();

        welcomeView = detachView(welcomeView);
        nameDeviceView = detachView(nameDeviceView);
        onboardingView = detachView(onboardingView);

        hideCodeScanner();
        hideWifiList();
    }

    /**
     * Sends a response to handleAssociateResponse, a transfer-verification error to the transfer
     * dialog, and any other error to the status-code message.
     */
    private static class AssociateSubscriber extends RxUtils.ViewObserver<DeviceAssociateResponse, DeviceSetupController> {
        public AssociateSubscriber(DeviceSetupController controller) { super(controller); }

        @Override
        public void onCompleted(DeviceSetupController controller) {

        }

        @Override
        public void onNext(DeviceSetupController controller, DeviceAssociateResponse response) {
            controller.handleAssociateResponse(response);
        }

        @Override
        public void onError(DeviceSetupController controller, Throwable e) {
            if (e instanceof DrarinoClient.TransferVerificationRequired) {
                controller.showTransferDialog();
            } else {
                controller.showAssociateError(e);
            }
        }
    }

    private static class NameDeviceSubscriber extends RxUtils.ViewObserver<NameDeviceView.Event, DeviceSetupController> {
        public NameDeviceSubscriber(DeviceSetupController controller) { super(controller); }

        @Override
        public void onCompleted(DeviceSetupController controller) {

        }

        @Override
        public void onNext(DeviceSetupController controller, NameDeviceView.Event event) {
            controller.handleNameDeviceEvent(event);
        }

        @Override
        public void onError(DeviceSetupController controller, Throwable e) {
            e.printStackTrace();
        }
    }

    private static class CodeScannerSubscriber extends RxUtils.ViewObserver<CodeScannerView.Event, DeviceSetupController> {

        public CodeScannerSubscriber(DeviceSetupController controller) {
            super(controller);
        }

        @Override
        public void onCompleted(DeviceSetupController controller) {

        }

        @Override
        public void onNext(DeviceSetupController controller, CodeScannerView.Event event) {

            // A scanned code is read back from the scanner view and associated; add-other and
            // manual entry open their views; cancel ends the flow.
            switch (event) {
                case CODE_SCANNED:
                    controller.associateDevice(controller.codeScannerView.getQRCode());
                    break;

                case ADD_OTHER:
                    controller.showAddOtherDevice();
                    break;

                case ADD_MANUAL:
                    controller.showEnterDeviceCode();
                    break;

                case CANCEL:
                    controller.resultSubject.onCompleted();
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onError(DeviceSetupController controller, Throwable e) {
            // Any error in the scanner stream rebuilds the scanner.
            controller.restartCodeScanner();
        }
    }

    private static class OnboardingSubscriber extends RxUtils.ViewObserver<OnboardingResult, DeviceSetupController> {

        public OnboardingSubscriber(DeviceSetupController controller) {
            super(controller);
        }

        @Override
        public void onCompleted(DeviceSetupController controller) {


        }

        @Override
        public void onNext(DeviceSetupController controller, OnboardingResult result) {

            if (result == OnboardingResult.CONTINUE) {

                // Clears the displayed flag so later starts skip the welcome screen, then swaps
                // the welcome view for the scanner.
                AppPreferences.setOobeDisplayedFlag(controller.getActivity(), false);
                controller.welcomeSubscription = RxUtils.unsubscribe(controller.welcomeSubscription);
                controller.welcomeView = controller.detachView(controller.welcomeView);
                controller.showCodeScanner();

            } else if (result == OnboardingResult.DONE) {

                controller.resultSubject.onCompleted();

            } else if (result == OnboardingResult.TEST) {

                // TEST does nothing until association has set a device id.
                if (controller.deviceId != null) {
                    // toggle attribute 1024 between zero and one
                    DeviceModel model = DeviceCollectionHolder.getDevices().getModel(controller.deviceId);
                    DeviceProfile.Attribute attribute = model.getAttributeById(1024);
                    AttributeValue value = model.getAttributeCurrentValue(attribute);
                    // A missing value counts as zero and is written as one; any nonzero value is
                    // written as zero.
                    BigDecimal current = (value != null ? value.numericValue() : BigDecimal.ZERO);
                    model.writeModelValue(attribute, current.compareTo(BigDecimal.ZERO) != 0 ? BigDecimal.ZERO : BigDecimal.ONE);
                }
            }
        }

        @Override
        public void onError(DeviceSetupController controller, Throwable e) {
            e.printStackTrace();
        }
    }
}
