package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaltavio.hbzy.chat.ChatTarget;
import com.zaltavio.hbzy.chat.connection.TextCodecFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The IM server of the chat (IMConnection): MINA's server side on 127.0.0.1 with the app's codec
 * (TextCodecFactory: "ZYIM", the body's byte length, two reserved fields, then an XML packet
 * R/H/B of F fields). It logs in the data file's users, relays a chat message to its receiver, holds
 * it until the receiver logs in when he is not connected, and answers receipts, offline and history
 * requests, unread counts, user config and top settings from the messages it has kept, and the
 * clubs (the data file's imClubs and those created over HTTP, shared with StandInServer) with their
 * members to the members; a club's message (TOCLUB) is relayed to each of its other members (SendGMsg).
 */
public final class IMServer extends IoHandlerAdapter {
    private static final String USER = "user";

    private final NioSocketAcceptor acceptor = new NioSocketAcceptor();
    private final Set<String> users;
    private final JsonArray clubs; // clubId, clubName, clubType (1 group, 2 team), clubNote, rootUid, icon, members
    private final Map<String, IoSession> online = new HashMap<String, IoSession>(); // user -> session
    private final List<Map<String, String>> messages = new ArrayList<Map<String, String>>(); // every chat message
    private final Map<String, List<Map<String, String>>> held = new HashMap<String, List<Map<String, String>>>(); // receiver -> undelivered
    private final Map<String, String> read = new HashMap<String, String>(); // "user/commId" -> last message id acknowledged
    private final Map<String, Map<String, String>> tops = new HashMap<String, Map<String, String>>(); // user -> top id -> type
    private int lastId;

    private IMServer(Set<String> users, JsonArray clubs) {
        this.users = users;
        this.clubs = clubs == null ? new JsonArray() : clubs;
    }

    /** Starts on 127.0.0.1:port for the given users (empCodes). */
    public static IMServer start(int port, Set<String> users, JsonArray clubs) throws IOException {
        IMServer server = new IMServer(users, clubs);
        server.acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(new TextCodecFactory()));
        server.acceptor.setHandler(server);
        server.acceptor.bind(new InetSocketAddress("127.0.0.1", port));
        return server;
    }

    public int port() {
        return acceptor.getLocalAddress().getPort();
    }

    public void stop() {
        acceptor.dispose();
    }

    /** Every chat message received: msgId, sender, receiver, content, contentType, sendDate. */
    public synchronized List<Map<String, String>> messages() {
        return new ArrayList<Map<String, String>>(messages);
    }

    @Override
    public synchronized void messageReceived(IoSession session, Object message) throws Exception {
        Map<String, String> p = fields(message.toString());
        String business = p.get("BUSINESS");
        String user = (String) session.getAttribute(USER);
        if ("MLogin".equals(business)) {
            login(session, p);
        } else if (user == null) {
            session.write(packet(reply(p, business + "Ret", -3, "未登录")));
        } else if ("MHeart".equals(business)) {
            session.write(packet(reply(p, "MHeartRet", 0, "")));
        } else if (business.startsWith("MSend")) {
            send(session, user, p);
        } else if ("MGetMsgAReplay".equals(business) || business.endsWith("MsgRet")) {
            read.put(user + "/" + p.get("COMMID"), p.get("MESSAGEID"));
        } else if ("MGetMsgA".equals(business) || "MGetMsgHistory".equals(business)) {
            session.write(packet(history(user, p, business + "Ret")));
        } else if ("MGetMsgCount".equals(business)) {
            session.write(packet(counts(user, p)));
        } else if ("MModifyTop".equals(business)) {
            modifyTop(session, user, p);
        } else if ("MGetUserConfig".equals(business)) {
            session.write(packet(userConfig(user, p)));
        } else if ("MGetClubInfo".equals(business) || "MGetClubUser".equals(business)) {
            synchronized (clubs) {
                session.write(packet(clubs(user, p, business + "Ret")));
            }
        } else {
            session.write(packet(reply(p, business + "Ret", 0, "")));
        }
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) {
        cause.printStackTrace();
    }

    /** Whether the user has a session now. */
    public synchronized boolean isOnline(String user) {
        return online.containsKey(user);
    }

    @Override
    public synchronized void sessionClosed(IoSession session) {
        Object user = session.getAttribute(USER);
        if (user != null && online.get(user) == session) {
            online.remove(user);
        }
    }

    // MLogin: a user of the data file gets a session; messages held for him follow the answer
    private void login(IoSession session, Map<String, String> p) {
        String user = p.get("USERID");
        if (!users.contains(user)) {
            session.write(packet(reply(p, "MLoginRet", 1, "用户不存在")));
            return;
        }
        session.setAttribute(USER, user);
        online.put(user, session);
        Map<String, String> ret = reply(p, "MLoginRet", 0, "");
        ret.put("SESSIONID", UUID.randomUUID().toString());
        session.write(packet(ret));
        List<Map<String, String>> waiting = held.remove(user);
        if (waiting != null) {
            for (Map<String, String> m : waiting) {
                session.write(packet(delivery(m)));
            }
        }
    }

    // MSendMsg/MSendTMsg (ChatPacket): kept, answered with its id and time, relayed or held
    private void send(IoSession session, String user, Map<String, String> p) {
        String to = p.get("TOUSER");
        if (to != null && to.startsWith("[")) {
            to = new Gson().fromJson(to, ChatTarget[].class)[0].recipient; // the app's JSON of its receivers
        } else if (to == null) {
            to = p.get("TOTHIRD") != null ? p.get("TOTHIRD") : p.get("TOCLUB");
        }
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put("msgId", String.valueOf(++lastId));
        m.put("sender", user);
        m.put("receiver", to);
        m.put("content", p.get("CONTENT"));
        m.put("contentType", p.get("CONTENTTYPE"));
        m.put("sendDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        messages.add(m);
        Map<String, String> ret = reply(p, p.get("BUSINESS") + "Ret", 0, "");
        ret.put("MESSAGEID", m.get("msgId"));
        ret.put("SENDDATE", m.get("sendDate"));
        ret.put("TOUSER", to);
        session.write(packet(ret));
        List<String> receivers = new ArrayList<String>();
        receivers.add(to);
        if (p.get("TOCLUB") != null) { // a club's message goes to each of its other members
            receivers.clear();
            m.put("club", to);
            synchronized (clubs) {
                for (JsonElement e : clubs) {
                    JsonObject c = e.getAsJsonObject();
                    if (c.get("clubId").getAsString().equals(to)) {
                        c.getAsJsonArray("members").forEach(x -> receivers.add(x.getAsString()));
                    }
                }
            }
            receivers.remove(user);
        }
        for (String r : receivers) {
            IoSession receiver = online.get(r);
            if (receiver != null) {
                receiver.write(packet(delivery(m)));
            } else {
                held.computeIfAbsent(r, k -> new ArrayList<Map<String, String>>()).add(m);
            }
        }
    }

    // the packet a receiver gets: SendMsg from the sender, with the message's row
    private static Map<String, String> delivery(Map<String, String> m) {
        Map<String, String> f = new LinkedHashMap<String, String>();
        f.put("SOURCE", "SERVER");
        f.put("BUSINESS", m.containsKey("club") ? "SendGMsg" : "SendMsg");
        f.put("USERID", m.get("sender"));
        f.put("RESULTCODE", "0");
        f.put(m.containsKey("club") ? "TOCLUB" : "TOUSER", m.get("receiver"));
        f.putAll(row(m));
        return f;
    }

    private List<Map<String, String>> conversation(String user, String commId) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (Map<String, String> m : messages) {
            boolean out = m.get("sender").equals(user) && m.get("receiver").equals(commId);
            boolean in = m.get("sender").equals(commId) && m.get("receiver").equals(user);
            if (out || in) {
                list.add(m);
            }
        }
        return list;
    }

    private boolean unread(String user, Map<String, String> m) {
        String last = read.get(user + "/" + m.get("sender"));
        return m.get("receiver").equals(user) && (last == null || Integer.parseInt(m.get("msgId")) > Integer.parseInt(last));
    }

    // MGetMsgA: the conversation's messages not yet acknowledged; MGetMsgHistory: up to COUNT before MESSAGEID
    private Object[] history(String user, Map<String, String> p, String business) {
        String commId = p.get("COMMID");
        List<Map<String, String>> list = conversation(user, commId);
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        if ("MGetMsgARet".equals(business)) {
            for (Map<String, String> m : list) {
                if (unread(user, m)) {
                    rows.add(row(m));
                }
            }
        } else {
            String before = p.get("MESSAGEID");
            int count = p.get("COUNT") == null ? 10 : Integer.parseInt(p.get("COUNT"));
            for (int i = list.size() - 1; i >= 0 && rows.size() < count; i--) {
                Map<String, String> m = list.get(i);
                if (before == null || before.isEmpty() || !before.matches("\\d+")
                        || Integer.parseInt(m.get("msgId")) < Integer.parseInt(before)) {
                    rows.add(0, row(m));
                }
            }
        }
        Map<String, String> ret = reply(p, business, 0, "");
        ret.put("COMMID", commId);
        ret.put("MSGTYPE", p.get("MSGTYPE"));
        ret.put("NOWPACKS", "1");
        ret.put("TATPACKS", "1");
        return new Object[] {ret, rows};
    }

    private static Map<String, String> row(Map<String, String> m) {
        Map<String, String> f = new LinkedHashMap<String, String>();
        f.put("MESSAGEID", m.get("msgId"));
        f.put("SENDER", m.get("sender"));
        f.put("CONTENTTYPE", m.get("contentType"));
        f.put("LOGTYPE", m.get("contentType"));
        f.put("CONTENT", m.get("content"));
        f.put("SENDDATE", m.get("sendDate"));
        return f;
    }

    // MGetMsgCount: one row for each partner the user has messages with
    private Object[] counts(String user, Map<String, String> p) {
        Map<String, Map<String, String>> byPartner = new LinkedHashMap<String, Map<String, String>>();
        for (Map<String, String> m : messages) {
            String partner = m.get("sender").equals(user) ? m.get("receiver") : m.get("receiver").equals(user) ? m.get("sender") : null;
            if (partner == null) {
                continue;
            }
            Map<String, String> f = byPartner.get(partner);
            if (f == null) {
                byPartner.put(partner, f = new LinkedHashMap<String, String>());
                f.put("COMMID", partner);
                f.put("MSGTYPE", "PMSG");
                f.put("ROWCOUNT", "0");
                f.put("NEWROWCOUNT", "0");
            }
            f.put("ROWCOUNT", String.valueOf(Integer.parseInt(f.get("ROWCOUNT")) + 1));
            if (unread(user, m)) {
                f.put("NEWROWCOUNT", String.valueOf(Integer.parseInt(f.get("NEWROWCOUNT")) + 1));
            }
            f.put("MAXID", m.get("msgId"));
            f.put("CONTENT", m.get("content"));
            f.put("CONTENTTYPE", m.get("contentType"));
            f.put("SENDER", m.get("sender"));
            f.put("SENDDATE", m.get("sendDate"));
            String top = tops.containsKey(user) ? tops.get(user).get(partner) : null;
            f.put("SORT", top == null ? "0" : "1");
        }
        return new Object[] {reply(p, "MGetMsgCountRet", 0, ""), new ArrayList<Map<String, String>>(byPartner.values())};
    }

    // MGetClubInfo: the clubs the user is a member of; MGetClubUser: the members of CLUBID (USERTYPE 1: its owner)
    private Object[] clubs(String user, Map<String, String> p, String business) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (JsonElement e : clubs) {
            JsonObject c = e.getAsJsonObject();
            List<String> members = new ArrayList<String>();
            c.getAsJsonArray("members").forEach(m -> members.add(m.getAsString()));
            Map<String, String> f = new LinkedHashMap<String, String>();
            if ("MGetClubInfoRet".equals(business) && members.contains(user)) {
                f.put("CLUBID", c.get("clubId").getAsString());
                f.put("CLUBNAME", c.get("clubName").getAsString());
                f.put("CLUBNOTE", c.get("clubNote").getAsString());
                f.put("CLUBTYPE", c.get("clubType").getAsString());
                f.put("ROOTUID", c.get("rootUid").getAsString());
                f.put("ICON", c.get("icon").getAsString());
                rows.add(f);
            } else if (c.get("clubId").getAsString().equals(p.get("CLUBID"))) {
                for (String m : members) {
                    Map<String, String> u = new LinkedHashMap<String, String>();
                    u.put("CLUBUSER", m);
                    u.put("USERTYPE", m.equals(c.get("rootUid").getAsString()) ? "1" : "0");
                    rows.add(u);
                }
            }
        }
        Map<String, String> ret = reply(p, business, 0, "");
        ret.put("CLUBID", p.get("CLUBID"));
        ret.put("NOWPACKS", "1");
        ret.put("TATPACKS", "1");
        return new Object[] {ret, rows};
    }

    // MModifyTop: SETTYPE 1 pins TOPID, any other value unpins it
    private void modifyTop(IoSession session, String user, Map<String, String> p) {
        Map<String, String> mine = tops.get(user);
        if (mine == null) {
            tops.put(user, mine = new LinkedHashMap<String, String>());
        }
        if ("1".equals(p.get("SETTYPE"))) {
            mine.put(p.get("TOPID"), p.get("TOPIDTYPE"));
        } else {
            mine.remove(p.get("TOPID"));
        }
        Map<String, String> ret = reply(p, "MModifyTopRet", 0, "");
        ret.put("TOPID", p.get("TOPID"));
        ret.put("SETTYPE", p.get("SETTYPE"));
        session.write(packet(ret));
    }

    // MGetUserConfig: the user's top conversations as the ClubSetting config
    private Object[] userConfig(String user, Map<String, String> p) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        Map<String, String> f = new LinkedHashMap<String, String>();
        f.put("CONFIGID", "ClubSetting");
        f.put("CONFIGNAME", "top");
        f.put("CONFIGS", String.join(",", tops.containsKey(user) ? tops.get(user).keySet() : new ArrayList<String>()));
        rows.add(f);
        return new Object[] {reply(p, "MGetUserConfigRet", 0, ""), rows};
    }

    private static Map<String, String> reply(Map<String, String> p, String business, int code, String info) {
        Map<String, String> f = new LinkedHashMap<String, String>();
        f.put("SOURCE", "SERVER");
        f.put("BUSINESS", business);
        f.put("SESSIONID", p.get("SESSIONID"));
        f.put("USERID", p.get("USERID"));
        f.put("INDEX", p.get("INDEX"));
        f.put("RESULTCODE", String.valueOf(code));
        f.put("RESULTINFO", info);
        return f;
    }

    /** Every F field of a packet by name; a name given twice keeps its first value (the header's). */
    private static Map<String, String> fields(String xml) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        NodeList list = root.getElementsByTagName("F");
        Map<String, String> f = new HashMap<String, String>();
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            if (!f.containsKey(e.getAttribute("n"))) {
                f.put(e.getAttribute("n"), e.getTextContent());
            }
        }
        return f;
    }

    private static String packet(Map<String, String> header) {
        return packet(new Object[] {header, new ArrayList<Map<String, String>>()});
    }

    /** {header fields, rows}: the header's fields in H, the rows as L items of B/M, framed as Packet.buildPacket frames. */
    @SuppressWarnings("unchecked")
    private static String packet(Object[] parts) {
        StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='UTF-8' ?><R><H>");
        xml.append(fieldsXml((Map<String, String>) parts[0])).append("</H><B><S></S><M>");
        for (Map<String, String> row : (List<Map<String, String>>) parts[1]) {
            xml.append("<L>").append(fieldsXml(row)).append("</L>");
        }
        String body = xml.append("</M></B></R>").toString();
        String size = String.valueOf(body.getBytes(StandardCharsets.UTF_8).length);
        return "ZYIM" + String.format("%4s", size) + "0000" + "0000" + body;
    }

    private static String fieldsXml(Map<String, String> f) {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : f.entrySet()) {
            String v = e.getValue() == null ? "" : e.getValue();
            v = v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            s.append("<F n=\"").append(e.getKey()).append("\">").append(v).append("</F>");
        }
        return s.toString();
    }
}
