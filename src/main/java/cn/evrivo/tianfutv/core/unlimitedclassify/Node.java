/*
 * Tree node holding an id, a parent id, a label, an expand flag and links to its parent and
 * children, which TreeHelper fills in. Level and visibility are not stored; each call works them
 * out by walking up the parent chain.
 */
package cn.evrivo.tianfutv.core.unlimitedclassify;

import java.util.ArrayList;
import java.util.List;

/**
 * 树结点
 * @param <T> 标签类型
 */
public class Node<T> {

	private int id;

	private int pid;

	private T label;

	private boolean isExpand = false;

	private Node<T> parent;

	private List<Node<T>> children = new ArrayList<>();

	public Node(int id, int pid, T label) {
		this.id = id;
		this.pid = pid;
		this.label = label;
	}

	public int getNodeId() {
		return id;
	}

	public int getPid() {
		return pid;
	}

	public T getLabel() {
		return label;
	}

	public Node<T> getParent() {
		return parent;
	}

	public void setParent(Node<T> parent) {
		this.parent = parent;
	}

	public List<Node<T>> getChildren() {
		return children;
	}

	public boolean isRoot() {
		return parent == null;
	}

	public boolean isLeaf() {
		return children.isEmpty();
	}

	public boolean isExpand() {
		return isExpand;
	}

	public void setIsExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}

	/**
	 * 层级，根结点为0，用于缩进
	 */
	public int getLevel() {
		// A root's child's child gets 0 + 1 + 1 = 2, and the cost grows with depth.
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	/**
	 * 所有祖先结点都展开时可见
	 */
	public boolean isVisible() {
		// A grandchild stays hidden when its grandparent is collapsed, even if its own parent is
		// expanded.
		return parent == null || (parent.isExpand() && parent.isVisible());
	}
}
