/*
 * A plain holder of public view references for a list row or screen section, with no logic of its
 * own. Code that inflates a layout is expected to assign these fields and read them back when the
 * same holder is reused.
 */
package com.cysaro.dronalite.Utils;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cysaro.dronalite.custom.ImageThumbLayout;

/**
 * There is no constructor and there are no methods, so every field stays null until outside code
 * sets it. Any given layout may fill only some of these fields, so a reader must not assume a
 * field is non-null unless that layout's binding code sets it.
 */
public class ViewHolder {

    public TextView tvPosition;
    public RelativeLayout layoutPlayer;
    public FrameLayout layoutFrame;
    public ImageView ivPlay;
    public ImageView ivCaption;
    /**
     * These five thumbnail slots use the app's own ImageThumbLayout type rather than a standard
     * widget, so code that fills them must use that type.
     */
    public ImageThumbLayout thumbFirst;
    public ImageThumbLayout thumbSecond;
    public ImageThumbLayout thumbThird;
    public ImageThumbLayout thumbLeft;
    public ImageThumbLayout thumbRight;
    public ImageView ivFirst;
    public ImageView ivBanner;
    public ProgressBar progressLoading;
    public SeekBar seekProgress;
    public View dividerTop;
    public View dividerBottom;
    public LinearLayout layoutLinear;
    public TextView tvTitle;
    public TextView tvSubtitle;
    public TextView tvDuration;
    public TextView tvFooterNote;
    public TextView tvLabelOne;
    public TextView tvLabelTwo;
    public TextView tvLabelThree;
    public TextView tvCaption;
    public TextView tvFirst;
    public TextView tvSecond;
    public TextView tvThird;
    public ImageView ivSecond;
    public ImageView ivThird;
    public ImageView ivIconLeft;
    public RelativeLayout layoutHeader;
    public RelativeLayout layoutContent;
    public RelativeLayout layoutFooter;
    public RelativeLayout layoutMiddle;
    public RelativeLayout layoutLower;
    public RelativeLayout layoutTop;
    public RelativeLayout layoutRowOne;
    public ImageView ivIconRight;
    public RelativeLayout layoutBack;
    public ImageView ivTrailing;
    public RelativeLayout layoutActions;
    public ImageView ivBadge;
    public RelativeLayout layoutSectionThree;
    public RelativeLayout layoutSectionTwo;
    public RelativeLayout layoutSectionOne;
    public RelativeLayout layoutRowThree;
    public View viewSpacer;
    public RelativeLayout layoutRowFour;
    public TextView tvFourth;
    public TextView tvFifth;
    public TextView tvSixth;
    public TextView tvSeventh;
    public TextView tvEighth;
    public TextView tvNinth;
    public TextView tvTenth;
    public RelativeLayout layoutEnd;
    public RelativeLayout layoutRowTwo;
    public RelativeLayout layoutExtraX;
    public RelativeLayout layoutExtraY;
    public RelativeLayout layoutExtraZ;
    public RelativeLayout layoutRowFive;
    public RelativeLayout layoutRowSix;
}
