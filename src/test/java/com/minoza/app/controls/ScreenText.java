/*
 * Gathers a screen's visible texts by walking the window's decor view depth first, with each
 * view's own texts ahead of its children's. join puts them one per line in tree order, so tests
 * can match them with regular expressions. own reads a TextView's text and the text fields of the
 * app's drawn controls, and add drops null or empty values.
 */
package com.minoza.app.controls;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Test helper: the texts a screen shows, from plain views and from the app's own drawn controls. */
public class ScreenText {

	public static List<String> of(Activity activity) {
		List<String> out = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	public static String join(Activity activity) {
		return String.join("\n", of(activity));
	}

	static void collect(View v, List<String> out) {
		// INVISIBLE and GONE views are skipped along with their whole subtree, so children of a
		// hidden parent never appear even when they are visible themselves.
		if (v.getVisibility() != View.VISIBLE)
			return;
		out.addAll(own(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** The texts the view itself shows, without its children's. */
	public static List<String> own(View v) {
		List<String> out = new ArrayList<String>();
		if (v instanceof TextView)
			add(out, ((TextView) v).getText());
		if (v instanceof ButtonHeader)
			add(out, ((ButtonHeader) v).mLabelText);
		if (v instanceof GradientButton)
			add(out, ((GradientButton) v).mText);
		if (v instanceof TreeViewGroup.DefaultHeaderView.HeaderView)
			add(out, ((TreeViewGroup.DefaultHeaderView.HeaderView) v).mLabel);
		// Gives the label, then details, then the right label, leaving out any that are empty; a
		// row with only "$19,335" set yields that one string.
		if (v instanceof TreeViewGroup.DefaultTreeItemView) {
			TreeViewGroup.DefaultTreeItemView item = (TreeViewGroup.DefaultTreeItemView) v;
			add(out, item.mLabel);
			add(out, item.mDetails);
			add(out, item.mRightLabel);
		}
		if (v instanceof TreeViewGroup.MultilineTreeItemView) {
			add(out, ((TreeViewGroup.MultilineTreeItemView) v).mLabel);
			add(out, ((TreeViewGroup.MultilineTreeItemView) v).mDetails);
		}
		return out;
	}

	/**
	 * Null or empty texts are skipped so unset fields leave no blank lines in join.
	 */
	static void add(List<String> out, CharSequence s) {
		if (s != null && s.length() > 0)
			out.add(s.toString());
	}
}
