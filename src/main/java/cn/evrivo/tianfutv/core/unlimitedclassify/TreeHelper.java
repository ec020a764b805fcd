/*
 * Builds Node trees from annotated beans by reflection, lists the nodes depth first, and filters
 * that list down to the visible nodes. getSortedNodes links each node to the node whose id equals
 * its pid, then walks down from each root. filterVisibleNodes keeps the order it is given.
 */
package cn.evrivo.tianfutv.core.unlimitedclassify;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 把带@TreeNodeId、@TreeNodePid、@TreeNodeLabel注解的数据转成树结点，并筛选可见结点
 */
public class TreeHelper {

	/**
	 * 把数据转成结点，按树的先序排好
	 * @param defaultExpandLevel 层级小于它的结点默认展开
	 */
	@SuppressWarnings("unchecked")
	public static <B, T> List<Node<T>> getSortedNodes(List<B> datas, int defaultExpandLevel)
			throws IllegalAccessException {
		List<Node<T>> nodes = new ArrayList<>();
		for (B data : datas) {
			// id and pid are unboxed when the Node is built, so a bean without a @TreeNodeId or
			// @TreeNodePid field throws NullPointerException there.
			Integer id = null, pid = null;
			T label = null;
			// Only fields declared by the bean's own class are read, not inherited ones; getInt
			// needs an int-compatible field.
			for (Field field : data.getClass().getDeclaredFields()) {
				field.setAccessible(true);
				if (field.isAnnotationPresent(TreeNodeId.class)) {
					id = field.getInt(data);
				} else if (field.isAnnotationPresent(TreeNodePid.class)) {
					pid = field.getInt(data);
				} else if (field.isAnnotationPresent(TreeNodeLabel.class)) {
					label = (T) field.get(data);
				}
			}
			nodes.add(new Node<>(id, pid, label));
		}
		// Every pair of nodes is compared, so linking takes n² steps. A node whose pid matches no
		// id gets no parent and becomes a root.
		for (Node<T> child : nodes) {
			for (Node<T> parent : nodes) {
				if (child.getPid() == parent.getNodeId()) {
					child.setParent(parent);
					parent.getChildren().add(child);
				}
			}
		}
		List<Node<T>> sorted = new ArrayList<>();
		for (Node<T> node : nodes) {
			// Roots are visited in input order, and children in the order they were linked, which
			// is also input order.
			if (node.isRoot()) {
				addNode(sorted, node, defaultExpandLevel);
			}
		}
		return sorted;
	}

	private static <T> void addNode(List<Node<T>> sorted, Node<T> node, int defaultExpandLevel) {
		sorted.add(node);
		// A defaultExpandLevel of 1 expands only the roots, so their children show but
		// grandchildren do not; 0 expands nothing.
		if (node.getLevel() < defaultExpandLevel) {
			node.setIsExpand(true);
		}
		for (Node<T> child : node.getChildren()) {
			addNode(sorted, child, defaultExpandLevel);
		}
	}

	/**
	 * 从先序排好的结点中取出可见的结点
	 */
	public static <T> List<Node<T>> filterVisibleNodes(List<Node<T>> nodes) {
		List<Node<T>> visible = new ArrayList<>();
		for (Node<T> node : nodes) {
			if (node.isVisible()) {
				visible.add(node);
			}
		}
		return visible;
	}
}
