package adapter;

import android.app.Activity;

import data.ProfileModel;

import java.util.ArrayList;

/**
 * Title/value rows of a student's emergency contacts: the same rows as ProfileAdapter.
 */
public class ProfileAdapterThree extends ProfileAdapter {

    public ProfileAdapterThree(Activity activity, ArrayList<ProfileModel> items, String auth_key) {
        super(activity, items, auth_key);
    }
}
