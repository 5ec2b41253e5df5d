/*
 * Supplies the pages of a teacher's profile pager: position 0 is TeacherProfileFragment and
 * position 1 is TeacherAcademicFragment. Each page receives teacher_id, module and type in its
 * argument Bundle, which also carries these values to a fragment that FragmentStatePagerAdapter
 * recreates.
 */
package adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import fragments.TeacherAcademicFragment;
import fragments.TeacherProfileFragment;

public class TeacherProfileAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;
    String teacher_id,module,type;
    public TeacherProfileAdapter(FragmentManager fm, int NumOfTabs,  String teacher_id, String module, String type) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
        this.teacher_id=teacher_id;
        this.module=module;
        this.type=type;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                TeacherProfileFragment tab2 = new TeacherProfileFragment();
                Bundle bundle = new Bundle();
                bundle.putString("teacher_id", teacher_id);
                bundle.putString("module",module);
                bundle.putString("type",type);
                tab2.setArguments(bundle);
                return tab2;
            case 1:
                TeacherAcademicFragment tab = new TeacherAcademicFragment();
                Bundle bundles = new Bundle();
                bundles.putString("teacher_id", teacher_id);
                bundles.putString("module",module);
                bundles.putString("type",type);
                tab.setArguments(bundles);
                return tab;
            // Positions past 1 give null, so the tab count passed to the constructor must not
            // exceed 2.
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
