/*
 * Supplies the exam pager's pages. It creates first_fragment for position 0 and second_fragment
 * for position 1, and gives each an arguments Bundle carrying the academic year under the key that
 * first_fragment reads in onStart.
 */
package exams;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class page_adapter_exam extends FragmentStatePagerAdapter {
    /**
     * Returned as-is by getCount, while getItem has a fragment only for positions 0 and 1.
     */
    int mNumOfTabs;
    private final String academic_year_id;

    public page_adapter_exam(FragmentManager fm,  int mNumOfTabs, String academic_year_id) {
        super(fm);
        this.mNumOfTabs =mNumOfTabs;
        this.academic_year_id=academic_year_id;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                first_fragment tab3 = new first_fragment();
                Bundle args3 = new Bundle();
                args3.putString("academic_year_id", academic_year_id);
                tab3.setArguments(args3);
                return tab3;
            case 1:
                second_fragment tab2 = new second_fragment();
                Bundle args2 = new Bundle();
                args2.putString("academic_year_id", academic_year_id);
                tab2.setArguments(args2);
                return tab2;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
