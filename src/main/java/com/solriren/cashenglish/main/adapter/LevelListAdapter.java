/*
 * Builds one list row per entry of packageItem.getStages(), each showing a 1-based puzzle number
 * and a points value. getView inflates a row layout only when no recycled view is given, then
 * sizes and styles its children in code through AppUtils.scaleWidth and appState.typeface. It
 * keeps those children in a holder stored as the view's tag. On every call it restyles the row by
 * comparing its position with packageItem.getClearedStageCount(). A row tap is passed to the
 * hosting SelectLevelActivity, which receives the row layout with its id set to the position.
 */
package com.solriren.cashenglish.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.activity.SelectLevelActivity;
import com.solriren.cashenglish.main.model.PackageItem;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

public class LevelListAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    private AppState appState = AppState.getInstance();
    /**
     * Reassigned on every getView call to the holder of the row being bound. Each row's own holder
     * lives in that row view's tag, so this field only carries it within one call.
     */
    private LevelListAdapter.SelectLevelHolder holder = null;
    /**
     * Scratch params reused while a new row is set up. A fresh object is created for each child
     * before it is assigned, so no two views share one instance.
     */
    private LinearLayout.LayoutParams rowParams;
    /**
     * Source of both the row count and each row's points. getCount dereferences it directly, so a
     * null package fails on the first count.
     */
    private PackageItem packageItem = null;

    public LevelListAdapter(Context c, PackageItem packageItem) {
        this.context = c;
        this.inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.packageItem = packageItem;
    }

    @Override
    public int getCount() {
        return packageItem.getStages().size();
    }

    @Override
    public Object getItem(int position) {
        // Rows read their data straight from packageItem by position, so no item object is exposed
        // and this always returns null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A null convertView means there is no recycled row to reuse. Only in this branch is the
        // layout inflated and its children sized, styled and wired; a reused row skips straight to
        // the binding below.
        if (convertView == null) {
            this.holder = new LevelListAdapter.SelectLevelHolder();

            convertView = inflater.inflate(R.layout.model_select_level_list, null);
            this.holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.main_layout);
            this.holder.levelNameText = (TextView) convertView.findViewById(R.id.select_level_list_level_name_textview);
            this.holder.pointIcon = (ImageView) convertView.findViewById(R.id.select_level_list_point_icon);
            this.holder.pointText = (TextView) convertView.findViewById(R.id.select_level_list_point_textview);
            this.holder.arrowIcon = (ImageView) convertView.findViewById(R.id.select_level_list_arrow);


            // The row is a fixed-size box, with both sides taken from AppUtils.scaleWidth of fixed
            // design values and a small gap below it.
            rowParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(1154), AppUtils.scaleWidth(230));
            rowParams.bottomMargin = AppUtils.scaleWidth(10);
            this.holder.mainLayout.setLayoutParams(rowParams);

            rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rowParams.leftMargin = AppUtils.scaleWidth(45);
            rowParams.rightMargin = AppUtils.scaleWidth(50);
            this.holder.levelNameText.setLayoutParams(rowParams);
            this.holder.levelNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(68));
            this.holder.levelNameText.setTypeface(appState.typeface);
            this.holder.levelNameText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.color_black));



            rowParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(66), AppUtils.scaleWidth(63));
            rowParams.rightMargin = AppUtils.scaleWidth(15);
            this.holder.pointIcon.setLayoutParams(rowParams);

            // Width 0 with weight 1 lets the points text take whatever width the name, icon and
            // arrow leave over in the row.
            rowParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            rowParams.rightMargin = AppUtils.scaleWidth(45);
            this.holder.pointText.setLayoutParams(rowParams);
            this.holder.pointText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(68));
            this.holder.pointText.setTypeface(appState.typeface);
            this.holder.pointText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.color_black));


            rowParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(51), AppUtils.scaleWidth(48));
            rowParams.rightMargin = AppUtils.scaleWidth(75);
            this.holder.arrowIcon.setLayoutParams(rowParams);

            // The cast requires the adapter's context to be a SelectLevelActivity; any other
            // context throws ClassCastException on the first tap. The view passed on carries the
            // row position as its id, set in the binding below.
            this.holder.mainLayout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((SelectLevelActivity)context).onClickLevelBtn(v);
                        }
                    });

            convertView.setTag(this.holder);
        } else {
            this.holder = (LevelListAdapter.SelectLevelHolder) convertView.getTag();
        }

        // This is set on every bind, not only at creation, because a recycled row must report its
        // new position when tapped.
        this.holder.mainLayout.setId(position);
        // Example: position 0 shows "PUZZLE 1" and position 4 shows "PUZZLE 5".
        this.holder.levelNameText.setText("PUZZLE " + (position + 1));

        // Three exclusive states by position p and cleared count c: p == c, p < c and p > c. For
        // example, with c = 3, rows 0 to 2 take the second branch, row 3 the first and rows 4 and
        // up the last. Every branch sets the same colors, images, alphas, background and text, so
        // a recycled row keeps nothing from the position it showed before.
        if (this.packageItem.getClearedStageCount() == position) {
            this.holder.levelNameText.setTextColor(Color.BLACK);
            this.holder.pointText.setTextColor(0xFF4FCD5F);
            this.holder.pointIcon.setImageResource(R.drawable.point_icon_enable);
            this.holder.pointIcon.setAlpha(1.0f);
            this.holder.arrowIcon.setImageResource(R.drawable.move_right_icon_green);
            this.holder.arrowIcon.setAlpha(1.0f);
            this.holder.mainLayout.setBackgroundResource(R.drawable.select_level_row_bg);
            this.holder.pointText.setText(this.packageItem.getStages().get(position).getPoints() + "");
        } else if (this.packageItem.getClearedStageCount() > position) {
            this.holder.levelNameText.setTextColor(Color.BLACK);
            this.holder.pointText.setTextColor(0x32000000);
            this.holder.pointIcon.setImageResource(R.drawable.point_icon_enable);
            this.holder.pointIcon.setAlpha(1.0f);
            this.holder.arrowIcon.setImageResource(R.drawable.move_right_icon_gray);
            this.holder.arrowIcon.setAlpha(1.0f);
            this.holder.mainLayout.setBackgroundResource(R.drawable.select_level_row_bg);
            // Rows whose position is below the cleared count always show "0" instead of the
            // stage's points.
            this.holder.pointText.setText("0");
        } else {
            this.holder.levelNameText.setTextColor(0x32FFFFFF);
            this.holder.pointText.setTextColor(0x32FFFFFF);
            this.holder.pointIcon.setImageResource(R.drawable.point_icon_disable);
            this.holder.pointIcon.setAlpha(0.5f);
            this.holder.arrowIcon.setImageResource(R.drawable.crazycount_tutorial_skip_arrow);
            this.holder.arrowIcon.setAlpha(0.2f);
            this.holder.mainLayout.setBackgroundResource(R.drawable.select_level_row_bg_disable);
            this.holder.pointText.setText(this.packageItem.getStages().get(position).getPoints() + "");
        }
        return convertView;
    }

    class SelectLevelHolder {
        public LinearLayout mainLayout;

        public TextView levelNameText;

        public ImageView pointIcon;
        public TextView pointText;

        public ImageView arrowIcon;
    }
}
