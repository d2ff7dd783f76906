/*
 * Hosts a two-tab pager holding the VIP room list and the user list. onCreateView inflates the
 * layout and finds the pager and tabs. onActivityCreated runs after it and sets the adapter before
 * linking the tabs, because the tabs are built from the adapter's pages.
 */
package com.fennoria.hogwartsbooksv2.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fennoria.hogwartsbooksv2.Adapters.SectionPagerAdapter;
import com.fennoria.hogwartsbooksv2.R;

public class MembersContainerFragment extends Fragment {

    View myFragment;
    ViewPager viewPager;
    TabLayout tabLayout;

    public MembersContainerFragment() {
        // constructor predeterminado
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myFragment = inflater.inflate(R.layout.fragment_members_container, container, false);

        viewPager = myFragment.findViewById(R.id.viewPagerMembers);
        tabLayout = myFragment.findViewById(R.id.tabLayoutMembers);

        return myFragment;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setUpViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
        // All three callbacks are empty, so tab selection is handled by the pager link alone.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void setUpViewPager(ViewPager viewPager) {
        // The child fragment manager makes both pages belong to this fragment; tab order follows
        // the addFragment calls, so Sala VIP comes first.
        SectionPagerAdapter adapter = new SectionPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new MembersVIPFragment(), "Sala VIP");
        adapter.addFragment(new UsersFragment(), "Usuarios");
        viewPager.setAdapter(adapter);
    }

}
