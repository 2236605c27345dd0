/*
 * Serves the scanner's data source over HTTP. A static block builds one OkHttp client (pooled
 * connections, in-memory cookies, token and User-Agent headers, basic logging) and one Gson with
 * custom seat deserializers; every instance shares both. saveLogin must run first: it stores the
 * token for a host and builds the api proxy that getDevice, createSession, getPlans, getGates and
 * saveScanRecords call. findPlanByCode and getVersionInfo build a Retrofit service on each call,
 * and loadCachedImage uses its own client without the interceptors. Some failures are thrown as
 * ScanApiException; others come back as fallback values.
 */
package eu.privirel.mt.scan.api2;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.primitives.Ints;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import eu.privirel.mt.scan.api.IntResultCallback;
import eu.privirel.mt.scan.api.MaintenanceApi;
import eu.privirel.mt.scan.api.Provider;
import eu.privirel.mt.scan.api.ScanApi;
import eu.privirel.mt.scan.api.ScanApiException;
import eu.privirel.mt.scan.api.ScanDataSource;
import eu.privirel.mt.scan.api.ScanEventDeserializer;
import eu.privirel.mt.scan.api.ScanMarker;
import eu.privirel.mt.scan.api.ScanStatus;
import eu.privirel.mt.scan.api.TicketDeserializer;
import eu.privirel.mt.scan.api.TokenApi;
import eu.privirel.mt.scan.model.AuthContext;
import eu.privirel.mt.scan.model.DownloadPack;
import eu.privirel.mt.scan.model.Gate;
import eu.privirel.mt.scan.model.Plan;
import eu.privirel.mt.scan.model.PlanInfo;
import eu.privirel.mt.scan.model.ScanEvent;
import eu.privirel.mt.scan.model.ScanResponse;
import eu.privirel.mt.scan.model.ScanResult;
import eu.privirel.mt.scan.model.Seat;
import eu.privirel.mt.scan.model.SeatHistoryOnline;
import eu.privirel.mt.scan.model.TokenValidationResponse;
import eu.privirel.mt.scan.model.UploadRequest;
import eu.privirel.mt.scan.model.VersionCheckResponse;

import okhttp3.ConnectionPool;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Online client implementation.
 */
public class OnlineScanClient implements ScanDataSource {
    private static final Logger log = LoggerFactory.getLogger(OnlineScanClient.class);

    // Networking
    private static final AtomicReference<String> defaultDeviceId = new AtomicReference<>("UNKNOWN");
    /**
     * Keeps at most 3 idle connections, each for up to 60 seconds.
     */
    private static final ConnectionPool connectionPool = new ConnectionPool(3, 60, TimeUnit.SECONDS);
    /**
     * Shared by every instance and by TokenInterceptor, which looks tokens up by request host, so
     * the key given to saveLogin must equal that host.
     */
    private static final AuthContext tokenStore = new AuthContext();
    private static final OkHttpClient httpClient;

    // JSON serializer
    private static final Gson gson;
    /**
     * Null until saveLogin succeeds; each later saveLogin replaces it with a proxy for the new
     * host.
     */
    private ScanApi api; // Active service API proxy

    // Clients
    private final OkHttpClient downloadClient = new OkHttpClient(); // Dedicated client for downloading images
    private String baseUrlFormat = "https://%s";

    // Device / App info
    private final Provider<String> deviceId;
    /**
     * Sent in the appVersion field of uploaded scan events.
     */
    private final Provider<String> sessionId;

    // Construct HTTP client and Gson serializers.
    static {
        // Interceptors run in the order they are added: token first, then User-Agent, then
        // logging.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Connection pool
        builder.connectionPool(connectionPool);

        // Cookies
        builder.cookieJar(new MemoryCookieJar());

        // Adds token to request headers
        builder.addInterceptor(new TokenInterceptor(tokenStore, defaultDeviceId));

        // Adds User-Agent header
        builder.addInterceptor(new UserAgentInterceptor());

        // Logs request and response lines
        HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
        logger.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // Added last, so it logs the request after the token and User-Agent interceptors have
        // changed it.
        builder.addInterceptor(logger);

        httpClient = builder.build();

        GsonBuilder gsonBuilder = new GsonBuilder();

        // Custom deserializers
        gsonBuilder.registerTypeAdapter(Seat.class, new TicketDeserializer());
        gsonBuilder.registerTypeAdapter(SeatHistoryOnline.class, new ScanEventDeserializer());

        // This single Gson backs the converter of every Retrofit service in this class.
        gson = gsonBuilder.create();
    }

    /**
     * Create new instance of online client.
     *
     * @param prefs Preferences (unused)
     * @param deviceId Device ID
     * @param sessionId Session ID
     */
    public OnlineScanClient(ScanMarker prefs, Provider<String> deviceId, Provider<String> sessionId) {
        // Info
        this.deviceId = deviceId;
        // The device ID is read once into the shared static reference, so each new instance
        // overwrites the value the interceptor sends for all instances; saveScanRecords calls the
        // provider again on each upload.
        this.sessionId = sessionId;

        // Device ID sent with authenticated requests
        defaultDeviceId.set(deviceId.get());
    }

    /**
     * Create API service for token validation.
     *
     * @param url Verification URL to get the hostname from
     * @return Retrofit service API instance
     */
    private static TokenApi createValidationApi(URL url) {
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.client(httpClient);
        retrofitBuilder.baseUrl(String.format("https://%s", url.getHost()));
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));

        return retrofitBuilder.build().create(TokenApi.class);
    }

    /**
     * Create API service for version information checker.
     *
     * @return Retrofit service API instance
     */
    private static MaintenanceApi createVersionApi() {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(httpClient);
        // Built again on each getVersionInfo call, with a fixed host.
        builder.baseUrl(String.format("https://%s", "service.example"));
        builder.addConverterFactory(GsonConverterFactory.create(gson));

        return builder.build().create(MaintenanceApi.class);
    }

    /**
     * Fill model transfer object with extra data.
     *
     * @param planId     Plan identificator
     * @param isScan     Is scan transaction
     * @param builder    Current builder
     * @param apiResults API Result data
     */
    private void fillScanResult(int planId, boolean isScan, ScanResult.ScanResultBuilder builder, List<ScanResponse> apiResults) {
        // Only the first record is used
        ScanResponse record = apiResults.get(0);

        // Construct ScanResult
        builder.withStatus(isScan ? ScanStatus.OK_SCAN : ScanStatus.OK_UNSCAN);
        // apiResults must be non-empty, or get(0) throws; createSession checks this before
        // calling.
        Seat.SeatBuilder seatBuilder = Seat.builder();

        // Fill seat using web data
        seatBuilder.withWasScan(!"0".equals(record.getWasScan()));
        // Like wasScan above, any value other than "0", null included, counts as true; e.g. "1"
        // and null both give true.
        seatBuilder.withWasSold(!"0".equals(record.getWasSold()));
        seatBuilder.withTicketsWithPlaces(!"0".equals(record.getTicketWithPlaces()));
        seatBuilder.withIdLoc1(record.getLoc1Name());
        seatBuilder.withIdLoc2(record.getLoc2Name());
        seatBuilder.withIdSide(record.getSideName());
        seatBuilder.withIdPlan(planId);
        seatBuilder.withOnlineHistory(record.getHistory());
        seatBuilder.withDiscountName(record.getDiscountName());

        // Ints.tryParse rejects null with an exception, hence the check; non-numeric or
        // out-of-range text yields null and leaves the gate group unset.
        if (!Strings.isNullOrEmpty(record.getIdGateGroup()) && Ints.tryParse(record.getIdGateGroup()) != null) {
            seatBuilder.withIdGateFinal(Integer.parseInt(record.getIdGateGroup()));
        }

        if (!Strings.isNullOrEmpty(record.getNumber())) {
            // "12" sets 12; text such as "12A" gives null and leaves the number unset.
            Integer intSeat = Ints.tryParse(record.getNumber());
            if (intSeat != null) {
                seatBuilder.withNumber(intSeat);
            }
        }

        builder.withSeat(seatBuilder.build());
    }

    /**
     * Extract the token value from the URL path
     *
     * @param path URL path
     * @return Token value
     */
    private String extractToken(String path) throws MalformedURLException {
        // "/token/" is 7 chars, so "/a/token/abc123" gives "abc123". A path without the marker
        // throws MalformedURLException, which findPlanByCode answers with valid=false.
        int marker = path.lastIndexOf("/token/");
        // lastIndexOf takes the last marker, so "/token/a/token/b" gives "b". A path ending in
        // "/token/" gives an empty token.
        if (marker == -1) {
            throw new MalformedURLException("No token in " + path);
        }
        return path.substring(marker + 7);
    }

    @Override
    public DownloadPack getDevice(int planId, IntResultCallback logCallback) {
        DownloadPack.DownloadPackBuilder builder = DownloadPack.builder();

        // Sequential downloads with progress reporting
        try {
            // The callback gets 0, 10, 20, 40, 50 and 60 before the six requests and 100 after
            // them. After a failure, the last value shows which step stopped. An error HTTP status
            // doesn't throw: body() is then null, and that part of the pack is left null.
            logCallback.onResult(0);
            builder.loc1s(api.getLoc1(planId).execute().body());

            logCallback.onResult(10);
            builder.loc2s(api.getLoc2(planId).execute().body());

            logCallback.onResult(20);
            builder.sides(api.getSides(planId).execute().body());

            logCallback.onResult(40);
            builder.seats(api.getSeats(planId).execute().body());

            logCallback.onResult(50);
            builder.discounts(api.getDiscounts(planId).execute().body());

            logCallback.onResult(60);
            builder.gates(api.getGates(planId).execute().body());

            logCallback.onResult(100);
        } catch (IOException badLuck) {
            log.error("Download failed", badLuck);
            // Only IOException is caught and rethrown unchecked; the pack is not returned partly
            // filled.
            throw new ScanApiException(badLuck);
        }

        return builder.build();
    }

    @Override
    public ScanResult createSession(int planId, String scannedBarcode, int gateId, boolean isScan) {
        ScanResult.ScanResultBuilder resultBuilder = ScanResult.builder();
        long scanStart = System.currentTimeMillis();

        try {
            // A scan sends the gate; an unmark does not.
            List<ScanResponse> records = isScan
                    ? api.scanBarcode(planId, scannedBarcode, gateId).execute().body()
                    : api.unmarkBarcode(planId, scannedBarcode).execute().body();

            // A null body, as Retrofit gives for an error HTTP status, counts as empty just like
            // an empty list.
            if (!ScanUtils.isNullOrEmpty(records)) {
                fillScanResult(planId, isScan, resultBuilder, records);
            } else {
                resultBuilder.withStatus(isScan ? ScanStatus.SCAN_EMPTY : ScanStatus.UNSCAN_EMPTY);
            }

            // Elapsed milliseconds, narrowed to int.
            resultBuilder.withScanDuration((int) (System.currentTimeMillis() - scanStart));

            return resultBuilder.build();
        } catch (IOException scanFailure) {
            log.error("Failed to (un) mark barcode", scanFailure);

            // Unlike getDevice, a network failure here is returned as an error status, not thrown.
            resultBuilder.withError(scanFailure.getMessage());
            resultBuilder.withScanDuration((int) (System.currentTimeMillis() - scanStart));
            resultBuilder.withStatus(isScan ? ScanStatus.ERROR_SCAN : ScanStatus.ERROR_UNSCAN);

            return resultBuilder.build();
        } finally {
            // Runs on both return paths, and also when an unchecked exception escapes.
            log.info("Scan transaction took {} ms", (System.currentTimeMillis() - scanStart));
        }
    }

    @Override
    public TokenValidationResponse findPlanByCode(String token) {
        try {
            // The token is a full URL. Text that isn't a URL throws MalformedURLException, an
            // IOException, and that yields valid=false below.
            URL qrUrl = new URL(token);

            TokenApi tApi = createValidationApi(qrUrl);
            String cleanToken = extractToken(qrUrl.getPath());
            log.info("Token length : {}", cleanToken.length());

            // valid stays true even if plans is null or empty; only an exception makes it false.
            List<PlanInfo> plans = tApi.verifyToken(cleanToken).execute().body();

            // Fill plans with host and token
            if (!ScanUtils.isNullOrEmpty(plans)) {
                // Each plan is stamped with the host and token that were parsed from the scanned
                // URL.
                for (PlanInfo info : plans) {
                    // Add web specific fields to plan transfer object
                    info.setBaseUrl(qrUrl.getHost());
                    info.setToken(cleanToken);
                }
            }

            TokenValidationResponse.TokenValidationResponseBuilder res = TokenValidationResponse.builder();
            res.plans(plans);
            res.valid(true);

            return res.build();
        } catch (IOException badFormat) {
            // Catches a malformed URL, a path without the token marker and network failures alike.
            log.error("Failed to validate token", badFormat);
            TokenValidationResponse.TokenValidationResponseBuilder res = TokenValidationResponse.builder();
            res.valid(false);

            return res.build();
        }
    }

    @Override
    public List<Plan> getPlans() {
        Call<List<Plan>> op = api.getPlans();

        try {
            return op.execute().body();
        } catch (Exception badLuck) {
            log.error("Failed to get plans", badLuck);
            throw new ScanApiException(badLuck);
        }
    }

    @Override
    public List<Gate> getGates(int planId) {
        try {
            return api.getGates(planId).execute().body();
        } catch (IOException badLuck) {
            log.error("Failed to get gates", badLuck);
            throw new ScanApiException(badLuck);
        }
    }

    @Override
    public void saveLogin(String qrCode, String token) {
        // Save token and build the service API for the host
        try {
            // The token is stored before the URL is built, so it stays stored even if the steps
            // below fail.
            tokenStore.putToken(qrCode, token);
            log.info("AUTH : {}", tokenStore);
            URL requestUrl = new URL(String.format(baseUrlFormat, qrCode));

            // Normalise the base URL through HttpUrl
            HttpUrl baseUrl = HttpUrl.get(requestUrl).newBuilder().build();
            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            retrofitBuilder.client(httpClient);
            retrofitBuilder.baseUrl(baseUrl);
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));

            Retrofit retrofit = retrofitBuilder.build();
            log.info("Using service URL : {}", baseUrl);
            // Build service API instance
            api = retrofit.create(ScanApi.class);
        } catch (Exception badLuck) {
            log.error("Unable to construct base URL");
            throw new ScanApiException(badLuck);
        }
    }

    @Override
    public boolean saveScanRecords(List<ScanEvent> events) {
        // The device and session IDs are read from the providers at upload time.
        try {
            // Returns true only for a successful HTTP status; false for an error status or when an
            // exception is thrown.
            return api.postScanEvents(UploadRequest.builder()
                    .deviceId(deviceId.get())
                    .appVersion(sessionId.get())
                    .events(events)
                    .build()).execute().isSuccessful();
        } catch (Exception eventUploadFailed) {
            log.error("Upload events failed", eventUploadFailed);
            return false;
        }
    }

    @Override
    public Optional<byte[]> loadCachedImage(String imageUrl) {
        // Download the image from the given URL
        try {
            log.info("Downloading {}", imageUrl);
            // This client has none of the shared interceptors or cookies, so image requests carry
            // no token, device ID or custom User-Agent.
            OkHttpClient downloadClient2 = this.downloadClient;
            Request.Builder builder = new Request.Builder();
            builder.url(imageUrl);

            // Bytes are returned for a successful status only; an error response gives absent.
            Response response = downloadClient2.newCall(builder.build()).execute();
            // An error response is closed so its connection is released before returning absent.
            if (!response.isSuccessful()) {
                response.close();
                return Optional.absent();
            }
            // The whole body is read into memory.
            byte[] bytes = response.body().bytes();
            return Optional.of(bytes);
        } catch (Exception cantGetImage) {
            log.warn("Failed to download drama picture for plan (but continue anyway)", cantGetImage);
            return Optional.absent();
        }
    }

    @Override
    public VersionCheckResponse getVersionInfo() {
        try {
            // Any failure, HTTP or parsing, returns a response with versionCode -1 instead of
            // throwing.
            return createVersionApi().getRequiredVersions().execute().body();
        } catch (Exception couldNotGetVersionInfo) {
            log.error("Failed to check latest version", couldNotGetVersionInfo);
            VersionCheckResponse.VersionCheckResponseBuilder builder = VersionCheckResponse.builder();
            builder.versionCode(-1);

            return builder.build();
        }
    }
}
