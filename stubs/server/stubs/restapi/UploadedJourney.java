// Stands in for the Vanguard REST API (the company's server) for tests and the example: a journey the SDK uploaded,
// read back from the CSV that JourneyUploadUtils builds ("<local time>|<metric code>|<values>" lines), and the
// figures the stand-in's journey, statistics, leaderboard and badge answers are worked out from.
package stubs.restapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

/**
 * parse keeps the meta, start, location and stop lines (codes 0 to 3) and skips any that do not
 * read. It then walks consecutive pulses, passing over pairs with no forward time gap, to sum
 * haversine distance, hard-braking pulses, idle time below 0.5 m/s and night time judged by the
 * earlier pulse's local hour. score averages the braking and night sub-scores to one decimal: 2
 * hard brakes over 50 km give braking 92, and with no night driving a score of 96.0. metadata and
 * details turn the figures into JSON, and details adds the encoded polyline and the braking
 * events.
 */
public final class UploadedJourney {
    /** The CSV's local time format (ConversionUtils.EpochToLocalTime). */
    static final DateTimeFormatter CSV_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    static final DateTimeFormatter LOCAL_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
    /** Deceleration (m/s per second) from which two pulses count as a hard braking event. */
    static final double HARD_BRAKING = 3.0;

    public record Pulse(OffsetDateTime time, double lat, double lng, double speed) {}

    public final long id;
    public final String uuid = UUID.randomUUID().toString();
    public final String username;
    public long phoneJourneyId;
    public String telematicsId, deviceId, startLocality, endLocality;
    public int startType = -1, stopType = -1, csvRole = -1;
    public final List<Pulse> pulses = new ArrayList<>();
    public final List<Pulse> hardBrakes = new ArrayList<>();
    public double distanceMeters, maxSpeed;
    public long durationSeconds, nightSeconds, idleSeconds;

    private UploadedJourney(long id, String username) {
        this.id = id;
        this.username = username;
    }

    /** The CSV text of an uploaded file: gzip (CompressEncryptUtils), zip or plain; null when unreadable (encrypted). */
    static String decode(byte[] b) {
        try {
            if (b.length > 2 && (b[0] & 0xff) == 0x1f && (b[1] & 0xff) == 0x8b) {
                return new String(new GZIPInputStream(new ByteArrayInputStream(b)).readAllBytes(), StandardCharsets.UTF_8);
            }
            if (b.length > 4 && b[0] == 'P' && b[1] == 'K') {
                try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(b))) {
                    return zip.getNextEntry() == null ? null : new String(zip.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
            String text = new String(b, StandardCharsets.UTF_8);
            return text.matches("(?s)\\d{4}-\\d\\d-\\d\\dT[^|\\n]*\\|.*") ? text : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** Reads a journey CSV; null when it holds no header or no location pulse. */
    static UploadedJourney parse(long id, String username, String csv) {
        UploadedJourney j = new UploadedJourney(id, username);
        boolean header = false;
        for (String line : csv.split("\r?\n")) {
            String[] f = line.split("\\|", 3);
            if (f.length < 3) continue;
            try {
                OffsetDateTime time = OffsetDateTime.parse(f[0], CSV_TIME);
                String[] v = f[2].split(",", -1);
                for (int i = 0; i < v.length; i++) v[i] = URLDecoder.decode(v[i], StandardCharsets.UTF_8);
                switch (f[1]) {
                    case "0" -> { // meta: "<telematicsId>#<deviceId>,<journeyId>" (old form: "<usertoken>,<journeyId>")
                        String[] who = v[0].split("#", 2);
                        j.telematicsId = who[0];
                        j.deviceId = who.length > 1 ? who[1] : null;
                        j.phoneJourneyId = Long.parseLong(v[v.length - 1]);
                        header = true;
                    }
                    case "1" -> {
                        j.startType = Integer.parseInt(v[0]);
                        j.startLocality = v.length > 1 ? v[1] : null;
                    }
                    case "2" -> j.pulses.add(new Pulse(time, Double.parseDouble(v[0]), Double.parseDouble(v[1]), Double.parseDouble(v[2])));
                    case "3" -> {
                        j.stopType = Integer.parseInt(v[0]);
                        j.endLocality = v.length > 1 ? v[1] : null;
                        if (v.length > 2) j.csvRole = Integer.parseInt(v[2]);
                    }
                    default -> { }
                }
            } catch (RuntimeException e) {
                // a line that does not read is skipped, as a server would skip a bad row
            }
        }
        if (!header || j.pulses.isEmpty()) return null;
        for (int i = 1; i < j.pulses.size(); i++) {
            Pulse a = j.pulses.get(i - 1), b = j.pulses.get(i);
            double dt = Duration.between(a.time(), b.time()).toMillis() / 1000.0;
            if (dt <= 0) continue;
            j.distanceMeters += metres(a, b);
            if ((a.speed() - b.speed()) / dt >= HARD_BRAKING) j.hardBrakes.add(b);
            if (b.speed() < 0.5) j.idleSeconds += Math.round(dt);
            if (a.time().getHour() >= 23 || a.time().getHour() < 5) j.nightSeconds += Math.round(dt);
        }
        j.pulses.forEach(p -> j.maxSpeed = Math.max(j.maxSpeed, p.speed()));
        j.durationSeconds = Duration.between(j.start().time(), j.end().time()).getSeconds();
        return j;
    }

    public Pulse start() { return pulses.get(0); }

    public Pulse end() { return pulses.get(pulses.size() - 1); }

    public double score() { return score(hardBrakes.size(), distanceMeters, nightSeconds, durationSeconds); }

    /** Braking sub-score 0-100: two points off per hard braking event per 100 km. */
    static double brakingPct(int brakes, double metres) { return Math.max(0, 100 - 2 * brakes * 100_000.0 / Math.max(metres, 1000)); }

    /** Night sub-score 0-100: the share of driving time outside 23:00-05:00 local time. */
    static double nightPct(long night, long duration) { return duration <= 0 ? 100 : 100.0 * (duration - night) / duration; }

    static double score(int brakes, double metres, long night, long duration) {
        return Math.round((brakingPct(brakes, metres) + nightPct(night, duration)) / 2 * 10) / 10.0;
    }

    static double metres(Pulse a, Pulse b) {
        double p1 = Math.toRadians(a.lat()), p2 = Math.toRadians(b.lat());
        double dp = p2 - p1, dl = Math.toRadians(b.lng() - a.lng());
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6_371_000 * Math.asin(Math.sqrt(h));
    }

    static JsonObject latLng(Pulse p) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", p.lat());
        o.addProperty("lng", p.lng());
        return o;
    }

    /** Google encoded polyline of the pulses (what JourneyUtils decodes with PolyUtil). */
    String polyline() {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (Pulse p : pulses) {
            long lat = Math.round(p.lat() * 1e5), lng = Math.round(p.lng() * 1e5);
            encode(sb, lat - lastLat);
            encode(sb, lng - lastLng);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void encode(StringBuilder sb, long v) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    /** Fields both JourneyMetadataResponseDto and JourneyDetailsResponseDto carry. */
    private JsonObject common(boolean withPolyline) {
        JsonObject o = new JsonObject();
        o.addProperty("journeyId", String.valueOf(id));
        o.addProperty("displayStatus", 1);
        o.addProperty("localStartDate", start().time().format(LOCAL_DATE));
        o.addProperty("localEndDate", end().time().format(LOCAL_DATE));
        o.addProperty("startPoint", startLocality);
        o.addProperty("endPoint", endLocality);
        o.add("startCoordinate", latLng(start()));
        o.add("endCoordinate", latLng(end()));
        o.addProperty("durationSeconds", durationSeconds);
        o.addProperty("distanceMeters", Math.round(distanceMeters));
        if (withPolyline) o.addProperty("routePolyline", polyline());
        o.addProperty("nightTime", nightSeconds);
        o.addProperty("idleTime", idleSeconds);
        o.addProperty("isSuppressible", false);
        return o;
    }

    JsonObject metadata(boolean withPolyline) {
        JsonObject o = common(withPolyline);
        o.addProperty("sourceJourneyId", phoneJourneyId);
        o.addProperty("scoringDurationSeconds", durationSeconds);
        o.addProperty("scoringDistanceMeters", Math.round(distanceMeters));
        return o;
    }

    JsonObject details() {
        JsonObject o = common(true);
        o.addProperty("journeyUUID", uuid);
        JsonArray events = new JsonArray();
        for (Pulse p : hardBrakes) {
            JsonObject e = new JsonObject();
            e.addProperty("eventType", 1); // hard braking
            e.addProperty("localDate", p.time().format(LOCAL_DATE));
            e.add("coordinate", latLng(p));
            e.addProperty("speed", p.speed());
            events.add(e);
        }
        o.add("events", events);
        JsonObject sub = new JsonObject();
        sub.addProperty("uiPctAdjHardBraking", brakingPct(hardBrakes.size(), distanceMeters));
        sub.addProperty("uiPctNightTimeDriving", nightPct(nightSeconds, durationSeconds));
        o.add("subScores", sub);
        return o;
    }
}
