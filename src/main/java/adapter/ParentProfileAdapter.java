/*
 * Supplies the two tabs of a parent's profile screen in a ViewPager: a profile tab and a children
 * tab. Each fragment receives the student id, module and type as arguments, and the children tab
 * also gets the batch id.
 */
package adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import fragments.ParentChildrenFragment;
import fragments.ParentProfileFragment;

public class ParentProfileAdapter  extends FragmentStatePagerAdapter {

    int mNumOfTabs;
    String student_id,module,type,batch_id;

    /**
     * The tab count comes from the caller. Positions above 1 return null from getItem, so only a
     * count of one or two gives every tab a fragment.
     */
    public ParentProfileAdapter(FragmentManager fm, int NumOfTabs, String student_id, String module, String type, String batch_id) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
        this.student_id = student_id;
        this.module = module;
        this.type = type;
        this.batch_id = batch_id;
    }

    @Override
    public Fragment getItem(int position) {

        // Values are passed as arguments rather than set on fields, so a FragmentStatePagerAdapter
        // that destroys and restores a fragment can give it the same values back.
        switch (position) {
            case 0:
                ParentProfileFragment tab1 = new ParentProfileFragment();
                Bundle bundle1 = new Bundle();
                bundle1.putString("student_id", student_id);
                bundle1.putString("module", module);
                bundle1.putString("type", type);
                tab1.setArguments(bundle1);
                return tab1;
            case 1:
                ParentChildrenFragment parentChildrenFragment = new ParentChildrenFragment();
                Bundle bundle2 = new Bundle();
                bundle2.putString("student_id", student_id);
                bundle2.putString("module", module);
                bundle2.putString("batch_id", batch_id);
                bundle2.putString("type", type);
                parentChildrenFragment.setArguments(bundle2);
                return parentChildrenFragment;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }


}
