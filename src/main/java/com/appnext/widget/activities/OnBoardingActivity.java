/*
 * Runs a four-page first-run tutorial: welcome, location permission, usage access and thank you.
 * If the tutorialFinish flag is already stored, it goes straight to SettingsActivity. The Next
 * button drives the pager: on the location page it requests permissions on API 23 and up, on the
 * usage-access page it opens the security settings when access is missing, and on the last page it
 * posts a tracking call, logs an event and finishes. The permission result and the page-change
 * listener advance the pager, move the dot indicator and store tutorialFinish once the last page
 * is shown. Coming back from security settings with FROM_OPEN_SECURITY_SETTINGS jumps to the end.
 */
package com.appnext.widget.activities;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.appnext.tracking.AppnextTrack;
import com.appnext.widget.R;
import com.appnext.widget.WidgetUtils;
import com.appnext.widget.core.Event;
import com.appnext.widget.core.EventManager;
import com.appnext.widget.core.SharedPref;
import com.appnext.widget.core.Wrapper;
import com.appnext.widget.core.utils.EventUtils;
import com.appnext.widget.core.utils.UserEnableTaskssUtils;
import com.appnext.widget.views.ViewPagerWithoutPaging;
import com.appnext.widget.weather.WeatherProvider;

import java.util.ArrayList;

public class OnBoardingActivity extends android.support.v7.app.AppCompatActivity {


    /**
     * The adapter that provides a fragment for each onboarding page.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * Set only when this activity opened the usage-access settings; onPause checks it.
     */
    private AppOpsManager appOps;

    /**
     * View ids of the page-indicator dots, in page order; handleDots highlights the one at the
     * pager position.
     */
    private ArrayList<Integer> resources;

    /**
     * The view pager that hosts the onboarding pages.
     */
    private ViewPagerWithoutPaging mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);

        // Returns before setContentView, so an already finished tutorial never inflates its
        // layout.
        if (SharedPref.getInstance(this).getBoolean(getString(R.string.tutorialFinish), false)) {
            startActivity(new Intent(this, SettingsActivity.class));
            finish();
            return;
        } else {
            // The open event is sent only on a fresh launch, not on recreation or when coming back
            // from security settings.
            if (savedInstanceState == null && !getIntent().getBooleanExtra(UserEnableTaskssUtils.FROM_OPEN_SECURITY_SETTINGS, false)) {
                EventManager.getInstance(this.getApplicationContext()).sendEvent(
                        new Event("on boarding", 0,
                                "activity", "open"));
            }
        }

        setContentView(R.layout.activity_on_boarding);
        resources = new ArrayList<>();

        resources.clear();
        resources.add(R.id.dot1);
        resources.add(R.id.dot2);
        resources.add(R.id.dot3);
        resources.add(R.id.dot4);

        final Button nextButton = findViewById(R.id.next_button);

        // Create the adapter that will return a fragment for each of the pages.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean(UserEnableTaskssUtils.FROM_OPEN_SECURITY_SETTINGS)) {
            // The adapter has four pages, so ViewPager clamps 4 to index 3, the thank-you page,
            // and handleDots then highlights the fourth dot.
            mViewPager.setCurrentItem(4);
            handleDots(mViewPager.getCurrentItem());
            nextButton.setText(R.string.done);
            SharedPref.getInstance(this).putBoolean(getString(R.string.tutorialFinish), true);
        }

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Pager positions are section numbers minus one, so the location page is position
                // 1. On API 23 and up the pager advances later, in onRequestPermissionsResult;
                // below that, permissions are granted at install and it advances here.
                if (mViewPager.getCurrentItem() == PlaceholderFragment.LOCATION_PAGE - 1) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        UserEnableTaskssUtils.requestPermissions(OnBoardingActivity.this);
                    } else {
                        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                    }
                    return;
                }

                // Usage-access page, position 2. When access is missing, the settings screen opens
                // and the pager advances after 400 ms so the thank-you page is showing on return.
                if (mViewPager.getCurrentItem() == PlaceholderFragment.USAGE_ACCESS_PAGE - 1) {
                    if (!UserEnableTaskssUtils.hasUsageAccess(v.getContext())) {
                        appOps = WidgetUtils.openSecuritySettings(v.getContext(), OnBoardingActivity.class);
                        nextButton.setText(R.string.done);
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                            }
                        }, 400);
                        return;
                    } else {
                        // After this advance the position is 3, so the check below sees the last
                        // page and finishes in the same tap.
                        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                    }
                }

                // Position 3 plus one equals THANK_YOU_PAGE (4), so a tap on the last page ends
                // the tutorial; any other page just advances.
                if (mViewPager.getCurrentItem() + 1 == PlaceholderFragment.THANK_YOU_PAGE) {
                    AppnextTrack.postInstall(getApplicationContext(), "Finish_tut");
                    EventManager.getInstance(getApplicationContext()).sendEvent(
                            new Event("done button", "",
                                    "on boarding activity", "click"));
                    finish();
                } else {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                }
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Logs each page shown, with its zero-based position.
                EventManager.getInstance(getApplicationContext()).sendEvent(
                        new Event("on boarding", position,
                                "activity",
                                ""));
                Wrapper.log("onPageSelected " + position);
                handleDots(position);
                // Showing position 3 marks the tutorial finished, so the next launch goes straight
                // to settings.
                if (position == PlaceholderFragment.THANK_YOU_PAGE - 1) {
                    nextButton.setText(R.string.done);
                    SharedPref.getInstance(getApplicationContext()).putBoolean(getString(R.string.tutorialFinish), true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        try {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // Rechecks both permissions instead of reading grantResults; weather loading starts
            // only when both are granted, while the events report the coarse result alone.
            boolean coarsePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            boolean finePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            EventUtils.sendEvent(this, "Location permission", "Location permission granted", coarsePermission);
            if (coarsePermission && finePermission) {
                WeatherProvider.getInstance(OnBoardingActivity.this).init("locationPermission");
            }

            EventManager.getInstance(getApplicationContext()).sendEvent(
                    new Event("location permission", coarsePermission,
                            "on boarding activity", "click"));
            EventUtils.sendPropertyEvent(this, getString(R.string.location_permission_granted), coarsePermission);
            // Advances whether or not permission was granted, so a denial does not block the
            // tutorial.
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
        } catch (Throwable e) {
            Wrapper.logException(e);
        }
    }

    /**
     * Fills the dot at index and empties the rest; an index outside 0 to 3 leaves every dot empty.
     */
    private void handleDots(int index) {
        for (int i = 0; i < resources.size(); i++) {
            ImageView circle = findViewById(resources.get(i));
            if (i == index)
                circle.setImageResource(R.drawable.circle_1);
            else
                circle.setImageResource(R.drawable.circle_2);
        }
    }

    /**
     * An adapter that returns a fragment corresponding to
     * one of the onboarding pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Position 2, for example, gives section 3, which is USAGE_ACCESS_PAGE.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            // Return a PlaceholderFragment (defined as a static inner class below).
            return PlaceholderFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            // Show 4 total pages.
            return 4;
        }
    }

    /**
     * A fragment showing a single onboarding page.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        private Switch aSwitch;

        /**
         * Section numbers 1 to 4, in page order; the activity compares pager positions against
         * these minus one.
         */
        private static final int WELCOME_PAGE = 1;

        private static final int LOCATION_PAGE = WELCOME_PAGE + 1;

        private static final int USAGE_ACCESS_PAGE = LOCATION_PAGE + 1;

        private static final int THANK_YOU_PAGE = USAGE_ACCESS_PAGE + 1;

        private RelativeLayout usageRelative;

        /**
         * Section number read from the arguments in onCreateView; it selects the case of the
         * switch below.
         */
        int page;

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * The framework needs a public no-argument constructor to recreate the fragment.
         */
        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_on_boarding, container, false);
            page = getArguments().getInt(ARG_SECTION_NUMBER);

            ImageView imageView = rootView.findViewById(R.id.top_imageView);
            TextView textView1 = rootView.findViewById(R.id.description_textView);
            TextView textView2 = rootView.findViewById(R.id.top_textView);
            TextView textView3 = rootView.findViewById(R.id.bottom_textView);
            usageRelative = rootView.findViewById(R.id.usage_relative);

            // Every page shares one layout, and each case sets only the views that page changes.
            switch (page) {

                case WELCOME_PAGE:
                    imageView.setVisibility(View.INVISIBLE);
                    textView1.setText(R.string.welcome_text);
                    break;

                case LOCATION_PAGE:
                    textView2.setText(R.string.enable_location_and_storage_services);
                    imageView.setImageResource(R.drawable.location_icon);
                    imageView.setVisibility(View.VISIBLE);
                    textView3.setVisibility(View.INVISIBLE);
                    textView1.setText(R.string.enable_location_activity_text);
                    break;

                case USAGE_ACCESS_PAGE:
                    textView2.setText(R.string.enable_usage_access);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.gear_icon);
                    textView3.setVisibility(View.INVISIBLE);
                    usageRelative.setVisibility(View.VISIBLE);

                    aSwitch = rootView.findViewById(R.id.switch_selection);

                    // Toggle the demo switch once a second to illustrate the setting
                    Handler handler = new Handler();
                    // Callbacks run at 0, 1000, 2000, 3000 and 4000 ms, so the switch toggles five
                    // times and ends in the opposite state from where it started.
                    for (int i = 0; i < 5; i++) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (aSwitch != null) {
                                    aSwitch.toggle();
                                }
                            }
                        }, 1000 * i);
                    }

                    textView1.setText(R.string.Usage_access_activity_text);
                    break;

                case THANK_YOU_PAGE:
                    imageView.setImageResource(R.drawable.v_icon);
                    imageView.setVisibility(View.VISIBLE);
                    textView2.setText(R.string.thank_you);
                    textView3.setVisibility(View.INVISIBLE);
                    textView1.setText(R.string.start_experiencing_nappnext_assistant_today);
                    break;
            }

            return rootView;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Skipped unless the usage-access settings were opened from this activity instance.
        if (appOps != null) {
            appOps.stopWatchingMode(new AppOpsManager.OnOpChangedListener() {
                @Override
                public void onOpChanged(String op, String packageName) {
                }
            });
        }
    }
}
