/*
 * Feeds a ViewPager2 from a caller-supplied list of fragments, which the adapter keeps by
 * reference and edits in place on add and remove. Each change is followed by the matching notify
 * call, so the pager rebinds only the affected pages. Item ids come from each fragment's hashCode,
 * and containsItem checks the same value, so pages are tracked by fragment identity rather than by
 * position. A null list stands for an empty pager.
 */
package com.fenmenex.library.appkit.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public class FragmentViewPager2Adapter extends FragmentStateAdapter {

    /**
     * Null until setFragments is called; addFragment and removeFragment return false while it is
     * null.
     */
    private List<Fragment> fragments;

    public FragmentViewPager2Adapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    public FragmentViewPager2Adapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    public FragmentViewPager2Adapter(@NonNull Fragment fragment) {
        super(fragment);
    }

    @Override
    public Fragment createFragment(int position) {
        // Only reached for positions below getItemCount, so the list is non-null here.
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments == null ? 0 : fragments.size();
    }

    /**
     * Ids follow the fragment, not its position, so after a remove the pager shows the fragment
     * that moved up instead of keeping the removed one.
     */
    @Override
    public long getItemId(int position) {
        return fragments.get(position).hashCode();
    }

    @Override
    public boolean containsItem(long itemId) {
        // Must agree with getItemId so that pages still in the list are recognized.
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment.hashCode() == itemId) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    public boolean addFragment(Fragment fragment) {
        if (fragments != null && fragment != null) {
            boolean success = fragments.add(fragment);
            if (success) {
                notifyItemInserted(fragments.size() - 1);
            }

            return success;
        } else {
            return false;
        }
    }

    public boolean removeFragment(Fragment fragment) {
        if (fragments != null && fragment != null) {
            // The index is taken before removal because notifyItemRemoved needs the old position;
            // for example, removing the second of three fragments reports 1.
            int index = fragments.indexOf(fragment);
            if (index == -1) {
                return false;
            } else {
                boolean success = fragments.remove(fragment);
                if (success) {
                    notifyItemRemoved(index);
                }

                return success;
            }
        } else {
            return false;
        }
    }

    public void removeAll() {
        // Drops the reference rather than clearing the list, so the caller's list is left intact,
        // and addFragment fails until setFragments is called again.
        fragments = null;
        notifyDataSetChanged();
    }

    public List<Fragment> getFragments() {
        return fragments;
    }

    @Nullable
    public Fragment getItem(int position) {
        return fragments != null && position >= 0 && position < fragments.size() ? fragments.get(position) : null;
    }

}
