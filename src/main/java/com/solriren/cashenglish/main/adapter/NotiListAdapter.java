/*
 * Binds a list of NotificationItem objects to list rows using the ViewHolder pattern. A row view
 * is inflated and styled once, and its child views are cached in a ViewHolder stored as the view's
 * tag, so recycled views skip straight to binding. Binding sets the title, the description and a
 * shortened date. It then switches the title's margin and the new-icon visibility by read state.
 * The list passed in is kept as given, and getCount and getView read it on every call, so the rows
 * follow its current contents.
 */
package com.solriren.cashenglish.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.model.NotificationItem;
import com.solriren.cashenglish.util.AppState;

import java.util.ArrayList;

import static com.solriren.cashenglish.util.AppUtils.scaleWidth;

public class NotiListAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    /**
     * Holds only the holder of the row most recently bound; it is reassigned on every getView
     * call.
     */
    private ViewHolder holder = null;
    private LinearLayout.LayoutParams linearParams;
    private RelativeLayout.LayoutParams relativeParams;
    private ArrayList<NotificationItem> notis = null;
    private AppState appState = AppState.getInstance();


    public NotiListAdapter(Context context, ArrayList<NotificationItem> notis) {
        this.context = context;
        this.notis = notis;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The list must not be null; its size is read directly.
        return notis.size();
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
        // Only fresh views are inflated and styled; a recycled convertView already carries its
        // holder in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.model_noti_list, null);

            holder.layout = (LinearLayout) convertView.findViewById(R.id.main_layout);

            // title
            holder.titleView = (TextView) convertView.findViewById(R.id.noti_title_textview);

            // desc
            holder.descView = (TextView) convertView.findViewById(R.id.noti_desc_textview);

            // date
            holder.dateView = (TextView) convertView.findViewById(R.id.noti_date_textview);

            holder.newIconView = (ImageView) convertView.findViewById(R.id.noti_is_new_imgview);

            holder.dateView = (TextView) convertView.findViewById(R.id.noti_date_textview);



            // Layout
            relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scaleWidth(322));
            // Fixed row height for every notification, whatever the text length.
            holder.layout.setLayoutParams(relativeParams);

            linearParams = new LinearLayout.LayoutParams(scaleWidth(60), scaleWidth(60));
            linearParams.leftMargin = scaleWidth(40);
            linearParams.rightMargin = scaleWidth(20);
            holder.newIconView.setLayoutParams(linearParams);


            // Zero width with weight 1 makes the title take the space left beside the icon and
            // date; these params are replaced on every bind below.
            linearParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            linearParams.bottomMargin = scaleWidth(10);
            holder.titleView.setLayoutParams(linearParams);
            holder.titleView.setTypeface(appState.typeface);
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(54));
            holder.titleView.setSingleLine(true);
            holder.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // Marquee scrolling only runs while the view is selected, so a long single-line title
            // scrolls instead of being cut.
            holder.titleView.setSelected(true);

            linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearParams.rightMargin = scaleWidth(40);
            linearParams.leftMargin = scaleWidth(46);
            linearParams.bottomMargin = scaleWidth(10);
            holder.dateView.setLayoutParams(linearParams);
            holder.dateView.setTypeface(appState.typeface);
            holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(54));

            linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearParams.leftMargin = scaleWidth(40);
            linearParams.rightMargin = scaleWidth(40);
            holder.descView.setLayoutParams(linearParams);
            holder.descView.setTypeface(appState.typeface);
            holder.descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(42));
            holder.descView.setMaxLines(3);
            holder.descView.setEllipsize(TextUtils.TruncateAt.END);
            // Adds scaleWidth(42) pixels of extra spacing to half the normal line height, within
            // the three-line limit.
            holder.descView.setLineSpacing(scaleWidth(42), 0.5f);



            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.titleView.setText(notis.get(position).getTitle());
        holder.descView.setText(notis.get(position).getDesc());

        // Dates of three characters or fewer leave the date view unchanged. Longer ones drop their
        // first two characters and get brackets, so ABCDEF shows as [CDEF].
        if(notis.get(position).getDate().length() > 3){
            holder.dateView.setText("[" + notis.get(position).getDate().substring(2) + "]");
        }


        //set all layouts after setting data
        if(notis.get(position).isRead()){
            //already read
            holder.newIconView.setVisibility(View.GONE);
            // Read rows hide the icon with GONE, so the title takes the 40-unit left margin that
            // the icon's own margin would otherwise supply.
            linearParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            linearParams.leftMargin = scaleWidth(40);
            linearParams.bottomMargin = scaleWidth(10);
            holder.titleView.setLayoutParams(linearParams);
        }else{
            // Unread rows show the icon, whose left margin indents the row, so the title takes no
            // left margin.
            linearParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            linearParams.bottomMargin = scaleWidth(10);
            holder.titleView.setLayoutParams(linearParams);
            holder.newIconView.setVisibility(View.VISIBLE);
        }


        return convertView;
    }


    /**
     * Child views found once at inflation and reused for every later bind of the same row view.
     */
    class ViewHolder {
        public LinearLayout layout;
        public TextView titleView;
        public ImageView newIconView;
        public TextView descView;
        public TextView dateView;
    }
}
