// Replacement server for the app's network requests (stand-in for the weather, reverse-geocoding,
// IP-location, place-search and "more apps" services, which can't be reached here). It answers each request that
// network.UrlBuilder builds, computing the reply from the request's inputs and the data files beside
// this file (places.csv, ip-ranges.csv, moreapps.properties, read relative to the repo root):
//   GET /forecast/{lat},{lng}[,{time}]  forecast in the weather model's shape, worked out from latitude,
//                                       date and hour (temperatures in °F, times in epoch seconds)
//   GET /geocode/json?latlng={lat},{lng} nearest place of places.csv, Google-geocoding shaped
//   GET /iplocation                      place of the caller's IPv4 address from ip-ranges.csv
//   GET /search?query={text}             places of places.csv whose name starts with the text (or a word
//                                       of it), shaped as models.search.SearchAddress
//   GET /moreapps?id={package}           store link suffix from moreapps.properties, as plain text
// Start from the repo root: java stubs/apiserver/ApiServer.java [port]
// Without a port it listens on the port of api_base_url in src/main/res/values/api.xml. It listens on
// the loopback address only.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

    static final Path DATA_DIR = Paths.get("stubs", "apiserver");
    static final Path SETTING = Paths.get("src", "main", "res", "values", "api.xml");

    static class Place {
        String name, region, country, countryCode, timezone;
        double lat, lng;
    }

    static class IpRange {
        long first, last;
        Place place;
    }

    private final HttpServer server;
    private final List<Place> places = new ArrayList<>();
    private final List<IpRange> ipRanges = new ArrayList<>();
    private final Properties moreApps = new Properties();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : settingPort();
        start(port);
        System.out.println("apiserver listening on http://localhost:" + port + "/");
    }

    /** The port of api_base_url in the app's setting. */
    public static int settingPort() throws IOException {
        String xml = new String(Files.readAllBytes(SETTING), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("name=\"api_base_url\"[^>]*>([^<]+)<").matcher(xml);
        if (!m.find()) {
            throw new IOException("api_base_url not found in " + SETTING);
        }
        return URI.create(m.group(1).trim()).getPort();
    }

    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    private ApiServer(int port) throws IOException {
        loadData();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    // ------------------------------------------------------------------ data files

    private void loadData() throws IOException {
        Map<String, Place> byName = new HashMap<>();
        for (String[] f : readCsv("places.csv")) {
            Place p = new Place();
            p.name = f[0];
            p.region = f[1];
            p.country = f[2];
            p.countryCode = f[3];
            p.lat = Double.parseDouble(f[4]);
            p.lng = Double.parseDouble(f[5]);
            p.timezone = f[6];
            places.add(p);
            byName.put(p.name, p);
        }
        for (String[] f : readCsv("ip-ranges.csv")) {
            IpRange r = new IpRange();
            r.first = ipv4ToLong(f[0]);
            r.last = ipv4ToLong(f[1]);
            r.place = byName.get(f[2]);
            ipRanges.add(r);
        }
        try (InputStream in = new FileInputStream(DATA_DIR.resolve("moreapps.properties").toFile())) {
            moreApps.load(in);
        }
    }

    private static List<String[]> readCsv(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(DATA_DIR.resolve(file), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\\s*,\\s*"));
            }
        }
        return rows;
    }

    static long ipv4ToLong(String ip) {
        long value = 0;
        for (String part : ip.split("\\.")) {
            value = value * 256 + Integer.parseInt(part);
        }
        return value;
    }

    // ------------------------------------------------------------------ routing

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        if (path.startsWith("/forecast/")) {
            String[] args = path.substring("/forecast/".length()).split(",");
            long time = args.length == 3 ? Long.parseLong(args[2]) : 0;
            send(ex, 200, "application/json", forecast(Double.parseDouble(args[0]), Double.parseDouble(args[1]), time));
        } else if (path.equals("/geocode/json")) {
            String[] latlng = query.get("latlng").split(",");
            send(ex, 200, "application/json",
                    geocode(Double.parseDouble(latlng[0]), Double.parseDouble(latlng[1])));
        } else if (path.equals("/iplocation")) {
            send(ex, 200, "application/json",
                    ipLocation(placeOfIp(ex.getRemoteAddress().getAddress().getHostAddress())));
        } else if (path.equals("/search")) {
            send(ex, 200, "application/json", search(query.get("query")));
        } else if (path.equals("/moreapps")) {
            String suffix = moreApps.getProperty(query.get("id"));
            if (suffix == null) {
                send(ex, 404, "text/plain", "");
            } else {
                send(ex, 200, "text/plain", suffix);
            }
        }
    }

    private static Map<String, String> parseQuery(String raw) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                    URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ------------------------------------------------------------------ IP location

    private Place placeOfIp(String ip) {
        long value = ipv4ToLong(ip);
        for (IpRange r : ipRanges) {
            if (value >= r.first && value <= r.last) {
                return r.place;
            }
        }
        return null;
    }

    private static String ipLocation(Place p) {
        return "{\"city\":" + quote(p.name)
                + ",\"country\":" + quote(p.country)
                + ",\"country_code\":" + quote(p.countryCode)
                + ",\"latitude\":" + p.lat
                + ",\"longitude\":" + p.lng + "}";
    }

    // ------------------------------------------------------------------ place search

    private String search(String text) {
        String q = text.trim().toLowerCase(Locale.ROOT);
        StringBuilder sb = new StringBuilder("{\"results\":[");
        int n = 0;
        for (Place p : places) {
            if ((" " + p.name.toLowerCase(Locale.ROOT)).contains(" " + q)) {
                if (n++ > 0) sb.append(',');
                sb.append("{\"address_name\":").append(quote(p.name + ", " + p.region + ", " + p.country))
                        .append(",\"latitude\":").append(p.lat)
                        .append(",\"longitude\":").append(p.lng).append('}');
            }
        }
        return sb.append("]}").toString();
    }

    // ------------------------------------------------------------------ reverse geocoding

    private Place nearest(double lat, double lng) {
        Place best = null;
        double bestKm = Double.MAX_VALUE;
        for (Place p : places) {
            double km = distanceKm(lat, lng, p.lat, p.lng);
            if (km < bestKm) {
                bestKm = km;
                best = p;
            }
        }
        return best;
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private String geocode(double lat, double lng) {
        Place p = nearest(lat, lng);
        // The Google Geocoding API also returns a top-level "status" field and a short_name on
        // each address component. This reply has neither, and it always holds exactly one result,
        // the nearest listed place.
        return "{\"results\":[{\"formatted_address\":" + quote(p.name + ", " + p.region + ", " + p.country)
                + ",\"address_components\":[" + component(p.region, "administrative_area_level_1") + ","
                + component(p.country, "country") + "]}]}";
    }

    private static String component(String longName, String type) {
        return "{\"long_name\":" + quote(longName) + ",\"types\":[" + quote(type) + "]}";
    }

    // ------------------------------------------------------------------ forecast

    /** One moment's conditions at a place. */
    static class Conditions {
        long time;
        double tempF, apparentF, dewPointF, humidity, cloudCover, precipProbability, precipIntensity;
        double pressure, windSpeed, uvIndex, ozone;
        int windBearing;
        String precipType, icon, summary;
    }

    /** Time zone of the nearest place within 1000 km, otherwise a whole-hour zone from the longitude. */
    private ZoneId zoneFor(double lat, double lng) {
        Place p = nearest(lat, lng);
        if (p != null && distanceKm(lat, lng, p.lat, p.lng) < 1000) {
            return ZoneId.of(p.timezone);
        }
        int hours = (int) Math.round(lng / 15.0);
        return ZoneId.of(hours == 0 ? "Etc/GMT" : "Etc/GMT" + (hours > 0 ? "-" : "+") + Math.abs(hours));
    }

    /**
     * time above 0: that moment and the whole local day around it (hourly 24, daily 1), as a
     * historical/day request; otherwise now, 49 hours from this hour and 8 days from today.
     */
    String forecast(double lat, double lng, long time) {
        ZoneId zone = zoneFor(lat, lng);
        long now = time > 0 ? time : Instant.now().getEpochSecond();
        ZonedDateTime local = Instant.ofEpochSecond(now).atZone(zone);
        long dayStart = local.toLocalDate().atStartOfDay(zone).toEpochSecond();
        double offsetHours = local.getOffset().getTotalSeconds() / 3600.0;

        StringBuilder sb = new StringBuilder();
        sb.append("{\"latitude\":").append(lat)
                .append(",\"longitude\":").append(lng)
                .append(",\"timezone\":").append(quote(zone.getId()))
                .append(",\"offset\":").append(num(offsetHours));
        sb.append(",\"currently\":");
        appendPoint(sb, conditions(lat, lng, now));

        List<Conditions> hours = new ArrayList<>();
        long firstHour = time > 0 ? dayStart : now - Math.floorMod(now, 3600);
        int hourCount = time > 0 ? 24 : 49;
        for (int i = 0; i < hourCount; i++) {
            hours.add(conditions(lat, lng, firstHour + i * 3600L));
        }
        sb.append(",\"hourly\":{\"data\":[");
        for (int i = 0; i < hours.size(); i++) {
            if (i > 0) sb.append(',');
            appendPoint(sb, hours.get(i));
        }
        sb.append("]}");

        int dayCount = time > 0 ? 1 : 8;
        sb.append(",\"daily\":{\"data\":[");
        LocalDate date = local.toLocalDate();
        for (int d = 0; d < dayCount; d++) {
            if (d > 0) sb.append(',');
            appendDay(sb, lat, lng, date.plusDays(d), zone);
        }
        sb.append("]}}");
        return sb.toString();
    }

    static Conditions conditions(double lat, double lng, long time) {
        Conditions c = new Conditions();
        c.time = time;
        double days = time / 86400.0;
        double sunSin = sunElevationSin(lat, lng, time);

        // Clouds move with a few slow waves over time and place.
        c.cloudCover = clamp(0.5 + 0.3 * Math.sin(days * 1.3 + lat * 0.17 + lng * 0.11)
                + 0.2 * Math.sin(days * 0.37 + lng * 0.05 - lat * 0.03), 0, 1);
        double tempC = temperatureC(lat, lng, time, sunSin, c.cloudCover);
        c.humidity = clamp(0.35 + 0.5 * c.cloudCover + 0.1 * Math.sin(days * 0.8 + lat), 0.05, 1);
        c.precipProbability = clamp((c.cloudCover - 0.6) * 2.2, 0, 1);
        c.precipIntensity = c.precipProbability > 0.5 ? (c.precipProbability - 0.5) * 0.2 : 0;
        c.windSpeed = 3 + 8 * (0.5 + 0.5 * Math.sin(days * 1.7 + lat * 0.05)) + 6 * c.cloudCover;
        c.windBearing = (int) Math.floorMod(Math.round(180 + 180 * Math.sin(days * 0.5 + lng * 0.01)), 360L);
        c.pressure = 1013 + 12 * (0.5 - c.cloudCover) + 3 * Math.sin(days * 0.6 + lat * 0.02);
        c.uvIndex = Math.round(Math.max(0, sunSin) * 11 * (1 - 0.6 * c.cloudCover));
        c.ozone = 300 + 25 * Math.sin(days * 0.2 + lat * 0.04);

        double dewC = tempC - (100 - c.humidity * 100) / 5.0;
        double apparentC = tempC;
        if (tempC < 10) {
            apparentC -= 0.2 * c.windSpeed;
        } else if (tempC > 26) {
            apparentC += (c.humidity - 0.4) * 8;
        }
        c.tempF = toF(tempC);
        c.dewPointF = toF(dewC);
        c.apparentF = toF(apparentC);

        boolean day = sunSin > 0;
        if (c.precipIntensity > 0) {
            c.precipType = tempC < 0 ? "snow" : tempC < 2 ? "sleet" : "rain";
            c.icon = c.precipType;
            String kind = c.precipType.equals("snow") ? "Snow" : c.precipType.equals("sleet") ? "Sleet" : "Rain";
            c.summary = c.precipIntensity < 0.05 ? "Light " + kind : kind;
        } else if (c.windSpeed > 16) {
            c.icon = "wind";
            c.summary = "Windy";
        } else if (c.cloudCover > 0.9 && c.humidity > 0.85) {
            c.icon = "fog";
            c.summary = "Foggy";
        } else if (c.cloudCover > 0.75) {
            c.icon = "cloudy";
            c.summary = c.cloudCover > 0.9 ? "Overcast" : "Mostly Cloudy";
        } else if (c.cloudCover > 0.35) {
            c.icon = day ? "partly-cloudy-day" : "partly-cloudy-night";
            c.summary = "Partly Cloudy";
        } else {
            c.icon = day ? "clear-day" : "clear-night";
            c.summary = "Clear";
        }
        if (tempC > 24 && c.humidity > 0.7 && c.precipIntensity == 0) {
            c.summary = "Humid and " + c.summary;
        }
        return c;
    }

    /**
     * Yearly mean falls with latitude, the seasonal swing grows with it (opposite seasons south of
     * the equator), the sun warms the day and clouds damp the swing; plus a slow weather wave.
     */
    static double temperatureC(double lat, double lng, long time, double sunSin, double cloud) {
        double absLat = Math.abs(lat);
        double mean = 27 - 0.006 * lat * lat;
        double seasonal = 0.2 * absLat;
        LocalDate date = Instant.ofEpochSecond(time).atZone(ZoneOffset.UTC).toLocalDate();
        int warmestDay = lat >= 0 ? 200 : 17;
        double season = Math.cos(2 * Math.PI * (date.getDayOfYear() - warmestDay) / 365.25);
        double diurnal = (4 * sunSin - 2) * (1 - 0.5 * cloud);
        double days = time / 86400.0;
        double wave = 2 * Math.sin(days * 0.9 + lat * 0.3) + 1.5 * Math.sin(days * 2.3 + lng * 0.2);
        return mean + seasonal * season + diurnal + wave;
    }

    static double declination(long time) {
        int doy = Instant.ofEpochSecond(time).atZone(ZoneOffset.UTC).getDayOfYear();
        return Math.toRadians(-23.44) * Math.cos(2 * Math.PI * (doy + 10) / 365.0);
    }

    /** Sine of the sun's elevation at a place and moment. */
    static double sunElevationSin(double lat, double lng, long time) {
        double phi = Math.toRadians(lat);
        double delta = declination(time);
        double solarHours = Math.floorMod(time, 86400L) / 3600.0 + lng / 15.0;
        double hourAngle = Math.toRadians(15 * (solarHours - 12));
        return Math.sin(phi) * Math.sin(delta) + Math.cos(phi) * Math.cos(delta) * Math.cos(hourAngle);
    }

    private static void appendDay(StringBuilder sb, double lat, double lng, LocalDate date, ZoneId zone) {
        long start = date.atStartOfDay(zone).toEpochSecond();
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE, apparentMax = -Double.MAX_VALUE;
        double precipProbability = 0;
        for (int h = 0; h < 24; h++) {
            Conditions c = conditions(lat, lng, start + h * 3600L);
            min = Math.min(min, c.tempF);
            max = Math.max(max, c.tempF);
            apparentMax = Math.max(apparentMax, c.apparentF);
            precipProbability = Math.max(precipProbability, c.precipProbability);
        }
        Conditions noon = conditions(lat, lng, start + 13 * 3600L);

        // Sunrise and sunset from the day's solar noon and the sun's hour angle at the horizon.
        long solarNoon = date.atStartOfDay(ZoneOffset.UTC).toEpochSecond() + Math.round((12 - lng / 15.0) * 3600);
        double cosH = -Math.tan(Math.toRadians(lat)) * Math.tan(declination(solarNoon));
        double halfDayHours = cosH >= 1 ? 0 : cosH <= -1 ? 12 : Math.toDegrees(Math.acos(cosH)) / 15.0;
        long sunrise = solarNoon - Math.round(halfDayHours * 3600);
        long sunset = solarNoon + Math.round(halfDayHours * 3600);

        sb.append("{\"time\":").append(start)
                .append(",\"summary\":").append(quote(noon.summary + " throughout the day."))
                .append(",\"icon\":").append(quote(noon.icon.replace("-night", "-day")))
                .append(",\"sunriseTime\":").append(sunrise)
                .append(",\"sunsetTime\":").append(sunset)
                .append(",\"moonPhase\":").append(num(moonPhase(solarNoon)))
                .append(",\"precipIntensity\":").append(num(noon.precipIntensity))
                .append(",\"precipProbability\":").append(num(precipProbability));
        if (noon.precipType != null) {
            sb.append(",\"precipType\":").append(quote(noon.precipType));
        }
        sb.append(",\"temperatureMin\":").append(num(min))
                .append(",\"temperatureMax\":").append(num(max))
                .append(",\"apparentTemperatureMax\":").append(num(apparentMax));
        appendAir(sb, noon);
    }

    /** 0 = new moon, 0.5 = full moon; counted from the new moon of 2000-01-06 18:14 UTC. */
    static double moonPhase(long time) {
        double synodicDays = 29.530588853;
        double age = (time - 947182440L) / 86400.0;
        return Math.floorMod((long) Math.floor(age / synodicDays * 1e6), 1000000L) / 1e6;
    }

    private static void appendPoint(StringBuilder sb, Conditions c) {
        sb.append("{\"time\":").append(c.time)
                .append(",\"summary\":").append(quote(c.summary))
                .append(",\"icon\":").append(quote(c.icon))
                .append(",\"precipIntensity\":").append(num(c.precipIntensity))
                .append(",\"precipProbability\":").append(num(c.precipProbability));
        if (c.precipType != null) {
            sb.append(",\"precipType\":").append(quote(c.precipType));
        }
        sb.append(",\"temperature\":").append(num(c.tempF))
                .append(",\"apparentTemperature\":").append(num(c.apparentF));
        appendAir(sb, c);
    }

    /** The fields a data point and a day share, then the object's closing brace. */
    private static void appendAir(StringBuilder sb, Conditions c) {
        sb.append(",\"dewPoint\":").append(num(c.dewPointF))
                .append(",\"humidity\":").append(num(c.humidity))
                .append(",\"pressure\":").append(num(c.pressure))
                .append(",\"windSpeed\":").append(num(c.windSpeed))
                .append(",\"windBearing\":").append(c.windBearing)
                .append(",\"cloudCover\":").append(num(c.cloudCover))
                .append(",\"uvIndex\":").append(num(c.uvIndex))
                .append(",\"ozone\":").append(num(c.ozone))
                .append('}');
    }

    // ------------------------------------------------------------------ JSON text

    static double toF(double celsius) {
        return celsius * 9 / 5 + 32;
    }

    static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    static String num(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    /** The data files hold no quotes, backslashes or control characters. */
    static String quote(String s) {
        return "\"" + s + "\"";
    }
}
