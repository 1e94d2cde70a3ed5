/*
 * Lays out a board of ten tappable number cells over the game background and shows or hides words
 * in them as rounds change. createView places each cell at a fixed, staggered grid position and
 * must run before the other methods. setWords fills the board, collectCell empties one cell, and
 * updateWords refills hidden cells while replaying the chosen one; each of these posts its work so
 * it runs on the UI thread. A tap reports the cell's index to the hosting activity, which must be
 * a NumberGameActivity.
 */
package com.solriren.cashenglish.crazycount.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solriren.cashenglish.R;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;
import com.solriren.cashenglish.crazycount.activity.NumberGameActivity;

import java.util.ArrayList;

public class NumberBoardView {
    private RelativeLayout boardLayout;
    private AppState appState = AppState.getInstance();
    private RelativeLayout.LayoutParams params;
    private Context context;

    /**
     * Parallel arrays indexed by cell position 0 to 9: cells[i] holds buttons[i], and word lists
     * passed in use the same index.
     */
    private LinearLayout cells[]= new LinearLayout[10];
    private Button buttons[] = new Button[10];

    public NumberBoardView(Context context) {
        this.context = context;

    }

    public RelativeLayout createView() {
        params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        // The board starts below the 178-unit status bar.
        params.topMargin = AppUtils.scaleWidth(178);
        boardLayout = new RelativeLayout(context);
        boardLayout.setLayoutParams(params);

        int boardTopMargin = AppUtils.scaleWidth(440);
        // Grid slots in the middle column; they are raised by 190 units so that column sits about
        // half a row above its neighbours.
        int shiftedPositions[] = {1, 4, 7, 10};

        for (int i = 0; 10 > i; i++) {
            cells[i] = new LinearLayout(context);
            cells[i].setBackgroundResource(R.drawable.number_game_box_green);
            cells[i].setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            boardLayout.addView(cells[i]);

            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(330), AppUtils.scaleWidth(320));
            buttonParams.bottomMargin = AppUtils.scaleWidth(14);

            buttons[i] = new Button(context);
            buttons[i].setLayoutParams(buttonParams);
            buttons[i].setBackgroundColor(Color.TRANSPARENT);
            buttons[i].setTextColor(Color.WHITE);
            // The id equals the cell index, and onClick passes it to the activity to identify the
            // tapped word.
            buttons[i].setId(i);
            buttons[i].setTypeface(buttons[i].getTypeface(), Typeface.BOLD);
            buttons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((NumberGameActivity) context).onWordClicked(v.getId());
                }
            });
            cells[i].addView(buttons[i]);

            int pos = i;

            // Cell 9 moves to grid slot 10, the middle of the fourth row, leaving slot 9 empty so
            // the last cell is centred.
            if (i == 9) {
                pos = i + 1;
            }

            // Example for i = 4: slot 4 is column 1, row 1, so x = 88 + 320 = 408 and y = 372 -
            // 190 = 182, giving a top margin of 440 + 182 = 622 in scaled units.
            int spaceX = AppUtils.scaleWidth(88);
            spaceX += AppUtils.scaleWidth(320) * (pos % 3);

            int spaceY = AppUtils.scaleWidth(372) * (pos / 3);

            for (int j = 0; shiftedPositions.length > j; j++) {
                if (pos == shiftedPositions[j]) {
                    spaceY -= AppUtils.scaleWidth(190);
                }
            }

            params = new RelativeLayout.LayoutParams(AppUtils.scaleWidth(400), AppUtils.scaleWidth(372));
            params.leftMargin = spaceX;
            params.topMargin = boardTopMargin + spaceY;
            cells[i].setLayoutParams(params);
            // Every cell starts hidden until setWords reveals it.
            cells[i].setVisibility(View.INVISIBLE);
        }

        return boardLayout;
    }

    /**
     * cellWords is read by index, so it may hold at most ten entries; a null entry hides its cell
     * and cells past the list's end are left unchanged. A color of 0 picks the green box and any
     * other value picks the red one.
     */
    public void setWords(final ArrayList<String> cellWords, final int color) {
        boardLayout.post(new Runnable() {
            public void run() {
                for (int i = 0; cellWords.size() > i; i++) {
                    if (cellWords.get(i) != null) {
                        if (color == 0) {
                            cells[i].setBackgroundResource(R.drawable.number_game_box_green);
                        } else {
                            cells[i].setBackgroundResource(R.drawable.number_game_box_red);
                        }

                        setCellTextSize(i, cellWords.get(i).length());
                        cells[i].setVisibility(View.VISIBLE);
                        buttons[i].setText(cellWords.get(i));
                        playShowAnimation(i);
                    } else {
                        cells[i].setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Longer words get smaller text: a length of 4 or more uses 60, exactly 3 uses 80, and 0 to 2
     * use 140, so "15" gets 140 and "100" gets 80.
     */
    private void setCellTextSize(int pos, int textLength) {
        if (textLength >= 4) {
            buttons[pos].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
        } else if (textLength >= 3) {
            buttons[pos].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(80));
        } else {
            buttons[pos].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(140));
        }
    }

    public void collectCell(final int pos) {
        boardLayout.post(new Runnable() {
            public void run() {
                playHideAnimation(pos);
                // Marking the cell INVISIBLE right after its hide animation starts still lets the
                // parent draw the animation before the cell disappears.
                cells[pos].setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Only cells that are currently hidden get the new word and the show animation; visible cells
     * keep their text, and neither text size nor background changes here. The cell at selCellPos
     * keeps its visibility and plays the uncollected animation, while other null entries are
     * hidden.
     */
    public void updateWords(final int selCellPos, final ArrayList<String> cellWords) {
        boardLayout.post(new Runnable() {
            public void run() {
                for (int i = 0; cellWords.size() > i; i++) {
                    if (cellWords.get(i) != null && selCellPos != i) {
                        if (cells[i].getVisibility() == View.INVISIBLE) {
                            cells[i].setVisibility(View.VISIBLE);
                            buttons[i].setText(cellWords.get(i));
                            playShowAnimation(i);
                        }
                    } else if (selCellPos == i) {
                        showUncollectedCell(selCellPos);
                    } else {
                        cells[i].setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    public void playShowAnimation(int pos) {
        Animation showAnim = AnimationUtils.loadAnimation(context, R.anim.number_game_show_number);
        cells[pos].startAnimation(showAnim);
    }

    private void playHideAnimation(int pos) {
        Animation hideAnim = AnimationUtils.loadAnimation(context, R.anim.number_game_hide_number);
        cells[pos].startAnimation(hideAnim);
    }

    private void showUncollectedCell(int pos) {
        Animation showAnim = AnimationUtils.loadAnimation(context, R.anim.number_game_uncollected_number);
        cells[pos].startAnimation(showAnim);
    }

    /**
     * Runs directly, not posted, so it must be called on the UI thread; it hides every cell
     * without animation.
     */
    public void hideAll() {
        for (int i = 0; cells.length > i; i++) {
            cells[i].setVisibility(View.INVISIBLE);
        }
    }
}
