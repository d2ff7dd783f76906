/*
 * Hosts a two-tab pager of book and film lists, with a button that opens GaleonesObtain.
 * onCreateView inflates the layout and finds the views. onActivityCreated runs after it, fills the
 * pager and links the tabs to it, so the fields set in onCreateView are ready by then.
 */
package com.fennoria.hogwartsbooksv2.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.fennoria.hogwartsbooksv2.Adapters.SectionPagerAdapter;
import com.fennoria.hogwartsbooksv2.GaleonesObtain;
import com.fennoria.hogwartsbooksv2.R;

public class ContainerFragment extends Fragment {

    View myFragment;
    ViewPager viewPager;
    TabLayout tabLayout;
    FloatingActionButton fablibrosmoney;
    FirebaseAuth mAuth;
    private DatabaseReference mDatabaseReference;

    public ContainerFragment() {
        // constructor predeterminado
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field; the button, pager and tabs are found from it before it is returned.
        myFragment = inflater.inflate(R.layout.fragment_container, container, false);

        mAuth = FirebaseAuth.getInstance();
        mDatabaseReference = FirebaseDatabase.getInstance().getReference();

        fablibrosmoney = myFragment.findViewById(R.id.fablibrosmoney);
        // Each tap starts a new GaleonesObtain activity from this fragment's context.
        fablibrosmoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), GaleonesObtain.class));
            }
        });

        viewPager = myFragment.findViewById(R.id.viewPager);
        tabLayout = myFragment.findViewById(R.id.tabLayout);

        return myFragment;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must be set before setupWithViewPager, which builds one tab per page from
        // it.
        setUpViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
        // All three callbacks are empty, so tab changes do only what the pager link does.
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
        // The child fragment manager ties both pages to this fragment's lifecycle rather than the
        // activity's.
        SectionPagerAdapter adapter = new SectionPagerAdapter(getChildFragmentManager());
        // Page order is tab order: LibrosFragment first, then OrdenFragment under the title
        // Películas.
        adapter.addFragment(new LibrosFragment(), "Libros");
        adapter.addFragment(new OrdenFragment(), "Películas");
        viewPager.setAdapter(adapter);
    }

}
