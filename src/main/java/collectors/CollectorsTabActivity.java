/*
 * Shows two swipeable tabs, the first holding CollectorsFragment and the second
 * SharedCollectorsFragment, under a toolbar with an up arrow and a home menu. Every menu choice
 * closes this screen, and the home item first brings UserHomeActivity forward on its modules tab.
 */
package collectors;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.jaltetor.iqss.R;
import com.jaltetor.iqss.UserHomeActivity;

/** The parent's pick-up collectors: the own list and the ones other parents shared, as two tabs. */
public class CollectorsTabActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collectors_tab);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.collectors));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Only positions 0 and 1 occur because getCount returns 2; any position other than
                // 0 gets the shared list.
                return position == 0 ? new CollectorsFragment() : new SharedCollectorsFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.my_collectors : R.string.shared_with_me);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow and any other item skip this block and only close the screen with the
        // custom transition.
        if (item.getItemId() == R.id.homeMenu) {
            Intent intent = new Intent(this, UserHomeActivity.class);
            // CLEAR_TOP closes the activities above an existing UserHomeActivity in the task
            // instead of stacking another one; FRAGMENT carries the tab's resource id as a string.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(intent);
        }
        finish();
        overridePendingTransition(R.anim.in, R.anim.out);
        return true;
    }
}
