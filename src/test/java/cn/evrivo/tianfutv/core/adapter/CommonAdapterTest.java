/*
 * Drives CommonAdapter.getView against a real ListView parent in two setups. In the first, one
 * fixed layout is used and a row is handed back as convertView for another position. In the
 * second, a CommonSupport chooses the layout and view type of each row. The convert callbacks read
 * the ViewHolder, so the tests can check that a reused holder is bound to its new position.
 */
package cn.evrivo.tianfutv.core.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonAdapterTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void oneLayoutFillsEachRowAndAReusedRowReportsItsNewPosition() {
		final List<Integer> positions = new ArrayList<>();
		List<String> data = new ArrayList<>(Arrays.asList("a", "b", "c"));
		CommonAdapter<String> adapter = new CommonAdapter<String>(context, data, android.R.layout.simple_list_item_1, null) {
			@Override
			public void convert(ViewHolder holder, String item) {
				((TextView) holder.getView(android.R.id.text1)).setText(item);
				// The assertion below expects 0 then 2, so a reused holder must report the
				// position it is bound for now, not the one it was created for.
				positions.add(holder.getPosition());
			}
		};
		ListView parent = new ListView(context);
		View row = adapter.getView(0, null, parent);
		assertEquals("a", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());

		// The list is changed before the row is reused, and the reused row must show "z", so the
		// item is read from the list at bind time.
		data.set(2, "z");
		View reused = adapter.getView(2, row, parent);
		assertSame(row, reused);
		assertEquals("z", ((TextView) reused.findViewById(android.R.id.text1)).getText().toString());
		assertEquals(Arrays.asList(0, 2), positions);
		// The row's tag holds its ViewHolder, which records the layout the row was inflated from.
		assertEquals(android.R.layout.simple_list_item_1, ((ViewHolder) reused.getTag()).getLayoutResId());
	}

	@Test
	public void aCommonSupportPicksTheLayoutOfEachRow() {
		List<String> data = Arrays.asList("title", "row");
		// The fixed layout is -1, so every row's layout comes from the CommonSupport.
		CommonAdapter<String> adapter = new CommonAdapter<String>(context, data, -1, new CommonAdapter.CommonSupport<String>() {
			@Override
			public int getLayoutId(int position, String item) {
				return position == 0 ? android.R.layout.simple_list_item_1 : android.R.layout.simple_list_item_2;
			}

			@Override
			public int getViewTypeCount() {
				return 2;
			}

			@Override
			public int getItemViewType(int position, String item) {
				return position == 0 ? 0 : 1;
			}
		}) {
			@Override
			public void convert(ViewHolder holder, String item) {
				((TextView) holder.getView(android.R.id.text1)).setText(item);
			}
		};
		ListView parent = new ListView(context);
		View title = adapter.getView(0, null, parent);
		View row = adapter.getView(1, title, parent);
		// Row 1 needs simple_list_item_2 but the offered convertView came from simple_list_item_1,
		// so a new row is expected.
		assertNotSame("a row of another layout is not reused", title, row);
		assertEquals(android.R.layout.simple_list_item_2, ((ViewHolder) row.getTag()).getLayoutResId());
		assertEquals("row", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		assertEquals(2, adapter.getViewTypeCount());
		assertEquals(1, adapter.getItemViewType(1));
	}
}
