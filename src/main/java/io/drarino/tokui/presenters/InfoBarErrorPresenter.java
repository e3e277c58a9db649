/*
 * Turns a DrarinoError into the title, icon and expandable layout of an info bar and pushes them
 * to the attached view. updateError resets every field to null first, so a null error, or an error
 * type it does not match, clears the bar. A view attached later through setView only gets values
 * on the next updateError call.
 */
package io.drarino.tokui.presenters;

import android.util.Pair;

import com.kenmore.airconditioner.R;

import io.drarino.sdk.client.drarino.models.DrarinoError;
import io.drarino.sdk.client.drarino.models.DeviceError;
import io.drarino.sdk.client.drarino.models.DeviceMute;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.tokui.views.InfoBarDeviceErrorView;

public class InfoBarErrorPresenter {

    /**
     * A null field means nothing to show, and it is passed to the view as null.
     */
    Integer iconRes;
    Integer titleRes;
    Integer expandRes;
    InfoBarDeviceErrorView view;
    Pair<Integer,Integer> animations[];

    public void updateError(DrarinoError error) {

        iconRes = null;
        titleRes = null;
        expandRes = null;
        animations =  null;

        if (error instanceof DeviceError) {
            DeviceError deviceError = (DeviceError) error;
            // Device errors are matched by their status string. OK, SECURITY_CHECK_FAIL and
            // ALREADY leave everything null, so the bar is cleared. Only FAIL and NOT_FOUND get an
            // expandable detail layout, and any status not listed falls to the catch-all title
            // with the exclamation icon.
            switch (deviceError.status) {
                case "Status::OK":
                case "Status::SECURITY_CHECK_FAIL":
                case "Status::ALREADY":
                    // do nothing
                    break;
                case "Status::FAIL":
                    titleRes = R.string.device_error_fail;
                    iconRes = R.drawable.error_badge_icon_exclamation_point;
                    expandRes = R.layout.view_info_bar_error_expand_fail;
                    break;
                case "Status::NOT_FOUND":
                    iconRes = R.drawable.error_badge_icon_exclamation_point;
                    titleRes = R.string.device_error_not_found;
                    expandRes = R.layout.view_info_bar_error_expand_fail;
                    break;
                case "Status::INVALID_PARAM":
                    titleRes = R.string.device_error_invalid_param;
                    iconRes = R.drawable.error_badge_icon_exclamation_point;
                    break;
                case "Status::TIMED_OUT":
                    titleRes = R.string.device_error_timed_out;
                    iconRes = R.drawable.error_badge_icon_exclamation_point;
                    break;
                case "Status::CANCELLED":
                    titleRes = R.string.device_error_canceled;
                    iconRes = R.drawable.error_badge_icon_exclamation_point;
                    break;
                // SHUTDOWN and CONNECTION_FAILED use the power and offline icons instead of the
                // exclamation badge.
                case "Status::SHUTDOWN":
                    titleRes = R.string.device_error_shutdown;
                    iconRes = R.drawable.device_controls_main_power_icon;
                    break;
                case "Status::CONNECTION_FAILED":
                    titleRes = R.string.device_error_connection_failed;
                    iconRes = R.drawable.device_offline_icon;
                    break;
                case "Status::CONNECTION_NOT_ALLOWED":
                    titleRes = R.string.device_error_connection_not_allowed;
                    iconRes = R.drawable.error_badge_icon_exclamation_point;
                    break;
                case "Status::OTA_DOWNLOAD_FAILED":
                    titleRes = R.string.device_error_ota_download_failed;
                    iconRes = R.drawable.error_badge_icon_exclamation_point;
                    break;
                case "Status::FILE_IO_ERROR":
                    titleRes = R.string.device_error_file_io_error;
                    iconRes = R.drawable.error_badge_icon_exclamation_point;
                    break;
                case "Status::OTA_START_ERROR":
                    titleRes = R.string.device_error_ota_start_error;
                    iconRes = R.drawable.error_badge_icon_exclamation_point;
                    break;
                case "Status::NOT_ALLOWED":
                    titleRes = R.string.device_error_not_allowed;
                    iconRes = R.drawable.error_badge_icon_exclamation_point;
                    break;
                default:
                    titleRes = R.string.device_error_catchall;
                    iconRes = R.drawable.error_badge_icon_exclamation_point;
                    break;
            }

        } else if (error instanceof DeviceModel.ApiClientError) {
            DeviceModel.ApiClientError err = (DeviceModel.ApiClientError) error;
            // An API client error gets only a title, and only when it has no status and a non-zero
            // code. For example, a null status with code 500 sets the generic title, while code 0
            // leaves the bar empty.
            if ((err.status == null) && (err.code != 0)) {
                titleRes = R.string.error_generic;
            }

        } else if (error instanceof DeviceMute) {
            // A mute is shown with the catch-all title and the exclamation icon.
            titleRes = R.string.device_error_catchall;
            iconRes = R.drawable.error_badge_icon_exclamation_point;
        }

        // Without a view, the values stay in the fields only. The expansion is collapsed before
        // new content is set, and running animations are cancelled on every update.
        if (view != null) {
            view.hideExpansion();
            view.setTitle(titleRes);
            view.setIcon(iconRes);
            view.setExpandView(expandRes);

            view.cancelAnimations();
            if (animations != null) {
                for (Pair<Integer,Integer> anim : animations) {
                    view.startAnimation(anim.first, anim.second);
                }
            }
        }
    }

    public void setView(InfoBarDeviceErrorView view) {
        this.view = view;
    }

}
