/*
 * Fills a leaderboard list with one row per RankEntry in rankers, in list order. getView inflates
 * a row layout only when no recycled view is given, sets each child's size, margins, typeface and
 * text size in code from AppUtils.scaleWidth values, and keeps the children in a holder stored as
 * the view's tag. Each call then binds the entry at that position. The binding sets a background
 * chosen by position band, an optional prize, the rank number, the name and an optional points
 * line. It also loads a profile picture by URI into a SimpleDraweeView and sets five level icons
 * whose opacity reflects the entry's level step.
 */
package com.solriren.cashenglish.main.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.model.RankEntry;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

import java.util.ArrayList;

public class RankListAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    /**
     * Set anew on each getView call to the holder of the row being bound; every row's own holder
     * is kept in its view's tag.
     */
    private RankListAdapter.TopRankerHolder holder = null;
    /**
     * This field and relativeParams are scratch params reused while a new row is built. A new
     * object is made before each assignment, so views never share one instance.
     */
    private LinearLayout.LayoutParams linearParams;
    private RelativeLayout.LayoutParams relativeParams;
    private AppState appState = AppState.getInstance();
    /**
     * Backs getCount and every binding. getView indexes it by position, so it must hold at least
     * as many entries as the last count the list was given.
     */
    private ArrayList<RankEntry> rankers;

    public RankListAdapter(Context c, ArrayList<RankEntry> rankers) {
        this.context = c;
        this.rankers = rankers;

        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return rankers.size();
    }

    public Object getItem(int position) {
        // Entries are read straight from rankers by position, so this always returns null.
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Without an inflater no row can be made, and the method returns null in place of a
            // view.
            if (this.inflater == null) return null;
            this.holder = new RankListAdapter.TopRankerHolder();

            convertView = this.inflater.inflate(R.layout.model_top_ranker_list, null);
            this.holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.main_layout);
            this.holder.profileLayout = (LinearLayout) convertView.findViewById(R.id.profile_layout);
            this.holder.levelLayout = (LinearLayout) convertView.findViewById(R.id.level_layout);
            this.holder.profileImgLayout = (LinearLayout) convertView.findViewById(R.id.profile_img_layout);
            this.holder.indexText = (TextView) convertView.findViewById(R.id.top_ranker_index_textview);
            this.holder.profileImg = (SimpleDraweeView) convertView.findViewById(R.id.top_ranker_profile_imgview);
            this.holder.nameText = (TextView) convertView.findViewById(R.id.top_ranker_name_textview);
            this.holder.ticketsText = (TextView) convertView.findViewById(R.id.top_ranker_tickets_textview);
            this.holder.prizeLayout = (LinearLayout) convertView.findViewById(R.id.prize_layout);
            this.holder.prizeIcon = (ImageView) convertView.findViewById(R.id.prize_icon_imgview);
            // The prize icon is hidden once when the row is created and never shown again here;
            // binding only changes the prize text and the visibility of its layout.
            this.holder.prizeIcon.setVisibility(View.GONE);
            this.holder.prizeText = (TextView) convertView.findViewById(R.id.top_ranker_prize_textview);

            // Five icons are filled in order from five layout ids, matching the five slots of the
            // holder's array.
            this.holder.levelIcons[0] = (ImageView) convertView.findViewById(R.id.top_ranker_level_icon0);
            this.holder.levelIcons[1] = (ImageView) convertView.findViewById(R.id.top_ranker_level_icon1);
            this.holder.levelIcons[2] = (ImageView) convertView.findViewById(R.id.top_ranker_level_icon2);
            this.holder.levelIcons[3] = (ImageView) convertView.findViewById(R.id.top_ranker_level_icon3);
            this.holder.levelIcons[4] = (ImageView) convertView.findViewById(R.id.top_ranker_level_icon4);


            relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT , AppUtils.scaleWidth(216));
            this.holder.mainLayout.setLayoutParams(relativeParams);

            linearParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            this.holder.profileLayout.setLayoutParams(linearParams);

            linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(230), LinearLayout.LayoutParams.WRAP_CONTENT);
            this.holder.profileImgLayout.setLayoutParams(linearParams);
            this.holder.profileImgLayout.setGravity(Gravity.CENTER);

            linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearParams.topMargin = AppUtils.scaleWidth(12);
            this.holder.levelLayout.setLayoutParams(linearParams);

            linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            this.holder.nameText.setLayoutParams(linearParams);
            this.holder.nameText.setTypeface(appState.typeface);
            this.holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(50));

            linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            this.holder.ticketsText.setLayoutParams(linearParams);
            this.holder.ticketsText.setTypeface(appState.typeface);
            this.holder.ticketsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(40));

            linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(130), LinearLayout.LayoutParams.WRAP_CONTENT);
            this.holder.indexText.setLayoutParams(linearParams);
            this.holder.indexText.setTypeface(appState.typeface);
            this.holder.indexText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(50));
            this.holder.indexText.setGravity(Gravity.CENTER);

            linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(108), AppUtils.scaleWidth(108));
            this.holder.profileImg.setLayoutParams(linearParams);
            // Rounds the picture's corners through the Fresco drawee hierarchy. The padding set
            // next insets the image inside its square box sized from scaleWidth(108).
            com.facebook.drawee.generic.RoundingParams roundingParams = com.facebook.drawee.generic.RoundingParams.fromCornersRadius(AppUtils.scaleWidth(8));
            this.holder.profileImg.getHierarchy().setRoundingParams(roundingParams);
            this.holder.profileImg.setPadding(AppUtils.scaleWidth(6), AppUtils.scaleWidth(6), AppUtils.scaleWidth(6), AppUtils.scaleWidth(6));

            linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(284), LinearLayout.LayoutParams.MATCH_PARENT);
            this.holder.prizeLayout.setLayoutParams(linearParams);


            linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(80), AppUtils.scaleWidth(80));
            linearParams.rightMargin = AppUtils.scaleWidth(18);
            this.holder.prizeIcon.setLayoutParams(linearParams);

            linearParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            this.holder.prizeText.setLayoutParams(linearParams);
            this.holder.prizeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(50));
            this.holder.prizeText.setTypeface(appState.typeface);

            // All level icons get the same square size. The loop is bounded by the array length,
            // so it stays in step with the holder.
            for (int i = 0; this.holder.levelIcons.length > i; ++i) {
                linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(34), AppUtils.scaleWidth(34));
                this.holder.levelIcons[i].setLayoutParams(linearParams);
            }
            convertView.setTag(this.holder);
        } else {
            this.holder = (RankListAdapter.TopRankerHolder) convertView.getTag();
        }

        // The background band depends on the zero-based position, not on the entry's rank.
        // Position 0 uses the first drawable, 1 to 9 the second, 10 to 49 the third, and 50 or
        // above the last; for example, position 9 falls in the second band and position 10 in the
        // third.
        if(position == 0) {
            this.holder.mainLayout.setBackgroundResource(R.drawable.leaderboard_top_ranker_row_bg_1);
        } else if(position > 0 && position < 10) {
            this.holder.mainLayout.setBackgroundResource(R.drawable.leaderboard_top_ranker_row_bg_2_10);
        } else if(position >= 10 && position < 50) {
            this.holder.mainLayout.setBackgroundResource(R.drawable.leaderboard_top_ranker_row_bg_11_50);
        } else {
            this.holder.mainLayout.setBackgroundResource(R.drawable.leaderboard_top_ranker_row_bg1_51_100);
        }


        // A zero prize hides the prize area with INVISIBLE, which keeps its width in the row. A
        // nonzero prize is turned into a string with + "", passed to formatNumberWithCommas and
        // prefixed with "$".
        if(rankers.get(position).getPrize() != 0) {
            this.holder.prizeText.setText("$" + AppUtils.formatNumberWithCommas(rankers.get(position).getPrize() + ""));
            this.holder.prizeLayout.setVisibility(View.VISIBLE);
        } else {
            this.holder.prizeLayout.setVisibility(View.INVISIBLE);
        }
        // The shown number comes from the entry's own rank field, not from its position.
        this.holder.indexText.setText(rankers.get(position).getRank() + "");
        this.holder.nameText.setText(rankers.get(position).getName());

        // Tickets
        if(rankers.get(position).getPoints() != 0) {
            // Unlike the prize, a zero points value uses GONE, so the line takes no space.
            // Otherwise Html.fromHtml builds a label and a value in two font colors.
            this.holder.ticketsText.setVisibility(View.VISIBLE);
            this.holder.ticketsText.setText(Html.fromHtml(
                    "<font color='#9d9d9d'>Points:</font> <font color='#717171'>" + rankers.get(position).getPoints() + "</font>"));
        } else {
            this.holder.ticketsText.setVisibility(View.GONE);
        }

        //Profile img
        this.holder.profileImg.setImageURI(Uri.parse(rankers.get(position).getProfileImageUrl()));


        // Level based on levelIcons(s)
        for (int i = 0; this.holder.levelIcons.length > i; ++i) {
            // The drawable is picked by integer division of the level by 5: levels 0 to 4 use
            // AppUtils.levelIcons[0], levels 5 to 9 use index 1, and level 12 uses index 2. All
            // five icons in a row show that same drawable, and level / 5 must stay within the
            // array's length.
            this.holder.levelIcons[i].setImageResource(AppUtils.levelIcons[rankers.get(position).getLevel() / 5]);
            // The first levelStep icons are opaque and the rest are faded to 0.25 alpha; both
            // branches set VISIBLE. For example, levelStep 3 gives 2 >= i for i from 0 to 2, so
            // icons 0 to 2 are full and icons 3 and 4 are faded; levelStep 0 fades all five.
            if(rankers.get(position).getLevelStep()-1 >= i) {
                this.holder.levelIcons[i].setVisibility(View.VISIBLE);
                this.holder.levelIcons[i].setAlpha(1.0f);
            } else {
                this.holder.levelIcons[i].setVisibility(View.VISIBLE);
                this.holder.levelIcons[i].setAlpha(0.25f);
            }
        }

        return convertView;
    }

    class TopRankerHolder {

        public LinearLayout mainLayout;
        public LinearLayout profileLayout;
        public LinearLayout profileImgLayout;
        public LinearLayout levelLayout;
        public LinearLayout prizeLayout;

        public TextView indexText;
        public SimpleDraweeView profileImg;
        public TextView nameText;
        public TextView ticketsText;
        public ImageView prizeIcon;
        public TextView prizeText;

        /**
         * Five slots, filled from the five level icon ids when the row is created.
         */
        public ImageView[] levelIcons = new ImageView[5];
    }
}
