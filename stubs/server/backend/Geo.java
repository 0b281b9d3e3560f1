// Replacement of the Google Directions web service (directions/json) inside the backend replacement:
// the route between two points is the straight line between them, in the Directions JSON shape
// (polyline in the encoded polyline format, distance and duration computed from the coordinates,
// at 40 km/h).
package backend;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;

final class Geo {
    private static final double METERS_PER_SECOND = 40_000 / 3600.0;

    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6_371_000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String distanceText(double meters) {
        return meters < 1000 ? Math.round(meters) + " m" : String.format(Locale.US, "%.1f km", meters / 1000);
    }

    static String durationText(long seconds) {
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        if (minutes < 60) return minutes + (minutes == 1 ? " min" : " mins");
        long hours = minutes / 60, rest = minutes % 60;
        return hours + (hours == 1 ? " hour" : " hours") + (rest == 0 ? "" : " " + rest + (rest == 1 ? " min" : " mins"));
    }

    /** Encodes lat, lng pairs in the encoded polyline format (1e-5 degrees, deltas, 5-bit chunks). */
    static String encode(double... latLngs) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (int i = 0; i + 1 < latLngs.length; i += 2) {
            long lat = Math.round(latLngs[i] * 1e5), lng = Math.round(latLngs[i + 1] * 1e5);
            encodeValue(out, lat - lastLat);
            encodeValue(out, lng - lastLng);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(StringBuilder out, long value) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    /** A Directions reply: one route of one leg of one straight step. */
    static Map<String, Object> route(double fromLat, double fromLng, double toLat, double toLng) {
        double meters = meters(fromLat, fromLng, toLat, toLng);
        long seconds = Math.round(meters / METERS_PER_SECOND);
        String points = encode(fromLat, fromLng, toLat, toLng);
        Map<String, Object> distance = Http.map("text", distanceText(meters), "value", Math.round(meters));
        Map<String, Object> duration = Http.map("text", durationText(seconds), "value", seconds);
        Map<String, Object> start = Http.map("lat", fromLat, "lng", fromLng);
        Map<String, Object> end = Http.map("lat", toLat, "lng", toLng);
        Map<String, Object> step = Http.map("distance", distance, "duration", duration, "start_location", start,
                "end_location", end, "polyline", Http.map("points", points), "travel_mode", "DRIVING");
        Map<String, Object> leg = Http.map("distance", distance, "duration", duration,
                "start_address", fromLat + ", " + fromLng, "end_address", toLat + ", " + toLng,
                "start_location", start, "end_location", end, "steps", Collections.singletonList(step));
        Map<String, Object> route = Http.map("legs", Collections.singletonList(leg),
                "overview_polyline", Http.map("points", points), "summary", "Straight line");
        return Http.map("status", "OK", "routes", Collections.singletonList(route));
    }

    /** directions/json?origin=lat,lng&destination=lat,lng */
    static Object directions(Http.Req req) {
        double[] from = point(req.get("origin")), to = point(req.get("destination"));
        if (from == null || to == null) {
            return Http.map("status", "INVALID_REQUEST", "error_message", "origin and destination must be lat,lng",
                    "routes", Collections.emptyList());
        }
        return route(from[0], from[1], to[0], to[1]);
    }

    private static double[] point(String text) {
        String[] parts = text.split(",");
        if (parts.length != 2) return null;
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Geo() {
    }
}
