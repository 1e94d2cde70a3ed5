/*
 * Fills a list with ranking rows, one per RankEntry, each showing a rounded profile image, a score
 * and a name. A new row is inflated once, with sizes scaled by AppUtils.scaleHeight and its
 * ViewHolder stored in the view tag; a recycled row only gets new data. setItems swaps the list
 * without notifying the view of the change.
 */
package com.solriren.cashenglish.crazycount.adapter;

import android.content.Context;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.solriren.cashenglish.R;
import com.solriren.cashenglish.crazycount.model.RankEntry;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

import java.util.ArrayList;

public class RankerListAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    
    /**
     * Shared across getView calls and overwritten on each call with the holder of the row being
     * bound.
     */
    private ViewHolder holder = null;
    private ArrayList<RankEntry> items = null;
    private AppState appState = AppState.getInstance();
    class ViewHolder {
        public LinearLayout mainLayout;
        public SimpleDraweeView profileImage;
        public TextView scoreText;
        public TextView nameText;
    }
    
    /**
     * One variable reused for every child; each assignment creates a new params object, so no two
     * views share one.
     */
    private LinearLayout.LayoutParams layoutParams;
    public RankerListAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public void setItems(ArrayList<RankEntry> items) {
        this.items = items;
    }
    
    @Override
    public int getCount() {
        // A null list gives 0 rows, so the adapter shows nothing before setItems is called.
        return items == null?0:items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Row data is read by position straight from items in getView.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewgroup) {
        View v = convertView;
        if (null == v) {
            holder = new ViewHolder();
            // Inflating with a null parent drops the layout params of the XML root, which is why
            // every child's params are set in code below.
            v = inflater.inflate(R.layout.model_crazy_count_result_ranker_list, null);
            
            holder.mainLayout = (LinearLayout) v.findViewById(R.id.main_layout); 
            holder.profileImage = (SimpleDraweeView) v.findViewById(R.id.crazy_count_ranker_profile_imgview);
            holder.scoreText = (TextView) v.findViewById(R.id.crazy_count_ranker_score_textview);
            holder.nameText = (TextView) v.findViewById(R.id.crazy_count_ranker_name_textview);
            
            // Row width and image size are fixed design sizes scaled by AppUtils.scaleHeight, so
            // the rows keep their proportions across screens.
            layoutParams = new LinearLayout.LayoutParams(AppUtils.scaleHeight(390),
                    LinearLayout.LayoutParams.MATCH_PARENT);
            holder.mainLayout.setLayoutParams(layoutParams);
            
            layoutParams = new LinearLayout.LayoutParams(AppUtils.scaleHeight(372),
                    AppUtils.scaleHeight(372));

            holder.profileImage.setLayoutParams(layoutParams);
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(AppUtils.scaleHeight(30));
            holder.profileImage.getHierarchy().setRoundingParams(roundingParams);
            
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            				LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = AppUtils.scaleHeight(24);
            holder.scoreText.setLayoutParams(layoutParams);
            holder.scoreText.setTypeface(appState.typeface);
            holder.scoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleHeight(48));
            holder.scoreText.setTextColor(0xFF4FCD5F);
            
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            				LinearLayout.LayoutParams.WRAP_CONTENT);
            holder.nameText.setLayoutParams(layoutParams);
            holder.nameText.setTypeface(appState.typeface);
            holder.nameText.setMaxLines(2);
            holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleHeight(48));
            
            // The holder stored in the tag lets a recycled row skip the lookups and styling above.
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        
        if (items.get(i).getProfileUrl() != null) {
        	holder.profileImage.setImageURI(Uri.parse(items.get(i).getProfileUrl()));
        }
        
        // Joined with an empty string so setText gets text rather than an int, which TextView
        // would read as a resource id.
        holder.scoreText.setText("" + items.get(i).getScore());
        holder.nameText.setText(items.get(i).getName());
        
        return v;
    }

}
