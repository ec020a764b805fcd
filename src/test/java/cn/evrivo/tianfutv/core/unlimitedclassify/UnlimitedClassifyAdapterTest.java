/*
 * Builds a tree from Category objects through the TreeNodeId, TreeNodePid and TreeNodeLabel
 * annotations and shows its visible nodes in a ListView. It checks that item clicks routed to
 * expandOrCollapse open and close branches in the visible list. The full sorted list and the
 * visible list are shared by the click listener and the assertions, so each click builds on the
 * one before.
 */
package cn.evrivo.tianfutv.core.unlimitedclassify;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.evrivo.tianfutv.core.adapter.ViewHolder;

@RunWith(RobolectricTestRunner.class)
public class UnlimitedClassifyAdapterTest {

	/**
	 * The annotations mark which field is a node's id, its parent's id and its label; the two
	 * roots here use pid 0.
	 */
	static class Category {
		@TreeNodeId
		int id;
		@TreeNodePid
		int pid;
		@TreeNodeLabel
		String name;

		Category(int id, int pid, String name) {
			this.id = id;
			this.pid = pid;
			this.name = name;
		}
	}

	@Test
	public void aClickExpandsAndCollapsesANode() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Category 3 comes before its parent 2 in the input, so the assertions depend on
		// getSortedNodes placing children after their parents.
		final List<Node<String>> all = TreeHelper.getSortedNodes(Arrays.asList(
				new Category(1, 0, "音乐"), new Category(3, 2, "评书"), new Category(2, 0, "曲艺"),
				new Category(4, 3, "长篇"), new Category(5, 1, "流行")), 0);
		// A mutable copy, because expandOrCollapse changes the visible list in place.
		final List<Node<String>> visible = new ArrayList<>(TreeHelper.filterVisibleNodes(all));
		final UnlimitedClassifyAdapter<String> adapter = new UnlimitedClassifyAdapter<String>(context, visible,
				android.R.layout.simple_list_item_1, null) {
			@Override
			public void convert(ViewHolder holder, Node<String> node) {
				((TextView) holder.getView(android.R.id.text1)).setText(node.getLabel());
			}
		};
		ListView listView = new ListView(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.expandOrCollapse(all, visible, position);
			}
		});
		// At first only the two roots are visible.
		assertEquals(Arrays.asList("音乐", "曲艺"), labels(visible));

		// Clicking 曲艺 shows its child 评书 just after it.
		listView.performItemClick(null, 1, 1);
		assertEquals(Arrays.asList("音乐", "曲艺", "评书"), labels(visible));
		// Clicking 评书 at row 2 shows its own child 長篇 below it.
		listView.performItemClick(null, 2, 2);
		assertEquals(Arrays.asList("音乐", "曲艺", "评书", "长篇"), labels(visible));
		assertEquals(4, adapter.getCount());

		// Collapsing 曲艺 also hides its grandchild, and reopening it brings back 长篇, so 评书 stays
		// expanded while hidden.
		listView.performItemClick(null, 1, 1);
		assertEquals("collapsing hides the whole branch", Arrays.asList("音乐", "曲艺"), labels(visible));
		listView.performItemClick(null, 1, 1);
		assertEquals("the branch opens as it was", Arrays.asList("音乐", "曲艺", "评书", "长篇"), labels(visible));

		// The new node 相声 lands after the whole 评书 branch, not directly after 曲艺.
		adapter.addExtraNode(all, visible, 1, 6, "相声");
		assertEquals("an added node comes after its elder sibling's branch",
				Arrays.asList("音乐", "曲艺", "评书", "长篇", "相声"), labels(visible));
	}

	private static List<String> labels(List<Node<String>> nodes) {
		List<String> labels = new ArrayList<>();
		for (Node<String> node : nodes) {
			labels.add(node.getLabel());
		}
		return labels;
	}
}
