package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * Stand-in for the backend's checkout and account paths, part of the backend stand-in: the items'
 * prices (seed "prices"), the organisation's promo codes ("promoCodes": a percentage off up to a
 * most, until a date, for all items or the ones named), the orders ("orders", the seeded ones being
 * the users' past purchases), the users' purchase history, password change and account deletion.
 * The server computes every amount itself from its prices and codes. A new order stays unpaid:
 * the payment gateways are stand-ins that never pass a purchase, and only a test's own call to
 * {@link #markPaid} marks one paid.
 */
public final class CheckoutRoutes {

    private CheckoutRoutes() {
    }

    /** Loads the class, whose routes register once. */
    static void install() {
    }

    /** Marks an order paid, as the gateway's confirmation would; only tests call this. */
    public static synchronized void markPaid(String orderId) {
        JsonObject order = BackendServer.find("orders", "orderId", orderId);
        order.addProperty("status", "TXN_SUCCESS");
        order.addProperty("transactionId", "txn-" + orderId);
    }

    static {
        // The codes that apply to an item now, each with the item's amount after it, and the best.
        BackendServer.publicPath("promocodes/applicable", c -> {
            JsonObject price = price(c, c.param("itemId"));
            if (price == null) return new BackendServer.Reply(404, BackendServer.message("Item not found"));
            JsonArray codes = new JsonArray();
            String best = "";
            double lowest = Double.MAX_VALUE;
            for (JsonElement e : BackendServer.list("promoCodes")) {
                JsonObject code = e.getAsJsonObject();
                if (refusal(c, code, c.param("itemId")) != null) continue;
                JsonObject offer = new JsonObject();
                offer.add("code", code.get("code"));
                offer.add("discountValue", code.get("discountPercent"));
                offer.add("maxDiscountValue", code.get("maxDiscount"));
                double amount = amount(price) - discount(amount(price), code);
                offer.addProperty("discountedAmount", amount);
                codes.add(offer);
                if (amount < lowest) {
                    lowest = amount;
                    best = code.get("code").getAsString();
                }
            }
            JsonObject out = new JsonObject();
            out.add("applicablePromoCodes", codes);
            out.addProperty("bestPromoCode", best);
            return new BackendServer.Reply(200, out);
        });
        // A code applied to an item: what it takes off and what the item then costs, or why not.
        BackendServer.publicPath("promocodes/apply", c -> {
            JsonObject price = price(c, c.param("itemId"));
            if (price == null) return new BackendServer.Reply(404, BackendServer.message("Item not found"));
            JsonObject code = code(c, c.param("code"));
            String refused = code == null ? "Invalid promo code" : refusal(c, code, c.param("itemId"));
            if (refused != null) return new BackendServer.Reply(400, BackendServer.message(refused));
            JsonObject out = new JsonObject();
            out.add("code", code.get("code"));
            out.add("promoCodeId", code.get("_id"));
            double discount = discount(amount(price), code);
            out.addProperty("discount", discount);
            out.addProperty("payableAmount", round(amount(price) - discount));
            return new BackendServer.Reply(200, out);
        });
        // A new, unpaid order of an item at the server's price (with the code, if any); a signed-in
        // user who already has the item is told so with the order.
        BackendServer.publicPath("orders/create", c -> {
            JsonObject price = price(c, c.param("itemId"));
            if (price == null) return new BackendServer.Reply(404, BackendServer.message("Item not found"));
            double amount = amount(price);
            String promo = c.param("promoCode");
            if (!promo.isEmpty()) {
                JsonObject code = code(c, promo);
                String refused = code == null ? "Invalid promo code" : refusal(c, code, c.param("itemId"));
                if (refused != null) return new BackendServer.Reply(400, BackendServer.message(refused));
                amount = round(amount - discount(amount, code));
            }
            String userId = BackendServer.userOfToken(c.param("authToken"));
            JsonObject order = new JsonObject();
            order.addProperty("orderId", "order-" + UUID.randomUUID().toString().substring(0, 8));
            order.add("orgId", c.org.get("_id"));
            order.addProperty("userId", userId == null ? "" : userId);
            JsonArray items = new JsonArray();
            items.add(price.get("itemId"));
            order.add("itemIds", items);
            order.add("title", price.get("title"));
            order.addProperty("amount", amount);
            order.addProperty("promoCode", promo);
            order.addProperty("paymentGateway", c.param("paymentGateway"));
            order.addProperty("status", "PENDING");
            order.addProperty("createdAt", System.currentTimeMillis());
            BackendServer.list("orders").add(order);
            JsonObject out = new JsonObject();
            out.add("orderId", order.get("orderId"));
            out.addProperty("amount", amount);
            if (price.has("marketPrice")) out.add("marketAmount", price.get("marketPrice"));
            JsonObject owned = userId == null ? null : ownedOrder(userId, price.get("itemId").getAsString());
            if (owned != null) {
                JsonObject enrolled = new JsonObject();
                if (owned.has("validTill")) enrolled.add("validTill", owned.get("validTill"));
                out.add("alreadyEnrolled", enrolled);
            }
            return new BackendServer.Reply(200, out);
        });
        BackendServer.publicPath("orders/([^/]+)/status", c -> {
            JsonObject order = BackendServer.find("orders", "orderId", c.path.group(1));
            if (order == null) return new BackendServer.Reply(404, BackendServer.message("Order not found"));
            JsonObject out = new JsonObject();
            out.add("status", order.get("status"));
            return new BackendServer.Reply(200, out);
        });
        // The Paytm gateway's transaction token for an order that is still to be paid.
        BackendServer.publicPath("paytm/([^/]+)/checkout/init", c -> {
            JsonObject order = BackendServer.find("orders", "orderId", c.path.group(1));
            if (order == null || order.get("status").getAsString().equals("TXN_SUCCESS")) {
                return new BackendServer.Reply(400, BackendServer.message("Order can't be paid"));
            }
            JsonObject body = new JsonObject();
            body.addProperty("txnToken", UUID.randomUUID().toString());
            JsonObject out = new JsonObject();
            out.add("body", body);
            return new BackendServer.Reply(200, out);
        });
        // The signed-in user's orders, newest first, a page (limit, skip) at a time, each with its items.
        BackendServer.userPath("users/orders/get", c -> {
            JsonArray mine = new JsonArray();
            for (JsonElement e : BackendServer.list("orders")) {
                JsonObject order = e.getAsJsonObject();
                if (!order.get("userId").getAsString().equals(c.user.get("userId").getAsString())) continue;
                JsonObject out = order.deepCopy();
                JsonArray items = new JsonArray();
                for (JsonElement id : order.getAsJsonArray("itemIds")) {
                    JsonObject price = BackendServer.find("prices", "itemId", id.getAsString());
                    if (price != null) items.add(price);
                }
                out.add("items", items);
                mine.add(out);
            }
            JsonArray page = new JsonArray();
            int skip = c.param("skip").isEmpty() ? 0 : Integer.parseInt(c.param("skip"));
            int limit = c.param("limit").isEmpty() ? mine.size() : Integer.parseInt(c.param("limit"));
            for (int i = mine.size() - 1 - skip; i >= 0 && page.size() < limit; i--) page.add(mine.get(i));
            JsonObject out = new JsonObject();
            out.add("data", page);
            return new BackendServer.Reply(200, out);
        });
        BackendServer.userPath("users/([^/]+)/changePassword", c -> {
            if (!c.user.get("password").getAsString().equals(c.form("oldPassword"))) {
                return new BackendServer.Reply(400, BackendServer.message("Current password is incorrect"));
            }
            if (c.form("newPassword").length() < 6) {
                return new BackendServer.Reply(400, BackendServer.message("The new password must have at least 6 characters"));
            }
            c.user.addProperty("password", c.form("newPassword"));
            JsonObject out = BackendServer.message("Password changed");
            out.addProperty("status", "success");
            return new BackendServer.Reply(200, out);
        });
        // The signed-in user's account is removed; their sign-in is refused from then on.
        BackendServer.userPath("users/([^/]+)/delete", c -> {
            if (!c.path.group(1).equals(c.user.get("userId").getAsString())) {
                return new BackendServer.Reply(403, BackendServer.message("Not your account"));
            }
            BackendServer.list("users").remove(c.user);
            return new BackendServer.Reply(200, "");
        });
    }

    /** The item's price entry; a store item that has none sells at the price its store page shows. */
    private static JsonObject price(BackendServer.Call c, String itemId) {
        JsonObject price = BackendServer.find("prices", "itemId", itemId);
        for (String list : new String[] {"courses", "packages", "books"}) {
            JsonObject item = price == null ? BackendServer.find(list, "_id", itemId) : null;
            if (item == null || !item.has("price") || !item.has("orgId")) continue;
            price = new JsonObject();
            price.addProperty("itemId", itemId);
            for (String field : new String[] {"orgId", "title", "price"}) price.add(field, item.get(field));
        }
        return price != null && price.get("orgId").equals(c.org.get("_id")) ? price : null;
    }

    private static JsonObject code(BackendServer.Call c, String text) {
        for (JsonElement e : BackendServer.list("promoCodes")) {
            JsonObject code = e.getAsJsonObject();
            if (code.get("code").getAsString().equalsIgnoreCase(text.trim()) && code.get("orgId").equals(c.org.get("_id"))) return code;
        }
        return null;
    }

    /** Why the code can't be used on the item now, or null when it can. */
    private static String refusal(BackendServer.Call c, JsonObject code, String itemId) {
        if (!code.get("orgId").equals(c.org.get("_id"))) return "Invalid promo code";
        if (code.get("validTill").getAsLong() < System.currentTimeMillis()) return "This promo code has expired";
        JsonArray items = code.getAsJsonArray("itemIds");
        boolean applies = items.size() == 0;
        for (JsonElement e : items) applies |= e.getAsString().equals(itemId);
        return applies ? null : "This promo code is not valid for this item";
    }

    private static double amount(JsonObject price) {
        return price.get("price").getAsDouble();
    }

    /** The code's percentage of the amount, no more than its most, to the paisa. */
    private static double discount(double amount, JsonObject code) {
        return round(Math.min(amount * code.get("discountPercent").getAsDouble() / 100, code.get("maxDiscount").getAsDouble()));
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** The user's paid order of the item that is still in force, or null. */
    private static JsonObject ownedOrder(String userId, String itemId) {
        for (JsonElement e : BackendServer.list("orders")) {
            JsonObject order = e.getAsJsonObject();
            if (!order.get("userId").getAsString().equals(userId) || !order.get("status").getAsString().equals("TXN_SUCCESS")) continue;
            if (order.has("validTill") && order.get("validTill").getAsLong() < System.currentTimeMillis()) continue;
            for (JsonElement id : order.getAsJsonArray("itemIds")) {
                if (id.getAsString().equals(itemId)) return order;
            }
        }
        return null;
    }
}
