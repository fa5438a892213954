/*
 * Exercises custom views inside a Robolectric activity: validation in the phone, email and
 * password inputs, drag reordering in DynamicGridView, the load-more callback of QRefreshLayout,
 * and how SectionedBaseAdapter maps flat positions onto headers and rows. show() measures and lays
 * views out at fixed sizes so children have real positions for the touch and scroll checks.
 */
package com.music.app.weiget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.music.app.weiget.dynamicgrid.DynamicGridAdapterInterface;
import com.music.app.weiget.dynamicgrid.DynamicGridView;
import com.music.app.weiget.gridview.SectionedBaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private void show(View view, int width, int height) {
		// Measuring and laying out by hand gives the view its bounds and children at once, without
		// waiting for a frame.
		activity.setContentView(view, new ViewGroup.LayoutParams(width, height));
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
	}

	@Test
	public void inputViewsAcceptAndRefuseWhatTheyShould() {
		PhoneView phone = new PhoneView(activity, null);
		// Eleven digits pass, surrounding spaces are ignored, and a valid value leaves no error
		// shown.
		for (String good : new String[] { "13800000000", " 15912345678 ", "17712345678" }) {
			phone.setText(good);
			assertTrue(good, phone.isValid());
			assertNull(phone.getError());
		}
		// Rejected: a 12 prefix, ten digits, twelve digits and empty; each leaves the error text
		// set.
		for (String bad : new String[] { "12800000000", "1380000000", "138000000001", "" }) {
			phone.setText(bad);
			assertFalse(bad, phone.isValid());
			assertEquals("请输入正确的手机号", phone.getError().toString());
		}
		EmailView email = new EmailView(activity, null);
		email.setText("a.b@mail.example");
		assertTrue(email.isValid());
		// Needs text before the @, a dot in the domain part and no spaces.
		for (String bad : new String[] { "a.b", "a@b", "@mail.example", "a b@mail.example" }) {
			email.setText(bad);
			assertFalse(bad, email.isValid());
			assertEquals("请输入正确的邮箱地址", email.getError().toString());
		}
		PassWordView password = new PassWordView(activity, null);
		// Fails with its surrounding spaces, while six digits pass.
		password.setText(" 12345 ");
		assertFalse(password.isValid());
		password.setText("123456");
		assertTrue(password.isValid());
	}

	/**
	 * An ArrayAdapter over the test's own list, so the remove and insert in reorderItems show up
	 * in that list.
	 */
	private static class Grid extends ArrayAdapter<String> implements DynamicGridAdapterInterface {
		Grid(Activity activity, List<String> items) {
			super(activity, android.R.layout.simple_list_item_1, items);
		}

		public boolean canReorder(int position) {
			return true;
		}

		/**
		 * Removing first shifts later items left, so inserting at to lands the item at that final
		 * index: moving 0 to 4 in a..f gives b c d e a f.
		 */
		public void reorderItems(int from, int to) {
			String item = getItem(from);
			remove(item);
			insert(item, to);
		}

		/**
		 * Matches setNumColumns(3) in the test.
		 */
		public int getColumnCount() {
			return 3;
		}
	}

	private static MotionEvent touch(int action, View cell) {
		// A pointer at the centre of the given cell, using that cell's layout position within the
		// grid.
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
				cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f, 0);
	}

	@Test
	public void dynamicGridMovesTheItemToWhereItIsDropped() {
		DynamicGridView grid = new DynamicGridView(activity, null);
		grid.setNumColumns(3);
		List<String> items = new ArrayList<String>(Arrays.asList("a", "b", "c", "d", "e", "f"));
		Grid adapter = new Grid(activity, items);
		grid.setAdapter(adapter);
		show(grid, 300, 600);
		// With three columns the fifth child sits in the second row, middle column.
		View from = grid.getChildAt(0), to = grid.getChildAt(4);

		// Outside edit mode a move is ignored and the order stays as given.
		grid.onTouchEvent(touch(MotionEvent.ACTION_MOVE, to));
		assertEquals("a", adapter.getItem(0));

		// Edit mode picks up the item at position 0; moving over cell 4 and releasing drops it
		// there.
		grid.startEditMode(0);
		grid.onTouchEvent(touch(MotionEvent.ACTION_MOVE, to));
		grid.onTouchEvent(touch(MotionEvent.ACTION_UP, to));
		assertEquals(Arrays.asList("b", "c", "d", "e", "a", "f"), items);
		grid.stopEditMode();
		assertFalse(grid.isEditMode());
	}

	@Test
	public void refreshLayoutAsksForMoreAtTheEndOnlyWhenLoadMoreIsOn() {
		QRefreshLayout layout = new QRefreshLayout(activity, null);
		ListView list = new ListView(activity);
		List<String> rows = new ArrayList<String>();
		// Fifty rows overflow the 400-pixel height, so the list has a real end to scroll to.
		for (int i = 0; i < 50; i++) {
			rows.add("row " + i);
		}
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		layout.addView(list);
		final int[] asked = new int[1];
		layout.setOnLoadListener(new QRefreshLayout.OnLoadListener() {
			public void onLoad() {
				asked[0]++;
			}
		});
		show(layout, 300, 400);

		// With load more off, reaching the last row asks for nothing.
		layout.setLoadMore(false);
		list.setSelection(49);
		// Runs what the scroll posted to the main looper before the count is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, asked[0]);

		layout.setLoadMore(true);
		// At the top nothing is asked; reaching the end with load more on asks exactly once.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, asked[0]);
		list.setSelection(49);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, asked[0]);
	}

	@Test
	public void sectionedAdapterMapsListPositionsToSectionsAndRows() {
		// Section 1 is empty, to check that it still gets a header.
		final int[] sizes = { 2, 0, 1 };
		BaseAdapter adapter = new SectionedBaseAdapter() {
			public Object getItem(int section, int position) {
				return section + "-" + position;
			}

			public long getItemId(int section, int position) {
				return section * 10 + position;
			}

			public int getSectionCount() {
				return sizes.length;
			}

			public int getCountForSection(int section) {
				return sizes[section];
			}

			public View getItemView(int section, int position, View convertView, ViewGroup parent) {
				TextView view = new TextView(parent.getContext());
				view.setText("row " + section + "-" + position);
				return view;
			}

			public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
				TextView view = new TextView(parent.getContext());
				view.setText("header " + section);
				return view;
			}
		};
		// Three headers plus 2 + 0 + 1 rows give six positions.
		assertEquals(6, adapter.getCount());
		// Each header comes before its section's rows; the empty section 1 is only a header, at
		// position 3.
		String[] expected = { "header 0", "row 0-0", "row 0-1", "header 1", "header 2", "row 2-0" };
		FrameLayout parent = new FrameLayout(activity);
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], ((TextView) adapter.getView(i, null, parent)).getText().toString());
		}
		// Position 5 maps to section 2, row 0: item "2-0" and id 2 × 10 + 0 = 20.
		assertEquals("2-0", adapter.getItem(5));
		assertEquals(20, adapter.getItemId(5));
		// Position 3 is a header, so it can't be selected; rows and headers use separate view
		// types.
		assertFalse(adapter.isEnabled(3));
		assertEquals(2, adapter.getViewTypeCount());
	}
}
