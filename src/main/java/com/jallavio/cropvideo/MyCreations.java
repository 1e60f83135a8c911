/*
 * Shows a ViewPager whose pages come from TabPagerAdapter, and setupWithViewPager gives the
 * TabLayout one tab per page, keeping the selected tab and page in step.
 */
package com.jallavio.cropvideo;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * The files each tool made, one tab a tool, as TabPagerAdapter lists them.
 */
public class MyCreations extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creations);
        ViewPager pager = findViewById(R.id.viewpager);
        pager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), this));
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
    }
}
