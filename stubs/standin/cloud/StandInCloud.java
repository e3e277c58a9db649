// Stand-in for the cloud service (the account service, the token exchange and the REST API the app
// talks to): a small in-memory HTTP server on 127.0.0.1. Not the real service.
package standin.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The stand-in cloud. It serves the paths of the app's API interfaces from one address:
 * AccountServiceRoutes (KenmoreClientAPI and DrarinoKenmoreAPI), ApiRoutes (DrarinoClientAPI) and
 * DeviceRoutes (its devices, profiles and device event stream, and the call a device makes once it
 * has joined the Wi-Fi). More route sets plug in with addRoutes before start.
 *
 * Routes are matched by method and by a path pattern whose {name} segments match any one segment;
 * when several patterns match, the one with the most literal segments wins. A route answers
 * through its Call or throws HttpError. Requests run one at a time, each holding the state's lock;
 * a route that keeps its answer open (the event stream) returns at once and writes it on its own
 * thread.
 *
 * The app reaches it through pref_service_name = the URL (getUrl()).
 * Run alone: java standin.cloud.StandInCloud [PORT] (0 or nothing = a free port).
 */
public class StandInCloud {

    /** Answers one request. */
    public interface Handler {
        void handle(Call call) throws IOException;
    }

    /** A set of routes that registers itself. */
    public interface RouteSet {
        void register(StandInCloud cloud);
    }

    private static class Route {
        final String method;
        final String[] segments;
        final int literals;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.segments = split(pattern);
            int n = 0;
            for (String segment : segments) {
                if (!isVar(segment)) {
                    n++;
                }
            }
            this.literals = n;
            this.handler = handler;
        }

        /** The path variables when the path matches, else null. */
        Map<String, String> match(String[] path) {
            if (path.length != segments.length) {
                return null;
            }
            Map<String, String> vars = new HashMap<>();
            for (int i = 0; i < segments.length; i++) {
                if (isVar(segments[i])) {
                    vars.put(segments[i].substring(1, segments[i].length() - 1), path[i]);
                } else if (!segments[i].equals(path[i])) {
                    return null;
                }
            }
            return vars;
        }

        static boolean isVar(String segment) {
            return segment.startsWith("{") && segment.endsWith("}");
        }
    }

    private final CloudState state;
    private final List<Route> routes = new CopyOnWriteArrayList<>();
    private HttpServer server;

    /** A cloud with the seeded state (seed.json). */
    public StandInCloud() {
        this(CloudState.seeded());
    }

    public StandInCloud(CloudState state) {
        this.state = state;
        addRoutes(new AccountServiceRoutes());
        addRoutes(new ApiRoutes());
        addRoutes(new DeviceRoutes());
    }

    public CloudState state() {
        return state;
    }

    public StandInCloud addRoutes(RouteSet routeSet) {
        routeSet.register(this);
        return this;
    }

    public void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    /**
     * Starts serving on 127.0.0.1 at this port; 0 takes a free one (see getPort()).
     */
    public synchronized void start(int port) throws IOException {
        if (server != null) {
            throw new IllegalStateException("Already started");
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::dispatch);
        server.start();
        synchronized (state) {
            state.url = getUrl();
        }
    }

    public synchronized int getPort() {
        if (server == null) {
            throw new IllegalStateException("Not started");
        }
        return server.getAddress().getPort();
    }

    /** The address the app is pointed at, such as http://127.0.0.1:8080 */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            state.devices.closeStreams();
            server.stop(0);
            server = null;
        }
    }

    // ---- authentication shared by the route sets ----

    /**
     * The user whose API access token the call carries as "Authorization: Bearer"; 401 when it
     * carries none, or one that is unknown, revoked or expired.
     */
    public CloudState.User apiUser(Call call) {
        String token = call.bearerToken();
        CloudState.Grant grant = state.grantByAccessToken(token);
        CloudState.User user = (grant != null) ? state.getUser(grant.userId) : null;
        if (user == null) {
            call.setHeader("WWW-Authenticate", "Bearer error=\"invalid_token\"");
            throw HttpError.api(401, "invalid_token", token == null ? "No access token" : "The access token is not valid or has expired");
        }
        return user;
    }

    /** The API grant of the call's access token (after apiUser has accepted it). */
    public CloudState.Grant apiGrant(Call call) {
        apiUser(call);
        return state.grantByAccessToken(call.bearerToken());
    }

    /**
     * The account of the path, which the user must be a member of (404 when there is no such
     * account, 403 when the user isn't a member).
     */
    public CloudState.Account memberAccount(CloudState.User user, String accountId) {
        CloudState.Account account = state.getAccount(accountId);
        if (account == null) {
            throw HttpError.api(404, "not_found", "No account " + accountId);
        }
        if (!account.members.containsKey(user.userId)) {
            throw HttpError.api(403, "forbidden", "Not a user of this account");
        }
        return account;
    }

    // ---- dispatch ----

    private void dispatch(HttpExchange exchange) throws IOException {
        boolean keptOpen = false;
        try {
            String[] path = split(exchange.getRequestURI().getPath());
            Route best = null;
            Map<String, String> bestVars = null;
            boolean pathKnown = false;
            for (Route route : routes) {
                Map<String, String> vars = route.match(path);
                if (vars == null) {
                    continue;
                }
                pathKnown = true;
                if (route.method.equalsIgnoreCase(exchange.getRequestMethod())
                        && (best == null || route.literals > best.literals)) {
                    best = route;
                    bestVars = vars;
                }
            }
            Call call = new Call(exchange, bestVars != null ? bestVars : new HashMap<>());
            try {
                if (best == null) {
                    throw pathKnown ? HttpError.api(405, "method_not_allowed", "Method not allowed")
                            : HttpError.api(404, "not_found", "No such path");
                }
                synchronized (state) {
                    best.handler.handle(call);
                }
                if (!call.isAnswered()) {
                    throw new IllegalStateException("The route gave no answer");
                }
                keptOpen = call.isKeptOpen();
            } catch (HttpError e) {
                call.json(e.status, e.body);
            } catch (RuntimeException e) {
                System.err.println("Stand-in cloud: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " failed: " + e);
                e.printStackTrace();
                if (!call.isAnswered()) {
                    call.json(500, HttpError.api(500, "server_error", String.valueOf(e)).body);
                }
            }
        } finally {
            if (!keptOpen) {
                exchange.close();
            }
        }
    }

    private static String[] split(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return parts.toArray(new String[0]);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        final StandInCloud cloud = new StandInCloud();
        cloud.start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(cloud::stop));
        System.out.println("Stand-in cloud at " + cloud.getUrl()
                + " (set pref_service_name to it; seeded sign-in: " + SEEDED_EMAIL + " / " + SEEDED_PASSWORD
                + "; new device code: " + SEEDED_NEW_DEVICE_CODE + ")");
    }

    /** The verified user of seed.json. */
    public static final String SEEDED_EMAIL = "demo@example.com";
    public static final String SEEDED_PASSWORD = "demo-password";
    /** The seeded air conditioner of the verified user's account. */
    public static final String SEEDED_DEVICE_ID = "ac-1";
    /** The activation code of the seeded air conditioner that belongs to no account yet (ac-2). */
    public static final String SEEDED_NEW_DEVICE_CODE = "AC-2000-0001";
}
