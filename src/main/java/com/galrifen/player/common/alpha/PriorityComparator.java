/*
 * Orders tasks in ascending order of execute priority.
 */
package com.galrifen.player.common.alpha;

import java.util.Comparator;

public class PriorityComparator {

    public static Comparator<BaseTask> priorityComparator = new Comparator<BaseTask>() {
        @Override
        public int compare(BaseTask o1, BaseTask o2) {
            // Priorities 2 and 5 give -3, so the priority-2 task sorts first.
            return o1.getExecutePriority() - o2.getExecutePriority();
        }
    };
}
