/*
 * Lists wallet history entries, one row per HistoryEntry, each with a formatted date, an amount
 * and a redeem button. getView builds and styles a row only for a new view, keeps its children in
 * a holder stored as the view's tag, and binds the entry at that position on every call. The
 * entry's status drives both the button's visibility and the amount's color and sign. A redeem tap
 * goes to the hosting WalletActivity's selectTab with the button's id, which binding sets to the
 * row position, so the context must be a WalletActivity.
 */
package com.solriren.cashenglish.main.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.activity.WalletActivity;
import com.solriren.cashenglish.main.model.HistoryEntry;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

import java.util.ArrayList;

public class WalletHistoryAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    /**
     * Reassigned on each getView call to the holder of the row being bound; each row's own holder
     * stays in its view's tag.
     */
    private WalletHistoryAdapter.WalletHistoryHolder holder = null;
    private LinearLayout.LayoutParams linearParams;
    private RelativeLayout.LayoutParams relativeParams;
    private AppState appState = AppState.getInstance();
    /**
     * getCount reads its size with no null check, and getView indexes it by position.
     */
    private ArrayList<HistoryEntry> histories;

    public WalletHistoryAdapter(Context c, ArrayList<HistoryEntry> histories) {
        this.context = c;
        this.histories = histories;
        this.inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.histories.size();
    }

    @Override
    public Object getItem(int position) {
        // Entries are read from histories by position in getView, so this always returns null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            this.holder = new WalletHistoryAdapter.WalletHistoryHolder();

            convertView = inflater.inflate(R.layout.model_wallet_history_list, null);
            this.holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.main_layout);
            this.holder.dateText = (TextView) convertView.findViewById(R.id.wallet_history_date_textview);
            this.holder.moneyIcon = (ImageView) convertView.findViewById(R.id.wallet_history_money_icon);
            this.holder.prizeText = (TextView) convertView.findViewById(R.id.wallet_history_prize_textview);
            this.holder.redeemButton = (Button) convertView.findViewById(R.id.wallet_history_redeem_button);

            relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(152));
            this.holder.mainLayout.setLayoutParams(relativeParams);

            linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(480), LinearLayout.LayoutParams.MATCH_PARENT);
            linearParams.leftMargin = AppUtils.scaleWidth(10);
            this.holder.dateText.setLayoutParams(linearParams);
            this.holder.dateText.setTypeface(appState.typeface);
            this.holder.dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(40));
            this.holder.dateText.setGravity(Gravity.CENTER);

            linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(80), AppUtils.scaleWidth(80));
            linearParams.leftMargin = AppUtils.scaleWidth(60);
            linearParams.rightMargin = AppUtils.scaleWidth(20);
            this.holder.moneyIcon.setLayoutParams(linearParams);
            // The money icon is hidden at creation and is never made visible in this adapter.
            this.holder.moneyIcon.setVisibility(View.GONE);

            linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(164), LinearLayout.LayoutParams.MATCH_PARENT);
            this.holder.prizeText.setLayoutParams(linearParams);
            this.holder.prizeText.setTypeface(appState.typeface);
            this.holder.prizeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(50));
            // Right-aligned and vertically centered text lines the amounts up at the right edge of
            // their fixed-width column.
            this.holder.prizeText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

            linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(216), AppUtils.scaleWidth(110));
            linearParams.leftMargin = AppUtils.scaleWidth(40);
            this.holder.redeemButton.setLayoutParams(linearParams);
            this.holder.redeemButton.setTypeface(appState.typeface);
            this.holder.redeemButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(40));
            this.holder.redeemButton.setPadding(0,0,0, AppUtils.scaleWidth(10));
            // The listener is attached once when the row is created. It reads the position from
            // the button's id at tap time, so it stays correct after the row is recycled.
            this.holder.redeemButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.playButtonEffect(context, v);
                            ((WalletActivity)context).selectTab(v.getId());
                        }
                    });

            convertView.setTag(this.holder);
        } else {
            this.holder = (WalletHistoryAdapter.WalletHistoryHolder) convertView.getTag();
        }

        // A null or empty list returns the row without any binding.
        if (this.histories == null || this.histories.size() == 0 ) return convertView;

        // Only status 0 shows the redeem button. Any other status uses INVISIBLE, which keeps the
        // button's space so the date and amount columns do not shift.
        if(this.histories.get(position).getStatus() != 0) {
            this.holder.redeemButton.setVisibility(View.INVISIBLE);
        } else {
            this.holder.redeemButton.setVisibility(View.VISIBLE);
        }

        this.holder.redeemButton.setId(position);
        this.holder.dateText.setText(AppUtils.formatServerTime(this.histories.get(position).getDate()));
        // Status also picks the text color resource: color_gray for 0, color_black for 1,
        // color_lt_green for 2 and color_red for 3. For example, an amount of 50 becomes the
        // string "50" through + "" before formatting. A status outside 0 to 3 matches no case, so
        // the amount text and color stay as this view last showed them.
        switch(this.histories.get(position).getStatus()) {
            case 0:
                this.holder.prizeText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.color_gray));
                // The bare number is formatted and "$" put before it; cases 2 and 3 prepend "$ -".
                this.holder.prizeText.setText("$" + AppUtils.formatNumberWithCommas(this.histories.get(position).getAmount() + ""));

                break;
            case 1:
                this.holder.prizeText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.color_black));
                this.holder.prizeText.setText("$" + AppUtils.formatNumberWithCommas(this.histories.get(position).getAmount() + ""));
                break;
            case 2:
                this.holder.prizeText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.color_lt_green));
                this.holder.prizeText.setText("$ -" + AppUtils.formatNumberWithCommas(this.histories.get(position).getAmount() + ""));
                break;
            case 3:
                this.holder.prizeText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.color_red));
                this.holder.prizeText.setText("$ -" + AppUtils.formatNumberWithCommas(this.histories.get(position).getAmount() + ""));
                break;
        }

        return convertView;
    }

    /**
     * Child views of one row, found once when the row is inflated and kept in its tag for reuse.
     */
    class WalletHistoryHolder {

        public LinearLayout mainLayout;

        public TextView dateText;
        public ImageView moneyIcon;
        public TextView prizeText;
        public Button redeemButton;
    }
}
