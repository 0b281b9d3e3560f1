/*
 * Lists the client's devices and shows the selected device's route page in a WebView.
 * onViewCreated binds the views, sets up the WebView and calls loadDevices, whose result goes
 * through showDevices; that fills the drop-down adapter and selects the first device. showDevice,
 * also handed to the adapter as its pick callback, updates the label and panic badge, collapses
 * the list, and loadMap points the WebView at that device's routes URL. The progress bar shows
 * while devices or a page load and hides when the request ends or the page finishes.
 */
package ca.lantarix.b2b.user.ui.hailo.tracking;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.user.DrawableRes;
import ca.lantarix.b2b.user.IdRes;
import ca.lantarix.b2b.user.LayoutRes;
import ca.lantarix.b2b.user.StringRes;
import ca.lantarix.b2b.user.base2.BaseFragment;
import ca.lantarix.b2b.user.api.ApiUrls;
import ca.lantarix.b2b.user.data.rest.device.DeviceRepository;
import ca.lantarix.b2b.user.client.device.model.DeviceInfo;
import ca.lantarix.b2b.user.client.device.model.DeviceListResponse;
import ca.lantarix.b2b.user.ui.hailo.HailoCallbacks;
import ca.lantarix.b2b.user.ui.hailo.devices.adapters.DeviceDropAdapter;
import ca.lantarix.b2b.user.utils.RxUtils;
import ca.lantarix.b2b.user.utils.StringUtils;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

public class DeviceTrackingHistoryFragment extends BaseFragment {
    private final DeviceRepository repository = new DeviceRepository();
    /**
     * The adapter gets showDevice as its callback, so picking a row goes through the same path as
     * the automatic first selection.
     */
    private final DeviceDropAdapter adapter = new DeviceDropAdapter(this::showDevice);
    private RecyclerView devicesRecycler;
    private CardView deviceListCard;
    private TextView panicStatusText;
    private TextView selectedDeviceText;
    private Button expandToggleButton;
    private ExpandableLayout deviceListLayout;
    private WebView webView;
    private ContentLoadingProgressBar progressBar;
    private TextView messageText;
    /**
     * Handle of the latest device request; loadDevices disposes it before starting another, so a
     * stale response does not reach the views.
     */
    private Disposable disposable;
    private HailoCallbacks listener;
    private DeviceInfo selectedDevice;

    public static Fragment newInstance() {
        return new DeviceTrackingHistoryFragment();
    }

    private void loadDevices() {
        RxUtils.dispose(disposable);
        // Clearing the list first shows the empty-state message and hides the WebView until the
        // new result arrives.
        showDevices(null);
        showLoading();
        repository.getMyDevices(getClientId()).subscribe(new SingleObserver<DeviceListResponse>() {
            @Override
            public void onSuccess(DeviceListResponse response) {
                ArrayList<DeviceInfo> devices = null;
                // A null response is reported with a generic toast and then handled like an empty
                // list, since devices stays null.
                if (response == null)
                    DeviceTrackingHistoryFragment.this.showToastRes(StringRes.msg_something_went_wrong);
                else devices = response.devices;
                showDevices(devices);
                // Both outcomes end in onDataReady to hide the spinner; selecting a device starts
                // a page load, whose onPageStarted shows it again.
                onDataReady();
            }

            @Override
            public void onError(Throwable cause) {
                // On failure the error text is toasted and the view is reset to the empty state.
                showToastText(getErrorMessage(cause));
                showDevices(null);
                onDataReady();
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                DeviceTrackingHistoryFragment.this.disposable = disposable;
                // Also registered in the inherited disposables collection alongside the base
                // class's other subscriptions.
                DeviceTrackingHistoryFragment.this.disposables.add(disposable);
            }
        });
    }

    private void loadMap() {
        if (selectedDevice == null)
            return;
        // Stopping the running load and clearing history keeps the previous device's page from
        // finishing over the new one or staying in back navigation.
        webView.stopLoading();
        webView.clearHistory();
        webView.loadUrl(ApiUrls.deviceRoutesUrl(selectedDevice.deviceId));
    }

    private void showDevice(DeviceInfo device) {
        selectedDeviceText.setText(device.deviceName);
        setDeviceListExpanded(false);
        // selectedDevice must be assigned before loadMap, which reads it to build the URL.
        selectedDevice = device;
        // these statuses show the panic label
        switch (StringUtils.nullToEmpty(device.status)) {
            // nullToEmpty keeps a null status from throwing in the String switch; a status of "2"
            // shows the badge, while null becomes "" and hides it.
            case "1":
            case "2":
            case "3":
                panicStatusText.setVisibility(View.VISIBLE);
                break;
            default:
                panicStatusText.setVisibility(View.GONE);
                break;
        }
        loadMap();
    }

    private void showDevices(List<DeviceInfo> results) {
        // Null is treated as an empty list, so the adapter and the branches below always get a
        // list.
        if (results == null)
            results = Collections.emptyList();
        adapter.submitList(results);
        if (results.isEmpty()) {
            messageText.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the card's layout space while there are no devices.
            deviceListCard.setVisibility(View.INVISIBLE);
            setDeviceListExpanded(false);
            panicStatusText.setVisibility(View.GONE);
        } else {
            messageText.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            deviceListCard.setVisibility(View.VISIBLE);
            // The first device is selected automatically, which also loads its route page.
            showDevice(results.get(0));
        }
    }

    private void toggleDeviceList() {
        setDeviceListExpanded(null);
    }

    private void setDeviceListExpanded(Boolean expanded) {
        // null flips the current state, while true or false forces it; e.g. a collapsed list with
        // null expands and the arrow switches to the expand-less icon.
        boolean toExpand = expanded == null ? !deviceListLayout.isExpanded() : expanded;
        if (toExpand) {
            deviceListLayout.setExpanded(true);
            expandToggleButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, DrawableRes.ic_expand_less_24dp, 0);
        } else {
            deviceListLayout.setExpanded(false);
            expandToggleButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, DrawableRes.ic_expand_more_24dp, 0);
        }
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_device_tracking_history;
    }

    @Override
    protected void onDataReady() {
        try {
            // post runs hide from the view's queue on the UI thread, since this is also called
            // from the request observer and the WebViewClient; any exception is printed and
            // ignored.
            progressBar.post(progressBar::hide);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showLoading() {
        try {
            progressBar.post(progressBar::show);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // listener stays null when the host does not implement HailoCallbacks, and onStart then
        // skips the bottom-nav calls.
        if (context instanceof HailoCallbacks)
            listener = (HailoCallbacks) context;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (listener != null) {
            listener.showBottomNav();
            listener.setTrackAllVisible(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        devicesRecycler = view.findViewById(IdRes.rvDevices);
        deviceListCard = view.findViewById(IdRes.cvDeviceList);
        panicStatusText = view.findViewById(IdRes.tvPanicStatus);
        selectedDeviceText = view.findViewById(IdRes.tvSelectedDevice);
        expandToggleButton = view.findViewById(IdRes.btExpandCollapseDeviceList);
        deviceListLayout = view.findViewById(IdRes.elDevices);
        progressBar = view.findViewById(IdRes.progressBar);
        messageText = view.findViewById(IdRes.tvMessage);
        webView = view.findViewById(IdRes.webView);
        devicesRecycler.setAdapter(adapter);
        devicesRecycler.addItemDecoration(new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL));
        expandToggleButton.setOnClickListener(v -> toggleDeviceList());

        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        // The route page is loaded with DOM storage and JavaScript on and zoom off.
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        // Page start and finish drive the same progress bar as the device request.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                onDataReady();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showLoading();
            }
        });

        // loadDevices runs last because its callbacks touch every view bound above.
        loadDevices();
    }
}
