/*
 * Binds ProductItem entries to purchase cards in a list. Each card has an icon, a name, a bonus
 * badge and a price button, and event products add a struck-through name, an event name, a rotated
 * label and an optional countdown. getView inflates and styles a card once, caches its child views
 * in a ViewHolder kept as the view's tag, then binds data on every call. The product type chooses
 * which event views are visible. The buy button forwards clicks to the hosting ChargeCoinActivity,
 * with the row position stored as the button's id, and images load from URLs through
 * SimpleDraweeView.
 */
package com.solriren.cashenglish.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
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

import com.facebook.drawee.view.SimpleDraweeView;
import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.ChargeCoinActivity;
import com.solriren.cashenglish.main.model.ProductItem;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

import java.util.ArrayList;

public class ProductListAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    /**
     * Only the holder of the last row bound; reassigned on every getView call.
     */
    private ViewHolder holder = null;
    private LinearLayout.LayoutParams linearParams;
    private RelativeLayout.LayoutParams relativeParams;
    private ArrayList<ProductItem> products = null;
    private AppState appState = AppState.getInstance();


    public ProductListAdapter(Context context, ArrayList<ProductItem> products) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.products = products;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested rather than failing on size.
        return products != null ? products.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Styling and the click listener are set up only for a fresh view; recycled views arrive
        // with their holder in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.model_product_list, null);

            holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.main_layout);

            // iconImgView
            holder.iconView = (SimpleDraweeView) convertView.findViewById(R.id.product_list_icon_imgview);

            // nameTextView
            holder.nameView = (TextView) convertView.findViewById(R.id.product_list_name_textview);

            // buy button
            holder.buyButton = (Button) convertView.findViewById(R.id.product_list_buy_btn);

            // event name
            holder.eventNameView = (TextView) convertView.findViewById(R.id.product_list_event_name_textview);

            // remaining time
            holder.remainingTimeView = (TextView) convertView.findViewById(R.id.product_list_event_remaingtime_textview);

            // event label icon
            holder.eventLabelIconView = (SimpleDraweeView) convertView.findViewById(R.id.event_label_imgview);

            // event label text
            holder.eventLabelView = (TextView) convertView.findViewById(R.id.event_label_textview);

            // name strike
            holder.nameStrikeView = (TextView) convertView.findViewById(R.id.product_list_name_strike_thru);

            // icon_layout
            holder.iconLayout = (RelativeLayout) convertView.findViewById(R.id.product_list_icon_layout);

            // bonus
            holder.bonusView = (TextView) convertView.findViewById(R.id.product_list_bonus_textview);







            // Layout
            linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(558), AppUtils.scaleWidth(708));
            // Card size; the child widths below, such as the 558-wide icon row, are measured
            // against it.
            linearParams.topMargin = AppUtils.scaleWidth(18);
            linearParams.bottomMargin = AppUtils.scaleWidth(18);
            holder.rootLayout.setLayoutParams(linearParams);

            relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AppUtils.scaleWidth(54));
            holder.nameView.setLayoutParams(relativeParams);
            holder.nameView.setGravity(Gravity.CENTER);
            holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(45));
            holder.nameView.setTextColor(Color.BLACK);
            holder.nameView.setTypeface(appState.typeface, Typeface.BOLD);

            // The strike line is a TextView holding the same name in transparent text.
            // WRAP_CONTENT makes it as wide as the name, while the 8-unit height and red
            // background draw the bar, and the 28-unit top margin sets its vertical offset.
            relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AppUtils.scaleWidth(8));
            relativeParams.topMargin = AppUtils.scaleWidth(28);
            holder.nameStrikeView.setLayoutParams(relativeParams);
            // The same 0xFFD83F3F red is used by the strike bar, the event name and the countdown
            // text.
            holder.nameStrikeView.setBackgroundColor(0xFFD83F3F);
            holder.nameStrikeView.setTextColor(Color.TRANSPARENT);

            linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearParams.leftMargin = AppUtils.scaleWidth(80);

            holder.eventNameView.setLayoutParams(linearParams);
            holder.eventNameView.setGravity(Gravity.CENTER);
            holder.eventNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(50));
            holder.eventNameView.setTextColor(0xFFD83F3F);
            holder.eventNameView.setTypeface(appState.typeface, Typeface.BOLD);

            linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(558), AppUtils.scaleWidth(246));
            linearParams.topMargin = AppUtils.scaleWidth(36);
            linearParams.bottomMargin = AppUtils.scaleWidth(24);
            holder.iconLayout.setLayoutParams(linearParams);

            // The 246-square icon with a 156 left margin sits centered in the 558-wide icon row:
            // 156 + 246 + 156 = 558.
            relativeParams = new RelativeLayout.LayoutParams(AppUtils.scaleWidth(246), AppUtils.scaleWidth(246));
            relativeParams.leftMargin = AppUtils.scaleWidth(156);
            holder.iconView.setLayoutParams(relativeParams);

            // The bonus badge starts at 350, so it overlaps the right part of the icon, which
            // spans 156 to 402.
            relativeParams = new RelativeLayout.LayoutParams(AppUtils.scaleWidth(150), AppUtils.scaleWidth(150));
            relativeParams.leftMargin = AppUtils.scaleWidth(350);
            holder.bonusView.setLayoutParams(relativeParams);
            holder.bonusView.setTypeface(appState.typeface, Typeface.BOLD);
            holder.bonusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(42));
            holder.bonusView.setBackgroundResource(R.drawable.product_list_bonus_bg);
            holder.bonusView.setGravity(Gravity.CENTER);

            linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearParams.bottomMargin = AppUtils.scaleWidth(20);
            holder.remainingTimeView.setLayoutParams(linearParams);
            holder.remainingTimeView.setGravity(Gravity.CENTER);
            holder.remainingTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(36));
            holder.remainingTimeView.setTextColor(0xFFD83F3F);
            holder.remainingTimeView.setTypeface(appState.typeface, Typeface.BOLD);

            linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(492), AppUtils.scaleWidth(150));
            holder.buyButton.setLayoutParams(linearParams);
            holder.buyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(54));
            holder.buyButton.setTextColor(Color.WHITE);
            holder.buyButton.setTypeface(appState.typeface, Typeface.BOLD);
            // Installed once per inflated view. The click reaches ChargeCoinActivity.onClickBuyBtn
            // with the button, so the context passed to the constructor must be that activity or
            // the cast fails.
            holder.buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ChargeCoinActivity) context).onClickBuyBtn(view);
                }
            });

            relativeParams = new RelativeLayout.LayoutParams(AppUtils.scaleWidth(234), AppUtils.scaleWidth(234));
            holder.eventLabelIconView.setLayoutParams(relativeParams);

            relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            relativeParams.topMargin = AppUtils.scaleWidth(48);
            holder.eventLabelView.setLayoutParams(relativeParams);
            holder.eventLabelView.setGravity(Gravity.CENTER);
            holder.eventLabelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(56));
            holder.eventLabelView.setTextColor(Color.WHITE);
            holder.eventLabelView.setTypeface(appState.typeface, Typeface.BOLD);
            holder.eventLabelView.setRotation(-45.0f);



            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The type string picks the card state. Each of the three cases sets the name color and
        // the visibility of all five event-related views, so a recycled card from another type is
        // reset. INVISIBLE keeps a hidden view's space in the layout.
        switch (products.get(position).getType() ){
            // Plain product: black name, with the strike bar, event name, label, label image and
            // countdown hidden.
            case "normal":
                //nameView
                holder.nameView.setTextColor(Color.BLACK);

                holder.nameStrikeView.setVisibility(View.INVISIBLE);
                holder.eventNameView.setVisibility(View.INVISIBLE);
                holder.eventLabelView.setVisibility(View.INVISIBLE);
                holder.eventLabelIconView.setVisibility(View.INVISIBLE);
                holder.remainingTimeView.setVisibility(View.INVISIBLE);
                break;
            // Event product: the name turns grey under the strike bar, and the event name, label
            // text and label image appear, while the countdown stays hidden.
            case "event":
                //nameView
                holder.nameView.setTextColor(0xFFA0A0A0);

                holder.nameStrikeView.setVisibility(View.VISIBLE);

                //eventName
                holder.eventNameView.setText(products.get(position).getEventName());
                //event label
                holder.eventLabelView.setText(products.get(position).getEventLabel());
                // The label image is set and shown here; normal rows hide it.
                holder.eventLabelIconView.setImageURI(Uri.parse(products.get(position).getEventLabelImageUrl()));
                holder.eventNameView.setVisibility(View.VISIBLE);
                holder.eventLabelView.setVisibility(View.VISIBLE);
                holder.eventLabelIconView.setVisibility(View.VISIBLE);
                holder.remainingTimeView.setVisibility(View.INVISIBLE);

                break;
            // Same as an event product, plus a countdown built from getRemainingTime.
            case "period_event":
                //nameView
                holder.nameView.setTextColor(0xFFA0A0A0);

                holder.nameStrikeView.setVisibility(View.VISIBLE);

                //eventName
                holder.eventNameView.setText(products.get(position).getEventName());
                //event label
                holder.eventLabelView.setText(products.get(position).getEventLabel());
                //remainingTime as [days, hours, minutes, seconds]
                long[] timeRes = AppUtils.splitDuration(products.get(position).getRemainingTime());
                String remainingTimeStr;
                // The day part is dropped when zero, and the parts are not zero-padded: {0, 5, 3,
                // 9} gives 5H 3M 9S and {2, 5, 3, 9} gives 2D 5H 3M 9S.
                if(timeRes[0] == 0){
                    remainingTimeStr = timeRes[1] + "H " + timeRes[2] + "M " + timeRes[3] + "S";
                }else{
                    remainingTimeStr = timeRes[0] + "D " + timeRes[1] + "H " + timeRes[2] + "M " + timeRes[3] + "S";
                }
                holder.remainingTimeView.setText(remainingTimeStr);

                holder.eventLabelIconView.setImageURI(Uri.parse(products.get(position).getEventLabelImageUrl()));
                holder.eventNameView.setVisibility(View.VISIBLE);
                holder.eventLabelView.setVisibility(View.VISIBLE);
                holder.eventLabelIconView.setVisibility(View.VISIBLE);
                holder.remainingTimeView.setVisibility(View.VISIBLE);
                break;
        }

        //bonus
        if(products.get(position).getBonus() > 0){
            // A bonus above zero shows as a signed count, so 100 becomes +100. Zero or less
            // removes the badge with GONE rather than INVISIBLE.
            holder.bonusView.setVisibility(View.VISIBLE);
            holder.bonusView.setText("+" + products.get(position).getBonus());
        }else{
            holder.bonusView.setVisibility(View.GONE);
        }

        //name view
        holder.nameView.setText(products.get(position).getName());
        // Set on every bind, even for normal cards where it is hidden, so the bar width follows
        // the current name.
        holder.nameStrikeView.setText(products.get(position).getName());


        //icon
        holder.iconView.setImageURI(Uri.parse( products.get(position).getIconUrl() ) );



        //buy button
        holder.buyButton.setId(position);
        // The button id set just above is the position, which onClickBuyBtn receives through the
        // clicked view. It is rebound on every call, so a recycled button reports its current row.
        holder.buyButton.setText(products.get(position).getPriceText());

        return convertView;
    }


    class ViewHolder {
        public RelativeLayout rootLayout;
        public RelativeLayout iconLayout;
        public SimpleDraweeView iconView;
        public TextView nameView;
        public TextView eventNameView;
        public TextView remainingTimeView;
        public ImageView eventLabelIconView;
        public TextView eventLabelView;
        public Button buyButton;
        public TextView nameStrikeView;
        public TextView bonusView;
    }
}
