/*
 * Builds and animates the on-screen letter grid of the word-slide game. createBoard lays out one
 * TextView per letter inside a square RelativeLayout and keeps the caller's letters array, which
 * the other methods treat as the board's model. removeWord blanks a letter and hides its cell.
 * applyGravity then compacts each column downward in that array and calls animateFall for every
 * move, and the end callback of each fall copies the final letters back into the views.
 * selectWord, failWord and resetCellStyles only change how cells look or give feedback.
 */
package com.solriren.cashenglish.wordslide.ui;

import android.content.Context;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solriren.cashenglish.R;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

import java.lang.reflect.Array;

public class WordBoardView {
    private AppState appState = AppState.getInstance();

    /**
     * Rows and columns of the current letters, set by createBoard.
     */
    private int[] dimensions = new int[2];

    private int cellSize = 0;
    private int boardSize = 0;

    private RelativeLayout boardLayout;
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * Views indexed [row][column], matching letters; null until createBoard runs, so every other
     * method needs createBoard to be called first.
     */
    private TextView[][] cells;
    /**
     * The same array object passed to createBoard, not a copy, so removeWord and applyGravity also
     * change the caller's grid.
     */
    private String[][] letters;

    private Context context;

    public WordBoardView(Context context) {
        this.context = context;
    }

    public RelativeLayout createBoard(String[][] letters) {
        this.letters = letters;

        dimensions[0] = letters.length;
        dimensions[1] = letters[0].length;

        cells = (TextView[][]) Array.newInstance(TextView.class, new int[]{dimensions[0], dimensions[1]});

        // Side of the square board in pixels; the cell layout below divides this same length among
        // the rows.
        boardSize = AppUtils.scaleHeight(2208) - AppUtils.scaleWidth(1100); // 전체

        layoutParams = new RelativeLayout.LayoutParams(boardSize, boardSize);

        boardLayout = new RelativeLayout(context);
        boardLayout.setClipChildren(false);
        boardLayout.setLayoutParams(layoutParams);

        if (dimensions[0] < 7) {   //  6*6 이하일때
            // Cell side is the board length minus the gaps between rows, shared evenly by the row
            // count. Example: a 1000 px board, 20 px gap and 5 rows give (1000 - 4*20) / 5 = 184
            // px. Both branches compute the same value.
            cellSize = (AppUtils.scaleHeight(2208) - AppUtils.scaleWidth(1100) - (dimensions[0] - 1) * AppUtils.scaleWidth(20)) / dimensions[0];
        } else {
            cellSize = (AppUtils.scaleHeight(2208) - AppUtils.scaleWidth(1100) - (dimensions[0] - 1) * AppUtils.scaleWidth(20)) / dimensions[0];
        }


        for (int row = 0; cells.length > row; ++row) {
            for (int col = 0; cells[row].length > col; ++col) {
                layoutParams = new RelativeLayout.LayoutParams(cellSize, cellSize);
                if (col == 0) {
                    layoutParams.leftMargin = cellSize * col;
                } else {
                    if (dimensions[0] < 7) {
                        // Each cell is offset by one cell plus one gap per earlier column; with
                        // 184 px cells and 20 px gaps, column 2 starts at 2*184 + 2*20 = 408 px,
                        // while column 0 gets margin 0.
                        layoutParams.leftMargin = (cellSize * col) + (AppUtils.scaleWidth(20) * col);
                    } else {
                        layoutParams.leftMargin = (cellSize * col) + (AppUtils.scaleWidth(20) * col);
                    }
                }
                if (row == 0) {
                    layoutParams.topMargin = cellSize * row;
                } else {
                    if (dimensions[0] < 7) {
                        layoutParams.topMargin = (cellSize * row) + (AppUtils.scaleWidth(20) * row);
                    } else {
                        layoutParams.topMargin = (cellSize * row) + (AppUtils.scaleWidth(20) * row);
                    }
                }

                cells[row][col] = new TextView(context);
                cells[row][col].setLayoutParams(layoutParams);
                cells[row][col].setPadding(0, 0, 0, 0);
                cells[row][col].setGravity(Gravity.CENTER);
                cells[row][col].setBackgroundColor(0xffffffff);
                // Text size is half the cell side in raw pixels, so it scales with the cell rather
                // than with the user's font setting.
                cells[row][col].setTextSize(TypedValue.COMPLEX_UNIT_PX, cellSize * 0.5f);
                cells[row][col].setTypeface(appState.typeface);
                cells[row][col].setTextColor(0xff444444);
                cells[row][col].setBackgroundResource(R.drawable.puzzle_game_word_bg);
                // Replaces the zero padding set above, leaving a small inset at the bottom.
                cells[row][col].setPadding(0, 0, 0, AppUtils.scaleWidth(10));

                boardLayout.addView(cells[row][col]);
                // The letter shown comes from the shared letters array at build time.
                cells[row][col].setText(this.letters[row][col]);
            }
        }

        return boardLayout;
    }

    public void removeWord(int row, int column) {
        // Hidden cells are already removed, so repeat calls leave them alone; clearing the letter
        // to "" is what isEmpty and applyGravity later read as a gap.
        if (cells[row][column].getVisibility() != View.INVISIBLE) {
            letters[row][column] = "";

            Animation anim = AnimationUtils.loadAnimation(context, R.anim.game_remove_word);
            cells[row][column].startAnimation(anim);

            cells[row][column].setVisibility(View.INVISIBLE);
        }
    }

    public void failWord(int row, int column) {
        if (cells[row][column].getVisibility() != View.INVISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.game_fail_word);
            cells[row][column].startAnimation(anim);

            // Vibrates for 100 ms as failure feedback alongside the fail animation.
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(100L);
        }
    }

    public void selectWord(int row, int column) {
        if (cells[row][column].getVisibility() != View.INVISIBLE) {
            // Marks a visible cell with the highlight background and white text; resetCellStyles
            // restores both.
            cells[row][column].setBackgroundResource(R.drawable.puzzle_game_word_bg_seleted);

            Animation anim = AnimationUtils.loadAnimation(context, R.anim.game_selected_word);
            cells[row][column].startAnimation(anim);

            cells[row][column].setTextColor(0xffffffff);
        }
    }

    public void resetCellStyles() {
        // Runs over all cells, hidden ones included, restoring the normal background and text
        // colour.
        for (int row = 0; cells.length > row; ++row) {
            for (int col = 0; cells[row].length > col; ++col) {
                cells[row][col].setBackgroundResource(R.drawable.puzzle_game_word_bg);
                cells[row][col].setTextColor(0xff444444);
            }
        }
    }

    public void playShowAnimation() {
        for (int row = 0; cells.length > row; ++row) {
            for (int col = 0; cells[row].length > col; ++col) {
                Animation anim = AnimationUtils.loadAnimation(context, R.anim.game_show_word);
                cells[row][col].startAnimation(anim);
            }
        }
    }

    public void removeFromParent() {
        // The board must sit in a RelativeLayout; another parent type makes the cast fail, and a
        // board never added has a null parent.
        RelativeLayout parent = (RelativeLayout) boardLayout.getParent();
        parent.removeView(boardLayout);
    }

    public void applyGravity() {
        try {
            for (int i = letters.length - 1; i >= 0; i--) {
                for (int j = letters[i].length - 1; j >= 0; j--) {
                    // Same downward compaction as the solver's settle, with column i scanned from
                    // bottom row j upward, but each move also animates the view from row k to row
                    // j. The letters array is updated at once, so when the animations end they
                    // read the final grid.
                    if (letters[j][i].equals("") && j > 0) {
                        for (int k = j; k >= 0; k--) {
                            if (!letters[k][i].equals("")) {
                                letters[j][i] = letters[k][i];
                                letters[k][i] = "";
                                animateFall(i, k, j);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Slides the view from row from down to row towards, then swaps text and visibility so the
     * moved letter shows at towards and from is hidden, unless another letter has fallen into it.
     */
    public void animateFall(int column, int from, int towards) {
        // The distance is in whole cell heights of the moving view; a letter falling from row 1 to
        // row 3 with 184 px cells travels 368 px.
        int cellHeight = cells[from][column].getHeight();
        TranslateAnimation translateAnimation = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f,
                TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, (towards - from) * cellHeight
        );
        // The slide waits 200 ms, then runs for 200 ms.
        translateAnimation.setDuration(200L);
        translateAnimation.setStartOffset(200L);
        cells[from][column].startAnimation(translateAnimation);

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The translation does not move the view itself, which returns to its place
                // afterwards; the letter appears lower only because text and visibility are copied
                // here from letters.
                cells[towards][column].setText(letters[towards][column]);
                cells[towards][column].setVisibility(View.VISIBLE);
                cells[from][column].setText(letters[from][column]);
                cells[from][column].setVisibility(letters[from][column].equals("") ? View.INVISIBLE : View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * True for a removed cell or for one vacated by a fall.
     */
    public boolean isEmpty(int row, int column) {
        return letters[row][column].equals("");
    }

    public int getBoardSize() {
        return boardSize;
    }

    public int getCellSize() {
        return cellSize;
    }
}
