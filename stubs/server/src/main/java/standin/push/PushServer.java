package standin.push;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.netty.channel.ChannelPipeline;
import io.netty.util.ResourceLeakDetector;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the push-message platform and the VoIP token and room server, which can't be had.
 * One port serves the Socket.IO 2 / Engine.IO 3 protocol that socket.io-client 1.0.x speaks
 * (handed on to netty-socketio) and the REST paths of {@link PushRest}; everything is kept in memory.
 * <ul>
 * <li>Push sockets: a client is known by the "clientid" of its connection URL or by the id it sends
 * in "login" (answered by "login"); "logout", "leaveAndDisConnect" and a disconnect forget it.
 * Messages are routed to the socket of clientId(namespace, user) = namespace + ":" + user.</li>
 * <li>VoIP channels (the engine's room server): "joinChannel" {roomId, uid, token, talkType, observer}
 * with a token this server gave to that uid is answered by "joinResult" {ok, members}; the other
 * members get "userJoined", "talkType" and "userLeft" as users join, switch their camera and leave.</li>
 * </ul>
 */
public class PushServer {
    private static final Gson gson = new Gson();
    private final SocketIOServer io;
    private final int port;
    /** clientId -> push socket */
    final Map<String, SocketIOClient> clients = new ConcurrentHashMap<>();
    /** push rooms: roomId -> user ids */
    final Map<String, Set<String>> rooms = new ConcurrentHashMap<>();
    /** VoIP tokens: uid -> token */
    final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** VoIP channels: roomId -> uid -> engine socket */
    private final Map<String, Map<String, SocketIOClient>> channels = new ConcurrentHashMap<>();

    private PushServer(int port) {
        this.port = port;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        // netty-socketio 1.7.x keeps a client's transport state (its polling channel, its packet
        // queues, the switch to websocket) unguarded, while each poll request and the websocket of
        // one client may be served by different worker threads: during the polling-to-websocket
        // upgrade an event could stay queued unsent and the client's upgrade stall. One worker
        // thread serves every connection, and this server's REST paths too, in turn.
        config.setWorkerThreads(1);
        io = new SocketIOServer(config);
        // the pipeline set below replaces the one the constructor made, whose timer is never released
        ResourceLeakDetector.setLevel(ResourceLeakDetector.Level.DISABLED);
        io.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void addSocketioHandlers(ChannelPipeline pipeline) {
                super.addSocketioHandlers(pipeline);
                pipeline.addAfter(HTTP_ENCODER, "rest", new PushRest(PushServer.this));
            }
        });
        io.addConnectListener(client -> {
            String clientId = client.getHandshakeData().getSingleUrlParam("clientid");
            if (clientId != null) {
                clients.put(clientId, client);
            }
        });
        io.addEventListener("login", String.class, (client, clientId, ack) -> {
            clients.put(clientId, client);
            client.sendEvent("login", map("code", 0, "clientId", clientId));
        });
        io.addEventListener("logout", String.class, (client, clientId, ack) -> clients.remove(clientId, client));
        io.addEventListener("leaveAndDisConnect", String.class, (client, data, ack) -> forget(client));
        io.addEventListener("joinChannel", Map.class, (client, join, ack) -> joinChannel(client, join));
        io.addEventListener("talkType", Map.class, (client, data, ack) -> {
            client.set("talkType", data.get("talkType"));
            toChannel(client, "talkType", member(client));
        });
        io.addDisconnectListener(client -> {
            forget(client);
            String roomId = client.get("roomId");
            if (roomId != null && channels.get(roomId).remove(client.<String>get("uid"), client)) {
                toChannel(client, "userLeft", map("uid", client.get("uid")));
            }
        });
    }

    /** Starts on a free port of 127.0.0.1. */
    public static PushServer start() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        return start(port);
    }

    public static PushServer start(int port) {
        PushServer server = new PushServer(port);
        server.io.start();
        return server;
    }

    public static void main(String[] args) {
        PushServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18092);
        System.out.println("push/VoIP stand-in on " + server.getUrl());
    }

    public String getUrl() {
        return "http://127.0.0.1:" + port;
    }

    public void stop() {
        io.stop();
    }

    /** Whether a push socket is logged in (or connected) under this client id. */
    public boolean isOnline(String clientId) {
        return clients.containsKey(clientId);
    }

    static String clientId(String namespace, String user) {
        return namespace == null || namespace.isEmpty() ? user : namespace + ":" + user;
    }

    /** Sends an event to the push socket of each user; answers how many were reached. */
    int push(String namespace, Iterable<String> users, String event, Object data) {
        int reached = 0;
        for (String user : users) {
            SocketIOClient client = user == null ? null : clients.get(clientId(namespace, user));
            if (client != null) {
                client.sendEvent(event, data);
                reached++;
            }
        }
        return reached;
    }

    String newToken(String uid) {
        String token = UUID.randomUUID().toString();
        tokens.put(uid, token);
        return token;
    }

    private void forget(SocketIOClient client) {
        clients.values().removeIf(c -> c == client);
    }

    private void joinChannel(SocketIOClient client, Map<?, ?> join) {
        String uid = (String) join.get("uid");
        String roomId = (String) join.get("roomId");
        boolean ok = uid != null && roomId != null && tokens.containsKey(uid) && tokens.get(uid).equals(join.get("token"));
        List<Object> members = new ArrayList<>();
        if (ok) {
            Map<String, SocketIOClient> channel = channels.computeIfAbsent(roomId, r -> new ConcurrentHashMap<>());
            for (SocketIOClient other : channel.values()) {
                members.add(member(other));
            }
            client.set("uid", uid);
            client.set("roomId", roomId);
            client.set("talkType", join.get("talkType"));
            client.set("observer", join.get("observer"));
            channel.put(uid, client);
            toChannel(client, "userJoined", member(client));
        }
        client.sendEvent("joinResult", map("ok", ok, "members", members));
    }

    private void toChannel(SocketIOClient from, String event, Object data) {
        String roomId = from.get("roomId");
        for (SocketIOClient other : roomId == null ? new ArrayList<SocketIOClient>() : channels.get(roomId).values()) {
            if (other != from) {
                other.sendEvent(event, data);
            }
        }
    }

    private static Map<String, Object> member(SocketIOClient client) {
        return map("uid", client.get("uid"), "talkType", client.get("talkType"), "observer", client.get("observer"));
    }

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    static JsonObject parse(String json) {
        JsonObject o = gson.fromJson(json, JsonObject.class);
        return o == null ? new JsonObject() : o;
    }

    static String toJson(Object o) {
        return gson.toJson(o);
    }
}
