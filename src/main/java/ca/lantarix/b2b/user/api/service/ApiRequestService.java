/*
 * Wraps CommunityApi's community group, membership and panic endpoints in callback-style methods,
 * plus two blocking calls. Each callback method cancels the previous call of its kind and enqueues
 * a new Retrofit call. It then parses the string body into a response type with the base class
 * helpers and reports through ResultCallback: onSuccess when that type's ok check passes,
 * otherwise onResult with the server's message. Transport failures, including cancellation by a
 * newer request, arrive in onFailure with call.isCanceled() as the first flag. fetchPanicUsers and
 * mapContactIds run execute() synchronously instead, and fetchPanicUsers and fetchGroupMembers
 * rewrite member names from the local ContactDao inside a transaction.
 */
package ca.lantarix.b2b.user.api.service;

import ca.lantarix.b2b.user.App;
import ca.lantarix.b2b.user.api.RetrofitProvider;
import ca.lantarix.b2b.user.base.BaseRetrofitApi;
import ca.lantarix.b2b.user.base.callback.ApiResponse;
import ca.lantarix.b2b.user.base.callback.ResultCallback;
import ca.lantarix.b2b.user.data.common.Contact;
import ca.lantarix.b2b.user.data.local.ContactDao;
import ca.lantarix.b2b.user.panic.model.CommunityInfo;
import ca.lantarix.b2b.user.panic.model.CommunityInfoResponse;
import ca.lantarix.b2b.user.panic.model.CommunityListResponse;
import ca.lantarix.b2b.user.panic.model.PanicAlert;
import ca.lantarix.b2b.user.panic.model.PanicAlertsResponse;
import ca.lantarix.b2b.user.panic.model.PanicRouteResponse;
import ca.lantarix.b2b.user.panic.model2.PanicDetailResponse;
import ca.lantarix.b2b.user.panic.model2.PanicGuardDetail;
import ca.lantarix.b2b.user.panic.model2.PanicType;
import ca.lantarix.b2b.user.panic.model2.PanicTypesResponse;
import ca.lantarix.b2b.user.utils.CollectionUtils;
import ca.lantarix.b2b.user.utils.FileUtils;
import ca.lantarix.b2b.user.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each request kind keeps its last Call in its own field, and starting a new request of that kind
 * cancels the previous one. updateCall is shared by addMembers, deleteCommunityGroup, removeMember,
 * setAdmin, editGroupImage and renameGroup, so starting any one of these cancels whichever of
 * them is still in flight.
 */
public class ApiRequestService extends BaseRetrofitApi {
    /**
     * Each field holds the latest call of one request kind, so that cancelCall can stop it when
     * the same method runs again: uploadCall serves addCommunityGroup, saveCall updatePanicStatus,
     * listCall fetchPanicTypes, pageCall fetchCommunityGroups, groupCall fetchGroupMembers,
     * detailCall fetchClientPanic and routeCall fetchPolylineRoute. These are instance fields, so
     * only calls started through the same instance cancel each other.
     */
    private Call<String> uploadCall;
    private Call<String> saveCall;
    private Call<String> listCall;
    private Call<String> pageCall;
    private Call<String> groupCall;
    private Call<String> detailCall;
    private Call<String> routeCall;
    private Call<String> updateCall;
    /**
     * Static, so the service proxy is built once when the class loads and is shared by every
     * instance, while the call fields above stay per instance.
     */
    private static final CommunityApi communityApi = RetrofitProvider.createService(CommunityApi.class);

    /**
     * Used only by createCommunityPanic, so raising a panic never cancels a group request.
     */
    private Call<String> createPanicCall;

    public void addCommunityGroup(String clientId, String groupName, File file,
                                  ResultCallback<CommunityInfo> callback) {
        cancelCall(uploadCall);
        // When the file is missing the image part is null, so the group is created without a
        // picture. The client id fills both the client_id and the members parts.
        uploadCall = communityApi.addCommunityGroup(
                buildTextBody(clientId), buildTextBody(groupName),
                FileUtils.exists(file) ? buildImagePart(file,"cov_picture") : null, buildTextBody(clientId));
        uploadCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Only the communityInfo field of the parsed response reaches onSuccess; the
                // wrapper object and its message are dropped on success.
                ApiResult<CommunityInfoResponse> apiResult = parseResultAs(response, CommunityInfoResponse.class);
                String message = communityInfoMessage(apiResult.getValue());
                if (isCommunityInfoOk(apiResult.getValue())) {
                    callback.onSuccess(apiResult.getValue().communityInfo);
                } else {
                    // The first flag is false because nothing was cancelled. The second flag is
                    // true, marking that the server answered but rejected the request; the
                    // onFailure branches never set it.
                    callback.onResult(false, true, message);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                // A call cancelled by a newer request of the same kind also lands here, with
                // isCanceled() true, so callers can tell it apart from a real network error.
                callback.onResult(call.isCanceled(), false, throwable.getMessage());
            }
        });
    }

    public void addMembers(String clientId, String groupId,
                           String members, ResultCallback<String> callback) {
        cancelCall(updateCall);
        // members is forwarded as one string, exactly as the caller built it.
        updateCall = communityApi.addCommunityGroupUsers(clientId, groupId, members);
        updateCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // parseResult parses into the generic ApiResponse. The message is read before the
                // check so the same text serves whichever branch runs.
                ApiResult<ApiResponse> apiResult = parseResult(response);
                String errorMessage = errorMessage(apiResult.getValue());
                if (isSuccess(apiResult.getValue())) {
                    // On success the callback gets the server's message string rather than the
                    // parsed response. createCommunityPanic and updatePanicStatus do the same.
                    callback.onSuccess(errorMessage);
                } else {
                    callback.onResult(false, true, errorMessage);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                callback.onResult(call.isCanceled(), false, throwable.getMessage());
            }
        });
    }

    /**
     * The address is passed on as a string, unchanged. This uses its own call field, so raising a
     * panic does not cancel the group requests.
     */
    public void createCommunityPanic(String clientId, String panicType, String groupIds, double latitude,
                                     double longitude, String panicAddress,ResultCallback<String> callback) {
        cancelCall(createPanicCall);
        createPanicCall = communityApi.createCommunityPanic(clientId, panicType, groupIds, latitude, longitude,panicAddress);
        createPanicCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                ApiResult<ApiResponse> apiResult = parseResult(response);
                String errorMessage = errorMessage(apiResult.getValue());
                if (isSuccess(apiResult.getValue())) {
                    callback.onSuccess(errorMessage);
                } else {
                    callback.onResult(false, true, errorMessage);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                callback.onResult(call.isCanceled(), false, throwable.getMessage());
            }
        });
    }

    public void deleteCommunityGroup(String userId, String groupId, ResultCallback<ApiResponse> callback) {
        cancelCall(updateCall);
        updateCall = communityApi.deleteCommunityGroup(userId, groupId);
        updateCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                ApiResult<ApiResponse> apiResult = parseResult(response);
                String errorMessage = errorMessage(apiResult.getValue());
                if (isSuccess(apiResult.getValue())) {
                    // Unlike addMembers, success hands back the whole ApiResponse rather than its
                    // message; removeMember, setAdmin, editGroupImage and renameGroup do the same.
                    callback.onSuccess(apiResult.getValue());
                } else {
                    callback.onResult(false, true, errorMessage);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                callback.onResult(call.isCanceled(), false, throwable.getMessage());
            }
        });
    }

    public void removeMember(String userId, String groupId, String memberId, String clientId,
                             ResultCallback<ApiResponse> callback) {
        cancelCall(updateCall);
        updateCall = communityApi.deleteCommunityGroupUsers(userId, groupId, memberId, clientId);
        updateCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                ApiResult<ApiResponse> apiResult = parseResult(response);
                String errorMessage = errorMessage(apiResult.getValue());
                if (isSuccess(apiResult.getValue())) {
                    callback.onSuccess(apiResult.getValue());
                } else {
                    callback.onResult(false, true, errorMessage);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                callback.onResult(call.isCanceled(), false, throwable.getMessage());
            }
        });
    }

    public void fetchClientPanic(String clientId, ResultCallback<PanicGuardDetail> callback) {
        cancelCall(detailCall);
        // On success only getData() reaches the callback, and panicDetailMessage is computed only
        // in the failure branch.
        detailCall = communityApi.getOneClientPanicAlerts(clientId);
        detailCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                ApiResult<PanicDetailResponse> apiResult = parseResultAs(response, PanicDetailResponse.class);
                if (isPanicDetailOk(apiResult.getValue())) {
                    callback.onSuccess(apiResult.getValue().getData());
                } else {
                    callback.onResult(false, true, panicDetailMessage(apiResult.getValue()));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                callback.onResult(call.isCanceled(), false, throwable.getMessage());
            }
        });
    }

    /**
     * Blocks on execute() inside Single.create, so the network and database work run on whatever
     * thread subscribes. Subscribe on a background scheduler.
     */
    public io.reactivex.Single<List<PanicAlert>> fetchPanicUsers(String userId) {
        return io.reactivex.Single.create((emitter) -> {
            List<PanicAlert> alerts;
            try {
                Response<String> response = communityApi.getPanicUsersList(userId).execute();
                // Gson returns null for a null body, as on an HTTP error. getData() then throws,
                // and the catch below takes over.
                PanicAlertsResponse apiResponse = new com.google.gson.Gson().fromJson(response.body(), PanicAlertsResponse.class);
                alerts = apiResponse.getData();
                ContactDao contactDao = App.getInstance().getDatabase().getContactDao();
                // Copied into an effectively final local because the transaction lambda cannot
                // capture alerts, which is reassigned in the catch.
                List<PanicAlert> finalAlerts = alerts;
                // Replace each alert's name with the one stored for its client locally
                contactDao.runInTransaction(() -> {
                    for (PanicAlert panicAlert: finalAlerts) {
                        String clientId = panicAlert.clientId;
                        if (clientId != null) {
                            // The current fname is passed as the second lookup argument, and the
                            // result is stored as is. Unlike fetchGroupMembers, no fallback to the
                            // server's name is applied here.
                            String userName = contactDao.getUserIdByNumberAndCode(clientId, StringUtils.nullToEmpty(panicAlert.fname));
                            panicAlert.fname = userName;
                        }
                    }
                });
            } catch (Exception e) {
                // Any failure, whether network, parsing or database, discards every alert,
                // including names already rewritten. This lambda never calls onError, so
                // subscribers only see onSuccess.
                alerts = null;
            }
            List<PanicAlert> panicAlerts = CollectionUtils.nonNullList(alerts);
            // The blocking work above can finish after the subscriber has disposed, so emitting is
            // skipped in that case.
            if (emitter.isDisposed()) return;
            emitter.onSuccess(panicAlerts);
        });
    }

    public void fetchCommunityGroups(String clientId, String searchKeyword, int page, ResultCallback<List<CommunityInfo>> callback) {
        cancelCall(pageCall);
        // A new page or search keyword cancels the previous page request, so during fast typing or
        // scrolling only the last request reaches onSuccess; the cancelled ones report through
        // onFailure with the cancelled flag set.
        pageCall = communityApi.getCommunityGroupList(clientId, searchKeyword, page);
        pageCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                ApiResult<CommunityListResponse> apiResult = parseResultAs(response, CommunityListResponse.class);
                String message = communityListMessage(apiResult.getValue());
                if (isCommunityListOk(apiResult.getValue())) {
                    callback.onSuccess(apiResult.getValue().getData());
                } else {
                    callback.onResult(false, true, message);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                callback.onResult(call.isCanceled(), false, throwable.getMessage());
            }
        });
    }

    public void fetchGroupMembers(String userId, String groupId, ResultCallback<PanicAlertsResponse> callback) {
        cancelCall(groupCall);
        groupCall = communityApi.getCommunityGroupUsersList(userId, groupId);
        groupCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                ApiResult<PanicAlertsResponse> apiResult = parseResultAs(response, PanicAlertsResponse.class);
                String message = panicAlertsMessage(apiResult.getValue());
                // On success the member list is post-processed before the callback: names are
                // rewritten from local contacts, then sorted, then partitioned.
                if (isPanicAlertsOk(apiResult.getValue())) {
                    List<PanicAlert> panicAlerts = apiResult.getValue().getData();
                    ContactDao contactDao = App.getInstance().getDatabase().getContactDao();
                    contactDao.runInTransaction(() -> {
                        for (PanicAlert panicAlert: panicAlerts) {
                            String clientId = panicAlert.clientId;
                            if (clientId != null) {
                                // The lookup is keyed by clientId alone. When it yields null,
                                // defaultIfNull keeps the server's fname as the fallback.
                                String userName = contactDao.getUserIdByNumber(clientId);
                                panicAlert.fname = StringUtils.defaultIfNull(userName, panicAlert.fname);
                            }
                        }
                    });
                    // Sorts by fname with null treated as empty, so unnamed members come first.
                    // String.compareTo is case-sensitive, so "Zed" sorts before "al".
                    Collections.sort(apiResult.getValue().getData(), (a1, a2) -> StringUtils.nullToEmpty(a1.fname)
                            .compareTo(StringUtils.nullToEmpty(a2.fname)));
                    // Alerts flagged as panic go first, the rest keep their sorted order after them
                    List<PanicAlert> panicList = new ArrayList<>();
                    List<PanicAlert> favouriteList = new ArrayList<>();
                    // Example: after sorting Al (panic "1"), Bo ("0"), Cy ("1"), the result is Al,
                    // Cy, Bo. Only the exact string "1" counts, so null or "true" fall into the
                    // second group.
                    for (PanicAlert panicAlert: panicAlerts) {
                        if ("1".equals(panicAlert.panic)) {
                            panicList.add(panicAlert);
                        } else {
                            favouriteList.add(panicAlert);
                        }
                    }
                    List<PanicAlert> newList = new ArrayList<>();
                    newList.addAll(panicList);
                    newList.addAll(favouriteList);
                    // panicAlerts is refilled in place rather than reassigned. The callback
                    // receives apiResult's value, not newList, so the new order reaches it only
                    // through this same list object.
                    panicAlerts.clear();
                    panicAlerts.addAll(newList);
                    callback.onSuccess(apiResult.getValue());
                } else {
                    callback.onResult(false, true, message);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                callback.onResult(call.isCanceled(), false, throwable.getMessage());
            }
        });
    }

    public void fetchPanicTypes(String clientId, ResultCallback<List<PanicType>> callback) {
        cancelCall(listCall);
        listCall = communityApi.getPanicTypes(clientId);
        listCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                ApiResult<PanicTypesResponse> apiResult = parseResultAs(response, PanicTypesResponse.class);
                if (isPanicTypesOk(apiResult.getValue())) {
                    // Only the list from getPanicTypes() is passed on, not the response wrapper.
                    callback.onSuccess(apiResult.getValue().getPanicTypes());
                } else {
                    callback.onResult(false, true, panicTypesMessage(apiResult.getValue()));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                callback.onResult(call.isCanceled(), false, throwable.getMessage());
            }
        });
    }

    public void fetchPolylineRoute(String clientId, double latitude, double longitude,
                                   String mapsApiKey, ResultCallback<PanicRouteResponse> callback) {
        cancelCall(routeCall);
        // mapsApiKey is sent to the server along with the coordinates, and the whole
        // PanicRouteResponse goes to onSuccess.
        routeCall = communityApi.getPolylineRoute(clientId, latitude, longitude, mapsApiKey);
        routeCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                ApiResult<PanicRouteResponse> apiResult = parseResultAs(response, PanicRouteResponse.class);
                String message = panicRouteMessage(apiResult.getValue());
                if (isPanicRouteOk(apiResult.getValue())) {
                    callback.onSuccess(apiResult.getValue());
                } else {
                    callback.onResult(false, true, message);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                callback.onResult(call.isCanceled(), false, throwable.getMessage());
            }
        });
    }

    /**
     * Sends every contact as a contact_id and mobile pair under phone_numbers, and maps each
     * returned contact_id to its client_id. It runs execute() synchronously, so it blocks the
     * calling thread.
     */
    public Map<Long, String> mapContactIds(String userId, List<Contact> allContacts) throws JSONException {
        JSONObject user = new JSONObject();
        JSONArray contacts = new JSONArray();
        for (Contact contact : allContacts) {
            JSONObject object = new JSONObject();
            object.put("contact_id", contact.id);
            object.put("mobile", contact.getNumber());
            contacts.put(object);
        }
        // A JSONException while building this body is not caught here and propagates through the
        // throws clause. Only errors from the request onward are handled below.
        user.put("phone_numbers", contacts);
        try {
            Response<String> response = communityApi.getClientList(userId, user.toString()).execute();
            JSONObject object = new JSONObject(response.body());
            JSONArray data = object.getJSONArray("data");
            int dataCount = data.length();
            // TreeMap keeps entries ordered by contact id. If the server returns the same
            // contact_id twice, the later client_id overwrites the earlier one.
            Map<Long, String> contactIds = new TreeMap<>();
            for (int i = 0; i < dataCount; i++) {
                // A malformed entry, such as one missing client_id or with a non-numeric
                // contact_id, is logged and skipped, and the remaining entries are still
                // collected.
                try {
                    JSONObject contactObject = data.getJSONObject(i);
                    String clientId = contactObject.getString("client_id");
                    long contactId = contactObject.getLong("contact_id");
                    contactIds.put(contactId, clientId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return contactIds;
        } catch (Exception ignore) {
            return null;
        }
    }

    public void setAdmin(String userId, String groupId, String memberId,
                         boolean makeAdmin, ResultCallback<ApiResponse> callback) {
        cancelCall(updateCall);
        // makeAdmin chooses the action string sent to the server: true sends "add" and false sends
        // "remove".
        updateCall = communityApi.communityAdminAction(userId, groupId, memberId,
                makeAdmin ? "add" : "remove");
        updateCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                ApiResult<ApiResponse> apiResult = parseResult(response);
                String errorMessage = errorMessage(apiResult.getValue());
                if (isSuccess(apiResult.getValue())) {
                    callback.onSuccess(apiResult.getValue());
                } else {
                    callback.onResult(false, true, errorMessage);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                callback.onResult(call.isCanceled(), false, throwable.getMessage());
            }
        });
    }

    public void editGroupImage(String clientId, String groupId, File file,
                               ResultCallback<ApiResponse> callback) {
        cancelCall(updateCall);
        // Unlike addCommunityGroup, there is no existence check here; the file is always passed to
        // buildImagePart.
        updateCall = communityApi.editCommunityGroupImage(buildTextBody(clientId),
                buildTextBody(groupId), buildImagePart(file,"cov_picture"));
        updateCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                ApiResult<ApiResponse> apiResult = parseResult(response);
                String errorMessage = errorMessage(apiResult.getValue());
                if (isSuccess(apiResult.getValue())) {
                    callback.onSuccess(apiResult.getValue());
                } else {
                    callback.onResult(false, true, errorMessage);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                callback.onResult(call.isCanceled(), false, throwable.getMessage());
            }
        });
    }

    public void renameGroup(String clientId, String groupId, String groupName,
                            ResultCallback<ApiResponse> callback) {
        cancelCall(updateCall);
        updateCall = communityApi.editCommunityGroupName(clientId, groupId, groupName);
        updateCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                ApiResult<ApiResponse> apiResult = parseResult(response);
                String errorMessage = errorMessage(apiResult.getValue());
                if (isSuccess(apiResult.getValue())) {
                    callback.onSuccess(apiResult.getValue());
                } else {
                    callback.onResult(false, true, errorMessage);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                callback.onResult(call.isCanceled(), false, throwable.getMessage());
            }
        });
    }

    /**
     * A panic status update has its own saveCall, so it does not cancel, and is not cancelled by, the
     * updateCall requests.
     */
    public void updatePanicStatus(String clientId, String panicId, String status,
                                  ResultCallback<String> callback) {
        cancelCall(saveCall);
        // A second status update issued before the first completes cancels the first, even if it
        // targets a different panicId.
        saveCall = communityApi.updatePanicStatus(clientId, panicId, status);
        saveCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                ApiResult<ApiResponse> apiResult = parseResult(response);
                String errorMessage = errorMessage(apiResult.getValue());
                if (isSuccess(apiResult.getValue())) {
                    callback.onSuccess(errorMessage);
                } else {
                    callback.onResult(false, true, errorMessage);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                callback.onResult(call.isCanceled(), false, throwable.getMessage());
            }
        });
    }
}
