// Stand-in for Minecraft's AdvancementProgress: which criteria of an advancement a player has met.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AdvancementProgress {
    private final Set<String> criteria = new LinkedHashSet<>();
    private final Set<String> done = new LinkedHashSet<>();

    public void update(Set<String> criteria) {
        this.criteria.clear();
        this.criteria.addAll(criteria);
        done.retainAll(criteria);
    }

    /** Done when every criterion is met (an advancement without criteria never is). */
    public boolean isDone() {
        return !criteria.isEmpty() && done.containsAll(criteria);
    }

    public boolean hasProgress() {
        return !done.isEmpty();
    }

    public boolean grantProgress(String criterion) {
        return criteria.contains(criterion) && done.add(criterion);
    }

    public boolean revokeProgress(String criterion) {
        return done.remove(criterion);
    }

    public Iterable<String> getRemainingCriteria() {
        List<String> remaining = new ArrayList<>(criteria);
        remaining.removeAll(done);
        return remaining;
    }

    public Iterable<String> getCompletedCriteria() {
        return List.copyOf(done);
    }
}
