/*
 * Stand-in for the image server, written for this project: the real image server can't be reached
 * from here. It listens on 127.0.0.1 on a free port and works on its own in-memory state, loaded
 * from standin-data.json on the class path: search and browse with every filter and paging, the
 * picture files its JSON names (made from the records, or from the uploaded bytes), metadata,
 * password, Google and Facebook sign-in, users, follows, likes, favourites, comments, messages,
 * tags, uploads with pending/locked lists, deletes, and the image-tagging endpoint that the
 * clarifai2 client calls (see Pictures.concepts). Every URL it hands out points back at itself.
 * Tests use start(), address() and stop(). Sign-in conventions: users of the data file sign in with
 * their password; a Google ID token is a JWT whose base64url payload carries "email" (and "name");
 * a Facebook callback's code is a user's "facebookCode" from the data file (or, with state
 * "register|...", any new code, which then makes an account).
 */
package com.meltadex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageServer {
    private static final String DATA_FILE = "/standin-data.json";
    private static final Pattern PICTURE_NAME = Pattern.compile("(\\d+)_([a-z0-9-]+?)(?:_(150|240|640|1024|1280|1440|1920))?\\.([a-z]{2,3})");
    private static final Pattern AVATAR_NAME = Pattern.compile("(\\d+)_(250|96|48)x\\2\\.png");

    static class User {
        int id;
        String username, password, email, color, aboutMe, city, country, website, facebookCode;
        String[] camera = {"", "", ""};
        final Set<Integer> follows = new LinkedHashSet<>(), liked = new LinkedHashSet<>(), favorited = new LinkedHashSet<>();
    }

    static class Image {
        int id, userId, width, height, views, downloads, likes, favorites;
        String type, category, tags, color, slug, status = "public", format = "png";
        boolean editorsChoice, nsfw;
        long date;
        JSONArray exif;
        byte[] upload;

        boolean isPublic() {
            return status.equals("public");
        }
    }

    static class Comment {
        int id, photoId, userId;
        String text;
        long created;
    }

    static class Message {
        int id, fromId, toId, photoId;
        String subject, text;
        long created;
        boolean read, deletedByFrom, deletedByTo;
    }

    /** An answer of the form {"error": message}, given with status 200 as the app expects. */
    private static class Refusal extends Exception {
        private static final long serialVersionUID = 1L;

        Refusal(String message) {
            super(message);
        }
    }

    record Picture(String contentType, byte[] bytes) {
    }

    private final Map<Integer, User> mUsers = new TreeMap<>();
    private final Map<Integer, Image> mImages = new TreeMap<>();
    private final List<Comment> mComments = new ArrayList<>();
    private final List<Message> mMessages = new ArrayList<>();
    private final Map<String, Integer> mSessions = new HashMap<>();
    private final Map<String, String> mAppKeys = new HashMap<>();
    private final Map<String, byte[]> mPictureCache = new ConcurrentHashMap<>();
    private int mNextImageId, mNextUserId, mNextCommentId, mNextMessageId;
    private HttpServer mServer;
    private ExecutorService mExecutor;
    private String mAddress;
    private volatile int mAnswerStatus;
    private volatile String mAnswerBody;

    /** Loads the data file and starts serving on 127.0.0.1 on a free port. */
    public static ImageServer start() {
        try {
            ImageServer server = new ImageServer();
            server.load();
            server.mExecutor = Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "image-server-standin");
                thread.setDaemon(true);
                return thread;
            });
            server.mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            server.mServer.createContext("/", server::handle);
            server.mServer.setExecutor(server.mExecutor);
            server.mServer.start();
            server.mAddress = "http://127.0.0.1:" + server.mServer.getAddress().getPort();
            return server;
        } catch (Exception e) {
            throw new IllegalStateException("The image server stand-in could not start", e);
        }
    }

    /** "http://127.0.0.1:<port>", without a trailing slash. */
    public String address() {
        return mAddress;
    }

    /** Answers every later API call with this status and body, as a failing server would; status 0 ends it. */
    public void answerAll(int status, String body) {
        mAnswerBody = body;
        mAnswerStatus = status;
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    // ============================================================================================ //
    // Data

    private void load() throws Exception {
        JSONObject data;
        try (InputStream in = ImageServer.class.getResourceAsStream(DATA_FILE)) {
            if (in == null) {
                throw new IOException(DATA_FILE + " is not on the class path");
            }
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        JSONObject appKeys = data.getJSONObject("appKeys");
        mAppKeys.put("POST /api/auth", appKeys.getString("password"));
        mAppKeys.put("POST /accounts/auth/google", appKeys.getString("google"));
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            User user = newUser(u.getInt("id"), u.getString("username"), u.getString("email"), u.getString("color"));
            user.password = u.getString("password");
            user.aboutMe = u.optString("aboutMe");
            user.city = u.optString("city");
            user.country = u.optString("country");
            user.website = u.optString("website");
            user.facebookCode = u.optString("facebookCode");
            JSONArray camera = u.optJSONArray("camera");
            for (int c = 0; camera != null && c < user.camera.length; c++) {
                user.camera[c] = camera.optString(c);
            }
            addInts(u.optJSONArray("follows"), user.follows);
            addInts(u.optJSONArray("liked"), user.liked);
            addInts(u.optJSONArray("favorited"), user.favorited);
        }
        JSONArray images = data.getJSONArray("images");
        for (int i = 0; i < images.length(); i++) {
            JSONObject m = images.getJSONObject(i);
            Image image = new Image();
            image.id = m.getInt("id");
            image.userId = m.getInt("user");
            image.type = m.getString("type");
            image.category = m.getString("category");
            image.width = m.getInt("width");
            image.height = m.getInt("height");
            image.editorsChoice = m.getInt("editorsChoice") == 1;
            image.nsfw = m.optInt("nsfw") == 1;
            image.color = m.getString("color");
            image.tags = m.getString("tags");
            image.slug = slug(image.tags);
            image.views = m.getInt("views");
            image.downloads = m.getInt("downloads");
            image.likes = m.getInt("likes");
            image.favorites = m.getInt("favorites");
            image.date = m.getLong("date");
            image.exif = m.optJSONArray("exif");
            image.status = m.optString("status", "public");
            mImages.put(image.id, image);
            mNextImageId = Math.max(mNextImageId, image.id + 1);
        }
        JSONArray comments = data.getJSONArray("comments");
        for (int i = 0; i < comments.length(); i++) {
            JSONObject c = comments.getJSONObject(i);
            addComment(c.getInt("photo"), c.getInt("user"), c.getString("text"), c.getLong("created"));
        }
        JSONArray messages = data.getJSONArray("messages");
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.getJSONObject(i);
            Message message = addMessage(m.getInt("from"), m.getInt("to"), m.getString("subject"), m.getString("text"), m.getLong("created"));
            message.read = m.optInt("isRead") == 1;
            message.photoId = m.optInt("photo");
        }
    }

    private static void addInts(JSONArray array, Set<Integer> into) throws JSONException {
        for (int i = 0; array != null && i < array.length(); i++) {
            into.add(array.getInt(i));
        }
    }

    private User newUser(int id, String username, String email, String color) {
        User user = new User();
        user.id = id;
        user.username = username;
        user.email = email;
        user.color = color;
        user.password = user.aboutMe = user.city = user.country = user.website = user.facebookCode = "";
        mUsers.put(id, user);
        mNextUserId = Math.max(mNextUserId, id + 1);
        return user;
    }

    private Comment addComment(int photoId, int userId, String text, long created) {
        Comment comment = new Comment();
        comment.id = ++mNextCommentId;
        comment.photoId = photoId;
        comment.userId = userId;
        comment.text = text;
        comment.created = created;
        mComments.add(comment);
        return comment;
    }

    private Message addMessage(int fromId, int toId, String subject, String text, long created) {
        Message message = new Message();
        message.id = ++mNextMessageId;
        message.fromId = fromId;
        message.toId = toId;
        message.subject = subject;
        message.text = text;
        message.created = created;
        mMessages.add(message);
        return message;
    }

    /** The first tag, as a file-name part: "vintage car, road" gives "vintage-car". */
    private static String slug(String tags) {
        String slug = tags.split(",")[0].trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-+|-+$", "");
        return slug.isEmpty() ? "image" : slug;
    }

    // ============================================================================================ //
    // HTTP

    private static class Request {
        final HttpExchange exchange;
        final String method;
        final List<String> path = new ArrayList<>();
        final Map<String, String> query = new HashMap<>(), form = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final byte[] body;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            for (String segment : exchange.getRequestURI().getRawPath().split("/")) {
                if (!segment.isEmpty()) {
                    path.add(URLDecoder.decode(segment.replace("+", "%2B"), StandardCharsets.UTF_8));
                }
            }
            readPairs(exchange.getRequestURI().getRawQuery(), query);
            body = exchange.getRequestBody().readAllBytes();
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded")) {
                readPairs(new String(body, StandardCharsets.UTF_8), form);
            } else if (type.startsWith("multipart/form-data") && type.contains("boundary=")) {
                readMultipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            }
        }

        private static void readPairs(String text, Map<String, String> into) {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                int equals = pair.indexOf('=');
                String key = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        /** Text parts go into form, parts with a filename into files (their name into form). */
        private void readMultipart(String boundary) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int position = indexOf(body, delimiter, 0);
            while (position >= 0) {
                int partStart = position + delimiter.length + 2;
                int next = indexOf(body, delimiter, partStart);
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
                if (next < 0 || headerEnd < 0 || headerEnd > next) {
                    return;
                }
                String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
                String name = headerValue(headers, "name"), fileName = headerValue(headers, "filename");
                if (name != null && fileName != null) {
                    files.put(name, content);
                    form.put(name, fileName);
                } else if (name != null) {
                    form.put(name, new String(content, StandardCharsets.UTF_8));
                }
                position = next;
            }
        }

        private static String headerValue(String headers, String key) {
            Matcher matcher = Pattern.compile("(?<![A-Za-z])" + key + "=\"([^\"]*)\"").matcher(headers);
            return matcher.find() ? matcher.group(1) : null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        /** The password part of "Basic base64(name:password)", or null. */
        String basicPassword() {
            String header = exchange.getRequestHeaders().getFirst("Authorization");
            if (header == null || !header.startsWith("Basic ")) {
                return null;
            }
            try {
                String credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
                int colon = credentials.indexOf(':');
                return colon < 0 || !credentials.substring(0, colon).equals("PixabayApp") ? null : credentials.substring(colon + 1);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }

        int intParam(Map<String, String> from, String key, int fallback) {
            try {
                return Integer.parseInt(from.get(key).trim());
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        String text(String key) {
            return form.getOrDefault(key, "").trim();
        }
    }

    private void handle(HttpExchange exchange) {
        try {
            Request request = new Request(exchange);
            switch (request.path.isEmpty() ? "" : request.path.get(0)) {
                case "images", "avatars" -> servePicture(request);
                case "photos" -> servePage(request);
                case "v2" -> suggestTags(request);
                default -> api(request);
            }
        } catch (Exception e) {
            try {
                send(exchange, 500, "application/json; charset=utf-8", jsonBytes(obj("error", "Server failure: " + e)));
            } catch (Exception ignored) {
                // the answer had already begun
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }

    private static byte[] jsonBytes(JSONObject json) {
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    static JSONObject obj(Object... keysAndValues) throws JSONException {
        JSONObject json = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return json;
    }

    // ============================================================================================ //
    // The JSON API

    private void api(Request r) throws Exception {
        if (mAnswerStatus != 0) {
            send(r.exchange, mAnswerStatus, "application/json; charset=utf-8", mAnswerBody.getBytes(StandardCharsets.UTF_8));
            return;
        }
        StringBuilder route = new StringBuilder(r.method).append(' ');
        for (String segment : r.path) {
            route.append('/').append(segment.matches("\\d+") || segment.equals("me") ? "#" : segment);
        }
        String key = route.toString();
        JSONObject answer;
        synchronized (this) {
            Integer callerId = mSessions.get(String.valueOf(r.basicPassword()));
            User caller = callerId == null ? null : mUsers.get(callerId);
            boolean appKeyCall = mAppKeys.containsKey(key);
            if (appKeyCall ? !mAppKeys.get(key).equals(r.basicPassword()) : key.contains(" /api/auth/") && caller == null) {
                send(r.exchange, 401, "application/json; charset=utf-8", jsonBytes(obj("error", "Not signed in, or the session has expired")));
                return;
            }
            try {
                answer = switch (key) {
                    // Unlike the public Pixabay search API, which refuses a request without a
                    // valid "key" query parameter, this stub never reads "key" and answers any
                    // search.
                    case "GET /api" -> search(r, caller, mImages.values());
                    case "GET /api/photos/metadata/#" -> metadata(image(r.path.get(3)));
                    case "POST /api/auth" -> r.form.containsKey("email") ? register(r) : login(r);
                    case "POST /accounts/auth/google" -> google(r);
                    case "GET /accounts/auth/facebook" -> facebook(r);
                    case "GET /api/auth/users/#" -> userJSON(user(r.path.get(3), caller), caller);
                    case "POST /api/auth/users/#/follow", "DELETE /api/auth/users/#/follow" -> follow(r, caller);
                    case "GET /api/auth/users/#/favorites" -> search(r, caller, favoritesOf(caller));
                    case "GET /api/auth/users/#/messages" -> messages(r, caller);
                    case "POST /api/auth/users/#/messages" -> sendMessage(r, caller);
                    case "PATCH /api/auth/users/#/messages/#", "DELETE /api/auth/users/#/messages/#" -> changeMessage(r, caller);
                    case "POST /api/auth/photos/#" -> upload(r, caller);
                    case "GET /api/auth/photos/#/pending", "GET /api/auth/photos/#/locked" -> ownImages(r, caller, r.path.get(4));
                    case "DELETE /api/auth/photos/#/delete/#" -> deleteImage(image(r.path.get(5)), caller);
                    case "GET /api/auth/photos/#/likes", "POST /api/auth/photos/#/likes", "DELETE /api/auth/photos/#/likes",
                         "GET /api/auth/photos/#/favorites", "POST /api/auth/photos/#/favorites", "DELETE /api/auth/photos/#/favorites" -> mark(r, caller);
                    case "GET /api/auth/photos/#/comments" -> comments(r, image(r.path.get(3)));
                    case "POST /api/auth/photos/#/comments" -> postComment(r, caller);
                    case "PATCH /api/auth/photos/#/comments/#", "DELETE /api/auth/photos/#/comments/#" -> changeComment(r, caller);
                    case "GET /api/auth/tags/#", "POST /api/auth/tags/#" -> tags(r, caller);
                    default -> null;
                };
            } catch (Refusal refusal) {
                answer = obj("error", refusal.getMessage());
            }
        }
        if (answer == null) {
            send(r.exchange, 404, "application/json; charset=utf-8", jsonBytes(obj("error", "Not found: " + r.method + " " + r.exchange.getRequestURI().getPath())));
        } else {
            send(r.exchange, 200, "application/json; charset=utf-8", jsonBytes(answer));
        }
    }

    private Image image(String id) throws Refusal {
        Image image = mImages.get(Integer.valueOf(id));
        if (image == null) {
            throw new Refusal("This image does not exist");
        }
        return image;
    }

    private User user(String id, User caller) throws Refusal {
        User user = id.equals("me") ? caller : mUsers.get(Integer.valueOf(id));
        if (user == null) {
            throw new Refusal("This user does not exist");
        }
        return user;
    }

    private String avatarURL(User user) {
        return mAddress + "/avatars/" + user.id + "_250x250.png";
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    // --- search ---------------------------------------------------------------------------------

    private JSONObject search(Request r, User caller, Collection<Image> pool) throws JSONException {
        List<Image> found = new ArrayList<>();
        if (r.query.containsKey("id")) {
            Image image = mImages.get(r.intParam(r.query, "id", -1));
            if (image != null && (image.isPublic() || caller != null && image.userId == caller.id)) {
                found.add(image);
            }
        } else {
            for (Image image : pool) {
                if (image.isPublic() && matches(image, r.query)) {
                    found.add(image);
                }
            }
            Comparator<Image> latest = Comparator.comparingLong((Image image) -> image.date).thenComparingInt(image -> image.id).reversed();
            Comparator<Image> popular = Comparator.comparingInt((Image image) -> image.likes + image.downloads).reversed().thenComparing(latest);
            found.sort("latest".equals(r.query.get("order")) ? latest : popular);
        }
        // The public Pixabay API accepts only 3 to 200 for "per_page", while this stub clamps any
        // value into 1 to 200 and still answers.
        int perPage = Math.min(200, Math.max(1, r.intParam(r.query, "per_page", 20)));
        int page = Math.max(1, r.intParam(r.query, "page", 1));
        return listJSON(found, (page - 1) * perPage, perPage, caller);
    }

    private boolean matches(Image image, Map<String, String> query) {
        String type = query.getOrDefault("image_type", "all");
        String orientation = query.getOrDefault("orientation", "all");
        String category = query.getOrDefault("category", "");
        if (!type.equals("all") && !image.type.startsWith(type)
                || orientation.equals("horizontal") && image.width <= image.height
                || orientation.equals("vertical") && image.height <= image.width
                || !category.isEmpty() && !category.equals(image.category)
                || "true".equals(query.get("editors_choice")) && !image.editorsChoice
                || "true".equals(query.get("safesearch")) && image.nsfw) {
            return false;
        }
        Set<String> tagWords = new HashSet<>();
        for (String word : image.tags.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            tagWords.add(stem(word));
        }
        for (String word : query.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim().split("[\\s,+]+")) {
            if (word.startsWith("user:")) {
                if (!mUsers.get(image.userId).username.equalsIgnoreCase(word.substring(5))) {
                    return false;
                }
            } else if (!word.isEmpty() && !tagWords.contains(stem(word))) {
                return false;
            }
        }
        return true;
    }

    /** "boats" and "boat" match each other. */
    private static String stem(String word) {
        return word.length() > 3 && word.endsWith("s") ? word.substring(0, word.length() - 1) : word;
    }

    private JSONObject listJSON(List<Image> found, int from, int count, User caller) throws JSONException {
        JSONArray hits = new JSONArray();
        for (int i = from; i < Math.min(found.size(), from + count); i++) {
            hits.put(hitJSON(found.get(i), caller));
        }
        // Pixabay gives "totalHits" as the number of hits the API lets a caller page through,
        // which is capped and can be lower than "total"; this stub gives the full count for both.
        return obj("total", found.size(), "totalHits", found.size(), "hits", hits);
    }

    private JSONObject hitJSON(Image image, User caller) throws JSONException {
        User author = mUsers.get(image.userId);
        String base = mAddress + "/images/" + image.id + "_" + image.slug;
        int[] preview = Pictures.variantSize(image.width, image.height, 150);
        int[] web = Pictures.variantSize(image.width, image.height, 640);
        return obj("id", image.id, "pageURL", mAddress + "/photos/" + image.slug + "-" + image.id + "/",
                "type", image.type, "tags", image.tags,
                "previewURL", base + "_150." + image.format, "previewWidth", preview[0], "previewHeight", preview[1],
                "webformatURL", base + "_640." + image.format, "webformatWidth", web[0], "webformatHeight", web[1],
                "largeImageURL", base + "_1280." + image.format, "fullHDURL", base + "_1920." + image.format,
                "imageURL", base + "." + image.format, "imageWidth", image.width, "imageHeight", image.height,
                "views", image.views, "downloads", image.downloads, "favorites", image.favorites, "likes", image.likes,
                "comments", commentsOn(image.id).size(),
                "user_id", author.id, "user", author.username, "userImageURL", avatarURL(author),
                // Only a signed-in caller gets its own marks; without them the app asks again once signed in.
                "hasFavorited", caller == null ? null : caller.favorited.contains(image.id) ? 1 : 0,
                "hasLiked", caller == null ? null : caller.liked.contains(image.id) ? 1 : 0);
    }

    private List<Image> favoritesOf(User user) {
        List<Image> favorites = new ArrayList<>();
        for (Integer id : user.favorited) {
            if (mImages.containsKey(id)) {
                favorites.add(mImages.get(id));
            }
        }
        return favorites;
    }

    private JSONObject ownImages(Request r, User caller, String status) throws JSONException {
        List<Image> own = new ArrayList<>();
        for (Image image : mImages.values()) {
            if (image.userId == caller.id && image.status.equals(status)) {
                own.add(0, image);
            }
        }
        return r.query.containsKey("count") ? obj("total", own.size()) : listJSON(own, 0, own.size(), caller);
    }

    private JSONObject metadata(Image image) throws JSONException {
        boolean photo = image.type.equals("photo") && image.exif != null;
        String[] camera = photo ? mUsers.get(image.userId).camera : new String[]{"", "", ""};
        JSONArray exif = photo ? image.exif : new JSONArray();
        return obj("creation_date", String.valueOf(image.date), "manufacturer", camera[0], "camera_model", camera[1], "lens", camera[2],
                "focal_length", photo ? String.valueOf(exif.get(0)) : "", "iso", photo ? String.valueOf(exif.get(1)) : "",
                "aperture", photo ? String.valueOf(exif.get(2)) : "", "exposure_time", photo ? String.valueOf(exif.get(3)) : "",
                "flash", "", "latitude", "", "longitude", "", "altitude", "", "tags", image.tags);
    }

    // --- sign-in --------------------------------------------------------------------------------

    private JSONObject session(User user) throws JSONException {
        String token = UUID.randomUUID().toString().replace("-", "");
        mSessions.put(token, user.id);
        return obj("username", user.username, "token", token, "user_id", user.id);
    }

    private User findUser(String nameOrEmail) {
        if (nameOrEmail.isEmpty()) {
            return null;
        }
        for (User user : mUsers.values()) {
            if (user.username.equalsIgnoreCase(nameOrEmail) || user.email.equalsIgnoreCase(nameOrEmail)) {
                return user;
            }
        }
        return null;
    }

    private JSONObject login(Request r) throws Exception {
        User user = findUser(r.text("username"));
        if (user == null || user.password.isEmpty() || !user.password.equals(r.form.get("password"))) {
            throw new Refusal("Wrong user name or password");
        }
        return session(user);
    }

    private JSONObject register(Request r) throws Exception {
        String username = r.text("username"), email = r.text("email"), password = r.form.getOrDefault("password", "");
        if (username.isEmpty() || email.isEmpty() || password.isEmpty()) {
            throw new Refusal("User name, email and password are required");
        }
        if (findUser(username) != null || findUser(email) != null) {
            throw new Refusal("This user name or email is already registered");
        }
        User user = newUser(mNextUserId, username, email, colorFor(username));
        user.password = password;
        return obj("username", user.username);
    }

    /** A steady avatar colour for a new user. */
    private static String colorFor(String name) {
        return String.format("#%06x", name.hashCode() & 0x7f7f7f | 0x404040);
    }

    /** A user name made from wanted, changed until no one has it. */
    private String freeName(String wanted) {
        String base = wanted.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]", "");
        base = base.isEmpty() ? "user" : base;
        String name = base;
        for (int i = 2; findUser(name) != null; i++) {
            name = base + i;
        }
        return name;
    }

    /** form token is an ID token "header.payload.signature"; its payload is trusted as it is. */
    private JSONObject google(Request r) throws Exception {
        String[] parts = r.form.getOrDefault("token", "").split("\\.");
        JSONObject claims;
        try {
            claims = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new Refusal("The Google token can't be read");
        }
        String email = claims.optString("email").trim();
        if (email.isEmpty()) {
            throw new Refusal("The Google token has no email");
        }
        User user = findUser(email);
        if (user == null && r.form.getOrDefault("state", "").startsWith("register|")) {
            String name = claims.optString("name");
            user = newUser(mNextUserId, freeName(name.isEmpty() ? email.substring(0, email.indexOf('@') + 1) : name), email, colorFor(email));
        }
        if (user == null) {
            throw new Refusal("No account uses " + email + "; register first");
        }
        return session(user);
    }

    /** The code of the redirect names the account; state "register|..." makes one for a new code. */
    private JSONObject facebook(Request r) throws Exception {
        String code = r.query.getOrDefault("code", "").trim();
        if (code.isEmpty()) {
            throw new Refusal("The Facebook code is missing");
        }
        User user = null;
        for (User candidate : mUsers.values()) {
            if (candidate.facebookCode.equals(code)) {
                user = candidate;
            }
        }
        if (user == null && r.query.getOrDefault("state", "").startsWith("register|")) {
            user = newUser(mNextUserId, freeName("fb_" + code), "", colorFor(code));
            user.facebookCode = code;
        }
        if (user == null) {
            throw new Refusal("No account is linked to this Facebook login; register first");
        }
        return session(user);
    }

    // --- users ----------------------------------------------------------------------------------

    private JSONObject userJSON(User user, User caller) throws JSONException {
        int images = 0, editorsChoice = 0, downloads = 0, likes = 0, favorites = 0, comments = 0, followers = 0, unread = 0;
        for (Image image : mImages.values()) {
            if (image.userId == user.id && image.isPublic()) {
                images++;
                editorsChoice += image.editorsChoice ? 1 : 0;
                downloads += image.downloads;
                likes += image.likes;
                favorites += image.favorites;
                comments += commentsOn(image.id).size();
            }
        }
        for (User other : mUsers.values()) {
            followers += other.follows.contains(user.id) ? 1 : 0;
        }
        for (Message message : mMessages) {
            unread += message.toId == user.id && !message.read && !message.deletedByTo ? 1 : 0;
        }
        return obj("id", user.id, "username", user.username, "userImageURL", avatarURL(user),
                "city", user.city, "country", user.country, "aboutMe", user.aboutMe, "website", user.website,
                "facebook", "", "twitter", "", "google_plus", "",
                "followerCount", followers, "isFollower", caller.follows.contains(user.id) ? 1 : 0,
                "unreadMessages", user == caller ? unread : 0,
                "imageCount", images, "editorsChoiceCount", editorsChoice, "downloadCount", downloads,
                "likeCount", likes, "favoriteCount", favorites, "commentCount", comments, "videoCount", 0);
    }

    private JSONObject follow(Request r, User caller) throws Exception {
        User user = user(r.path.get(3), caller);
        if (user == caller) {
            throw new Refusal("You can't follow yourself");
        }
        if (r.method.equals("POST")) {
            caller.follows.add(user.id);
        } else {
            caller.follows.remove(user.id);
        }
        return obj("isFollower", caller.follows.contains(user.id) ? 1 : 0);
    }

    /** Likes and favourites: GET reads the count, POST adds the caller's mark, DELETE takes it away. */
    private JSONObject mark(Request r, User caller) throws Exception {
        Image image = image(r.path.get(3));
        boolean likes = r.path.get(4).equals("likes");
        Set<Integer> marked = likes ? caller.liked : caller.favorited;
        int change = r.method.equals("POST") && marked.add(image.id) ? 1 : r.method.equals("DELETE") && marked.remove(image.id) ? -1 : 0;
        if (likes) {
            image.likes += change;
        } else {
            image.favorites += change;
        }
        return likes ? obj("likes", image.likes) : obj("favorites", image.favorites);
    }

    // --- comments -------------------------------------------------------------------------------

    private List<Comment> commentsOn(int photoId) {
        List<Comment> comments = new ArrayList<>();
        for (Comment comment : mComments) {
            if (comment.photoId == photoId) {
                comments.add(comment);
            }
        }
        return comments;
    }

    /** The entries of the page the query asks for: "page" counts from 1, "per_page" is 25 unless given. */
    private static <T> List<T> page(Request r, List<T> entries) {
        int perPage = Math.max(1, r.intParam(r.query, "per_page", 25));
        int from = Math.min(entries.size(), (Math.max(1, r.intParam(r.query, "page", 1)) - 1) * perPage);
        return entries.subList(from, Math.min(entries.size(), from + perPage));
    }

    private JSONObject comments(Request r, Image image) throws JSONException {
        List<Comment> comments = commentsOn(image.id);
        JSONArray list = new JSONArray();
        for (Comment comment : page(r, comments)) {
            User author = mUsers.get(comment.userId);
            list.put(obj("id", comment.id, "user_id", author.id, "user", author.username, "userImageURL", avatarURL(author),
                    "created", comment.created, "text", comment.text));
        }
        return obj("success", 1, "total", comments.size(), "comments", list);
    }

    private JSONObject postComment(Request r, User caller) throws Exception {
        Image image = image(r.path.get(3));
        if (r.text("text").isEmpty()) {
            throw new Refusal("The comment is empty");
        }
        Comment comment = addComment(image.id, caller.id, r.text("text"), now());
        return obj("success", 1, "id", comment.id, "created", comment.created);
    }

    private JSONObject changeComment(Request r, User caller) throws Exception {
        Image image = image(r.path.get(3));
        int id = Integer.parseInt(r.path.get(5));
        for (Comment comment : commentsOn(image.id)) {
            if (comment.id == id) {
                if (comment.userId != caller.id && !(r.method.equals("DELETE") && image.userId == caller.id)) {
                    throw new Refusal("Only the author can change this comment, or the photo's owner delete it");
                }
                if (r.method.equals("DELETE")) {
                    mComments.remove(comment);
                } else if (r.text("text").isEmpty()) {
                    throw new Refusal("The comment is empty");
                } else {
                    comment.text = r.text("text");
                }
                return obj("success", 1, "id", comment.id);
            }
        }
        throw new Refusal("This comment does not exist");
    }

    // --- messages -------------------------------------------------------------------------------

    private JSONObject messages(Request r, User caller) throws Exception {
        if (user(r.path.get(3), caller) != caller) {
            throw new Refusal("You can only read your own messages");
        }
        boolean outbox = "outbox".equals(r.query.get("target"));
        List<Message> box = new ArrayList<>();
        for (Message message : mMessages) {
            if (outbox ? message.fromId == caller.id && !message.deletedByFrom : message.toId == caller.id && !message.deletedByTo) {
                box.add(message);
            }
        }
        box.sort(Comparator.comparingLong((Message message) -> message.created).thenComparingInt(message -> message.id).reversed());
        JSONArray list = new JSONArray();
        for (Message message : page(r, box)) {
            User sender = mUsers.get(message.fromId), recipient = mUsers.get(message.toId);
            list.put(obj("id", message.id, "fromUserId", sender.id, "fromUserUsername", sender.username, "fromUserImageURL", avatarURL(sender),
                    "toUserId", recipient.id, "toUserUsername", recipient.username, "toUserImageURL", avatarURL(recipient),
                    "aboutPhotoId", message.photoId, "isRead", message.read ? 1 : 0, "created", message.created,
                    "subject", message.subject, "text", message.text));
        }
        return obj("total", box.size(), "messages", list);
    }

    private JSONObject sendMessage(Request r, User caller) throws Exception {
        User recipient = user(r.path.get(3), caller);
        if (r.text("text").isEmpty()) {
            throw new Refusal("The message is empty");
        }
        Message message = addMessage(caller.id, recipient.id, r.text("subject"), r.text("text"), now());
        return obj("success", 1, "id", message.id, "created", message.created);
    }

    /** PATCH marks a received message read; DELETE removes it from the caller's inbox or outbox. */
    private JSONObject changeMessage(Request r, User caller) throws Exception {
        if (user(r.path.get(3), caller) != caller) {
            throw new Refusal("You can only change your own messages");
        }
        int id = Integer.parseInt(r.path.get(5));
        for (Message message : mMessages) {
            boolean received = message.toId == caller.id && !message.deletedByTo, sent = message.fromId == caller.id && !message.deletedByFrom;
            if (message.id == id && (received || sent)) {
                if (r.method.equals("PATCH") && received) {
                    message.read = true;
                } else if (r.method.equals("DELETE")) {
                    message.deletedByTo |= received;
                    message.deletedByFrom |= sent;
                }
                return obj("success", 1, "id", message.id, "isRead", message.read ? 1 : 0);
            }
        }
        throw new Refusal("This message does not exist");
    }

    // --- own images: upload, tags, delete -------------------------------------------------------

    /** "a, b,,c" gives "a, b, c"; fewer than 3 words are refused. */
    private static String tagList(String text) throws Refusal {
        Set<String> tags = new LinkedHashSet<>();
        for (String tag : text.split(",")) {
            if (!tag.trim().isEmpty()) {
                tags.add(tag.trim().toLowerCase(Locale.ROOT));
            }
        }
        if (tags.size() < 3) {
            throw new Refusal("Enter at least 3 words");
        }
        return String.join(", ", tags);
    }

    private JSONObject upload(Request r, User caller) throws Exception {
        String tags = tagList(r.form.getOrDefault("tags", ""));
        byte[] file = r.files.get("file");
        Pictures.Info info = file == null ? null : Pictures.inspect(file);
        if (info == null) {
            throw new Refusal("The file is not a picture that can be read");
        }
        Image image = new Image();
        image.id = mNextImageId++;
        image.userId = caller.id;
        image.type = "photo";
        image.category = "";
        image.tags = tags;
        image.slug = slug(tags);
        image.width = info.width();
        image.height = info.height();
        image.color = info.color();
        image.format = info.format();
        image.upload = file;
        image.date = now();
        image.status = "pending";
        mImages.put(image.id, image);
        return obj("success", 1, "id", image.id);
    }

    private JSONObject tags(Request r, User caller) throws Exception {
        Image image = image(r.path.get(3));
        if (r.method.equals("POST")) {
            if (image.userId != caller.id) {
                throw new Refusal("Only the owner can change the tags of this image");
            }
            image.tags = tagList(r.form.getOrDefault("text", ""));
        }
        return obj("tags", image.tags.replace(", ", ","));
    }

    private JSONObject deleteImage(Image image, User caller) throws Exception {
        if (image.userId != caller.id) {
            throw new Refusal("Only the owner can delete this image");
        }
        mImages.remove(image.id);
        mComments.removeIf(comment -> comment.photoId == image.id);
        for (User user : mUsers.values()) {
            user.liked.remove(image.id);
            user.favorited.remove(image.id);
        }
        return obj("success", 1);
    }

    // ============================================================================================ //
    // Pictures, the image page and the tagging endpoint

    /** The picture at /images/<name> or /avatars/<name>, or null. */
    private Picture picture(String folder, String name) {
        if (folder.equals("avatars")) {
            Matcher matcher = AVATAR_NAME.matcher(name);
            User user;
            synchronized (this) {
                user = matcher.matches() ? mUsers.get(Integer.valueOf(matcher.group(1))) : null;
            }
            if (user == null) {
                return null;
            }
            int side = Integer.parseInt(matcher.group(2));
            return new Picture("image/png", mPictureCache.computeIfAbsent("avatars/" + name, key -> Pictures.solid(side, side, user.color)));
        }
        Matcher matcher = PICTURE_NAME.matcher(name);
        Image image;
        synchronized (this) {
            image = matcher.matches() ? mImages.get(Integer.valueOf(matcher.group(1))) : null;
        }
        if (image == null || !image.slug.equals(matcher.group(2))) {
            return null;
        }
        String extension = matcher.group(4);
        if (extension.equals("svg") || extension.equals("ai")) {
            if (matcher.group(3) != null || !image.type.equals("vector/" + extension)) {
                return null;
            }
            return extension.equals("svg") ? new Picture("image/svg+xml", Pictures.svg(image.width, image.height, image.color))
                    : new Picture("application/postscript", Pictures.postScript(image.width, image.height, image.color));
        }
        if (!extension.equals(image.format)) {
            return null;
        }
        int[] size = Pictures.variantSize(image.width, image.height, matcher.group(3) == null ? 0 : Integer.parseInt(matcher.group(3)));
        byte[] bytes = mPictureCache.computeIfAbsent("images/" + name, key -> image.upload == null ? Pictures.solid(size[0], size[1], image.color)
                : Pictures.scaled(image.upload, image.format, image.width, image.height, size[0], size[1]));
        return new Picture(Pictures.contentType(image.format), bytes);
    }

    private void servePicture(Request r) throws IOException {
        Picture picture = r.path.size() == 2 && r.method.equals("GET") ? picture(r.path.get(0), r.path.get(1)) : null;
        if (picture == null) {
            send(r.exchange, 404, "text/plain; charset=utf-8", "No such picture".getBytes(StandardCharsets.UTF_8));
        } else {
            send(r.exchange, 200, picture.contentType(), picture.bytes());
        }
    }

    /** The page that pageURL names: the web-size picture with its tags. */
    private void servePage(Request r) throws Exception {
        Matcher matcher = Pattern.compile(".*-(\\d+)").matcher(r.path.size() == 2 ? r.path.get(1) : "");
        JSONObject hit = null;
        synchronized (this) {
            Image image = matcher.matches() ? mImages.get(Integer.valueOf(matcher.group(1))) : null;
            if (image != null && image.isPublic()) {
                hit = hitJSON(image, null);
            }
        }
        if (hit == null) {
            send(r.exchange, 404, "text/plain; charset=utf-8", "No such page".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String tags = hit.getString("tags").replace("&", "&amp;").replace("<", "&lt;");
        String page = "<!DOCTYPE html><html><head><title>" + tags + "</title></head><body><img src=\"" + hit.getString("webformatURL")
                + "\" alt=\"" + tags + "\"><p>" + tags + " by " + hit.getString("user") + "</p></body></html>";
        send(r.exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * POST /v2/models/{model}/outputs (or .../versions/{version}/outputs), as the clarifai2 client
     * sends it: {"inputs":[{"data":{"image":{"base64":...} or {"url":...}}}], "model":{...}}.
     * Each input gives one output whose concepts are computed from the picture.
     */
    private void suggestTags(Request r) throws Exception {
        // The real Clarifai API refuses a prediction without a key or token in the Authorization
        // header; this stub never looks at that header.
        int size = r.path.size();
        boolean predict = r.method.equals("POST") && size >= 4 && r.path.get(1).equals("models") && r.path.get(size - 1).equals("outputs")
                && (size == 4 || size == 6 && r.path.get(3).equals("versions"));
        if (!predict) {
            send(r.exchange, 404, "application/json; charset=utf-8", jsonBytes(obj("status", obj("code", 11101, "description", "Not found"))));
            return;
        }
        // Any model id is accepted here and echoed back as both the id and the name of the model,
        // whereas the real Clarifai service answers an error for a model it does not know.
        String modelId = r.path.get(2);
        String created = Instant.now().truncatedTo(ChronoUnit.MILLIS).toString();
        JSONArray outputs = new JSONArray();
        try {
            JSONArray inputs = new JSONObject(new String(r.body, StandardCharsets.UTF_8)).getJSONArray("inputs");
            for (int i = 0; i < inputs.length(); i++) {
                JSONObject image = inputs.getJSONObject(i).getJSONObject("data").getJSONObject("image");
                // The real Clarifai service downloads an image from any public URL it is given;
                // here a URL only works when it names a picture of this stub, and any other URL
                // makes the request fail as an unreadable input.
                byte[] bytes = image.has("base64") ? Base64.getMimeDecoder().decode(image.getString("base64")) : ownPicture(image.getString("url"));
                JSONArray concepts = bytes == null ? null : Pictures.concepts(bytes);
                if (concepts == null) {
                    throw new IllegalArgumentException("input " + i + " is not a picture that can be read");
                }
                String id = UUID.randomUUID().toString().replace("-", "");
                // Real Clarifai outputs also carry an "input" object that echoes the input they
                // answer; the outputs built here leave it out.
                outputs.put(obj("id", id, "status", obj("code", 10000, "description", "Ok"), "created_at", created,
                        "model", obj("id", modelId, "name", modelId, "app_id", "main", "created_at", created,
                                "output_info", obj("type", "concept", "type_ext", "concept")),
                        "data", obj("concepts", concepts)));
            }
        } catch (Exception e) {
            send(r.exchange, 400, "application/json; charset=utf-8",
                    jsonBytes(obj("status", obj("code", 11102, "description", "Invalid request", "details", e.getMessage()))));
            return;
        }
        send(r.exchange, 200, "application/json; charset=utf-8",
                jsonBytes(obj("status", obj("code", 10000, "description", "Ok"), "outputs", outputs)));
    }

    /** The bytes of a picture URL of this server, or null; no other address is ever fetched. */
    private byte[] ownPicture(String url) {
        if (!url.startsWith(mAddress + "/")) {
            return null;
        }
        String[] parts = URI.create(url).getPath().split("/");
        Picture picture = parts.length == 3 ? picture(parts[1], parts[2]) : null;
        return picture == null ? null : picture.bytes();
    }
}
