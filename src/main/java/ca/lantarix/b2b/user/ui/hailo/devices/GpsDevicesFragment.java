/*
 * Lists the user's GPS devices and sends taps to the host activity through HailoCallbacks. The
 * list is fetched again on every onResume, so changes made in the form show up on return. Before
 * each fetch the adapter gets an empty list. It then gets the fetched list, padded with blank
 * DeviceInfo entries up to six rows. A tap on a device with a positive id opens tracking. Other
 * taps, the options button and the add button open the form.
 */
package ca.lantarix.b2b.user.ui.hailo.devices;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.user.R;
import ca.lantarix.b2b.user.base2.BaseFragment;
import ca.lantarix.b2b.user.data.rest.device.DeviceRepository;
import ca.lantarix.b2b.user.client.device.model.DeviceInfo;
import ca.lantarix.b2b.user.client.device.model.DeviceListResponse;
import ca.lantarix.b2b.user.ui.hailo.HailoCallbacks;
import ca.lantarix.b2b.user.ui.hailo.devices.adapters.DeviceAdapter;
import ca.lantarix.b2b.user.utils.CollectionUtils;
import ca.lantarix.b2b.user.utils.RxUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class GpsDevicesFragment extends BaseFragment {

    private final DeviceRepository apiClient = new DeviceRepository();
    /**
     * Row taps go to onDeviceClick and option-button taps go to onOptionsClick.
     */
    private final DeviceAdapter adapter = new DeviceAdapter(this::onDeviceClick, this::onOptionsClick);

    private TextView emptyMessage;
    private ContentLoadingProgressBar progressBar;

    private HailoCallbacks host;
    private Disposable disposable;

    public static Fragment newInstance() {
        return new GpsDevicesFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gps_devices;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView deviceList = view.findViewById(R.id.rvDevices);
        FloatingActionButton addDeviceButton = view.findViewById(R.id.fabAddDevice);
        emptyMessage = view.findViewById(R.id.tvMessage);
        progressBar = view.findViewById(R.id.progressBar);

        deviceList.setAdapter(adapter);
        addDeviceButton.setOnClickListener(__ -> onAddClick());

    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here rather than in onViewCreated refreshes the list every time the screen comes
        // back to the foreground.
        loadDevices();
    }

    private void loadDevices() {
        RxUtils.dispose(disposable);
        // Clears the old rows while the request runs. Passing success as false keeps the empty
        // message hidden meanwhile.
        submitDevices(null, false);
        showLoading();
        apiClient.getMyDevices(getClientId()).subscribe(new SingleObserver<DeviceListResponse>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                GpsDevicesFragment.this.disposable = disposable;
                disposables.add(disposable);
            }

            @Override
            public void onSuccess(DeviceListResponse response) {
                final ArrayList<DeviceInfo> devices;
                if (response != null) {
                    devices = response.devices;
                } else {
                    devices = null;
                    // A null response shows an error toast, and the list is still submitted,
                    // padded to six blank rows.
                    showToastRes(R.string.msg_something_went_wrong);
                }
                submitDevices(CollectionUtils.nonNullList(devices), true);
                onDataReady();
            }

            @Override
            public void onError(Throwable error) {
                showToastText(getErrorMessage(error));
                // On failure the list is emptied, and with success true the empty message becomes
                // visible.
                submitDevices(null, true);
                onDataReady();
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof HailoCallbacks) {
            host = (HailoCallbacks) context;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (host != null) {
            host.showBottomNav();
            // Unlike the form, this screen restores the bottom nav and shows the track-all action.
            host.setTrackAllVisible(true);
        }
    }

    private void onAddClick() {
        if (host != null) {
            // Id 0 makes the form open in add mode.
            host.openEditDevice(0);
        }
    }


    private void onDeviceClick(@NonNull DeviceInfo device) {
        if (host != null) {
            // A non-positive id opens the form with that id, which the form treats as adding a new
            // device instead of tracking one.
            if (device.deviceId > 0) {
                host.openDeviceTracking(device.deviceId);
            } else {
                host.openEditDevice(device.deviceId);
            }
        }
    }

    private void onOptionsClick(@NonNull DeviceInfo device) {
        if (host != null) {
            host.openEditDevice(device.deviceId);
        }
    }

    private void submitDevices(@Nullable List<DeviceInfo> devices, boolean success) {
        if (devices != null) {
            // Short lists are padded in place with blank entries so at least six rows show. For
            // example, 2 devices get 4 blanks, making 6 rows. Lists of six or more pass through
            // unchanged.
            if (devices.size() < 6) {
                int more = 6 - devices.size();
                for (int i = 0; i < more; i++) {
                    devices.add(new DeviceInfo());
                }
            }
        } else {
            devices = new ArrayList<>();
        }
        adapter.submitList(devices);
        // Any non-null list has been padded to six, so the message appears only for a null list
        // with success true, which happens after a failed load. INVISIBLE keeps its layout space.
        if (devices.isEmpty() && success) {
            emptyMessage.setVisibility(View.VISIBLE);
        } else {
            emptyMessage.setVisibility(View.INVISIBLE);
        }
    }

    protected void showLoading() {
        try {
            // Posted so that show runs on the UI thread. An exception is only logged.
            progressBar.post(progressBar::show);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDataReady() {
        // Called after both success and failure, so the bar is always hidden once a load ends.
        try {
            progressBar.post(progressBar::hide);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
