/*
 * Stand-in for the ad network's bidding server, an outside service that is not rebuilt here.
 * It listens on 127.0.0.1 and answers each bid request with a Resp worked out from that request:
 * one SeatBid for the buyer id and one Bid per imp at the price it was started with.
 */

import static java.nio.charset.StandardCharsets.UTF_8;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.googlecode.protobuf.format.JsonFormat;
import com.polestar.core.gdtcore.bidding.pb.GDTS2SBiddingBean.Bid;
import com.polestar.core.gdtcore.bidding.pb.GDTS2SBiddingBean.Imp;
import com.polestar.core.gdtcore.bidding.pb.GDTS2SBiddingBean.Req;
import com.polestar.core.gdtcore.bidding.pb.GDTS2SBiddingBean.Resp;
import com.polestar.core.gdtcore.bidding.pb.GDTS2SBiddingBean.SeatBid;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class BiddingServerStub {

    private final HttpServer server;
    private final double price;
    private volatile byte[] lastBody;

    public BiddingServerStub(double price) throws IOException {
        this.price = price;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public byte[] getLastBody() {
        return lastBody;
    }

    public void stop() {
        server.stop(0);
    }

    private Bid.Builder bid(String tagId, int w, int h, String bundle) {
        return Bid.newBuilder().setPrice(price).setCrid(tagId).setW(w).setH(h).setBundle(bundle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = lastBody = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Resp.Builder resp = Resp.newBuilder();
        SeatBid.Builder seat = SeatBid.newBuilder();
        byte[] answer;
        int status = 200;
        try {
            if (type.contains("json")) {
                JSONObject req = JSON.parseObject(new String(body, UTF_8));
                seat.setSeat(req.getJSONObject("ext").getString("buyerId"));
                for (Object item : req.getJSONArray("imp")) {
                    JSONObject imp = (JSONObject) item;
                    JSONObject video = imp.getJSONObject("video");
                    seat.addBid(bid(imp.getString("tagid"), video.getIntValue("w"), video.getIntValue("h"),
                            req.getJSONObject("app").getString("bundle")).setImpid(imp.getString("id")));
                }
                answer = JsonFormat.printToString(resp.setId(req.getString("id")).addSeatbid(seat).build()).getBytes(UTF_8);
            } else {
                Req req = Req.parseFrom(body);
                seat.setSeat(req.getExt().getBuyerId());
                for (Imp imp : req.getImpList()) {
                    seat.addBid(bid(imp.getTagid(), imp.getVideo().getW(), imp.getVideo().getH(), req.getApp().getBundle()));
                }
                answer = resp.addSeatbid(seat).build().toByteArray();
            }
        } catch (Exception e) {
            answer = String.valueOf(e).getBytes(UTF_8);
            type = "text/plain";
            status = 400;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }
}
