/*
 * Shows a paged list of panic records from one of two sources, chosen by the "alert_to" argument.
 * With "1" it first fetches the client's devices, fills the collapsible drop-down and selects the
 * first device, which resets paging for that device's panic log. With "2" the device card is
 * hidden and the pagination requests the client's alerts instead. Both loaders share
 * alertsDisposable, so starting one cancels the request still pending.
 */
package ca.lantarix.b2b.user.ui.hailo.panicalerts;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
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
import ca.lantarix.b2b.user.ui.Job;
import ca.lantarix.b2b.user.ui.SelectionHelper;
import ca.lantarix.b2b.user.data.rest.device.DeviceRepository;
import ca.lantarix.b2b.user.client.device.model.DeviceInfo;
import ca.lantarix.b2b.user.client.device.model.DeviceListResponse;
import ca.lantarix.b2b.user.client.device.model.DeviceNotification;
import ca.lantarix.b2b.user.client.device.model.DeviceNotificationResponse;
import ca.lantarix.b2b.user.panic.model2.PanicHistoryItem;
import ca.lantarix.b2b.user.panic.model2.PanicHistoryResponse;
import ca.lantarix.b2b.user.chat.GuardProfileFragment;
import ca.lantarix.b2b.user.history.incidents.IncidentAdapter;
import ca.lantarix.b2b.user.support.customviews.BasePaginatedRecyclerView;
import ca.lantarix.b2b.user.ui.hailo.HailoCallbacks;
import ca.lantarix.b2b.user.ui.hailo.devices.adapters.DeviceDropAdapter;
import ca.lantarix.b2b.user.ui.hailo.alarms.AlarmAdapter;
import ca.lantarix.b2b.user.ui.hailo.alarms.PanicLogAdapter;
import ca.lantarix.b2b.user.ui.viewincidentreport.ViewIncidentReportActivity;
import ca.lantarix.b2b.user.utils.CollectionUtils;
import ca.lantarix.b2b.user.utils.RxUtils;
import ca.lantarix.b2b.user.utils.StringUtils;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

public class PanicAlertsFragment extends BaseFragment implements IncidentAdapter.IncidentActionListener {

    //region ATTRIBUTES
    private final DeviceRepository repository = new DeviceRepository();

    private ContentLoadingProgressBar progressBar;

    /**
     * Handles of the current device request and of the current alerts or panic-log request. Each
     * is disposed before the next request of its kind starts, and each is also added to
     * disposables.
     */
    private Disposable deviceDisposable, alertsDisposable;
    private TextView emptyMessageView, panicStatusView, selectedDeviceView;
    private Button expandToggleButton;
    private RecyclerView devicesRecycler;
    private BasePaginatedRecyclerView panicAlertsRecycler;
    private CardView deviceListCard;
    private ExpandableLayout deviceListLayout;
    private HailoCallbacks host;
    /**
     * The adapters are made in the constructor and so outlive any one view. deviceAdapter reports
     * a tapped device to selectDevice.
     */
    private final DeviceDropAdapter deviceAdapter;
    private final PanicLogAdapter panicAdapter;
    private final AlarmAdapter alertsAdapter;
    /**
     * The device whose panic log is paged. It stays null until selectDevice runs, and loadPanicLog
     * does nothing while it is null.
     */
    private DeviceInfo selectedDevice = null;
    // "2" lists the user's alerts, any other value the panic log of the selected device ("1" also loads the devices)
    private String alertTo = "1";
    //endregion

    //region CONSTRUCTOR
    public PanicAlertsFragment() {
        panicAdapter = new PanicLogAdapter(this);
        alertsAdapter = new AlarmAdapter();
        deviceAdapter = new DeviceDropAdapter(this::selectDevice);
    }
    //endregion

    //region DATA MANAGEMENT

    private void loadAlerts(int page, Job onComplete, Job onEmpty) {

        panicAlertsRecycler.setVisibility(View.VISIBLE);

        // Cancels a still pending alerts or panic-log request, since both share this handle, so an
        // older page is not delivered after a newer one.
        RxUtils.dispose(alertsDisposable);
        repository.getPanicAlerts(getClientId(), page, 20)
                .subscribe(new SingleObserver<DeviceNotificationResponse>() {

                    @Override
                    public void onSuccess(DeviceNotificationResponse response) {

                        List<DeviceNotification> alerts;
                        // A null response shows a toast and leaves alerts null for the steps
                        // below.
                        if (response != null) {
                            alerts = response.notifications;
                        } else {
                            alerts = null;
                            showToastRes(StringRes.msg_something_went_wrong);
                        }

                        alertsAdapter.addItems(alerts);

                        // onComplete always runs, and onEmpty also runs when the page is empty.
                        // The empty message follows the adapter's total count, so an empty later
                        // page keeps earlier rows and keeps the message hidden.
                        onComplete.execute();
                        if (CollectionUtils.isEmpty(alerts)) onEmpty.execute();
                        emptyMessageView.setVisibility(alertsAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error the page is finished and also treated as empty. The message
                        // shows only if no earlier page left rows.
                        showToastText(getErrorMessage(e));

                        onComplete.execute();
                        onEmpty.execute();
                        emptyMessageView.setVisibility(alertsAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        alertsDisposable = d;
                        disposables.add(d);
                    }
                });
    }

    private void loadDevices() {

        // Cancels an earlier device request, then clears the drop-down. showDevices with null
        // shows the empty message and collapses the list. The progress bar then shows until
        // onDataReady hides it in either callback.
        RxUtils.dispose(deviceDisposable);

        showDevices(null);
        showProgress();
        repository.getMyDevices(getClientId())
                .subscribe(new SingleObserver<DeviceListResponse>() {

                    @Override
                    public void onSuccess(DeviceListResponse response) {

                        ArrayList<DeviceInfo> devices;
                        if (response != null) {
                            devices = response.devices;
                        } else {
                            devices = null;
                            showToastRes(StringRes.msg_something_went_wrong);
                        }

                        // showDevices selects the first device, which restarts paging of that
                        // device's panic log. A null or empty list leaves the empty message
                        // showing instead.
                        showDevices(devices);
                        onDataReady();
                    }

                    @Override
                    public void onError(Throwable e) {
                        showToastText(getErrorMessage(e));

                        showDevices(null);
                        onDataReady();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        deviceDisposable = d;
                        disposables.add(d);
                    }
                });
    }

    private void loadPanicLog(int page, Job onComplete, Job onEmpty) {

        // Nothing is requested until selectDevice has set a device, and the device list is fetched
        // only when alertTo is "1".
        if (selectedDevice == null) return;

        panicAlertsRecycler.setVisibility(View.VISIBLE);
        RxUtils.dispose(alertsDisposable);
        // Pages of 20 panic records for the selected device's id go to panicAdapter. Success,
        // empty pages and errors are handled as in loadAlerts, with the empty message following
        // panicAdapter's count.
        repository.getClientPanicAlerts(selectedDevice.deviceId, page, 20)
                .subscribe(new SingleObserver<PanicHistoryResponse>() {

                    @Override
                    public void onSuccess(PanicHistoryResponse response) {

                        List<PanicHistoryItem> panics;
                        if (response != null) {
                            panics = response.getData();
                        } else {
                            panics = null;
                            showToastRes(StringRes.msg_something_went_wrong);
                        }

                        panicAdapter.addItems(panics);

                        onComplete.execute();
                        if (CollectionUtils.isEmpty(panics)) onEmpty.execute();
                        emptyMessageView.setVisibility(panicAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showToastText(getErrorMessage(e));

                        onComplete.execute();
                        onEmpty.execute();
                        emptyMessageView.setVisibility(panicAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        alertsDisposable = d;
                        disposables.add(d);
                    }
                });
    }

    //endregion

    //region CREATION
    public static Fragment newInstance(String alertTo) {
        // The value is read back in onViewCreated, where a missing argument falls back to "1".
        Fragment fragment = new PanicAlertsFragment();

        Bundle arguments = new Bundle();
        arguments.putString("alert_to", alertTo);

        fragment.setArguments(arguments);

        return fragment;
    }

    //endregion

    //region COMMANDS
    private void selectDevice(DeviceInfo device) {

        selectedDeviceView.setText(device.deviceName);

        setDeviceListExpanded(false);

        // Must be set before paging restarts below, since loadPanicLog reads the device id from
        // it.
        selectedDevice = device;

        // Uses the same mapping as the device rows: status "1", "2" or "3" shows the panic label,
        // and anything else, including null, hides it.
        switch (StringUtils.nullToEmpty(device.status)) {
            case "1":
                showPanicStatus(1);
                break;
            case "2":
                showPanicStatus(2);
                break;
            case "3":
                showPanicStatus(3);
                break;
            default:
                showPanicStatus(-1);
        }

        // Both adapters are emptied so rows of the previous device do not stay above the new
        // device's pages.
        panicAdapter.clearItems();
        alertsAdapter.clearItems();

        // onViewCreated always sets a pagination, so normally the existing one is reset. The else
        // branch builds the same pager as onViewCreated when none exists yet.
        if (panicAlertsRecycler.getPagination() != null) {
            panicAlertsRecycler.getPagination().reset();
        } else {
            panicAlertsRecycler.setPagination(new SelectionHelper((page, onComplete, onEmpty) -> {
                if ("2".equals(alertTo)) loadAlerts(page, onComplete, onEmpty);
                else loadPanicLog(page, onComplete, onEmpty);
            }));
        }
    }

    private void showDevices(List<DeviceInfo> devices) {
        // A null list, as after an error or while loading, is handled as an empty list.
        if (devices == null) {
            devices = Collections.emptyList();
        }

        deviceAdapter.submitList(devices);

        // With no devices, the card keeps its space but is invisible, the empty message shows, and
        // the panic label is hidden. Otherwise the first device is selected, e.g. for [A, B]
        // device A is shown and its log is paged.
        if (devices.isEmpty()) {
            deviceListCard.setVisibility(View.INVISIBLE);
            emptyMessageView.setVisibility(View.VISIBLE);
            setDeviceListExpanded(false);
            panicStatusView.setVisibility(View.GONE);
        } else {
            emptyMessageView.setVisibility(View.GONE);
            deviceListCard.setVisibility(View.VISIBLE);

            selectDevice(devices.get(0));
        }
    }

    private void toggleDeviceList() {

        setDeviceListExpanded(null);
    }

    private void setDeviceListExpanded(Boolean expanded) {

        int icon;

        // null means toggle, so the target is the opposite of the current state. For example, a
        // collapsed list given null becomes expanded, and its button shows the expand-less icon.
        if (expanded == null) expanded = !deviceListLayout.isExpanded();

        if (expanded) {
            deviceListLayout.setExpanded(true);
            icon = DrawableRes.ic_expand_less_24dp;
        } else {
            deviceListLayout.setExpanded(false);
            icon = DrawableRes.ic_expand_more_24dp;
        }

        expandToggleButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, icon, 0);
    }

    private void showPanicStatus(int status) {
        if (status == 3 || status == 2 || status == 1) {
            panicStatusView.setVisibility(View.VISIBLE);
        } else {
            panicStatusView.setVisibility(View.GONE);

        }
    }

    @Override
    public void onItemClick(PanicHistoryItem item, int position) {

        // Opens the guard profile for the tapped record through the child fragment manager. It
        // passes the record's guard id, panic id and status, plus a constant 1.
        GuardProfileFragment.show(
                getChildFragmentManager(),
                GuardProfileFragment.createArguments(
                        item.getGuardId(),
                        item.getPanicId(),
                        item.getStatus(),
                        1)
        );
    }

    //endregion

    //region META
    @Override
    public int getLayoutId() {
        return LayoutRes.fragment_gps_panic_alerts;
    }

    @Override
    protected void onDataReady() {

        try {
            // The hide is posted to the progress bar's queue, so it runs on the UI thread. If
            // progressBar is not yet assigned, the NullPointerException is caught and printed.
            progressBar.post(progressBar::hide);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showProgress() {

        try {
            progressBar.post(progressBar::show);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //endregion

    //region LIFECYCLE
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // host stays null when the activity does not implement HailoCallbacks, and onStart then
        // skips its calls.
        if (context instanceof HailoCallbacks) {
            host = (HailoCallbacks) context;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (host != null) {
            // Each start asks the host to show its bottom navigation and passes false to
            // setTrackAllVisible.
            host.showBottomNav();
            host.setTrackAllVisible(false);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle arguments = getArgumentsOrEmpty();

        // Read here, so newInstance's argument decides the mode. An absent argument keeps "1".
        alertTo = arguments.getString("alert_to", "1");

        devicesRecycler = view.findViewById(IdRes.rvDevices);
        panicAlertsRecycler = view.findViewById(IdRes.rvPanicAlerts);
        deviceListCard = view.findViewById(IdRes.cvDeviceList);
        panicStatusView = view.findViewById(IdRes.tvPanicStatus);
        selectedDeviceView = view.findViewById(IdRes.tvSelectedDevice);
        expandToggleButton = view.findViewById(IdRes.btExpandCollapseDeviceList);
        deviceListLayout = view.findViewById(IdRes.elDevices);
        progressBar = view.findViewById(IdRes.progressBar);
        emptyMessageView = view.findViewById(IdRes.tvMessage);

        devicesRecycler.setAdapter(deviceAdapter);
        devicesRecycler.addItemDecoration(new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL));

        // The adapter is chosen once here, but the paging lambda rechecks alertTo on every page.
        // The adapters outlive the view, so a new view empties them before paging starts again.
        panicAdapter.clearItems();
        alertsAdapter.clearItems();
        panicAlertsRecycler.setAdapter("2".equals(alertTo) ? alertsAdapter : panicAdapter);
        panicAlertsRecycler.setPagination(new SelectionHelper((page, onComplete, onEmpty) -> {
            if ("2".equals(alertTo)) loadAlerts(page, onComplete, onEmpty);
            else loadPanicLog(page, onComplete, onEmpty);
        }));

        expandToggleButton.setOnClickListener(v -> toggleDeviceList());

        // In mode "1" the panic list stays hidden until a page request shows it, and loadDevices
        // drives the first selection. Any other mode hides the device card and hides the progress
        // bar at once, since no device request runs.
        if ("1".equals(alertTo)) {
            panicAlertsRecycler.setVisibility(View.GONE);

            loadDevices();
        } else {
            deviceListCard.setVisibility(View.GONE);

            onDataReady();
        }
    }

    @Override
    public void onViewReportClick(PanicHistoryItem item, int position) {
        // The progress bar stays until one of fetchReport's two callbacks hides it.
        showProgress();
        ViewIncidentReportActivity.fetchReport(item.getPanicId(),

                response -> {
                    try {
                        // The report screen opens only when the response carries reportData. Any
                        // exception while opening it or hiding the progress is ignored, so the
                        // hide still runs after a failed start.
                        if (response.reportData != null) ViewIncidentReportActivity.start(getContext(), response);
                    } catch (Exception e) {

                    }
                    try {
                        onDataReady();
                    } catch (Exception e) {

                    }
                }, error -> {
                    // On failure the progress is hidden and a generic error toast is shown, again
                    // ignoring any exception.
                    try {
                        onDataReady();
                        showToastRes(StringRes.msg_something_went_wrong);
                    } catch (Exception e) {

                    }

                });
    }

    //endregion
}
