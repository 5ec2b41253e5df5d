package menu_items;

import com.jaltetor.iqss.CommentsScreen;

/**
 * The complaints list opened from a student's or teacher's academic shortcuts (extras uid, Intent or
 * teacher_id): the same screen as CommentsScreen, holding fragments.SimpleFragment.
 */
public class complaint extends CommentsScreen {
}
