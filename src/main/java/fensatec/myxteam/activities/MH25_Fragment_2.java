/*
 * Shows the signed-in user's contact list with a live search filter, online and offline markers
 * and favourite stars, and keeps it in step with the server, local files and app-wide broadcasts.
 * onViewCreated first fills the list from the contacts file, then GetFriendList fetches favourites
 * and the friend list, reorders them and writes them back to file. Static lists hold the shared
 * state: users is the full ordered list, filterUsers is what UserAdapter shows, userIds holds
 * online ids and listIdFavorite holds favourites. reOrderUserOnline arranges users as favourites,
 * then online, then offline, each group sorted by name. A BroadcastReceiver registered in onCreate
 * applies add, remove, online-state, search and refresh events to these lists, and onDestroy
 * unregisters it and clears them.
 */
package fensatec.myxteam.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import fensatec.myxteam.chat.MH21_Chat_Group_And_User_Activity;
import fensatec.myxteam.database.sqlite.Database;
import fensatec.myxteam.font.RobotoTextView;
import fensatec.myxteam.glide_utils.GlideUtils;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.WorkspaceMemberModel;
import fensatec.myxteam.objects.project.ProjectMemberModel;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MH25_Fragment_2 extends Fragment {
	/**
	 * Action names handled by the receiver built in registerReceiver. A sender must use exactly
	 * these strings for its intent to reach that receiver.
	 */
	public static final String ACTION_REFRESH_ADAPTER = "ACTION_REFRESH_ADAPTER";
	public static final String ACTION_REMOVE_CONTACT = "ACTION_REMOVE_CONTACT";
	public static final String ACTION_ADD_CONTACT = "ACTION_ADD_CONTACT";
	public static final String ACTION_SET_USER_ONLINE = "ACTION_SET_USER_ONLINE";
	public static final String ACTION_USER_CONNECT = "ACTION_USER_CONNECT";
	/**
	 * Suffixed with the class's simple name, so the action reads "ACTION_SEARCH_MH25_Fragment_2".
	 */
	public static final String ACTION_SEARCH = "ACTION_SEARCH_" + MH25_Fragment_2.class.getSimpleName();
	@BindView(R.id.listView1)
	ListView lv;
	@BindView(R.id.loading_progress)
	SmoothProgressBar progress_loading;
	/**
	 * Ids of users currently online. Being static, the list outlives any one fragment instance.
	 * setUserOnline replaces it wholesale and ACTION_USER_CONNECT adds or removes single ids;
	 * getView and reOrderUserOnline read it.
	 */
	public static ArrayList<Long> userIds = new ArrayList<Long>();
	/**
	 * Full contact list in display order. reOrderUserOnline rewrites it in place, so any list that
	 * aliases it sees the new order.
	 */
	public static ArrayList<ProjectMemberModel> users = new ArrayList<ProjectMemberModel>();
	/**
	 * List the adapter actually shows. List-click positions and getItem index into this list, not
	 * into users.
	 */
	private static ArrayList<ProjectMemberModel> filterUsers = new ArrayList<ProjectMemberModel>();
	/**
	 * Favourite user ids. They are loaded from file after a successful friend-list fetch and
	 * toggled by the star icon in each row.
	 */
	private static ArrayList<Long> listIdFavorite = new ArrayList<Long>();
	@BindView(R.id.txtEmpty)
	RobotoTextView txtEmpty;
	private WebServices services;
	private BroadcastReceiver receiver;
	private Context context;
	private GetFriendList getFriendList;
	private static Database db;
	private static UserModel user;
	private static Gson gson;
	private static GsonBuilder gsonb;
	private static JsonParser parser;
	@BindView(R.id.swipe_container)
	SwipeRefreshLayout swipeLayout;
	private static LayoutInflater inflater;
	/**
	 * Id of the last contact tapped in the list, set just before the chat screen is opened.
	 */
	public static long roomIdSelected;
	private UserAdapter userAdapter;
	@BindView(R.id.searchView)
	SearchView searchView;
	@BindView(R.id.linearSearch)
	LinearLayout linearSearch;
	@BindView(R.id.imageView1)
	ImageView imgBack;
	private TextView txt;
	private ImageView img1, img2;
	private boolean isRefreshing = false;
	private SharedPreferences sp;
	public static final String ACTION_REFRESH_FRAGMENT_2_WHEN_HAVE_INTERNET = "ACTION_REFRESH_FRAGMENT_2_WHEN_HAVE_INTERNET";
	/**
	 * Evaluates to "ACTION_RESTORE_SEARCH_VIEW_STATE_2".
	 */
	public static final String ACTION_RESTORE_SEARCH_VIEW_STATE = "ACTION_RESTORE_SEARCH_VIEW_STATE_" + 2;

	public MH25_Fragment_2() {
	}

	public static MH25_Fragment_2 newInstance() {
		return new MH25_Fragment_2();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context is assigned in onAttach, which runs before onCreate, so every context use in
		// this method sees the attached context.
		user = MyUtils.getUserModelFromFile(context);
		// Registered here and unregistered in onDestroy, so the receiver spans the whole fragment
		// lifetime, not just the lifetime of the view.
		registerReceiver();
		db = new Database(context);
		services = new WebServices(context);
		sp = context.getSharedPreferences(getResources()
				.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		// Stored statically so UserAdapter.getView can inflate rows without a parent reference.
		inflater = getLayoutInflater();
		// gson and parser are only used by setUserOnline to turn the stored online-user JSON into
		// a list of ids.
		gson = (gsonb = new GsonBuilder()).create();
		parser = new JsonParser();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws when the receiver is not registered, so the call is wrapped to
		// keep onDestroy from crashing.
		if (receiver != null) {
			try {
				if(context != null) {
					context.unregisterReceiver(receiver);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a late result is not
		// applied to a destroyed fragment.
		if (getFriendList != null
				&& getFriendList.getStatus() != AsyncTask.Status.FINISHED) {
			getFriendList.cancel(true);
		}
		// The lists are static and would otherwise carry contacts and online state into the next
		// instance of the fragment.
		if (users != null) {
			users.clear();
		}
		if (filterUsers != null) {
			filterUsers.clear();
		}
		if (listIdFavorite != null) {
			listIdFavorite.clear();
		}
		if (userIds != null) {
			userIds.clear();
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mh25_fragment_2, container,
				false);
		ButterKnife.bind(this, view);
		ViewCompat.setElevation(view, 50);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initSearchView();
		// Clearing before the adapter is attached keeps a new view from showing entries left over
		// from an earlier instance.
		users.clear();
		filterUsers.clear();
		userAdapter = new UserAdapter();
		lv.setEmptyView(txtEmpty);
		lv.setAdapter(userAdapter);
		// Loads cached contacts off the main thread so the list shows something before the network
		// fetch finishes. The static fields are reassigned on the background thread, and the
		// adapter is only notified afterwards in onPostExecute.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... arg0) {
				try {
					users.clear();
					filterUsers.clear();
					ArrayList<ProjectMemberModel> usersTemp = MyUtils
							.getContactsFromFile();
					// When the file is missing or empty, both lists stay cleared and the empty
					// view is shown.
					if (usersTemp != null && usersTemp.size() > 0) {
						users = (ArrayList<ProjectMemberModel>) usersTemp
								.clone();
						filterUsers = (ArrayList<ProjectMemberModel>) usersTemp
								.clone();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				userAdapter.notifyDataSetChanged();
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is a position in filterUsers, the same list the adapter renders, so a
				// filtered list maps taps to the right contact.
				ProjectMemberModel model = filterUsers.get(arg2);
				roomIdSelected = model.getUserId();
				// The chat screen is opened only with a connection; otherwise MyUtils.showThongBao
				// is shown.
				if (MyUtils.checkInternetConnection(context)) {
					Intent iChat = new Intent(context,
							MH21_Chat_Group_And_User_Activity.class);
					iChat.putExtra("PROJECT_MEMBER_MODEL", model);
					startActivity(iChat);
				} else
					MyUtils.showThongBao(context);
			}

		});
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Pull-to-refresh is enabled only when the list is at its very top. For example,
				// firstVisibleItem 0 with a first-row top of -20 disables it, so the gesture
				// scrolls the list instead of refreshing it.
				int topRowVerticalPosition;
				if (lv == null || lv.getChildCount() == 0)
					topRowVerticalPosition = 0;
				else
					topRowVerticalPosition = (lv.getChildAt(0)).getTop();
				swipeLayout
						.setEnabled((firstVisibleItem == 0 && topRowVerticalPosition >= 0));

				// Thực hiện ẩn menu navigate khi scoll xuống.
				Intent iFM = new Intent("ACTION_SHOW_HIDE_MENU");
				iFM.putExtra("POSITION", 1);
				// The menu is hidden only for long lists scrolled to the end. With 20 items, 14 as
				// the first visible row and 6 visible, 14+6 equals 20, so false is sent; with 10
				// items it is always true. This broadcast is sent on every scroll callback.
				if (totalItemCount >= 12
						&& firstVisibleItem + visibleItemCount == totalItemCount)
					iFM.putExtra("ACTION_SHOW_HIDE_MENU",
							false);
				else
					iFM.putExtra("ACTION_SHOW_HIDE_MENU",
							true);

				if(context != null) {
					context.sendBroadcast(iFM);
				}
			}
		});
		final Handler handler = new Handler();
		swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getFriendList();
				// The spinner is stopped after 3000 ms even if no task ran, for example when
				// offline, where getFriendList does nothing. GetFriendList.onPostExecute also
				// stops it.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (swipeLayout.isRefreshing()) {
							swipeLayout.setRefreshing(false);
						}
					}
				}, 3000);
			}
		});
		// The first network fetch starts right after the cache load, and both run in parallel on
		// the thread pool.
		getFriendList();
	}

	/**
	 * Keeps at most one GetFriendList running. A new task starts only if none exists or the
	 * previous one has finished, so repeated swipes during a fetch are ignored.
	 */
	private void getFriendList() {
		if (MyUtils.checkInternetConnection(context)) {
			if (getFriendList == null) {
				getFriendList = new GetFriendList();
				getFriendList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else if (getFriendList.getStatus() == AsyncTask.Status.FINISHED) {
				getFriendList = new GetFriendList();
				getFriendList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	private void initSearchView() {
		imgBack.setVisibility(View.GONE);
		// Chỉnh sửa textsearch
		txt = ((TextView) searchView
				.findViewById(R.id.search_src_text));
		txt.setTextColor(Color.WHITE);
		// Chỉnh sửa icon mag search.
		img1 = ((ImageView) searchView
				.findViewById(R.id.search_mag_icon));

		// Chỉnh sửa img delete
		img2 = ((ImageView) searchView
				.findViewById(R.id.search_close_btn));
		// The clear button stays hidden until there is query text. The change listener toggles it
		// as the text changes.
		img2.setVisibility(View.GONE);
		img2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Emptying the query goes through onQueryTextChange with empty text, and that
				// filter pass restores the full users list.
				txt.setText("");
				searchView.setQuery("", false);
			}
		});
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String arg0) {
				img2.setVisibility(View.VISIBLE);
				if (userAdapter != null)
					userAdapter.getFilter().filter(arg0);
				return false;
			}

			@Override
			public boolean onQueryTextChange(String arg0) {
				// Every keystroke refilters. An empty query makes performFiltering publish users
				// unfiltered.
				if (TextUtils.isEmpty(arg0)) {
					img2.setVisibility(View.GONE);
				} else {
					img2.setVisibility(View.VISIBLE);
				}
				if (userAdapter != null)
					userAdapter.getFilter().filter(arg0);
				return false;
			}
		});
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {

			@Override
			public boolean onClose() {
				img2.setVisibility(View.VISIBLE);
				imgBack.setVisibility(View.GONE);
				return false;
			}
		});
		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				imgBack.setVisibility(View.VISIBLE);
			}
		});
		searchView
				.setOnSearchClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						img2.setVisibility(View.GONE);
						// Opening search hides the activity's menu; imgBackClick shows it again.
						MH25_Main_Activity.fMenu
								.hideMenu(false);
					}
				});

		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imgBackClick();
			}
		});
	}

	/**
	 * Reverses what ACTION_SEARCH does: clears and collapses the search view, hides the search bar
	 * and back icon, re-enables pull-to-refresh and shows the menu. It is called from the back
	 * icon and on ACTION_RESTORE_SEARCH_VIEW_STATE.
	 */
	private void imgBackClick() {
		searchView.setQuery("", true);
		searchView.onActionViewCollapsed();
		imgBack.setVisibility(View.GONE);
		linearSearch.setVisibility(View.GONE);
		swipeLayout.setEnabled(true);
		MH25_Main_Activity.fMenu.showMenu(false);
	}

	/**
	 * Renders filterUsers directly from the static field. Any code that reassigns or edits that
	 * list must call notifyDataSetChanged afterwards for the view to follow.
	 */
	private class UserAdapter extends BaseAdapter implements Filterable {
		private ValueFilter valueFilter;
		/**
		 * Avatar size in pixels, passed to Glide for each row's image.
		 */
		int size = getResources().getDimensionPixelSize(R.dimen.avatar_size);

		public UserAdapter() {
			// Creates the filter eagerly, so later getFilter calls reuse the same ValueFilter.
			getFilter();
		}

		@Override
		public int getCount() {
			return filterUsers != null ? filterUsers.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return filterUsers.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Returns the position, not the user id.
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			final UserHolder holder;
			View vi = arg1;
			// View-holder pattern: a new row is inflated and its views are looked up once, and
			// recycled rows reuse the tagged holder.
			if (arg1 == null) {
				holder = new UserHolder();
				vi = inflater.inflate(R.layout.mh25_fragment_2_row, null);
				holder.img1 = ((ImageView) vi.findViewById(R.id.imageView1));
				holder.img2 = ((ImageView) vi.findViewById(R.id.imageView2));
				holder.img3 = ((ImageView) vi.findViewById(R.id.imageView3));
				holder.img4 = ((ImageView) vi.findViewById(R.id.imageView4));
				holder.txt1 = ((RobotoTextView) vi.findViewById(R.id.textView1));
				holder.txt2 = ((RobotoTextView) vi.findViewById(R.id.textView2));

				vi.setTag(holder);
			} else {
				holder = (UserHolder) arg1.getTag();
			}

			// Guards against positions beyond the current filterUsers size, which can change
			// between layout passes.
			if (arg0 < getCount()) {
				final ProjectMemberModel userMember = filterUsers.get(arg0);
				if (userMember != null) {
					holder.txt1.setText(userMember.getUserName());
					holder.txt2.setText(userMember.getEmail());
					String avatarUrl = userMember.getAvatar();
					GlideUtils.Companion.loadImage(holder.img1,
							avatarUrl,
							size,
							true,
							R.drawable.ic_user_2,
							false,
							true);

					// The long user id is boxed to Long for contains, so the check compares by
					// value against the online ids.
					if (userIds.contains(userMember.getUserId()))
						holder.img2.setImageResource(R.drawable.ic_online);
					else
						holder.img2.setImageResource(R.drawable.ic_offline);

					// Rows are recycled, so both click listeners are replaced on every bind and
					// capture this row's contact and id.
					final long userId = userMember.getUserId();
					if (listIdFavorite.contains(userId)) {
						holder.img3.setImageResource(R.drawable.ic_star_like);
					} else {
						holder.img3.setImageResource(R.drawable.ic_star_unlike);
					}

					holder.img3.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// userId is a long, which cannot narrow to the int index overload, so
							// remove boxes it and removes by value.
							if (listIdFavorite.contains(userId)) {
								listIdFavorite.remove(userId);

								new AsyncTask<Void, Void, Void>() {

									@Override
									protected Void doInBackground(Void... arg0) {
										if (MyUtils
												.checkInternetConnection(context)) {
											// The server is updated only with a connection. The
											// local list and the favourites file change either
											// way.
											services.UpdateContactFavorite(
													userId, false);
										}
										return null;
									}
								}
										.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							} else {
								// A new favourite moves to the top of filterUsers right away.
								// users keeps its order until the next reorder, and unfavouriting
								// leaves the row where it is.
								listIdFavorite.add(userId);
								filterUsers.remove(userMember);
								filterUsers.add(0, userMember);
								new AsyncTask<Void, Void, Void>() {

									@Override
									protected Void doInBackground(Void... arg0) {
										if (MyUtils
												.checkInternetConnection(context)) {
											services.UpdateContactFavorite(
													userId, true);
										}
										return null;
									}
								}
										.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							}
							notifyDataSetChanged();
							new AsyncTask<Void, Void, Void>() {

								@Override
								protected Void doInBackground(Void... arg0) {
									// Writes the whole favourite list to file after each toggle,
									// so it holds the same ids as listIdFavorite.
									MyUtils.writeUserIdFavouritToFile(
											listIdFavorite, context);
									return null;
								}
							}
									.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					});
					holder.img4.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// Options dialog for the row's contact. Position 0 opens the timeline
							// screen when online, and position 1 asks for confirmation and then
							// calls removeContact.
							new MaterialDialog.Builder(context)
									.title(userMember.getUserName())
									.items(R.array.arr_item_option_fragment_2).negativeText(R.string.cancel)
									.itemsCallback(new MaterialDialog.ListCallback() {
										@Override
										public void onSelection(final MaterialDialog dialog, View itemView, int position, CharSequence text) {
											switch (position) {
												case 0:
													if (MyUtils.checkInternetConnection(context)) {
														Intent iTM = new Intent(context, MH38_Timeline_User.class);
														iTM.putExtra("PROJECT_MEMBER_MODEL", userMember);
														startActivity(iTM);
													} else
														MyUtils.showThongBao(context);
													break;
												case 1:
													// The user name is inserted into the localized
													// format string and rendered as HTML in the
													// confirmation dialog.
													String content = String.format(getText(R.string.remove_user_out_contact).toString(), userMember.getUserName());
													new MaterialDialog.Builder(context)
															.content(Html.fromHtml(content))
															.positiveText(R.string.remove)
															.negativeText(R.string.cancel)
															.onPositive(new MaterialDialog.SingleButtonCallback() {
																@Override
																public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
																	removeContact(userMember);
																}
															}).show();
													break;
											}
											// The options dialog closes after any choice,
											// including ones the switch does not handle.
											dialog.dismiss();
										}
									}).show();

						}
					});
				}
			}
			return vi;
		}

		class UserHolder {
			ImageView img1, img2, img3, img4;
			RobotoTextView txt1, txt2;
		}

		@Override
		public Filter getFilter() {
			if (valueFilter == null) {
				valueFilter = new ValueFilter();
			}
			return valueFilter;
		}

		/**
		 * Filter runs performFiltering on a background thread and publishResults on the main
		 * thread. Only publishResults reassigns filterUsers.
		 */
		private class ValueFilter extends Filter {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// An empty or null query does not filter. It publishes users itself, which is
				// reordered on the main thread in publishResults, so filterUsers and users then
				// share one list until a later clone or filter separates them.
				if (constraint != null && constraint.length() > 0) {
					ArrayList<ProjectMemberModel> users_filter = new ArrayList<ProjectMemberModel>();
					// A contact matches if its email contains the lowercased query, with the email
					// compared as stored, or if its name matches. For example, "An" becomes "an"
					// and matches the email "ann@host" but not "Ann@host" through the email test.
					for (int i = 0; i < users.size(); i++) {
						ProjectMemberModel filterableString = users.get(i);
						if (filterableString != null) {
							String email = filterableString.getEmail();
							boolean contains_email = false;
							if (!TextUtils.isEmpty(email)
									&& email.contains(constraint.toString()
											.toLowerCase()))
								contains_email = true;
							// User names and the query are lowercased and then passed through
							// getUnsignedString before matching. A null user name throws here and
							// aborts the filter pass.
							if (MyUtils
									.getUnsignedString(
											filterableString.getUserName()
													.toString().toLowerCase())
									.contains(
											MyUtils.getUnsignedString(constraint.toString().toLowerCase()))
									|| contains_email) {
								users_filter.add(filterableString);
							}
						}
					}
					// The matches keep the relative order they have in users.
					results.count = users_filter.size();
					results.values = users_filter;
				} else {
					results.count = users.size();
					results.values = users;
				}
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// For an empty query, users is reordered before it is published, so clearing the
				// search shows favourites, then online, then offline contacts.
				if (constraint == null || constraint.length() == 0)
					reOrderUserOnline();
				filterUsers = (ArrayList<ProjectMemberModel>) results.values;
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Fetches favourites and the friend list in the background, then replaces users and
	 * filterUsers on the main thread and refreshes online state.
	 */
	private class GetFriendList extends
			AsyncTask<Void, String, ReturnResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress_loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected ReturnResult doInBackground(Void... arg0) {
			// Without a signed-in user no request is made. The null result leads to the
			// could-not-reach-server toast.
			if (user != null) {
				try {
					// Favourites are fetched and saved first. Any failure there is caught, so the
					// friend list is still requested. An empty favourites result leaves the file
					// as it was.
					ReturnResult returnResult = services.GetContactFavorite(user.getUserId());
					if (returnResult != null && returnResult.getData() != null) {
						ArrayList<Long> lstUserIds = new ArrayList<>();
						ArrayList<ProjectMemberModel> lstData = (ArrayList<ProjectMemberModel>) returnResult.getData();
						for (int i = 0; i < lstData.size(); i++) {
							lstUserIds.add(lstData.get(i).getUserId());
						}
						if (lstUserIds.size() > 0) {
							MyUtils.writeUserIdFavouritToFile(lstUserIds, context);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return services.GetUserFriendList();
			}
			return null;
		}

		@Override
		protected void onPostExecute(ReturnResult result) {
			super.onPostExecute(result);
			try {
				progress_loading.setVisibility(View.GONE);
				// Both a null result and a cancelled task fall through to the failure toast.
				if (result != null && !isCancelled()) {
					if (result.getErrorCode() == 0) {
						// Favourites are reloaded from the file written in doInBackground, before
						// reOrderUserOnline, so they sort to the top.
						listIdFavorite = MyUtils.getUserIdFavouritFromFile(context);
						ArrayList<ProjectMemberModel> listFilter = (ArrayList<ProjectMemberModel>) result.getData();
						// An empty friend list from the server leaves the current contacts in
						// place.
						if (listFilter.size() > 0) {
							users.clear();
							users = (ArrayList<ProjectMemberModel>) listFilter.clone();
							reOrderUserOnline();
							if (users.size() > 0) {
								filterUsers.clear();
								filterUsers = (ArrayList<ProjectMemberModel>) users.clone();
								userAdapter.notifyDataSetChanged();
								// The writer thread gets its own copy, so later reorders or
								// removals of users do not change what is saved.
								final ArrayList<ProjectMemberModel> usersCopy = new ArrayList<ProjectMemberModel>(users);
								new Thread(new Runnable() {

									@Override
									public void run() {
										MyUtils.writeContactsToFile(usersCopy);
									}
								}).start();
								// setUserOnline reads the stored online ids and reorders users
								// again before the final refresh.
								setUserOnline();
							}
						}
					} else {
						MyUtils.showToastDebug(context,
								result.getErrorMessage());
					}
				} else
					Toast.makeText(context, getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
				swipeLayout.setRefreshing(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Linear search of users by id, used to skip duplicates on add and to check for presence
	 * before a remove.
	 */
	private boolean isExistMember(long userId) {
		boolean isExsit = false;
		for (int i = 0; i < users.size(); i++) {
			if (users.get(i).getUserId() == userId) {
				isExsit = true;
				break;
			}
		}
		return isExsit;
	}

	private void registerReceiver() {
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				final Bundle bd = intent.getExtras();
				if (intent.getAction().equals(ACTION_ADD_CONTACT)
						&& bd != null) {
					WorkspaceMemberModel model = (WorkspaceMemberModel) bd
							.getSerializable("MODEL");
					// A WorkspaceMemberModel extra is copied field by field into a
					// ProjectMemberModel. The "MODEL" and "PROJECT_MEMBER_MODEL" extras are each
					// checked, so one intent can add up to two contacts, each placed at the top of
					// both lists.
					if (model != null && !isExistMember(model.getUserId())) {
						ProjectMemberModel userNew = new ProjectMemberModel();
						userNew.setFaceBookId(model.getFacebookId());
						userNew.setAvatar(model.getAvatar());
						userNew.setEmail(model.getEmail());
						userNew.setGoolgePlusId(model.getGooglePlusId());
						userNew.setUserId(model.getUserId());
						userNew.setUserName(model.getUserName());
						users.add(0, userNew);
						if (!filterUsers.contains(userNew)) {
							filterUsers.add(0, userNew);
						}
						userAdapter.notifyDataSetChanged();
					}
					ProjectMemberModel model2 = (ProjectMemberModel) bd
							.getSerializable("PROJECT_MEMBER_MODEL");
					if (model2 != null && !isExistMember(model2.getUserId())) {
						users.add(0, model2);
						if (!filterUsers.contains(model2)) {
							filterUsers.add(0, model2);
						}
						userAdapter.notifyDataSetChanged();
					}
				}

				if (intent.getAction().equals(
						ACTION_RESTORE_SEARCH_VIEW_STATE)) {
					// Restores the normal list view as if the back icon had been tapped.
					imgBackClick();
				}

				if (intent.getAction().equals(
						ACTION_SEARCH)) {
					// Opens the search bar and turns off pull-to-refresh while searching;
					// imgBackClick turns it back on.
					linearSearch.setVisibility(View.VISIBLE);
					swipeLayout.setEnabled(false);
					searchView.onActionViewExpanded();
				}

				if (intent.getAction().equals(ACTION_REMOVE_CONTACT)
						&& bd != null) {
					ProjectMemberModel object = (ProjectMemberModel) bd
							.getSerializable("PROJECT_MEMBER_MODEL");
					if (object != null) {
						// Only the first entry with a matching id is removed from each list.
						// filterUsers may be the same object as users (see performFiltering); then
						// the second loop finds nothing more. The adapter is notified afterwards.
						if (isExistMember(object.getUserId())) {
							for (int i = 0; i < users.size(); i++) {
								if (object.getUserId() == users.get(i)
										.getUserId()) {
									users.remove(i);
									break;
								}
							}
							for (int i = 0; i < filterUsers.size(); i++) {
								if (object.getUserId() == filterUsers.get(i)
										.getUserId()) {
									filterUsers.remove(i);
									break;
								}
							}
							userAdapter.notifyDataSetChanged();
						}
					}
				}

				if (intent.getAction().equals(
						MH25_Fragment_2.ACTION_REFRESH_ADAPTER)) {
					// Redraws the list and saves a copy of users to the contacts file in the
					// background.
					userAdapter.notifyDataSetChanged();
					final ArrayList<ProjectMemberModel> usersCopy = new ArrayList<ProjectMemberModel>(users);
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							MyUtils.writeContactsToFile(usersCopy);
							return null;
						}
					}
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				if (intent.getAction().equals(
						MH25_Fragment_2.ACTION_SET_USER_ONLINE)) {
					setUserOnline();
				}

				if (intent.getAction().equals(
						MH25_Fragment_2.ACTION_USER_CONNECT)
						&& bd != null) {
					// A missing USER_ID defaults to 0 and is ignored by the uId > 0 check.
					boolean isConnect = bd.getBoolean("IS_CONNECTED", false);
					final long uId = bd.getLong("USER_ID", 0);
					if (uId > 0) {
						if (isConnect) {
							// On connect, the id is added, the matching contact is moved to the
							// front and the list is reordered, which places it among the online
							// group.
							userIds.add(uId);
							for (int i = 0; i < users.size(); i++) {
								ProjectMemberModel model = users.get(i);
								if (model.getUserId() == uId) {
									users.remove(i);
									users.add(0, model);
								}
							}
							reOrderUserOnline();
							userAdapter.notifyDataSetChanged();
							context.sendBroadcast(new Intent(
									MH21_Chat_Group_And_User_Activity.ACTION_ON_OFF_LINE_STATE_CHANGE));
						} else {
							// Boxed to Long, so this removes one occurrence of the id by value
							// rather than by index.
							userIds.remove(uId);
							for (int i = 0; i < users.size(); i++) {
								ProjectMemberModel model = users.get(i);
								if (model.getUserId() == uId) {
									users.remove(i);
									if (users.size() > 0)
										users.add(users.size() - 1, model);
									else
										users.add(model);
								}
							}
							// The offline path refreshes the UI and notifies the chat screen only
							// while the hosting activity is alive.
							if(context != null && getActivity() != null && !getActivity().isFinishing()) {
								reOrderUserOnline();
								userAdapter.notifyDataSetChanged();

								context.sendBroadcast(new Intent(
										MH21_Chat_Group_And_User_Activity.ACTION_ON_OFF_LINE_STATE_CHANGE));
							}
						}
					}
				}
			}
		};
		// One receiver is registered once per action through MyUtils.registerReceiver, and
		// onReceive branches on the action string.
		MyUtils.registerReceiver(context, receiver, new IntentFilter(ACTION_ADD_CONTACT));
		MyUtils.registerReceiver(context, receiver, new IntentFilter(ACTION_REFRESH_FRAGMENT_2_WHEN_HAVE_INTERNET));
		MyUtils.registerReceiver(context, receiver, new IntentFilter(ACTION_RESTORE_SEARCH_VIEW_STATE));
		MyUtils.registerReceiver(context, receiver, new IntentFilter(ACTION_REFRESH_ADAPTER));
		MyUtils.registerReceiver(context, receiver, new IntentFilter(ACTION_SEARCH));
		MyUtils.registerReceiver(context, receiver, new IntentFilter(ACTION_REMOVE_CONTACT));
		MyUtils.registerReceiver(context, receiver, new IntentFilter(ACTION_SET_USER_ONLINE));
		MyUtils.registerReceiver(context, receiver, new IntentFilter(ACTION_USER_CONNECT));
	}

	/**
	 * Reads the stored online-user JSON and takes the text from the first "[" to the first "]".
	 * For example, {"ids":[3,7]} yields "[3,7]", which is parsed into the ids 3 and 7.
	 */
	private void setUserOnline() {
		String json = MyUtils.getJsonUserOnlineFromFile(context);
		if (!TextUtils.isEmpty(json)) {
			try {
				int indexUserIdsLeft = json.indexOf("[");
				int indexUserIdsRight = json.indexOf("]");
				String data = json.substring(indexUserIdsLeft,
						indexUserIdsRight + 1);
				JsonArray jsonArray = (JsonArray) parser.parse(data);
				Type type = new TypeToken<List<Long>>() {
				}.getType();
				ArrayList<Long> userIdsListTMP = gson.fromJson(jsonArray, type);
				// Replaces the static online list with a new one. The signed-in user's own id is
				// then added so they show as online.
				MH25_Fragment_2.userIds = userIdsListTMP;
				MH25_Fragment_2.userIds.add(user.getUserId());
				reOrderUserOnline();
				userAdapter.notifyDataSetChanged();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else
			MyUtils.showToastDebug(context, "Json user online empty");
	}

	/**
	 * Rebuilds users in place as favourites, then online, then offline contacts, each sorted by
	 * name ignoring case. Favourites are taken first, so an online favourite goes into the
	 * favourites group. For example, with favourites {5}, online {2,5} and users [2 Bob, 5 Eve, 9
	 * Al], the result is [Eve, Bob, Al].
	 */
	private static void reOrderUserOnline() {
		if (users.size() > 0) {
			ArrayList<ProjectMemberModel> usersClone = new ArrayList<ProjectMemberModel>(
					users);
			ArrayList<ProjectMemberModel> usersLike = new ArrayList<ProjectMemberModel>();
			ArrayList<ProjectMemberModel> usersOnline = new ArrayList<ProjectMemberModel>();
			ArrayList<ProjectMemberModel> usersOffline = new ArrayList<ProjectMemberModel>();

			if (usersClone.size() > 0) {
				for (int i = usersClone.size() - 1; i >= 0; i--) {
					ProjectMemberModel model = usersClone.get(i);
					if (listIdFavorite.contains(model.getUserId())) {
						usersLike.add(model);
						usersClone.remove(i);
					}
				}
			} else
				return;

			if (usersClone.size() > 0) {
				for (int i = usersClone.size() - 1; i >= 0; i--) {
					ProjectMemberModel model = usersClone.get(i);
					if (userIds.contains(model.getUserId())) {
						usersOnline.add(model);
						usersClone.remove(i);
					}
				}
			}

			// Everything left after the first two passes is not online, so this pass moves all
			// remaining contacts to usersOffline.
			if (usersClone.size() > 0) {
				for (int i = usersClone.size() - 1; i >= 0; i--) {
					ProjectMemberModel model = usersClone.get(i);
					if (userIds.contains(model.getUserId())) {
						continue;
					} else {
						usersOffline.add(model);
						usersClone.remove(i);
					}
				}
			}

			// Sắp xếp lại thứ tự user.
			Collections.sort(usersLike, new Comparator<ProjectMemberModel>() {
				@Override
				public int compare(ProjectMemberModel o1,
						ProjectMemberModel o2) {
					return o1.getUserName().compareToIgnoreCase(
							o2.getUserName());
				}
			});

			Collections.sort(usersOnline, new Comparator<ProjectMemberModel>() {
				@Override
				public int compare(ProjectMemberModel o1,
						ProjectMemberModel o2) {
					return o1.getUserName().compareToIgnoreCase(
							o2.getUserName());
				}
			});

			Collections.sort(usersOffline,
					new Comparator<ProjectMemberModel>() {
						@Override
						public int compare(ProjectMemberModel o1,
								ProjectMemberModel o2) {
							return o1.getUserName().compareToIgnoreCase(
									o2.getUserName());
						}
					});
			// clear and addAll keep the same list object, so filterUsers, when it aliases users,
			// also shows the new order.
			users.clear();
			users.addAll(usersLike);
			users.addAll(usersOnline);
			users.addAll(usersOffline);
		}
	}

	/**
	 * Removal runs only with a connection; otherwise MyUtils.showThongBao is shown and the lists
	 * stay unchanged.
	 */
	private void removeContact(ProjectMemberModel model) {
		if (model != null) {
			if (MyUtils.checkInternetConnection(context)) {
				new RemoveUserTask(model).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else
				MyUtils.showThongBao(context);
		}
	}

	/**
	 * Asks the server to remove one contact. On success, it removes the first matching entry from
	 * users and filterUsers, saves a copy of users to the contacts file and shows a success toast
	 * with the user's name.
	 */
	private class RemoveUserTask extends AsyncTask<Void, String, ReturnResult> {
		private ProjectMemberModel object;

		public RemoveUserTask(ProjectMemberModel object) {
			this.object = object;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress_loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected ReturnResult doInBackground(Void... arg0) {
			return services.RemoveUserContact(object.getUserId());
		}

		@Override
		protected void onPostExecute(ReturnResult result) {
			super.onPostExecute(result);
			try {
				progress_loading.setVisibility(View.GONE);
				// Local lists change only on a non-null, uncancelled result with error code 0. Any
				// other server error code shows the debug message and keeps the contact.
				if (result != null && !isCancelled()) {
					if (result.getErrorCode() == 0) {
						for (int i = 0; i < users.size(); i++) {
							if (object.getUserId() == users.get(i).getUserId()) {
								users.remove(i);
								break;
							}
						}
						for (int i = 0; i < filterUsers.size(); i++) {
							if (object.getUserId() == filterUsers.get(i)
									.getUserId()) {
								filterUsers.remove(i);
								break;
							}
						}
						userAdapter.notifyDataSetChanged();
						final ArrayList<ProjectMemberModel> usersCopy = new ArrayList<ProjectMemberModel>(users);
						new Thread(new Runnable() {
							@Override
							public void run() {
								MyUtils.writeContactsToFile(usersCopy);
							}
						}).start();
						MyUtils.showToast(context, getText(
								R.string.remove_success).toString() + " "
								+ object.getUserName());
					} else {
						MyUtils.showToastDebug(context,
								result.getErrorMessage());
					}
				} else
					Toast.makeText(context, getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
