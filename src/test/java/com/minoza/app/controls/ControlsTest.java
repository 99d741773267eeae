package com.minoza.app.controls;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.TextView;

import com.minoza.app.Jobs;
import com.minoza.app.R;
import com.minoza.app.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's own controls on inputs that no screen reaches yet, driven as the screens drive them. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

	/**
	 * One plain Activity per test; show() swaps its content.
	 */
	final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

	/** Lets the sync that the app starts on launch finish inside the test. */
	@After
	public void settle() throws Exception {
		Jobs.settle();
	}

	/** Shows the view as a screen's content and lets it lay out. */
	View show(View content) {
		mActivity.setContentView(content);
		// Runs the pending layout pass; before it, sizes and positions are still 0.
		shadowOf(Looper.getMainLooper()).idle();
		return content;
	}

	/** A canvas that keeps where the bottom (baseline plus descent) of each drawn text falls. */
	static class TextCanvas extends Canvas {
		/**
		 * Keyed by text: when a text is drawn twice, only its last bottom is kept.
		 */
		final Map<String, Float> mBottoms = new HashMap<String, Float>();

		TextCanvas() {
			// A Canvas needs a bitmap to draw into; 480 × 480 is larger than any control drawn
			// here.
			super(Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			// For example, a baseline at y = 30 with a descent of 7 gives 37, which must not pass
			// the view's height.
			mBottoms.put(text, y + paint.descent());
			super.drawText(text, x, y, paint);
		}
	}

	/** The colour grid is measured at zero width before it is laid out in a row, as wrapping parents do. */
	@Test
	public void colorSelectorMeasuresAtZeroWidth() {
		ColorSelectorView colors = new ColorSelectorView(mActivity);
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// Size 0 with UNSPECIFIED is how a wrapping parent asks for a child's natural size before
		// it has a width.
		colors.measure(unspecified, unspecified);
		assertEquals(0, colors.getMeasuredHeight());
	}

	/** The gallery's Exterior/Interior selector with its Interior segment replaced. */
	@Test
	public void replacedSegmentIsHighlightedAndReportsTaps() {
		final int[] clicked = { -1 };
		GradientSegmentButton segments = new GradientSegmentButton(mActivity, 0xFF333333,
				new int[] { R.string.label_exterior, R.string.label_interior }, Utils.scale(32));
		// The selection is set before the replacement, so the new button has to take over the
		// highlight.
		segments.setSelectedIndex(1);
		segments.setOnSegmentClickListener(new GradientSegmentButton.OnSegmentClickListener() {
			public void segmentClicked(GradientSegmentButton segment, int index) {
				clicked[0] = index;
			}
			public void onCreateSegmentContextMenu(GradientSegmentButton segment, int index, ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
			}
		});
		GradientButton interior = new GradientButton(mActivity, 0xFF333333, R.string.label_interior, Utils.scale(32));
		segments.replaceButton(interior, 1);
		assertTrue(interior.mHighlighted);
		interior.performClick();
		assertEquals(1, clicked[0]);
	}

	@Test
	public void labelItemIsTallEnoughForItsText() {
		LabelTreeItemView item = new LabelTreeItemView(mActivity);
		item.setLabel("No incentives");
		// A fixed width of 320 and no height limit, so the item picks its own height.
		item.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// No layout pass runs here, so the drawable gets the measured size by hand.
		item.mDrawable.setBounds(0, 0, 320, item.getMeasuredHeight());
		TextCanvas canvas = new TextCanvas();
		item.mDrawable.draw(canvas);
		assertTrue(canvas.mBottoms + " in " + item.getMeasuredHeight(), canvas.mBottoms.get("No incentives") <= item.getMeasuredHeight());
	}

	@Test
	public void collapsibleGroupHeaderDraws() {
		TreeViewGroup tree = new TreeViewGroup(mActivity);
		tree.setHeadersCollapsible(true);
		// The group needs an item, and commit() comes after the changes and before the tree is
		// shown.
		tree.getOrAddGroup("Specials", 1, "1").getItems().add(new TreeViewGroup.TreeItem(mActivity));
		tree.commit();
		show(tree);
		TextCanvas canvas = new TextCanvas();
		tree.getGroup(1).getHeaderView().draw(canvas);
		assertTrue(canvas.mBottoms.containsKey("Specials"));
	}

	@Test
	public void rightLabelWithoutLabelIsDrawnInItsRow() {
		TreeViewGroup tree = new TreeViewGroup(mActivity);
		TreeViewGroup.TreeItem item = new TreeViewGroup.TreeItem(mActivity);
		// Only a right label and no left label: the row's height must still hold this text.
		item.getDefaultView().setRightLabel("$19,335");
		tree.getGroup(TreeViewGroup.ItemGroup.ID_DEFAULT).getItems().add(item);
		tree.commit();
		show(tree);
		TextCanvas canvas = new TextCanvas();
		item.getView().draw(canvas);
		assertTrue(canvas.mBottoms + " in " + item.getView().getHeight(), canvas.mBottoms.get("$19,335") <= item.getView().getHeight());
	}

	/** As the incentives list does: its empty label shows until items come in; here the list also has a footer. */
	@Test
	public void footerFollowsItemsOnceEmptyViewIsGone() {
		TreeViewGroup tree = new TreeViewGroup(mActivity);
		TextView empty = new TextView(mActivity);
		empty.setText(R.string.label_no_incentives);
		TextView footer = new TextView(mActivity);
		footer.setText("Footer");
		tree.setEmptyView(empty);
		tree.setFooterView(footer);
		tree.commit();
		show(tree);
		// With no items, the empty view is laid out and takes up space.
		assertTrue(empty.getHeight() > 0);
		TreeViewGroup.TreeItem item = new TreeViewGroup.TreeItem(mActivity);
		item.getDefaultView().setLabel("Cash back");
		tree.getGroup(TreeViewGroup.ItemGroup.ID_DEFAULT).getItems().add(item);
		tree.commit();
		// A second commit followed by a layout pass brings in the new item and hides the empty
		// view.
		shadowOf(Looper.getMainLooper()).idle();
		// The footer sits right under the last item, leaving no gap where the empty view was.
		assertEquals(item.getView().getBottom(), footer.getTop());
	}
}
