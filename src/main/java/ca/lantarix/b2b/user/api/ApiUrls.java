/*
 * Builds absolute backend URLs for device routes, the policy and terms pages and guard tracking.
 * Each one joins a path to baseUrl() and hands it, with query parameters, to StringUtils.buildUrl.
 * Every URL carries the company id, read from the App singleton at call time.
 */
package ca.lantarix.b2b.user.api;

import ca.lantarix.b2b.user.App;
import ca.lantarix.b2b.user.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public final class ApiUrls {

    /**
     * The backend every request and page goes to: the system property api.base.url when it is set,
     * else the production address.
     */
    public static String baseUrl() {
        // Paths are appended by plain concatenation, so an api.base.url override must end with a
        // slash; Retrofit also rejects a base URL without one.
        return System.getProperty("api.base.url", "https://api.example/webservices/");
    }

    /**
     * @param id - device id.
     * @return device routes url.
     */
    public static String deviceRoutesUrl(long id) {
        Map<String, String> params = new HashMap<>();
        // The long id is turned into its decimal text, so 42 becomes "42".
        params.put("device_id", String.valueOf(id));
        params.put("company_id", App.getInstance().getCompanyId());
        return StringUtils.buildUrl(baseUrl() + "device/routes", params);
    }

    /**
     * @return policy url.
     */
    public static String policyUrl() {
        Map<String, String> params = new HashMap<>();
        params.put("company_id", App.getInstance().getCompanyId());
        return StringUtils.buildUrl(baseUrl() + "page/policy", params);
    }

    /**
     * @return term url.
     */
    public static String termUrl() {
        Map<String, String> params = new HashMap<>();
        params.put("company_id", App.getInstance().getCompanyId());
        return StringUtils.buildUrl(baseUrl() + "page/term", params);
    }

    /**
     * @param id - guard id.
     * @return track guard url.
     */
    public static String trackGuardUrl(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("company_id", App.getInstance().getCompanyId());
        params.put("guard_id", id);
        return StringUtils.buildUrl(baseUrl() + "guards/trackGuard", params);
    }
}
