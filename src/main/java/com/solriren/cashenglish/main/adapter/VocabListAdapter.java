/*
 * Shows one list row per VocabItem, with the word, its meaning and a favorite icon whose opacity
 * marks favorites. getView builds and styles a row only for a new view, keeps its children in a
 * holder stored as the view's tag, and binds the entry at that position on every call. Row taps
 * and icon taps both go to the hosting VocabActivity, which receives the position through the
 * tapped view's id, so the context passed in must be a VocabActivity.
 */
package com.solriren.cashenglish.main.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.activity.VocabActivity;
import com.solriren.cashenglish.main.model.VocabItem;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

import java.util.ArrayList;

public class VocabListAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    private AppState appState = AppState.getInstance();
    /**
     * Reassigned on each getView call to the holder of the row being bound; each row's own holder
     * stays in its view's tag.
     */
    private VocabListAdapter.VocabHolder holder = null;
    private LinearLayout.LayoutParams rowParams;
    /**
     * Read by getCount and by every binding. getCount dereferences it without a check.
     */
    private ArrayList<VocabItem> vocabs = null;

    public VocabListAdapter(Context c, ArrayList<VocabItem> vocabs) {
        this.context = c;
        this.inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.vocabs = vocabs;
    }

    @Override
    public int getCount() {
        return vocabs.size();
    }

    @Override
    public Object getItem(int position) {
        // Entries are read from vocabs by position in getView, so this always returns null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflation, sizing and listener setup happen only here, once per new row; recycled rows
        // reuse the holder from their tag.
        if (convertView == null) {
            this.holder = new VocabListAdapter.VocabHolder();

            convertView = inflater.inflate(R.layout.model_vocab_list, null);
            this.holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.main_layout);
            this.holder.titleText = (TextView) convertView.findViewById(R.id.vocab_list_title_textview);
            this.holder.descText = (TextView) convertView.findViewById(R.id.vocab_list_desc_textview);
            this.holder.favIcon = (ImageView) convertView.findViewById(R.id.vocab_list_fav_icon);

            // The title and meaning share the same side margins. The title has the larger top
            // margin and the meaning the larger bottom margin, which spaces the pair within the
            // row.
            rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rowParams.leftMargin = AppUtils.scaleWidth(66);
            rowParams.rightMargin = AppUtils.scaleWidth(66);
            rowParams.bottomMargin = AppUtils.scaleWidth(30);
            rowParams.topMargin = AppUtils.scaleWidth(60);
            this.holder.titleText.setLayoutParams(rowParams);
            this.holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
            this.holder.titleText.setTypeface(appState.typeface);
            this.holder.titleText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.color_black));

            rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rowParams.leftMargin = AppUtils.scaleWidth(66);
            rowParams.rightMargin = AppUtils.scaleWidth(66);
            rowParams.bottomMargin = AppUtils.scaleWidth(60);
            this.holder.descText.setLayoutParams(rowParams);
            this.holder.descText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(46));
            this.holder.descText.setTypeface(appState.typeface);
            this.holder.descText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.color_black));

            rowParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(86), AppUtils.scaleWidth(86));
            rowParams.rightMargin = AppUtils.scaleWidth(66);
            this.holder.favIcon.setLayoutParams(rowParams);

            // selectWord receives v.getId(), which the binding below sets to the row's position.
            this.holder.mainLayout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((VocabActivity)context).selectWord(v.getId());
                        }
                    });

            this.holder.favIcon.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The button effect plays first; then the activity is asked to toggle
                            // the entry whose position is the icon's id.
                            AppUtils.playButtonEffect(context, v);
                            ((VocabActivity)context).toggleFavorite(v.getId());
                        }
                    });

            convertView.setTag(this.holder);
        } else {
            this.holder = (VocabListAdapter.VocabHolder) convertView.getTag();
        }

        // A null or empty list leaves the row unbound. Otherwise every field below is set on each
        // call, so a recycled row keeps none of the previous entry's text, ids or alpha.
        if (vocabs != null && vocabs.size() != 0) {
            // Favorite entries show the icon at full opacity, and all others at 0.2.
            if( this.vocabs.get(position).isFavorite()) {
                this.holder.favIcon.setAlpha(1.0f);
            } else {
                this.holder.favIcon.setAlpha(0.2f);
            }
            this.holder.titleText.setText(vocabs.get(position).getWord());
            this.holder.descText.setText(vocabs.get(position).getMeaning());
            // Both ids are set on each bind, so taps on a recycled row report its current position
            // rather than the one it showed before.
            this.holder.mainLayout.setId(position);
            this.holder.favIcon.setId(position);
        }
        return convertView;
    }

    class VocabHolder {
        public LinearLayout mainLayout;

        public TextView titleText;
        public TextView descText;

        public ImageView favIcon;
    }
}
