/*
 * A small working replacement of the shop's API server (the host that network/ApiService calls),
 * not the real service. It answers every ApiService path on 127.0.0.1 from the data files in
 * stubs/shop (system property shop.data) and from what each request sends; carts, the device kv
 * store and bound phones live in memory, seeded from orders.json. Image urls point back at this
 * server (/img/NAME.png, a tiny PNG drawn here).
 */
package example.shop;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class ShopServer {
    /** The app's rules: AppConfig.computeSignature(number) and RetrofitClient's kv token. */
    private static final String TOKEN_SALT = "YOUR_TOKEN_SALT";
    private static final String KV_SALT = "YOUR_KV_SALT";
    private static final String[] PARTNERS = {"__dsb", "__blyd"};

    private final HttpServer http;
    private final String base;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private JsonObject config;
    private JsonObject catalog;
    private JsonArray orders;
    // The server's one dispatcher thread runs every handler, so plain maps are enough.
    private final Map<String, String> tels = new HashMap<>();
    private final Map<String, JsonElement> carts = new HashMap<>();
    private final Map<String, JsonElement> kv = new HashMap<>();

    private ShopServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        String dir = System.getProperty("shop.data", "stubs/shop");
        config = load(dir, "config.json");
        catalog = load(dir, "catalog.json");
        JsonObject seed = load(dir, "orders.json");
        orders = seed.getAsJsonArray("orders");
        seed.getAsJsonObject("tels").entrySet().forEach(e -> tels.put(e.getKey(), e.getValue().getAsString()));
        seed.getAsJsonObject("carts").entrySet().forEach(e -> carts.put(e.getKey(), e.getValue()));
        http.createContext("/", this::handle);
        http.start();
    }

    public static ShopServer start(int port) {
        try {
            return new ShopServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Shop server replacement at " + server.baseUrl());
    }

    /** Data files may carry // comments; "{base}" in them becomes this server's url. */
    private JsonObject load(String dir, String name) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(dir, name)), StandardCharsets.UTF_8);
        return JsonParser.parseReader(new JsonReader(new StringReader(text.replace("{base}", base)))).getAsJsonObject();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            if (path.startsWith("/img/") && path.endsWith(".png")) {
                body = png(path);
                type = "image/png";
            } else {
                JsonElement answer = answer(path, query(exchange.getRequestURI().getRawQuery()));
                if (answer == null) {
                    status = 404;
                    answer = reply("0", "no such path: " + path);
                }
                body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            status = 400;
            body = GSON.toJson(reply("0", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private JsonElement answer(String path, Map<String, String> q) {
        switch (path) {
            case "/shopindex/actpage/act_haitao/app/data.txt":
                return config;
            case "/hub":
                return hub(q);
            case "/htps/cart/goods":
                if ("4".equals(q.get("t"))) {
                    return withCode(carts.get(q.get("u")));
                } else if ("2".equals(q.get("t"))) {
                    carts.put(q.get("u"), JsonParser.parseString(q.get("json_v")));
                    return reply("1", null);
                }
                return reply("0", "unknown t");
            case "/htps/kv/get":
            case "/htps/kv/set":
                String k = q.get("k");
                if (!md5(k + KV_SALT).equals(q.get("token"))) {
                    return reply("0", "token error");
                }
                // Keyed by k exactly as sent: the app sends its lower-case UUID device id to both.
                if (path.endsWith("get")) {
                    return withCode(kv.get(k));
                }
                kv.put(k, JsonParser.parseString(q.get("v")));
                return reply("1", null);
            case "/htps/cart/goods_info":
                return cartList(JsonParser.parseString(q.get("json_v")));
            case "/htps/product/activitys":
                return promotions(JsonParser.parseString(q.get("json_v")));
            case "/htps/pay/pay_info2":
                return payInfo(JsonParser.parseString(q.get("json_v")));
            case "/htps/recommend":
                return recommend(Integer.parseInt(q.get("count")));
            case "/htps/my/info":
                return mineInfo(q.get("u"));
            default:
                return null;
        }
    }

    /** t=4 looks up the phone bound to uid, t=2 binds phone v to uid; token = MD5(u + salt). */
    private JsonObject hub(Map<String, String> q) {
        if (!"accountV2".equals(q.get("hub"))) {
            return reply("0", "unknown hub");
        }
        if (!md5(q.get("u") + TOKEN_SALT).equals(q.get("token"))) {
            return reply("-2", "token error");
        }
        String uid = q.get("uid");
        if ("2".equals(q.get("t"))) {
            tels.put(uid, q.get("v"));
        } else if (!"4".equals(q.get("t"))) {
            return reply("0", "unknown t");
        }
        String tel = tels.get(uid);
        if (tel == null) {
            return reply("0", "no phone bound");
        }
        JsonObject result = reply("1", null);
        result.add("data", obj("tel", tel));
        return result;
    }

    /** CartList: each partner with ids gets its alias, logo and the known products with quantities. */
    private JsonObject cartList(JsonElement ids) {
        JsonObject result = new JsonObject();
        for (String partner : PARTNERS) {
            JsonArray list = new JsonArray();
            for (JsonElement id : list(ids, partner + "ids")) {
                JsonObject goods = goods(partner, id.getAsJsonObject().get("id").getAsInt());
                if (goods != null) {
                    goods.remove("weight");
                    goods.remove("stock");
                    goods.add("quantity", id.getAsJsonObject().get("quantity"));
                    list.add(goods);
                }
            }
            if (list.size() > 0) {
                JsonObject info = partner(partner);
                result.add(partner, obj("alias", info.get("alias"), "logo_src", info.get("logo_src"), "list", list));
            }
        }
        return result;
    }

    /** PromotionAll: a PromotionGroup (id = product id) for each asked product that has promotions. */
    private JsonObject promotions(JsonElement ids) {
        JsonObject result = new JsonObject();
        JsonObject all = catalog.getAsJsonObject("promotions");
        for (String partner : PARTNERS) {
            JsonArray groups = new JsonArray();
            for (JsonElement id : list(ids, partner + "ids")) {
                if (all.has(id.getAsString())) {
                    groups.add(obj("id", id.getAsInt(), "list", all.get(id.getAsString())));
                }
            }
            result.add(partner, groups);
        }
        return result;
    }

    /**
     * ProductPay, amounts in cents: goods total, promotion discounts ("reach,minus" on the goods'
     * own subtotal), international postage per started kg, domestic postage unless the goods total
     * reaches the partner's free_postage_over, tax at tax_rate, owed only above tax_free_upto.
     */
    private JsonObject payInfo(JsonElement ids) {
        JsonObject result = new JsonObject();
        long[] sum = new long[6]; // price, weight, discount, international, official, tax (paid ones)
        for (String partner : PARTNERS) {
            JsonObject info = partner(partner);
            long price = 0, weight = 0, discount = 0;
            for (JsonElement id : list(ids, partner + "ids")) {
                JsonObject goods = goods(partner, id.getAsJsonObject().get("goods_id").getAsInt());
                if (goods == null || !"1".equals(goods.get("status").getAsString())) {
                    continue;
                }
                int quantity = id.getAsJsonObject().get("quantity").getAsInt();
                long line = new BigDecimal(goods.get("price").getAsString()).movePointRight(2).longValue() * quantity;
                price += line;
                weight += goods.get("weight").getAsLong() * quantity;
                JsonElement promos = catalog.getAsJsonObject("promotions").get(goods.get("product_id").getAsString());
                for (JsonElement promo : promos == null ? new JsonArray() : promos.getAsJsonArray()) {
                    String[] rule = promo.getAsJsonObject().get("promotion_rule_data").getAsString().split(",");
                    if (line >= Long.parseLong(rule[0])) {
                        discount += Long.parseLong(rule[1]);
                    }
                }
            }
            if (price == 0) {
                continue;
            }
            long international = (weight + 999) / 1000 * info.get("international_postage_per_kg").getAsLong();
            long official = info.get("official_postage").getAsLong();
            long tax = Math.round(price * info.get("tax_rate").getAsDouble());
            boolean payInternational = international > 0;
            boolean payOfficial = official > 0 && price < info.get("free_postage_over").getAsLong();
            boolean payTax = tax > info.get("tax_free_upto").getAsLong();
            long fee = price - discount + (payInternational ? international : 0) + (payOfficial ? official : 0) + (payTax ? tax : 0);
            JsonObject amount = amount(price, weight, discount, international, payInternational, official, payOfficial, tax, payTax, fee);
            JsonObject payAmount = reply("1", null);
            payAmount.add("data", obj("order_amount", amount));
            result.add(partner, obj("alias", info.get("alias"), "payAmount", payAmount));
            long[] add = {price, weight, discount, payInternational ? international : 0, payOfficial ? official : 0, payTax ? tax : 0};
            for (int i = 0; i < sum.length; i++) {
                sum[i] += add[i];
            }
        }
        long fee = sum[0] - sum[2] + sum[3] + sum[4] + sum[5];
        result.add("__total", amount(sum[0], sum[1], sum[2], sum[3], sum[3] > 0, sum[4], sum[4] > 0, sum[5], sum[5] > 0, fee));
        return result;
    }

    private JsonObject amount(long price, long weight, long discount, long international, boolean payInternational,
                              long official, boolean payOfficial, long tax, boolean payTax, long fee) {
        return obj("total_price", "" + price, "total_weight", "" + weight, "discount_amount", "" + discount,
                "international_postage", "" + international, "pay_international_postage", payInternational ? "1" : "0",
                "official_postage", "" + official, "pay_official_postage", payOfficial ? "1" : "0",
                "tax_fee", "" + tax, "pay_tax_fee", payTax ? "1" : "0", "total_fee", "" + fee);
    }

    /** DataInfo of CartRecommend: up to count goods in stock, price in cents. */
    private JsonObject recommend(int count) {
        JsonArray list = new JsonArray();
        for (String partner : PARTNERS) {
            for (JsonElement element : partner(partner).getAsJsonArray("goods")) {
                JsonObject goods = element.getAsJsonObject();
                if (list.size() < count && goods.get("stock").getAsInt() > 0) {
                    list.add(obj("title", goods.get("product_name"), "first_pic", goods.get("pic_url"),
                            "country_pic", goods.get("country_pic_url"), "supplier_name", goods.get("supplier_name"),
                            "price", "" + new BigDecimal(goods.get("price").getAsString()).movePointRight(2).longValue(),
                            "product_url", "https://shop.example/haitao2/h5/release/detail.html?id="
                                    + goods.get("product_id").getAsString() + "&source=" + partner));
                }
            }
        }
        JsonObject result = reply("1", null);
        result.add("data", obj("list", list));
        return result;
    }

    /** MineData: the user's orders waiting for payment and for receipt. */
    private JsonObject mineInfo(String user) {
        int toPay = 0, toReceive = 0;
        for (JsonElement element : orders) {
            JsonObject order = element.getAsJsonObject();
            if (order.get("u").getAsString().equals(user)) {
                toPay += "to_pay".equals(order.get("status").getAsString()) ? 1 : 0;
                toReceive += "to_receive".equals(order.get("status").getAsString()) ? 1 : 0;
            }
        }
        return obj("order_info", obj("to_pay", "" + toPay, "to_receive", "" + toReceive));
    }

    private JsonObject partner(String partner) {
        return catalog.getAsJsonObject("partners").getAsJsonObject(partner);
    }

    /** A copy of the partner's goods as a Product, status "1" when in stock, else "0"; null if unknown. */
    private JsonObject goods(String partner, int goodsId) {
        for (JsonElement element : partner(partner).getAsJsonArray("goods")) {
            JsonObject goods = element.getAsJsonObject();
            if (goods.get("goods_id").getAsInt() == goodsId) {
                JsonObject product = goods.deepCopy();
                product.addProperty("status", goods.get("stock").getAsInt() > 0 ? "1" : "0");
                return product;
            }
        }
        return null;
    }

    private static JsonArray list(JsonElement ids, String key) {
        JsonElement list = ids.isJsonObject() ? ids.getAsJsonObject().get(key) : null;
        return list != null && list.isJsonArray() ? list.getAsJsonArray() : new JsonArray();
    }

    /** A stored id list (or an empty one) with code "1". */
    private static JsonObject withCode(JsonElement stored) {
        JsonObject result = stored != null && stored.isJsonObject() ? stored.getAsJsonObject().deepCopy() : new JsonObject();
        result.addProperty("code", "1");
        return result;
    }

    private static JsonObject reply(String code, String message) {
        return obj("code", code, "message", message);
    }

    private static JsonObject obj(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            object.add((String) pairs[i], value instanceof JsonElement ? (JsonElement) value
                    : value == null ? JsonNull.INSTANCE : GSON.toJsonTree(value));
        }
        return object;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int at = pair.indexOf('=');
            try {
                q.put(URLDecoder.decode(at < 0 ? pair : pair.substring(0, at), "UTF-8"),
                        at < 0 ? "" : URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return q;
    }

    /** 32 upper-case hex digits of the MD5 of the UTF-8 text, as the app's Md5Utils writes them. */
    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An 8x8 PNG in a colour taken from the name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(name.hashCode() | 0x404040).getRGB();
        for (int i = 0; i < 64; i++) {
            image.setRGB(i % 8, i / 8, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
