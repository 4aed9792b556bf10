/*
 * Shows a lazy tree over the flat element list of a TreeDataSource. expand inserts a row's
 * children right after it, and collapse removes the rows below it that are deeper than the row.
 * expandedParents stores the row indexes of expanded rows. After each insert or removal, the
 * indexes past the changed row are shifted so they still point at the same rows.
 */
package com.vector.ctrl.grid.tree.internal;

import com.vector.ctrl.grid.tree.TreeDataSource;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.nebula.widgets.nattable.tree.AbstractTreeRowModel;
import org.eclipse.nebula.widgets.nattable.tree.ITreeData;

public class TreeRowModel<T> extends AbstractTreeRowModel<T> {

	private final Set<Integer> expandedParents = new HashSet<>();

	private final ITreeData<T> treeData;
	private final TreeDataSource<T> dataSource;

	public TreeRowModel(ITreeData<T> treeData, TreeDataSource<T> dataSource) {
		super(treeData);
		this.treeData = treeData;
		this.dataSource = dataSource;
	}

	@Override
	public boolean isCollapsed(int index) {
		return !expandedParents.contains(index);
	}

	@Override
	public List<Integer> collapse(int parentIndex) {
		if (isCollapsed(parentIndex)) {
			return Collections.emptyList();
		}

		int parentDepth = treeData.getDepthOfData(parentIndex);
		int childrenCounter = 0;
		// Counts the run of following rows deeper than the parent, which are its loaded
		// descendants. For example, a parent at 2 followed by depths 2,3,3,2 has 2 descendants.
		for (int i = parentIndex + 1; i < dataSource.getElements().size() && treeData.getDepthOfData(i) > parentDepth; i++) {
			childrenCounter++;
		}
		List<Integer> childrenIndexes = createIndexList(parentIndex + 1, childrenCounter);

		expandedParents.remove(parentIndex);
		// Nested expanded rows are removed along with their rows, so they start collapsed if shown
		// again.
		expandedParents.removeAll(childrenIndexes);
		// Rows after the block move up. With a parent at 2 and 3 descendants, an expanded row at 7
		// becomes 4.
		shiftExpandedParents(parentIndex, -childrenCounter);

		Iterator<T> it = dataSource.getElements().iterator();
		int index = 0;
		while (it.hasNext()) {
			it.next();
			if (index > parentIndex	&& index <= (parentIndex + childrenCounter)) {
				it.remove();
			}
			index++;
		}
		return Collections.emptyList();
	}

	@Override
	public List<Integer> collapseAll() {
		// Every expanded parent is collapsed, top first, so loaded child rows are removed too.
		while (!expandedParents.isEmpty()) {
			// Each collapse removes that index from the set, so the loop ends.
			collapse(Collections.min(expandedParents));
		}
		return Collections.emptyList();
	}

	@Override
	public List<Integer> expand(int parentIndex) {
		if (!isCollapsed(parentIndex)) {
			return Collections.emptyList();
		}
		T parent = dataSource.getElements().get(parentIndex);
		List<T> children = dataSource.getChildren(parent);
		// For example, a parent at 2 with 3 children returns [3,4,5], and an expanded row at 4
		// moves to 7.
		dataSource.getElements().addAll(parentIndex + 1, children);
		shiftExpandedParents(parentIndex, children.size());
		expandedParents.add(parentIndex);
		return createIndexList(parentIndex + 1, children.size());
	}

	private void shiftExpandedParents(int afterIndex, int delta) {
		Set<Integer> shifted = new HashSet<>();
		for (Integer i : expandedParents) {
			shifted.add(i > afterIndex ? i + delta : i);
		}
		expandedParents.clear();
		expandedParents.addAll(shifted);
	}

	private List<Integer> createIndexList(int start, int length) {
		if (length == 0) {
			return Collections.emptyList();
		}
	
		// Gives the indexes start through start+length-1.
		return IntStream.range(start, start + length).boxed().collect(Collectors.toList());
	}

	@Override
	public List<Integer> expandToLevel(int parentIndex, int level) {
		return Collections.emptyList();
	}

	@Override
	public List<Integer> expandAll() {
		return Collections.emptyList();
	}

	@Override
	public List<Integer> expandToLevel(int level) {
		return Collections.emptyList();
	}

}
