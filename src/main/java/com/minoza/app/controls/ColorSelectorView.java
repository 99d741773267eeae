/*
 * Lays out a grid of fixed-size colour swatch buttons and tracks which colour is selected.
 * setColors replaces all swatches and selects the first colour; clicking a swatch makes its colour
 * the selection and informs the listener. onMeasure works out how many cells fit on a line and
 * stores that count, and onLayout then places the swatches row by row using it.
 */
package com.minoza.app.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.minoza.app.R;
import com.minoza.app.model.ModelColor;
import com.minoza.app.utils.Utils;

import java.util.Vector;

public class ColorSelectorView extends ViewGroup {
	
	public interface ColorListener {
		void colorSelected(ModelColor color);
	}
	
	ModelColor mSelection;
	ColorListener mListener;
	int mColorsPerLine;
	
	public ColorSelectorView(Context context) {
		super(context);
	}
	
	public class ColorView extends Button {
		ModelColor mColor;
		
		public ColorView(Context ctx, ModelColor color) {
			super(ctx);
			mColor = color;
			this.setBackgroundResource(R.drawable.empty_button);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			Rect r = new Rect(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
			// Insetting by 5 scaled units leaves the button background showing around the swatch.
			r.inset(Utils.scale(5), Utils.scale(5));
			Paint p = new Paint();
			// OR-ing in 0xFF000000 forces full opacity whatever alpha the model colour holds. The
			// same rectangle is then outlined in grey.
			p.setColor(0xFF000000 | mColor.getColor());
			p.setStyle(Paint.Style.FILL);
			canvas.drawRect(r, p);
			p.setStyle(Paint.Style.STROKE);
			p.setColor(0xFF666666);
			canvas.drawRect(r, p);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Every swatch is 70 by 45 scaled units, ignoring the given specs.
			setMeasuredDimension(Utils.scale(70), Utils.scale(45));
		}
	}
	
	public void setColors(Vector<ModelColor> colors) {
		this.removeAllViews();
		mSelection = null;
		for(final ModelColor color: colors) {
			// The first colour becomes the selection, so an empty vector leaves the selection
			// null.
			if (mSelection == null) mSelection = color;
			ColorView cv = new ColorView(this.getContext(), color);
			cv.setOnClickListener(new OnClickListener() { public void onClick(View v) {
				if (v instanceof ColorView) {
					mSelection = ((ColorView)v).mColor;
					if (mListener != null) mListener.colorSelected(mSelection);
				}
			}});
			addView(cv);
		}
	}
	
	public void setListener(ColorListener listener) {
		mListener = listener;
	}
	
	public ModelColor getSelectedColor() {
		return mSelection;
	}
	
	public void setSelectedColor(ModelColor color) {
		mSelection = color;
		// Only a redraw is requested; the swatches' drawing does not read the selection.
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int cw, ch, n;
		cw = ch = 100;
		n = 0;
		for(int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (v instanceof ColorView) {
				v.measure(widthMeasureSpec, heightMeasureSpec);
				n++;
				cw = v.getMeasuredWidth();
				ch = v.getMeasuredHeight();
			}
		}
		int w = MeasureSpec.getSize(widthMeasureSpec);
		// With no children, cw stays 100. A width under one cell still gets one cell per line.
		mColorsPerLine = Math.max(1, w / cw);
		// Ceiling division: 7 swatches at 3 per line gives (7 + 2) / 3 = 3 lines.
		int lines = (n + mColorsPerLine - 1) / mColorsPerLine;
		
		setMeasuredDimension(w, ch * lines);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int x, y, column;
		x = y = column = 0;
		int[] sizes = Utils.getSizeArray(getMeasuredWidth(), mColorsPerLine - 1);
		for(int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (v instanceof ColorView) {
				v.layout(x, y, x + v.getMeasuredWidth(), y + v.getMeasuredHeight());
				// After the last column x returns to 0 and y moves down one cell. Otherwise x
				// advances by this column's entry from sizes.
				if (column == mColorsPerLine - 1) { x = 0; y += v.getMeasuredHeight(); column = 0; }
				else { x += sizes[column]; ++column; }
			}
		}
	}

}
