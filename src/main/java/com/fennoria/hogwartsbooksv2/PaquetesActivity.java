/*
 * Hosts the package fragments in a ViewPager tied to a TabLayout. getTabs fills the pager adapter
 * inside a posted runnable and then attaches it. Pressing back closes the screen with a zoom
 * animation.
 */
package com.fennoria.hogwartsbooksv2;

import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.google.android.material.tabs.TabLayout;
import com.fennoria.hogwartsbooksv2.Adapters.SectionPagerAdapter;
import com.fennoria.hogwartsbooksv2.Fragments.Paquetes.GaleonesPackFragment;
import com.fennoria.hogwartsbooksv2.Fragments.Paquetes.PROPackFragment;
import com.fennoria.hogwartsbooksv2.Fragments.Paquetes.VIPPackFragment;

/**
 * Shows the PRO, VIP and galeones package pages as swipeable tabs.
 */
public class PaquetesActivity extends AppCompatActivity {

    TabLayout tabLayout;
    ViewPager viewPager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paquetes);

        //INICIOS
        viewPager = findViewById(R.id.viewPagerPaquetes);
        tabLayout = findViewById(R.id.tabLayoutPaquetes);
        getTabs();

    }

    public void getTabs(){

        final SectionPagerAdapter sectionPagerAdapter = new SectionPagerAdapter(getSupportFragmentManager());
        // The no-argument Handler posts to the current thread's looper, here the main thread, so
        // the fragments are added after onCreate returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // The order of addFragment sets the tab order: PRO first, then VIP, then galeones.
                sectionPagerAdapter.addFragment(PROPackFragment.getInstance(),"PRO");
                sectionPagerAdapter.addFragment(VIPPackFragment.getInstance(),"VIP");
                sectionPagerAdapter.addFragment(GaleonesPackFragment.getInstance(),"GALEONES");

                // The adapter is set only after all three fragments are added, so the pager sees
                // the complete list. setupWithViewPager then builds one tab per page from the
                // adapter's page titles.
                viewPager.setAdapter(sectionPagerAdapter);
                tabLayout.setupWithViewPager(viewPager);

            }
        });

    }

    @Override
    public void onBackPressed() {
        // finish comes first, so the zoom transition that Animatoo sets applies to this closing
        // activity.
        finish();
        Animatoo.animateZoom(PaquetesActivity.this);
    }
}
