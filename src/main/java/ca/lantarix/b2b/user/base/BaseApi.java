/*
 * Base for API wrappers: it gives subclasses null-safe success checks and message getters for each
 * response type, plus builders for multipart request bodies. Each success check passes only when
 * the response is non-null and its status or success flag equals the string "1". Each message
 * helper returns the response's own message, or "Api Failure" when the response itself is null.
 * The only state is one Gson instance, so the helpers can be called in any order.
 */
package ca.lantarix.b2b.user.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ca.lantarix.b2b.user.base.callback.ApiResponse;
import ca.lantarix.b2b.user.chat.api.model.ControlRoomInfoResponse;
import ca.lantarix.b2b.user.client.api.model.PanicResponse;
import ca.lantarix.b2b.user.data.rest.notifications.model.NotificationsResponse;
import ca.lantarix.b2b.user.panic.model2.GuardProfile;
import ca.lantarix.b2b.user.panic.model2.PanicDetailResponse;
import ca.lantarix.b2b.user.panic.model2.PanicHistoryResponse;
import ca.lantarix.b2b.user.panic.model2.PanicTypesResponse;
import ca.lantarix.b2b.user.payment.model.Subscription;
import ca.lantarix.b2b.user.payment.model.TransactionListResponse;
import ca.lantarix.b2b.user.profile.model.BasicResponse;
import ca.lantarix.b2b.user.profile.model.ClientProfile;
import ca.lantarix.b2b.user.profile.model.MedicalInfo;

import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.io.File;

import retrofit2.Call;

public abstract class BaseApi {
    /**
     * One Gson instance is shared with subclasses and reused, instead of building a new one per
     * call.
     */
    final protected Gson gson = new Gson();

    /**
     * Success needs a non-null response whose status is exactly "1", so a status of "0" or "true"
     * counts as failure. The checks for panic history, panic types and panic detail below use the
     * same rule.
     */
    protected final boolean isGuardProfileOk(GuardProfile response) {
        return response != null && response.getStatus().equals("1");
    }
    protected final boolean isPanicHistoryOk(PanicHistoryResponse response) {
        return response != null && response.getStatus().equals("1");
    }
    protected final boolean isPanicTypesOk(PanicTypesResponse response) {
        return response != null && response.getStatus().equals("1");
    }
    protected final boolean isPanicDetailOk(PanicDetailResponse response) {
        return response != null && response.getStatus().equals("1");
    }
    /**
     * Reads getSuccess rather than getStatus, so a Subscription is judged by its success flag and
     * not by a status field.
     */
    protected final boolean isRatingValid(Subscription response) {
        return response != null && response.getSuccess().equals("1");
    }

    /**
     * Cancels only when a call exists, so it can run before any request was made or after one was
     * cleared.
     */
    protected final void cancelCall(final Call call) {
        if (call != null) call.cancel();
    }

    /**
     * A null response yields "Api Failure". A non-null response returns its message as is, even
     * when that message is null. The helpers below follow this pattern for their own types, using
     * getMsg or getMessage as each type provides.
     */
    protected final String errorMessage(final ApiResponse response) {
        return response != null ? response.getMessage() : "Api Failure";
    }

    protected final String responseMessage(final BasicResponse response) {
        return response != null ? response.getMsg() : "Api Failure";
    }

    protected final String medicalInfoMessage(final MedicalInfo response) {
        return response != null ? response.getMsg() : "Api Failure";
    }

    protected final String accountMessage(final ClientProfile response) {
        return response != null ? response.getMsg() : "Api Failure";
    }

    protected final String controlRoomInfoMessage(final ControlRoomInfoResponse response) {
        return response != null ? response.getMsg() : "Api Failure";
    }

    protected final String notificationsMessage(final NotificationsResponse response) {
        return response != null ? response.getMsg() : "Api Failure";
    }

    protected final String panicResponseMessage(final PanicResponse response) {
        return response != null ? response.getMessage() : "Api Failure";
    }

    protected final String guardProfileMessage(final GuardProfile response) {
        return response != null ? response.getMsg() : "Api Failure";
    }

    protected final String panicHistoryMessage(final PanicHistoryResponse response) {
        return response != null ? response.getMsg() : "Api Failure";
    }

    protected final String panicTypesMessage(final PanicTypesResponse response) {
        return response != null ? response.getMsg() : "Api Failure";
    }

    protected final String panicDetailMessage(final PanicDetailResponse response) {
        return response != null ? response.getMsg() : "Api Failure";
    }

    protected final String ratingMessage(final Subscription response) {
        return response != null ? response.getMessage() : "Api Failure";
    }

    protected final String transactionListMessage(final TransactionListResponse response) {
        return response != null ? response.getMessage() : "Api Failure";
    }

    /**
     * Applies the same "Api Failure" fallback to a bare string, for a message that may itself be
     * null.
     */
    protected final String orDefaultMessage(final String errorMessage) {
        return errorMessage != null ? errorMessage :"Api Failure";
    }

    @Nullable
    protected final MultipartBody.Part buildImagePart(@Nullable final File file, @NonNull final String apiMethodKey) {
        if (file == null) return null;
        return MultipartBody.Part.createFormData(apiMethodKey, file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
    }

    /**
     * Wraps the text as a text/plain request body. Null text gives null rather than an empty body.
     */
    @Nullable
    protected final RequestBody buildTextBody(@Nullable final String text) {
        if (text == null) return null;
        return RequestBody.create(MediaType.parse("text/plain"), text);
    }

    protected final boolean isSuccess(@Nullable final ApiResponse r) {
        // ApiResponse signals success through its status field, like the other status envelopes.
        return r != null && r.getStatus().equals("1");
    }

    protected final boolean isSuccessResponse(@Nullable BasicResponse response) {
        // BasicResponse and Subscription flag success via getSuccess; the other types use
        // getStatus.
        return response != null && response.getSuccess().equals("1");
    }

    protected final boolean isMedicalInfoOk(@Nullable MedicalInfo response) {
        return response != null && response.getStatus().equals("1");
    }

    /**
     * Checks the profile the same way as the other status envelopes: it must be non-null with
     * status "1".
     */
    protected final boolean isAccountVerified(@Nullable ClientProfile response) {
        return response != null && response.getStatus().equals("1");
    }

    protected final boolean isControlRoomInfoOk(@Nullable ControlRoomInfoResponse response) {
        return response != null && response.getStatus().equals("1");
    }

    protected final boolean isNotificationsOk(@Nullable NotificationsResponse response) {
        return response != null && response.getStatus().equals("1");
    }

    protected final boolean isPanicResponseOk(@Nullable PanicResponse response) {
        return response != null && response.getStatus().equals("1");
    }
}
