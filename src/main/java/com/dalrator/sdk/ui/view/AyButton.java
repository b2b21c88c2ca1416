/*
 * Both states are built from resource ids into a StateListDrawable and a ColorStateList, so one
 * call sets the background and text colours together.
 */
package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button whose background and text colour change while it is pressed.
 */
public class AyButton extends Button {

	public AyButton(Context context) {
		super(context);
	}

	public AyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBackGroundResource(int resId, int pressedTextColor, int textColor) {
		// Same drawable for both states, so pressing changes only the text colour.
		setBackGroundResource(resId, resId, pressedTextColor, textColor);
	}

	public void setBackGroundResource(int normalResId, int pressedResId, int pressedTextColor, int textColor) {
		// The pressed set is listed first because a state list uses its first match, and the empty
		// set matches every state.
		int[] pressed = new int[]{android.R.attr.state_pressed};
		StateListDrawable background = new StateListDrawable();
		background.addState(pressed, getResources().getDrawable(pressedResId));
		background.addState(new int[0], getResources().getDrawable(normalResId));
		setBackground(background);
		setTextColor(new ColorStateList(new int[][]{pressed, new int[0]},
				new int[]{pressedTextColor, textColor}));
	}
}
