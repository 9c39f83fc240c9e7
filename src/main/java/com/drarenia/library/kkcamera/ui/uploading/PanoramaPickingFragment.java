/*
 * Hosts the two-tab picker in a ViewPager2, with the system album at position 0 and the panorama
 * album at position 1. PanoramaPickingViewModel decides which tab opens, and the view is built
 * only once that value arrives; the current tab is written back when the view is destroyed. The
 * confirm menu action finalises the selection in the activity-scoped Uploading2ViewModel and
 * leaves the screen.
 */
package com.drarenia.library.kkcamera.ui.uploading;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.gyf.immersionbar.ImmersionBar;
import com.drarenia.library.kkcamera.R;
import com.drarenia.library.kkcamera.base.ButterFragment;
import com.drarenia.library.kkcamera.ui.main.Uploading2ViewModel;
import com.drarenia.library.kkcamera.utils.StatusBarUtils;
import com.fenmenex.library.appkit.adapter.FragmentViewPager2Adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 全景图片选择
 */
public class PanoramaPickingFragment extends ButterFragment {
    private MaterialToolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;

    private PanoramaPickingViewModel panoramaPickingViewModel;

    @Override
    protected int layoutResID() {
        return R.layout.kkcamera_fragment_panorama_picking;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        toolbar = view.findViewById(R.id.toolbar);
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);
    }

    @Override
    protected void initStatusBar() {
        StatusBarUtils.orderLight(ImmersionBar.with(this), toolbar);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fragment scope keeps the saved tab while the view is destroyed and recreated, for
        // example when returning from the back stack.
        panoramaPickingViewModel = new ViewModelProvider(this).get(PanoramaPickingViewModel.class);

        // setView runs each time this view is created and builds a fresh pager with new child
        // pages; when a tab is already saved, the value arrives at once.
        panoramaPickingViewModel.getTabPosition().observe(getViewLifecycleOwner(), tabPosition -> {
            setView(tabPosition);
        });
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.kkcamera_menu_panorama_picking, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_confirm) {
            Uploading2ViewModel viewModel = new ViewModelProvider(requireActivity()).get(Uploading2ViewModel.class);
            // Confirm commits the picks held in the shared model and then leaves by popping the
            // back stack.
            viewModel.confirmPanoramasPicking();
            getNavController().popBackStack();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Saves the current tab so that a recreated view opens on the same tab instead of running
        // the default check again. Before the pager is built no tab is decided yet.
        if (viewPager.getAdapter() != null) panoramaPickingViewModel.setTabPosition(viewPager.getCurrentItem());
    }

    private void setView(int tabPosition) {
        // The picker is locked to portrait each time it is built.
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initSupportActionBar(toolbar);

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(SystemAlbumPickingFragment.newInstance());
        fragments.add(PanoramaAlbumPickingFragment.newInstance());

        FragmentViewPager2Adapter adapter = new FragmentViewPager2Adapter(this);
        adapter.setFragments(fragments);
        viewPager.setAdapter(adapter);
        // Swiping is turned off, so only tab taps change the page.
        viewPager.setUserInputEnabled(false);

        // Labels follow the order in which the fragments were added; with two pages, only
        // positions 0 and 1 occur.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            if (position == 0) {
                tab.setText("系统相册");
            } else if (position == 1) {
                tab.setText("全景相册");
            } else {
                tab.setText("");
            }

        }).attach();

        // Set after the mediator is attached so the tab strip follows the selection; a tabPosition
        // of 1 opens on the panorama album.
        viewPager.setCurrentItem(tabPosition);
    }
}
