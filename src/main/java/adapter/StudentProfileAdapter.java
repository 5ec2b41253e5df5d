/*
 * Supplies the pages of a tabbed student profile. Position 0 is a StudentProfileFragment and
 * position 1 a StudentAcademicFragment, and both get the same student_id, module, batch_id and
 * type as string arguments.
 */
package adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import fragments.StudentAcademicFragment;
import fragments.StudentProfileFragment;

public class StudentProfileAdapter extends FragmentStatePagerAdapter {

    int mNumOfTabs;
    String student_id,module,type,batch_id;



    public StudentProfileAdapter(FragmentManager supportFragmentManager, int mNumOfTabs, String student_id, String module, String type, String batch_id) {

        super(supportFragmentManager);
        this.mNumOfTabs = mNumOfTabs;
        this.student_id=student_id;
        this.module=module;
        this.type=type;
        this.batch_id=batch_id;

    }


    @Override
    public Fragment getItem(int position) {

        // Arguments go through setArguments so the fragment can read them again if the pager
        // recreates it from saved state. Any position other than 0 or 1 returns null.
        switch (position){

            case 0:
                StudentProfileFragment fragment1 = new StudentProfileFragment();

                Bundle bundle=new Bundle();
                bundle.putString("student_id", student_id );
                bundle.putString("module", module );
                bundle.putString("batch_id", batch_id );
                bundle.putString("type", type );

                fragment1.setArguments(bundle);

                return fragment1;


            case 1:
                StudentAcademicFragment fragment2 = new StudentAcademicFragment();

                Bundle bundle1=new Bundle();
                bundle1.putString("student_id", student_id );
                bundle1.putString("module", module );
                bundle1.putString("batch_id", batch_id );
                bundle1.putString("type", type );

                fragment2.setArguments(bundle1);

                return fragment2;

            default:
                return null;
        }
    }

    /**
     * The page count is whatever the caller passed in, while getItem builds fragments only for
     * positions 0 and 1.
     */
    @Override
    public int getCount() {
        return mNumOfTabs;
    }

}
