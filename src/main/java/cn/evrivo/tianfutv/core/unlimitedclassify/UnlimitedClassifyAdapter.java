package cn.evrivo.tianfutv.core.unlimitedclassify;

import android.content.Context;

import cn.evrivo.tianfutv.core.adapter.CommonAdapter;
import cn.evrivo.tianfutv.core.adapter.ViewHolder;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 不限级分类适配器基类
 * @param <T> 结点类型是泛型
 */

public abstract class UnlimitedClassifyAdapter<T> extends CommonAdapter<Node<T>> {

	public UnlimitedClassifyAdapter(Context context, List<Node<T>> dataModel, int layoutId, CommonSupport<Node<T>> commonSupport) {
		super(context, dataModel, layoutId, commonSupport);
	}
	@Override
	public abstract void convert(ViewHolder viewHolder, Node<T> model);


	/**
	 * 根据被单击位置的结点在可见结点集合中的索引，通过索引找到该结点，
	 * 根据该结点展开或收缩不可见的子孙结点，实现展开或收缩
	 * @param allNodeList 树结点完整集合
	 * @param visibleNodeList 可见结点集合
	 * @param clickPosition 单击位置
	 */
	public void expandOrCollapse(List<Node<T>> allNodeList, List<Node<T>> visibleNodeList, int clickPosition) {
		// clickPosition indexes the visible list, not allNodeList.
		Node<T> clickNode = visibleNodeList.get(clickPosition);
		// 取反操作
		if (clickNode != null && !clickNode.isLeaf()) {
			// Only non-leaf nodes toggle. The visible list is then rebuilt from the full list, so
			// hidden descendants appear or vanish together.
			clickNode.setIsExpand(!clickNode.isExpand());
			visibleNodeList.clear();
			visibleNodeList.addAll(TreeHelper.filterVisibleNodes(allNodeList));
			this.notifyDataSetChanged();// 刷新视图
		}
	}

	/**
	 * 点“+”号后给目标结点添加一个额外结点
	 * @param allNodeList 树结点完整集合
	 * @param visibleNodeList 可见结点集合
	 * @param clickPosition 单击位置
	 * @param extraNodeId extraNode的id
	 * @param extraNodeLabel extraNode的label
	 */
	public void addExtraNode(List<Node<T>> allNodeList, List<Node<T>> visibleNodeList, int clickPosition, int extraNodeId, T extraNodeLabel) {
		final Node<T> clickNode = visibleNodeList.get(clickPosition);
		Node<T> extraNode = new Node<>(extraNodeId, clickNode.getNodeId(), extraNodeLabel);
		extraNode.setParent(clickNode);
		List<Node<T>> nodeChildren = clickNode.getChildren();
		nodeChildren.add(extraNode);// 目标结点中加入额外结点（既extraNode的parent已经设置为目标结点了，再把extraNode加入目标结点，就把这两个结点连起来了）
		// 对nodeChildren按nodeId从小到大排序
		Collections.sort(nodeChildren, new Comparator<Node<T>>() {
			@Override
			public int compare(Node<T> lhs, Node<T> rhs) {
				return (lhs.getNodeId() > rhs.getNodeId()) ? 1 : ((lhs.getNodeId() < rhs.getNodeId()) ? -1 : 0);
			}
		});

		// Insert position: after clickNode and the branches of the children sorted before extraNode,
		// that is before the next child of clickNode or at the end of clickNode's branch.
		int position = allNodeList.indexOf(clickNode) + 1;
		int before = nodeChildren.indexOf(extraNode);
		while (position < allNodeList.size() && allNodeList.get(position).getLevel() > clickNode.getLevel()
				&& (allNodeList.get(position).getParent() != clickNode || before-- > 0)) {
			position++;
		}
		allNodeList.add(position, extraNode);// 在目标结点后加入extraNode的地方
		visibleNodeList.clear();
		visibleNodeList.addAll(TreeHelper.filterVisibleNodes(allNodeList));
		this.notifyDataSetChanged();// 刷新视图
	}
}
