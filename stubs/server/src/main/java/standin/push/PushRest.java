package standin.push;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The REST paths of the push/VoIP stand-in ({@link PushServer}), in front of its Socket.IO handlers.
 * The push paths take a MessageInfo as JSON and answer a Result {"code":0,"msg":"ok","data":...}:
 * <ul>
 * <li>/push/send: by msgType, "join"/"leave" a push room (members get "joined"/"leaved"),
 * "callResp"/"kickResp" to targetId ({status, roomId, sourceId}); any other msgType is sent as that
 * event, with content as it is, to targetId or else to every member of roomId. data: sockets reached.</li>
 * <li>/push/roomMembers: the users of roomId; /push/myRooms: the rooms of sourceId.</li>
 * <li>/voip/call: "callvideo" {status, convId: roomId, sourceId} to targetId.</li>
 * <li>/voip/token: form uid, appid; answers a new token for that uid as plain text, empty without uid.</li>
 * <li>/voip/whiteboard?roomId=: a plain page for the room's whiteboard.</li>
 * </ul>
 */
class PushRest extends ChannelInboundHandlerAdapter {
    private final PushServer server;

    PushRest(PushServer server) {
        this.server = server;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        if (!(msg instanceof FullHttpRequest)) {
            ctx.fireChannelRead(msg);
            return;
        }
        FullHttpRequest request = (FullHttpRequest) msg;
        QueryStringDecoder uri = new QueryStringDecoder(request.uri());
        String path = uri.path();
        if (!path.startsWith("/push/") && !path.startsWith("/voip/")) {
            ctx.fireChannelRead(msg);
            return;
        }
        String body = request.content().toString(StandardCharsets.UTF_8);
        request.release();
        String answer;
        if (path.equals("/voip/token")) {
            String uid = new QueryStringDecoder(body, false).parameters().getOrDefault("uid", List.of("")).get(0);
            answer = uid.isEmpty() ? "" : server.newToken(uid);
        } else if (path.equals("/voip/whiteboard")) {
            answer = "<html><body>whiteboard " + uri.parameters().get("roomId") + "</body></html>";
        } else {
            answer = PushServer.toJson(PushServer.map("code", 0, "msg", "ok", "data", handle(path, PushServer.parse(body))));
        }
        FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK,
                Unpooled.copiedBuffer(answer, StandardCharsets.UTF_8));
        response.headers().set(HttpHeaderNames.CONTENT_TYPE, "text/plain; charset=utf-8");
        response.headers().set(HttpHeaderNames.CONTENT_LENGTH, response.content().readableBytes());
        ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
    }

    private Object handle(String path, JsonObject info) {
        String ns = str(info, "clientNamespace");
        String source = str(info, "sourceId");
        String target = str(info, "targetId");
        String roomId = str(info, "roomId");
        String type = str(info, "msgType");
        Set<String> room = roomId == null ? Collections.emptySet()
                : server.rooms.computeIfAbsent(roomId, r -> ConcurrentHashMap.newKeySet());
        switch (path) {
            case "/voip/call":
                return server.push(ns, List.of(target), "callvideo",
                        PushServer.map("status", status(info), "convId", roomId, "sourceId", source));
            case "/push/roomMembers":
                return new ArrayList<>(room);
            case "/push/myRooms":
                List<String> mine = new ArrayList<>();
                for (Map.Entry<String, Set<String>> e : server.rooms.entrySet()) {
                    if (e.getValue().contains(source)) {
                        mine.add(e.getKey());
                    }
                }
                return mine;
            case "/push/send":
                if (type != null) {
                    break;
                }
            default:
                return null;
        }
        if (("join".equals(type) || "leave".equals(type)) && source != null) {
            if ("join".equals(type)) {
                room.add(source);
            }
            int reached = server.push(ns, new ArrayList<>(room), "join".equals(type) ? "joined" : "leaved",
                    PushServer.map("roomId", roomId, "userId", source));
            if ("leave".equals(type)) {
                room.remove(source);
            }
            return reached;
        }
        if ("callResp".equals(type) || "kickResp".equals(type)) {
            return server.push(ns, List.of(target), type,
                    PushServer.map("status", status(info), "roomId", roomId, "sourceId", source));
        }
        return server.push(ns, target != null ? List.of(target) : new ArrayList<>(room), type, str(info, "content"));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int status(JsonObject o) {
        JsonElement e = o.get("status");
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }
}
