package com.galridex.reader.utility;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;
import com.galridex.reader.activity.BillingDetailsActivity;
import com.galridex.reader.activity.OrderDetailsActivity;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.entities.ShoppingCartOrderEntity;
import com.galridex.reader.fragments.CartDialogFragment;

import java.util.List;

/** The store's actions on an item: put it in the cart and check out, its recurring plans, and its overflow menu. */
public class BookActionHelper {

    /**
     * Puts book in the cart (once). With checkout the user goes on to pay for it: with the
     * organisation's checkout v2 to the order screen (guests too, who give their details there),
     * else a signed-in user to the billing screen while a guest is asked to sign in first.
     */
    public static void openBook(BookEntity book, Context context, boolean checkout) {
        List<ShoppingCartOrderEntity> cart = CartDialogFragment.newInstance().getCartItems();
        ShoppingCartOrderEntity order = null;
        for (ShoppingCartOrderEntity inCart : cart) if (book.getBookId().equals(inCart.getItemId())) order = inCart;
        if (order == null) {
            order = new ShoppingCartOrderEntity();
            order.setItemId(book.getBookId());
            order.setTitle(book.getTitle());
            order.setItemName(book.getTitle());
            order.setItemType(book.getCourseType());
            order.setCourseType(book.getCourseType());
            order.setCategory(book.getCategory());
            order.setThumbnailUrl(book.getThumbnailUrl());
            order.setItemJsonObject(book.getBookJsonObject());
            order.setMrp(book.getMrp());
            order.setSubTotal(book.getPrice());
            order.setDiscount(book.getDiscount());
            order.setSetupFee(book.getSetupFee());
            cart.add(order);
        }
        if (!checkout) return;
        SessionUtility session = SessionUtility.getInstance(context);
        if (session.getBoolean("checkoutV2", false)) {
            context.startActivity(new Intent(context, OrderDetailsActivity.class).putExtra("ITEM", order)
                    .putExtra("PAYMENT_GATEWAY", session.getPaymentGateway())
                    .putExtra("currency_code", session.getCurrencyCode())
                    .putExtra("CURRENCY_SYMBOL", session.getCurrencySymbol()));
        } else if (session.isLoggedIn()) {
            context.startActivity(new Intent(context, BillingDetailsActivity.class).putExtra("ITEM", book));
        } else {
            Toast.makeText(context, ApplicationLevel.getInstance().getLocalizedString(R.string.login_alert_on_checkout, "login_alert_on_checkout"), Toast.LENGTH_SHORT).show();
        }
    }

    /** An item sold on recurring plans opens its store page, where the plans are chosen. */
    public static void showRecurringPlans(Context context, BookEntity book) {
        context.startActivity(AppUtils.getCourseWebIntent(context).putExtra("COURSE_WEB_URL", book.getWebUrlId()));
    }

    /** The item's menu under anchor: its details, or buying it at its price. */
    public static void showOverflowMenu(BookEntity book, Context context, boolean fromLibrary, View anchor, String currencySymbol) {
        ApplicationLevel app = ApplicationLevel.getInstance();
        PopupMenu menu = new PopupMenu(context, anchor);
        menu.getMenu().add(0, 1, 0, app.getLocalizedString(R.string.view_details, "view_details"));
        menu.getMenu().add(0, 2, 1, app.getFormattedLocalizedString(R.string.buy_button_lable, "buy_button_lable", currencySymbol, book.getPrice()));
        menu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == 1) showRecurringPlans(context, book);
            else openBook(book, context, true);
            return true;
        });
        menu.show();
    }
}
