/*
 * Hosts a two-tab screen, the panorama album and the camera photos, in a ViewPager2 whose tabs are
 * labelled through a TabLayoutMediator. The screen is locked to portrait. The selected tab index
 * is written into a fragment-scoped ManagementViewModel when the view is destroyed and read back
 * through its LiveData when the view is rebuilt, so returning to this fragment reopens the same
 * tab.
 */
package com.drarenia.library.kkcamera.ui.management;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.gyf.immersionbar.ImmersionBar;
import com.drarenia.library.kkcamera.R;
import com.drarenia.library.kkcamera.base.ButterFragment;
import com.drarenia.library.kkcamera.utils.StatusBarUtils;
import com.fenmenex.library.appkit.adapter.FragmentViewPager2Adapter;

import java.util.ArrayList;
import java.util.List;

public class ManagementFragment extends ButterFragment {
    private ManagementViewModel managementViewModel;

    private MaterialToolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;

    @Override
    protected int layoutResID() {
        return R.layout.kkcamera_fragment_management;
    }

    @Override
    protected void initView(View v) {
        super.initView(v);
        toolbar = v.findViewById(R.id.toolbar);
        tabLayout = v.findViewById(R.id.tabLayout);
        viewPager = v.findViewById(R.id.viewPager);
    }

    @Override
    protected void initStatusBar() {
        StatusBarUtils.orderLight(ImmersionBar.with(this), toolbar);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to this fragment rather than its view, so the ViewModel and the saved tab index
        // outlive a view being destroyed and recreated.
        managementViewModel = new ViewModelProvider(this).get(ManagementViewModel.class);

        setView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Saves the tab before the view goes away; setView reads it back the next time the view is
        // built.
        managementViewModel.setTabPosition(viewPager.getCurrentItem());
    }

    private void setView() {
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initSupportActionBar(toolbar);

        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(PanoramaAlbumManagementFragment.newInstance());
        fragmentList.add(CameraAlbumManagementFragment.newInstance());

        FragmentViewPager2Adapter adapter = new FragmentViewPager2Adapter(this);
        adapter.setFragments(fragmentList);
        viewPager.setAdapter(adapter);
        // Swiping is disabled, so pages change only by tapping a tab or by setCurrentItem.
        viewPager.setUserInputEnabled(false);

        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                // Positions match the order fragments were added to fragmentList above; any other
                // position gets an empty label.
                if (position == 0) {
                    tab.setText("全景相册");
                } else if (position == 1) {
                    tab.setText("相机照片");
                } else {
                    tab.setText("");
                }
            }
        }).attach();

        // restore the tab that was selected before the view was destroyed
        managementViewModel.getTabPosition().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // Runs with the saved index when the observer becomes active, after the adapter
                // and mediator are attached, so the pager can move to that page.
                viewPager.setCurrentItem(integer);
            }
        });
    }
}
