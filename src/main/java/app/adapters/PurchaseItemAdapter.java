/*
 * Shows purchasable items as cards with a cover, title, type label, optional MRP and discount, and
 * a price prefixed by a currency symbol. The cover URL is built from the base endpoint plus a path
 * chosen by item type, then loaded through Glide. The symbol is read from the session once at
 * construction, with a string resource as fallback when the session value is empty.
 */
package app.adapters;

import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.StringRes;
import com.galridex.reader.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.PurchaseItemEntity;
import com.galridex.reader.utility.ApiEnvironment;
import com.galridex.reader.utility.ApiUrls;
import com.galridex.reader.utility.SessionUtility;

import imageoptions.ImageOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PurchaseItemAdapter extends RecyclerView.Adapter {

    /**
     * Two fixed decimals with no forced integer digit: 7.5 formats as "7.50" and 0.5 as ".50".
     */
    private final DecimalFormat priceFormat = new DecimalFormat("#.00");
    private final ArrayList items;
    private final ApplicationLevel appLevel;
    private final RequestManager glide;
    private String currencySymbol;

    public PurchaseItemAdapter(Context context, ArrayList items) {
        this.items = items;
        currencySymbol  = SessionUtility.getInstance(context).getCurrencySymbol();
        // Needs a non-null session value; only the empty string triggers the resource fallback.
        if(currencySymbol.isEmpty()) {
            currencySymbol = context.getResources().getString(StringRes.currency_symbol);
        }
        glide = Glide.with(context);
        this.appLevel = ApplicationLevel.getInstance();
    }

    public class PurchaseItemViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView titleView;
        TextView typeView;
        TextView mrpView;
        TextView discountView;
        TextView priceView;
        ImageView itemImageView;
        TextView thumbnailTitleView;

        PurchaseItemViewHolder(View itemView) {
            super(itemView);
            this.cardView = itemView.findViewById(IdRes.card_view);
            this.titleView = itemView.findViewById(IdRes.title_view);
            this.typeView = itemView.findViewById(IdRes.type_view);
            this.mrpView = itemView.findViewById(IdRes.mrp_view);
            this.discountView = itemView.findViewById(IdRes.discount_view);
            this.priceView = itemView.findViewById(IdRes.price_view);
            this.itemImageView = itemView.findViewById(IdRes.item_image);
            this.thumbnailTitleView = itemView.findViewById(IdRes.thumbnail_title);
        }

        public void bind(PurchaseItemEntity propertyEntity) {
            thumbnailTitleView.setText(propertyEntity.getTitle());
            String endPointUrl = "";
            // Type matching ignores case. Books build the path from getEid, while assessments and
            // packages use getId; for a book the URL is base URL + "books/" + eid + "/cover". Any
            // other type leaves the URL empty.
            if(propertyEntity.getType().equalsIgnoreCase("book")) {
                endPointUrl = ApiUrls.instance.getEndpointUrl(ApiEnvironment.BASE_URL.name())+"books/"+propertyEntity.getEid()+"/cover";
            } else if(propertyEntity.getType().equalsIgnoreCase("assessment")) {
                endPointUrl = ApiUrls.instance.getEndpointUrl(ApiEnvironment.BASE_URL.name())+"assessments/"+propertyEntity.getId()+"/cover";
            } else if(propertyEntity.getType().equalsIgnoreCase("package")) {
                endPointUrl = ApiUrls.instance.getEndpointUrl(ApiEnvironment.BASE_URL.name())+"packages/"+propertyEntity.getId()+"/cover";
            }
            glide.load(endPointUrl)
                    .transition(ImageOptions.defaultTransition())
                    .into(itemImageView);

            titleView.setText(propertyEntity.getTitle());
            // Only books get an "E" prefix on the raw type, so "book" shows as "Ebook" and "Book"
            // as "EBook".
            if(propertyEntity.getType().equalsIgnoreCase("book")) {
                typeView.setText("E" + propertyEntity.getType());
            } else {
                typeView.setText(propertyEntity.getType());
            }

            // MRP and discount are written only when the discount is present and non-zero.
            if(propertyEntity.getDiscount() != null && propertyEntity.getDiscount() != 0) {
                this.mrpView.setText(appLevel.getFormattedLocalizedString(StringRes.mrp, "mrp", propertyEntity.getMrp()));
                discountView.setText("Discount : " + priceFormat.format(propertyEntity.getDiscount()));
            }
            // The price is shown as given, after the symbol and one space, without going through
            // priceFormat.
            priceView.setText(currencySymbol+" "+propertyEntity.getPrice());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((PurchaseItemViewHolder)holder).bind((PurchaseItemEntity) items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.purchase_item_card, parent, false);
        return new PurchaseItemViewHolder(v);
    }
}
