/*
 * Adds status checks and message fallbacks for community and panic-alert responses, and turns raw
 * String response bodies into typed results. The parse methods run the body through a private Gson
 * and wrap the outcome in ApiResult. That result holds null when the body is missing or cannot be
 * parsed, so callers test getValue() for null before applying the status checks.
 */
package ca.lantarix.b2b.user.base;

import ca.lantarix.b2b.user.base.callback.ApiResponse;
import ca.lantarix.b2b.user.panic.model.CommunityInfoResponse;
import ca.lantarix.b2b.user.panic.model.CommunityListResponse;
import ca.lantarix.b2b.user.panic.model.PanicAlertsResponse;
import ca.lantarix.b2b.user.panic.model.PanicRouteResponse;
import ca.lantarix.b2b.user.utils.StringUtils;

import com.google.gson.Gson;

import retrofit2.Response;

/**
 * Adds the community and panic list helpers and parsing of raw String bodies into typed results.
 */
public abstract class BaseRetrofitApi extends BaseApi {
    private final Gson gson2 = new Gson();

    protected final String communityListMessage(final CommunityListResponse r) {
        return r != null ? r.getMsg() : "Api Failure";
    }

    protected final String panicAlertsMessage(final PanicAlertsResponse r) {
        return r != null ? r.getMsg() : "Api Failure";
    }

    protected final String communityInfoMessage(final CommunityInfoResponse r) {
        return r != null ? r.getMsg() : "Api Failure";
    }

    /**
     * Reads the public msg field directly and turns a null message into an empty string, unlike
     * the helpers that return the getter's result unchanged.
     */
    protected final String panicRouteMessage(final PanicRouteResponse response) {
        return response != null ? StringUtils.nullToEmpty(response.msg) : "Api Failure";
    }

    protected final boolean isCommunityListOk(final CommunityListResponse r) {
        return r != null && r.getStatus().equals("1");
    }

    protected final boolean isPanicAlertsOk(final PanicAlertsResponse r) {
        return r != null && r.getStatus().equals("1");
    }

    protected final boolean isCommunityInfoOk(final CommunityInfoResponse r) {
        return r != null && r.getStatus().equals("1");
    }

    /**
     * Writing "1".equals(status) makes a null status count as failure instead of throwing.
     */
    protected final boolean isPanicRouteOk(final PanicRouteResponse response) {
        return response != null && "1".equals(response.status);
    }

    /**
     * Any exception during parsing, such as for a body that is not a JSON object, produces an
     * ApiResult holding null. A null body also ends up as a null value.
     */
    protected final ApiResult<ApiResponse> parseResult(final Response<String> response) {
        try {
            return new ApiResult<>(gson2.fromJson(
                    response.body(), ApiResponse.class));
        } catch (Exception e) {
            return new ApiResult<>(null);
        }
    }

    /**
     * Generic form of parseResult for any target class, giving the same null-valued result when
     * parsing fails.
     */
    protected final <T> ApiResult<T> parseResultAs(final Response<String> response, final Class<T> classKey) {
        try {
            return new ApiResult<>(gson2.fromJson(
                    response.body(), classKey));
        } catch (Exception e) {
            return new ApiResult<>(null);
        }
    }

    /**
     * The private constructor means only BaseRetrofitApi's parse methods create results. The
     * wrapped value may be null.
     */
    public static class ApiResult<T> {
        private final T value;

        private ApiResult(final T value) {
            this.value = value;
        }

        public final T getValue() {
            return value;
        }
    }
}
