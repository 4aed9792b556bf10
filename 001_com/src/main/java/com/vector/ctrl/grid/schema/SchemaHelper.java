/*
 * Static helpers that walk a column-group tree. getGroups flattens a group and all its descendants
 * into one list, and the other two methods build on that list, either to filter groups by level or
 * to gather the column indexes of a whole subtree.
 */
package com.vector.ctrl.grid.schema;

import com.vector.ctrl.grid.schema.internal.ColumnGroup;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public final class SchemaHelper {

	private SchemaHelper() {
		// Utility class
	}

	/**
	 * Iterative depth-first walk in which the start group comes first. Subgroups are pushed in
	 * list order, so the last subgroup of each group is visited before its siblings. The start
	 * group must not be null, since the first pop calls getSubGroups on it.
	 */
	public static List<ColumnGroup> getGroups(ColumnGroup startGroup) {
		Stack<ColumnGroup> stack = new Stack<ColumnGroup>();
		List<ColumnGroup> result = new LinkedList<ColumnGroup>();
		stack.push(startGroup);

		while (!stack.isEmpty()) {
			ColumnGroup group = stack.pop();
			result.add(group);

			for (ColumnGroup subgroup : group.getSubGroups()) {
				stack.push(subgroup);
			}
		}

		return result;
	}

	public static List<ColumnGroup> getGroupsOnLevel(ColumnGroup startGroup, int groupLevel) {
		List<ColumnGroup> allGroups = getGroups(startGroup);
		List<ColumnGroup> result = new LinkedList<ColumnGroup>();

		for (ColumnGroup group : allGroups) {
			if (group.getGroupLevel() == groupLevel) {
				result.add(group);
			}
		}

		return result;
	}

	public static int[] collectIndexes(ColumnGroup group) {
		List<Integer> indexes = new LinkedList<Integer>();

		for (ColumnGroup currentGroup : SchemaHelper.getGroups(group)) {
			for (IColumn<?> column : currentGroup.getGroupedColumns()) {
				indexes.add(column.getIndex());
			}
		}

		// Sorting makes the result ascending whatever the traversal order was; for example,
		// collected indexes 3, 0, 2 become [0, 2, 3].
		Collections.sort(indexes);
		int[] result = new int[indexes.size()];
		int i = 0;

		for (Integer sortedIndex : indexes) {
			result[i++] = sortedIndex;
		}

		return result;
	}

}
