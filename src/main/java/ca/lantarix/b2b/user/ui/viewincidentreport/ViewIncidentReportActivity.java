/*
 * Shows one incident report as a read-only form. A caller that already holds a report passes it to
 * start, which puts it in the intent. Otherwise the caller first calls fetchReport, which requests
 * the report by panic id through Retrofit and delivers it to a success or a failure listener.
 * onCreate inflates the layout, locks every EditText under the main layout, binds the fields,
 * hides the progress bar and copies each report value into its field. The report is read only from
 * the intent, and the activity itself makes no network request.
 */
package ca.lantarix.b2b.user.ui.viewincidentreport;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.widget.ContentLoadingProgressBar;

import ca.lantarix.b2b.user.R;
import ca.lantarix.b2b.user.base2.BaseActivity;
import ca.lantarix.b2b.user.ui.ResultListener;
import ca.lantarix.b2b.user.api.RetrofitProvider;
import ca.lantarix.b2b.user.utils.AndroidUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class ViewIncidentReportActivity extends BaseActivity {

    public static final String TAG = ViewIncidentReportActivity.class.getSimpleName();

    /**
     * One field per report value; populateFields writes each once and nothing reads them back.
     */
    private EditText secureCaseNumberInput;                             //caseNumber
    private EditText crOperationInput;                                    //controlRoomOperator
    private EditText outcomeInput;                                         //outcomeOfIncident
    private EditText panicNatureInput;                                     //natureOfPanic
    private EditText customerClientInput;                                  //client
    private EditText cusContactNoInput;                                  //clientContactNumber
    private EditText guardNameRankInput;
    private EditText resVehicleRegNumberInput;
    private EditText dateTimeOfIncidentInput;                             //incidentDateTime
    private EditText dateTimeOfActivationInput;                          //activationDateTime
    private EditText locIncidentAddressInput;                              //incidentLocation
    private EditText locRecoveredAddressInput;                             //recoveredLocation
    private EditText startingTimeInput;                                     //startingTime
    private EditText recoveredTimeInput;                                      //recoveredTime
    private EditText standDownTimeInput;                                     //standDownTime
    private EditText timeAtLocationInput;                                 //timelocation
    private EditText totalTimeInput;                                         //totalTime
    private EditText sapsStationInput;                                  //sapsStation
    private EditText sapsCaseClusterInput;                              //sapsCaseNUmberCluster
    private EditText sapsOfcNameRankInput;
    private EditText sapsOfcNumberInput;
    private EditText dateTimeOfLastComInput;                         //clientCommunicationDateTime
    private EditText wasClientAloneInput;                              //wasCLientAlone
    private EditText clientDetailsCorInput;                             //isClientDetailCorrect
    private EditText lastSucLocationInput;                             //clientLastLocation
    private EditText anyInjuryInput;                                     //clientVehicleDamage
    private EditText suspectsArrestedInput;                              //suspectDescription
    private EditText assistingClientInput;                                 //exactTimeAssistClient
    private ContentLoadingProgressBar progressBar;

    /**
     * Walks the view tree depth-first from the given view. Each EditText found is made unfocusable
     * and unclickable, and any other leaf view is left unchanged. Text can still be set in code,
     * which is how populateFields fills the form.
     */
    private void disableEditing(Object obj) {
        if (obj instanceof ViewGroup) {
            ViewGroup viewGroup = ((ViewGroup) obj);
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                disableEditing(viewGroup.getChildAt(i));
            }
        } else if (obj instanceof EditText) {
            EditText editText = (EditText) obj;
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
            editText.setClickable(false);
            // Returning true consumes every touch event before the EditText handles it, so no
            // touch reaches its own cursor or selection handling.
            editText.setOnTouchListener((v, event) -> true);
        }
    }

    /**
     * Must run after setContentView. Each id has to exist in activity_view_incident_reports, or
     * the field stays null and populateFields fails on it.
     */
    private void bindViews() {
        secureCaseNumberInput = findViewById(R.id.secureCaseNumber);
        crOperationInput = findViewById(R.id.crOperationInput);
        outcomeInput = findViewById(R.id.outcomeInput);
        panicNatureInput = findViewById(R.id.panicNatureInput);
        customerClientInput = findViewById(R.id.customerClientInput);
        cusContactNoInput = findViewById(R.id.cusContactNoInput);
        guardNameRankInput = findViewById(R.id.guardNameRankInput);
        resVehicleRegNumberInput = findViewById(R.id.resVehicleRegNumberInput);
        dateTimeOfIncidentInput = findViewById(R.id.dateTimeOfIncidentInput);
        dateTimeOfActivationInput = findViewById(R.id.dateTimeOfActivationInput);
        locIncidentAddressInput = findViewById(R.id.locIncidentAddressInput);
        locRecoveredAddressInput = findViewById(R.id.locRecoveredAddressInput);
        startingTimeInput = findViewById(R.id.startingTimeInput);
        recoveredTimeInput = findViewById(R.id.recoveredTimeInput);
        standDownTimeInput = findViewById(R.id.standDownTimeInput);
        timeAtLocationInput = findViewById(R.id.timeAtLocationInput);
        sapsStationInput = findViewById(R.id.sapsStationInput);
        totalTimeInput = findViewById(R.id.totalTimeInput);
        sapsCaseClusterInput = findViewById(R.id.sapsCaseClusterInput);
        sapsOfcNameRankInput = findViewById(R.id.sapsOfcNameRankInput);
        sapsOfcNumberInput = findViewById(R.id.sapsOfcNumberInput);
        dateTimeOfLastComInput = findViewById(R.id.dateTimeOfLastComInput);
        wasClientAloneInput = findViewById(R.id.wasClientAloneInput);
        clientDetailsCorInput = findViewById(R.id.clientDetailsCorInput);
        lastSucLocationInput = findViewById(R.id.lastSucLocationInput);
        anyInjuryInput = findViewById(R.id.anyInjuryInput);
        suspectsArrestedInput = findViewById(R.id.suspectsArrestedInput);
        assistingClientInput = findViewById(R.id.assistingClientInput);
        progressBar = findViewById(R.id.progressBar);
    }
    /**
     * The report goes in as a Serializable extra under REPORT_DATA, the same key onCreate reads,
     * so both places must change together.
     */
    public static void start(Context context, IncidentReport report) {
        Intent intent = new Intent(context, ViewIncidentReportActivity.class);
        intent.putExtra("REPORT_DATA", report);
        context.startActivity(intent);
    }

    /**
     * Static so a caller can fetch a report before opening the screen. The call is enqueued, so
     * this returns at once and a listener fires later on Retrofit's callback executor. A response
     * with a body goes to onSuccess. A response without one, such as an error status, goes to
     * onFailure with a generic exception. A network or conversion error goes to onFailure with its
     * own throwable.
     */
    public static void fetchReport(String panicId, ResultListener<IncidentReport> onSuccess, ResultListener<Throwable> onFailure) {

        IncidentReportApi apiService = RetrofitProvider.createService(IncidentReportApi.class);

        Call<IncidentReport> call = apiService.getIncidentReport(panicId);

        call.enqueue(new Callback<IncidentReport>() {
            @Override
            public void onResponse(Call<IncidentReport> call, Response<IncidentReport> response) {
                // Raw types let one variable hold either listener, so a single onValue call serves
                // both outcomes; each branch pairs a listener with a value of its matching type.
                ResultListener callback;
                Object value;
                if (response.body() != null) {
                    callback = onSuccess;
                    value = response.body();
                } else {
                    callback = onFailure;
                    value = new Exception("Something went wrong!");
                }
                callback.onValue(value);
            }

            @Override
            public void onFailure(Call<IncidentReport> call, Throwable t) {
                onFailure.onValue(t);
            }
        });
    }

    /**
     * Hides the progress bar at once because the report is already in the intent and nothing
     * loads. The back button hides the keyboard for the focused view before going back.
     */
    private void initToolbar(){
        onDataReady();
        findViewById(R.id.ibtBack).setOnClickListener(v -> {
            AndroidUtils.hideKeyboard(this, getCurrentFocus());
            onBackPressed();
        });
    }
    /**
     * A missing report_data object leaves every field with its layout text. Otherwise each value
     * replaces its field's text, and a null value shows as empty.
     */
    private void populateFields(IncidentReport report) {
        IncidentReport.IncidentReportData data = report.reportData;

        if (data == null) return;

        secureCaseNumberInput.setText(data.caseNumber);
        crOperationInput.setText(data.controlRoomOperator);
        outcomeInput.setText(data.outcomeOfIncident);
        panicNatureInput.setText(data.natureOfPanic);
        customerClientInput.setText(data.client);
        cusContactNoInput.setText(data.clientContactNumber);
        guardNameRankInput.setText(data.guardNameRank);
        resVehicleRegNumberInput.setText(data.vehicleRegNum);
        dateTimeOfIncidentInput.setText(data.incidentDateTime);
        dateTimeOfActivationInput.setText(data.activationDateTime);
        locIncidentAddressInput.setText(data.incidentLocation);
        locRecoveredAddressInput.setText(data.recoveredLocation);
        startingTimeInput.setText(data.startingTime);
        recoveredTimeInput.setText(data.recoveredTime);
        standDownTimeInput.setText(data.standDownTime);
        timeAtLocationInput.setText(data.timeAtLocation);
        sapsStationInput.setText(data.sapsStation);
        totalTimeInput.setText(data.totalTime);
        sapsCaseClusterInput.setText(data.sapsCaseNumberCluster);
        sapsOfcNameRankInput.setText(data.sapsOfficerNameRank);
        sapsOfcNumberInput.setText(data.sapsOfficerNumber);
        dateTimeOfLastComInput.setText(data.clientCommunicationDateTime);
        wasClientAloneInput.setText(data.wasClientAlone);
        clientDetailsCorInput.setText(data.isClientDetailCorrect);
        lastSucLocationInput.setText(data.clientLastLocation);
        anyInjuryInput.setText(data.clientVehicleDamage);
        suspectsArrestedInput.setText(data.suspectDescription);
        assistingClientInput.setText(data.exactTimeAssistClient);
    }

    /**
     * Called from initToolbar; unlike the payment history screen, it hides the bar directly
     * instead of posting to it.
     */
    @Override
    protected void onDataReady() {
        AndroidUtils.runSafely(TAG, progressBar::hide);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The layout must be set before the tree is locked and the fields are looked up, and the
     * fields must be bound before populateFields writes to them. disableEditing and bindViews only
     * share the view tree, so their relative order does not matter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_incident_reports);

        disableEditing(findViewById(R.id.llMain));
        bindViews();
        initToolbar();

        IncidentReport report = (IncidentReport) getIntent().getSerializableExtra("REPORT_DATA");

        populateFields(report);
    }

    /**
     * Retrofit interface for the report request. panic_id is sent as a query parameter, and the
     * JSON body is parsed into IncidentReport.
     */
    private interface IncidentReportApi {
        @GET("panicalerts/incident_report?")
        Call<IncidentReport> getIncidentReport(
                @Query("panic_id") String panicId
        );
    }
}
