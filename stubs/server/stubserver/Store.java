/*
 * Stand-in for the app's backend (app server and chat server): the state it keeps in memory,
 * and the data a real server holds before any user signs up (gift catalogue, game words,
 * love-guru texts, ad switches and adverts). Pictures of catalogue data are plain solid-colour
 * PNGs made here.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Store {
    /** Points a new account starts with. */
    static final int START_POINTS = 100;

    static final class User {
        String uid;
        String email;
        String password;
        String nickname;
        String gender;
        int interestin;
        String birthdate;
        String cc;
        String aboutme = "";
        String photo = "";
        String cover = "";
        String msisdn = "";
        List<String> interests = new ArrayList<>();
        long created;
        final Set<String> blocked = new HashSet<>();
        final Set<String> reporters = new HashSet<>();
        final List<Map<String, Object>> history = new ArrayList<>();
        final Map<String, String> codes = new HashMap<>();
        int points;
        int introCount;
    }

    static final class Session {
        int csid;
        String subject;
        int type;
        long created;
        final List<String> members = new ArrayList<>();
        final List<Msg> messages = new ArrayList<>();
        /** Per member: the highest message id with status 1 (delivered) and 2 (seen). */
        final Map<String, long[]> status = new HashMap<>();
        final Set<String> deletedBy = new HashSet<>();
    }

    static final class Msg {
        long mid;
        int csid;
        String uid;
        String content;
        int contentType;
        String keyword;
        String language;
        long time;
    }

    static final class Shout {
        long sid;
        String uid;
        String text;
        String picture;
        int type;
        boolean deleted;
        final Set<String> likes = new HashSet<>();
        final Set<String> hugs = new HashSet<>();
        final List<Comment> comments = new ArrayList<>();
    }

    static final class Comment {
        long rid;
        String uid;
        String text;
        long time;
        final Set<String> likes = new HashSet<>();
        final Set<String> hugs = new HashSet<>();
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, Integer> installs = new HashMap<>();
    final Map<Integer, List<Map<String, Object>>> events = new HashMap<>();
    final Map<String, byte[]> pictures = new HashMap<>();
    final Map<Integer, Session> sessions = new LinkedHashMap<>();
    final List<Shout> shouts = new ArrayList<>();
    final Map<String, Object[]> payments = new HashMap<>();
    int nextUid = 100001;
    int nextCsid = 1;
    long nextMid = 1;
    long nextRid = 1;
    long lastSid;
    int nextPhid = 1;
    int nextMedia = 1;
    int nextPayment = 1;

    // ---------------------------------------------------------------- data held before any user

    /** Gift catalogue: category id, name, description, then its gifts as {gid, name, price}. */
    final List<Object[]> categories = Arrays.asList(
            new Object[]{1, "Flowers", "Flowers for someone special",
                    new Object[][]{{101, "Red rose", 10}, {102, "Tulips", 15}, {103, "Bouquet", 40}}},
            new Object[]{2, "Sweets", "Something sweet",
                    new Object[][]{{201, "Chocolate", 5}, {202, "Cupcake", 8}, {203, "Cake", 30}}},
            new Object[]{3, "Cute", "Cute little things",
                    new Object[][]{{301, "Teddy bear", 25}, {302, "Heart balloon", 12}, {303, "Diamond ring", 150}}});
    /** How often each gift was sent. */
    final Map<Integer, Integer> purchases = new HashMap<>();

    /** Point packs that a payment buys: product id -> points. */
    final Map<String, Integer> pointPacks = new HashMap<>();

    /** Drawing-game words per language key. */
    final Map<String, List<String>> keywords = new HashMap<>();

    final List<String> intros = Arrays.asList(
            "Hi, I am %1%. Your profile made me smile, so I had to say hello!",
            "Hello there! %1% here. What is the best thing that happened to you this week?",
            "Hey, I am %1%. If you could travel anywhere tomorrow, where would you go?");
    final List<String> topics = Arrays.asList(
            "Ask about her favourite food and where she likes to eat it.",
            "Talk about the last film you both enjoyed.",
            "Ask what she likes to do on a free weekend.",
            "Share a funny story from your week and ask for hers.");

    /** Ad switches: placement, provider, on (1) or off (0). */
    final List<Map<String, Object>> adSwitches = new ArrayList<>();
    final List<Map<String, Object>> adverts = new ArrayList<>();

    /** Colours of the placeholder pictures of catalogue data, by picture token. */
    final Map<String, Integer> placeholderColours = new HashMap<>();

    Store() {
        int[] colours = {0xE53935, 0xFB8C00, 0x8E24AA, 0x6D4C41, 0xF06292, 0xFFB300, 0x795548, 0xD81B60, 0x1E88E5};
        int c = 0;
        for (Object[] category : categories) {
            for (Object[] gift : (Object[][]) category[3]) {
                placeholderColours.put("gift" + gift[0], colours[c++ % colours.length]);
                purchases.put((Integer) gift[0], 0);
            }
        }
        pointPacks.put("point_100", 100);
        pointPacks.put("point_500", 500);
        pointPacks.put("point_1000", 1000);
        keywords.put("en", Arrays.asList("apple", "house", "cat", "sun", "tree", "car", "flower", "heart",
                "fish", "moon", "boat", "guitar"));
        keywords.put("ms", Arrays.asList("rumah", "kucing", "bunga", "kereta", "bulan", "pokok", "ikan",
                "matahari", "kapal", "hati"));
        keywords.put("id", Arrays.asList("rumah", "kucing", "bunga", "mobil", "bulan", "pohon", "ikan",
                "matahari", "perahu", "hati"));
        String[][] switches = {{"banner", "admob", "1"}, {"interstitial", "admob", "1"}, {"native", "admob", "0"}};
        for (String[] s : switches) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("adtype", s[0]);
            m.put("provider", s[1]);
            m.put("status", Integer.parseInt(s[2]));
            adSwitches.add(m);
        }
        String[][] ads = {{"1", "Peri Cinta Premium", "Unlimited chats with a monthly plan"},
                {"2", "Send a gift", "Make someone smile with a gift"}};
        for (String[] a : ads) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("advertid", Integer.parseInt(a[0]));
            m.put("title", a[1]);
            m.put("description", a[2]);
            m.put("picture", "advert" + a[0]);
            adverts.add(m);
            placeholderColours.put("advert" + a[0], a[0].equals("1") ? 0x3949AB : 0x00897B);
        }
    }

    // ---------------------------------------------------------------- lookups

    /** A user by user id (QR code) or by email. */
    User user(String idOrEmail) {
        if (idOrEmail == null) {
            return null;
        }
        User u = users.get(idOrEmail.trim());
        if (u != null) {
            return u;
        }
        for (User other : users.values()) {
            if (other.email.equalsIgnoreCase(idOrEmail.trim())) {
                return other;
            }
        }
        return null;
    }

    Shout shout(long sid) {
        for (Shout s : shouts) {
            if (s.sid == sid) {
                return s;
            }
        }
        return null;
    }

    /** Shout ids are the post time in seconds followed by four digits, always increasing. */
    long newShoutId() {
        lastSid = Math.max(System.currentTimeMillis() / 1000 * 10000, lastSid + 1);
        return lastSid;
    }

    /** Changes the total; the history lists the points that came in. */
    void addPoints(User u, int points) {
        u.points += points;
        if (points < 0) {
            return;
        }
        Map<String, Object> h = new LinkedHashMap<>();
        h.put("phid", nextPhid++);
        h.put("point", points);
        h.put("datecreated", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        u.history.add(h);
    }

    byte[] picture(String token) {
        byte[] b = pictures.get(token);
        if (b == null && placeholderColours.containsKey(token)) {
            b = png(placeholderColours.get(token));
            pictures.put(token, b);
        }
        return b;
    }

    /** A 48x48 PNG of one colour (0xRRGGBB). */
    static byte[] png(int rgb) {
        try {
            int size = 48;
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(raw);
            for (int y = 0; y < size; y++) {
                z.write(0);
                for (int x = 0; x < size; x++) {
                    z.write(rgb >> 16);
                    z.write(rgb >> 8);
                    z.write(rgb);
                }
            }
            z.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(size);
            h.writeInt(size);
            h.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
