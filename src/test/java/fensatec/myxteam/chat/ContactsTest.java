/*
 * Drives contact requests, email invites and favourites against the stub server. Requests are
 * planted straight in ApiServer.store, the screens are opened, and row buttons and menu items are
 * clicked. Outcomes are read back from the store, broadcast intents, toasts and the favourites
 * file. Each test seeds the store, opens the screen, then waits for the asynchronous result before
 * asserting. The helpers lock on ApiServer.store for their reads and writes.
 */
package fensatec.myxteam.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import androidx.fragment.app.Fragment;
import fensatec.myxteam.activities.MH25_Fragment_4;
import fensatec.myxteam.activities.MH25_Main_Activity;
import fensatec.myxteam.objects.project.ProjectMemberModel;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.teamwork.R;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.server.ApiServer;
import stubs.server.Store;

/** Job 81: contact requests answered in the Notifications tab; invite by email and favourites in the chat hub. */
public class ContactsTest extends ChatCase {

    /**
     * Adds a pending request from one user to another straight to the store, without going through
     * the app.
     */
    private static void request(UserModel from, UserModel to) {
        synchronized (ApiServer.store) {
            Store.Contact c = new Store.Contact();
            c.FromId = from.getUserId();
            c.ToId = to.getUserId();
            ApiServer.store.contacts.add(c);
        }
    }

    /**
     * The tests query with ann first even for requests stored from bob, so the lookup matches
     * either direction. It comes back null once a request is refused or withdrawn.
     */
    private static Store.Contact contact(UserModel a, UserModel b) {
        synchronized (ApiServer.store) {
            return ApiServer.store.contact(a.getUserId(), b.getUserId());
        }
    }

    /**
     * Scans every adapter position for the user's item and builds a fresh row view (null
     * convertView), so its buttons can be clicked whatever the list order. If nothing matches, the
     * test fails with the id.
     */
    private static View row(ListView list, long userId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ProjectMemberModel) list.getAdapter().getItem(i)).getUserId() == userId) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no row for " + userId);
    }

    /** The contact requests list of the main screen's Notifications tab. */
    private ListView openRequests() {
        MH25_Main_Activity main = open(MH25_Main_Activity.class, new Intent());
        View tab = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            tab = f instanceof MH25_Fragment_4 ? f.getView() : tab;
        }
        return tab.findViewById(R.id.listView0);
    }

    @Test
    public void notificationsTabAcceptsOneContactRequestAndRefusesAnother() throws Exception {
        request(bob, ann);
        request(cat, ann);
        ListView requests = openRequests();
        // Both rows must load before a click, or row() finds nothing.
        waitFor(() -> requests.getAdapter().getCount() == 2);
        // btn2 accepts: the stored contact becomes accepted, an ACTION_ADD_CONTACT broadcast
        // carries bob's member model, and bob's row leaves, so one row remains.
        row(requests, bob.getUserId()).findViewById(R.id.btn2).performClick();
        waitFor(() -> contact(ann, bob).IsAccept);
        waitFor(() -> shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> "ACTION_ADD_CONTACT".equals(i.getAction())
                && ((ProjectMemberModel) i.getSerializableExtra("PROJECT_MEMBER_MODEL")).getUserId() == bob.getUserId()));
        waitFor(() -> requests.getAdapter().getCount() == 1);
        // btn1 refuses: the stored request is deleted rather than flagged, so the lookup returns
        // null, and the emptied list is hidden.
        row(requests, cat.getUserId()).findViewById(R.id.btn1).performClick();
        waitFor(() -> contact(ann, cat) == null);
        waitFor(() -> requests.getAdapter().getCount() == 0);
        assertEquals(View.GONE, requests.getVisibility());
    }

    @Test
    public void acceptingARequestWithdrawnMeanwhileKeepsItsRowAndAddsNoContact() throws Exception {
        request(bob, ann);
        ListView requests = openRequests();
        waitFor(() -> requests.getAdapter().getCount() == 1);
        synchronized (ApiServer.store) {
            ApiServer.store.contacts.remove(contact(ann, bob));
        }
        row(requests, bob.getUserId()).findViewById(R.id.btn2).performClick();
        // Nothing should change, so the test lets pending work settle instead of waiting for a
        // condition. It then checks that the row stayed and that no contact broadcast went out.
        settle();
        assertEquals(1, requests.getAdapter().getCount());
        assertFalse(shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> "ACTION_ADD_CONTACT".equals(i.getAction())));
    }

    @Test
    public void inviteByEmailFromTheHubShowsTheServersRefusalOrSendsTheRequest() throws Exception {
        // befriend leaves one stored contact record, and the refused invite must keep the count at
        // one.
        befriend(ann, bob);
        MH19_Chat_Tabs_Activity hub = openHub(new Intent());
        for (String email : new String[]{"nobody@example.com", "cat@example.com"}) {
            shadowOf(hub).clickMenuItem(R.id.action_add_member_chat);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.editText1)).setText(email);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            if (email.startsWith("nobody")) {
                waitFor(() -> "No other account uses this email.".equals(ShadowToast.getTextOfLatestToast()));
                assertEquals(1, ApiServer.store.contacts.size());
            }
        }
        // The known address yields a request sent by ann and not yet accepted.
        waitFor(() -> contact(ann, cat) != null);
        assertFalse(contact(ann, cat).IsAccept);
        assertEquals(ann.getUserId(), contact(ann, cat).FromId);
        // After the invite the hub switches to the contacts tab, with cat listed first.
        waitFor(() -> hub.mViewPager.getCurrentItem() == MH19_Chat_Tabs_Activity.TAB_USER);
        ListView users = tab(hub, MH19_Chat_Tabs_Activity.UserFragment.class).findViewById(R.id.listView1);
        settle();
        assertEquals(cat.getUserId(), ((ProjectMemberModel) users.getAdapter().getItem(0)).getUserId());
    }

    @Test
    public void starInTheHubsContactsMakesAContactAFavouriteAndBack() throws Exception {
        befriend(ann, bob);
        befriend(ann, cat);
        MH19_Chat_Tabs_Activity hub = openHub(new Intent());
        ListView users = tab(hub, MH19_Chat_Tabs_Activity.UserFragment.class).findViewById(R.id.listView1);
        waitFor(() -> users.getAdapter().getCount() == 2);
        Store.User stored = ApiServer.store.users.get(ann.getUserId());
        // The star on cat's row adds cat to the server record and to the local favourites file,
        // and moves cat to the top. Clicking the star on a freshly built row again removes cat
        // from both, emptying the server list.
        row(users, cat.getUserId()).findViewById(R.id.imageView3).performClick();
        waitFor(() -> stored.FavoriteContacts.contains(cat.getUserId()));
        assertTrue(MyUtils.getUserIdFavouritFromFile(app()).contains(cat.getUserId()));
        assertEquals(cat.getUserId(), ((ProjectMemberModel) users.getAdapter().getItem(0)).getUserId());
        row(users, cat.getUserId()).findViewById(R.id.imageView3).performClick();
        waitFor(() -> stored.FavoriteContacts.isEmpty());
        assertFalse(MyUtils.getUserIdFavouritFromFile(app()).contains(cat.getUserId()));
    }
}
