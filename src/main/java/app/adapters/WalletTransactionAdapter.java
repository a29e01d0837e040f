/*
 * Lists wallet transactions in one of two layouts, expiring credits or the full history, fixed at
 * construction. Each holder fills its row in bind. Binding the last row can ask the
 * PaginationListener for another page, guarded by a static paginationTriggered flag that all
 * instances share and that is set before the request. Expiring rows show only title, expiry and
 * amount with currency; history rows add the closing balance and a signed, coloured amount with an
 * add or remove icon.
 */
package app.adapters;

import AppResources.ColorRes;
import AppResources.DrawableRes;
import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.StringRes;
import com.galridex.reader.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.WalletTransactionEntity;

import java.util.ArrayList;

public class WalletTransactionAdapter extends RecyclerView.Adapter {

    /**
     * getSkip supplies the current offset and loadTransactions(true) requests the next page;
     * checkPagination uses both.
     */
    public interface PaginationListener {
        public void loadTransactions(boolean value);
        public int getSkip();
    }

    private final PaginationListener listener;
    /**
     * Raw list whose elements bind casts to WalletTransactionEntity.
     */
    private ArrayList transactions;
    private final Context context;
    private final ApplicationLevel applicationLevel;
    private final boolean expiring;
    private final String currency;
    /**
     * Static, so a request pending in one adapter also blocks pagination in every other instance
     * until other code resets it.
     */
    public static boolean paginationTriggered;

    public WalletTransactionAdapter(Context context, PaginationListener listener, ArrayList transactions, boolean expiring, String currency) {
        this.context = context;
        this.listener = listener;
        this.transactions = transactions;
        this.expiring = expiring;
        this.currency = currency;
        this.applicationLevel = ApplicationLevel.getInstance();
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WalletTransactionViewHolder walletTransactionViewHolder = (WalletTransactionViewHolder) holder;
        walletTransactionViewHolder.bind(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // The holder looks up the same six ids in either layout, so both must contain all of them.
        if (expiring) {
            view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.expiring_wallet_transaction_item, parent, false);
        }
        else {
            view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.wallet_transaction_item, parent, false);
        }
        WalletTransactionViewHolder viewHolder = new WalletTransactionViewHolder(view);
        return viewHolder;
    }

    private class WalletTransactionViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView titleView;
        private final AppCompatTextView dateView;
        private final AppCompatTextView expiryView;
        private final AppCompatTextView closingBalanceView;
        private final AppCompatTextView amountView;
        private final AppCompatImageView typeIconView;

        public WalletTransactionViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(IdRes.transaction_title);
            dateView = itemView.findViewById(IdRes.transaction_date);
            closingBalanceView = itemView.findViewById(IdRes.closing_balance);
            amountView = itemView.findViewById(IdRes.transaction_amount);
            expiryView = itemView.findViewById(IdRes.expiry_date);
            typeIconView = itemView.findViewById(IdRes.transaction_type_icon);
        }

        public void bind(int position) {
            // Runs before the row is filled, and only for the last row while no request is
            // pending.
            if (isLastPosition(position) && !paginationTriggered) {
                checkPagination();
            }
            WalletTransactionEntity transaction = (WalletTransactionEntity) transactions.get(position);
            titleView.setText(transaction.getTitle());
            dateView.setText(transaction.getDate());
            // An empty expiry hides the view; getExpiryDate must not return null, since isEmpty is
            // called on it.
            if(transaction.getExpiryDate().isEmpty()) {
                expiryView.setVisibility(View.GONE);
            }
            else {
                expiryView.setText(transaction.getExpiryDate());
                expiryView.setVisibility(View.VISIBLE);
            }
            if (expiring) {
                // Expiring rows hide the balance, date and type icon and show the amount followed
                // by the currency.
                closingBalanceView.setVisibility(View.GONE);
                dateView.setVisibility(View.GONE);
                typeIconView.setVisibility(View.GONE);
                amountView.setText((transaction.getAmount() + " " + currency));
            }
            else {
                closingBalanceView.setText(applicationLevel.getFormattedLocalizedString(StringRes.closing_balance, "closing_balance", transaction.getClosingBalance()));
                // Above zero shows "+" in green with the add icon; zero or below is shown
                // unchanged, e.g. -20 as "-20", in the error colour with the remove icon, so zero
                // counts as a removal.
                if (transaction.getAmount() > 0) {
                    typeIconView.setImageDrawable(context.getResources().getDrawable(DrawableRes.ic_wallet_add));
                    amountView.setText("+" + transaction.getAmount());
                    amountView.setTextColor(context.getResources().getColor(ColorRes.colorCheckGreen));
                }
                else {
                    typeIconView.setImageDrawable(context.getResources().getDrawable(DrawableRes.ic_wallet_remove));
                    amountView.setText("" + transaction.getAmount());
                    amountView.setTextColor(context.getResources().getColor(ColorRes.colorError60));
                }
            }
        }
    }

    private boolean isLastPosition(int position) {
        // With 12 transactions only position 11 is last.
        return (transactions.size() - 1) == position;
    }

    private void checkPagination() {
        // Request the next page only once the list holds a full page past the current offset
        int loadCount = listener.getSkip() + 12;
        if(transactions.size() < loadCount){
            return ;
        }
        paginationTriggered = true;
        listener.loadTransactions(true);
    }
}
