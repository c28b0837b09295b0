/*
 * Shows an activity timeline, either the signed-in user's own feed or, when a project member is
 * passed in the arguments, that member's feed, with a header of avatar, name and shortcut buttons.
 * GetTimelineTask fetches pages of activities, groups them by task into TimelineModel rows, and
 * createTimelineList inflates one view per row into linearTimeline. Replies typed into a row go
 * through AddCommentTask and addActivityViewModel, which redraw that row in place. For the own
 * feed, up to six first-page rows are written to a file on destroy and read back on the next
 * start, so something shows before the network answers. A separate task copies the user's
 * notification settings into preferences.
 */
package fensatec.myxteam.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.hall.emojimap.EmojiMapUtil;

import fensatec.myxteam.chat.MH21_Chat_Group_And_User_Activity;
import fensatec.myxteam.database.sqlite.Database;
import fensatec.myxteam.font.RobotoButton;
import fensatec.myxteam.font.RobotoEditText;
import fensatec.myxteam.font.RobotoTextView;
import fensatec.myxteam.font.RobotoTextViewEmoji;
import fensatec.myxteam.glide_utils.GlideUtils;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.comment.TaskCommentModel;
import fensatec.myxteam.objects.notify.UserNotifySettingModel;
import fensatec.myxteam.objects.project.ProjectMemberModel;
import fensatec.myxteam.objects.timeline.ActivityViewModel;
import fensatec.myxteam.objects.timeline.TimelineModel;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.utils.ActionLog;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.utils.Utils;
import fensatec.myxteam.views.end_of_scrollview.ObservableScrollView;
import fensatec.myxteam.views.end_of_scrollview.ScrollViewListener;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.Hashtable;

public class MH25_Fragment_5 extends Fragment {
	/**
	 * Broadcast action; on receipt the user is reloaded from file and the header avatar and name
	 * are redrawn, but only when online.
	 */
	public static final String ACTION_CHANGE_AVATAR_AND_NAME = "ACTION_CHANGE_AVATAR_AND_NAME";
	public static final String ACTION_REFRESH_TIMELINE = "ACTION_REFRESH_TIMELINE";

	/**
	 * Registered as a receiver filter, though onReceive has no branch that reacts to this action.
	 */
	public static final String HEIGHT_VIEW_PAGER = "HEIGHT_VIEW_PAGER";

	/**
	 * Intent extra key set to true when a timeline row opens the task detail screen.
	 */
	public static final String IS_FROM_TIMELINE = "IS_FROM_TIMELINE";

	/**
	 * Broadcast action that reruns init, reloading avatar, cache, timeline and notification
	 * settings.
	 */
	public static final String ACTION_REFRESH_FRAGMENT_5_WHEN_HAVE_INTERNET = "ACTION_REFRESH_FRAGMENT_5_WHEN_HAVE_INTERNET";

	@BindView(R.id.swipe_container)
	SwipeRefreshLayout swipeLayout;

	@BindView(R.id.loading_progress)
	SmoothProgressBar loading_progress;

	private boolean isRefreshing = false;

	@BindView(R.id.imageView1)
	ImageView img1;
	@BindView(R.id.textView1)
	RobotoTextView txt1;
	@BindView(R.id.button1)
	RobotoButton button1;
	@BindView(R.id.button2)
	RobotoButton button2;
	@BindView(R.id.button3)
	RobotoButton button3;
	@BindView(R.id.button4)
	RobotoButton button4;
	@BindView(R.id.linearFooter)
	LinearLayout linearFooter;
	@BindView(R.id.linearTimeline)
	LinearLayout linearTimeline;
	@BindView(R.id.txtEmpty)
	RobotoTextView txtEmpty;

	/**
	 * Pixel size of the profile photo, read from resources in onCreate and used for every avatar
	 * load.
	 */
	int size = 0;

	/**
	 * Non-null only when the fragment was opened for another member; this switches the header
	 * buttons, the web call used for the timeline, and turns off the file cache.
	 */
	ProjectMemberModel member = null;
	/**
	 * Static, so it is shared by every instance of this fragment and replaced by each onCreate and
	 * by the avatar/name broadcast.
	 */
	private static UserModel user;
	private UserNotifySettingModel userConfig;
	/**
	 * Maps an activity's action code to display text; codes missing from the map are shown as
	 * their own text with mentions turned into links.
	 */
	private Hashtable<String, String> actions = new Hashtable<>();
	/**
	 * True until a server page has been drawn; while true, createTimelineList clears existing rows
	 * before adding, so the first network page replaces cached rows.
	 */
	private boolean isFirst = true;
	/**
	 * Item id of the last activity already shown, 0 for the first page; GetTimelineTask reads it
	 * on its background thread.
	 */
	private long lastItemId = 0;
	/**
	 * Last raw activity of the most recent non-empty page; its date and item id are the cursor for
	 * the next page.
	 */
	private ActivityViewModel modelEnd = null;
	/**
	 * Task ids already given a row, so a task that reappears on a later page adds no second row;
	 * capped at 300 by the scroll listener.
	 */
	private ArrayList<Long> taskIds = new ArrayList<>();
	/**
	 * Set when the server returns an empty page; blocks further paging until a swipe refresh
	 * clears it.
	 */
	private boolean isEnd = false;

	private GetTimelineTask timelineTask;
	private GetUserConfigTask configTask;
	private AddCommentTask addCommentTask;

	/**
	 * Seven label colour slots per row; a task with more label colours shows only the first seven.
	 */
	public int[] idColor = { R.id.color1, R.id.color2, R.id.color3, R.id.color4, R.id.color5, R.id.color6, R.id.color7 };
	private TextView[] arrColor;

	/**
	 * Rows in the same order as the views in linearTimeline, so an index into this list is also a
	 * child index for reLayoutChild.
	 */
	private ArrayList<TimelineModel> listTimeline = new ArrayList<>();
	/**
	 * Activity of the row last opened by tapping; a refresh broadcast carrying a new comment is
	 * applied against it.
	 */
	ActivityViewModel modelSelected = null;
	/**
	 * First rendered page of rows, the source for the file cache written in onDestroy.
	 */
	ArrayList<TimelineModel> timelinesSave = null;
	private long taskSelected = 0;

	private View v;
	@BindView(R.id.scrollView1)
	ObservableScrollView scrollView1;
	private static LayoutInflater inflater;

	private WebServices services;

	private SharedPreferences sp;

	private BroadcastReceiver receiver;

	private static Database db;

	private static GsonBuilder gsonb;

	private static Gson gson;

	private static JsonParser parser;


	private Context context;
	private int scrollViewPos = 0;

	public static MH25_Fragment_5 newInstance() {
		MH25_Fragment_5 fragment = new MH25_Fragment_5();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses context from onAttach, which the fragment lifecycle runs before onCreate.
		size = getResources().getDimensionPixelSize(R.dimen.photo_profile);
		db = new Database(context);
		services = new WebServices(context);
		sp = context.getSharedPreferences(getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		inflater = getLayoutInflater();
		user = MyUtils.getUserModelFromFile(context);

		gsonb = new GsonBuilder();
		gson = gsonb.create();
		parser = new JsonParser();
		// Without a stored user the fragment cannot work, so it returns to the loading screen and
		// closes the host activity.
		if (user == null)
		{
			Intent intent = new Intent(context, MH01_Loading_Activity.class);
			startActivity(intent);
			getActivity().finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// unregister the broadcast receiver
		if (receiver != null)
			try
		{
			context.unregisterReceiver(receiver);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Each running task is cancelled so its onPostExecute does not touch views of a destroyed
		// fragment.
		if (timelineTask != null && timelineTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			timelineTask.cancel(true);
		}

		if (addCommentTask != null && addCommentTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			addCommentTask.cancel(true);
		}

		if (configTask != null && configTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			configTask.cancel(true);
		}

		// Caching is only done for the user's own feed; a member's feed is never written to file.
		if (member == null && timelinesSave != null && timelinesSave.size() > 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Keeps at most six rows, e.g. a cached list of 15 rows is cut to indexes 0 to
					// 5 before writing.
					if (timelinesSave.size() >= 6)
					{
						timelinesSave = new ArrayList<TimelineModel>(timelinesSave.subList(0, 6));
					}
					MyUtils.writeTimelineToFile(timelinesSave, context);
				}
			}).start();
		}
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// Resize mode keeps the per-row comment box above the soft keyboard.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		v = inflater.inflate(R.layout.mh25_fragment_5, container, false);
		ButterKnife.bind(this, v);

		ViewCompat.setElevation(v, 50);

		registerReceiver();

		// Reset each time the view is created so a previous member does not carry over when
		// arguments are absent.
		member = null;
		Bundle bundle = getArguments();
		if (bundle != null)
		{
			member = (ProjectMemberModel) bundle.getSerializable("PROJECT_MEMBER_MODEL");
			// For a member's feed only the tasks and chat buttons stay, and the avatar and name no
			// longer open the profile screen.
			if (member != null)
			{
				button1.setVisibility(View.VISIBLE);
				button2.setVisibility(View.GONE);
				button3.setVisibility(View.GONE);
				button4.setVisibility(View.VISIBLE);
				img1.setEnabled(false);
				txt1.setEnabled(false);

				txtEmpty.setHint(R.string.empty_timeline_user);
			}
		}
		if (member != null)
			txt1.setText(member.getUserName());
		else if (user != null)
			txt1.setText(user.getUserName());

		init();


		swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

		// Clears isEnd first so that a feed which had reached its end can page again after
		// refreshing.
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isEnd = false;

				refreshTimeline();
			}
		});

		scrollView1.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches 100 pixels or more below the top of the scroll view hide the keyboard;
				// returning false lets the scroll still handle the event.
				if (event.getY() >= 100)
				{
					MyUtils.hideKeyboard(getActivity());
				}
				return false;
			}
		});

		scrollView1.setScrollViewListener(new ScrollViewListener() {

			@Override
			public void onScrollEnded(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
				// Pages only after a first page set modelEnd, and stops once 300 task rows have
				// been collected.
				if (modelEnd != null && taskIds.size() < 300)
				{
					getListTimeline(modelEnd.getCreateDateUnix(), modelEnd.getItemId());
				}
			}
		});

		button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MyUtils.checkInternetConnection(context))
				{
					// Opens the member's task list when viewing a member, else the user's own list
					// with IS_MY_TASK true.
					if (member != null)
					{
						Intent intent = new Intent(context, MH36_My_Task_Activity.class);
						intent.putExtra("USER_ID", member.getUserId());
						intent.putExtra("IS_MY_TASK", false);
						startActivity(intent);
					}
					else {
						Intent intent = new Intent(context, MH36_My_Task_Activity.class);
						intent.putExtra("USER_ID", user.getUserId());
						intent.putExtra("IS_MY_TASK", true);
						startActivity(intent);
					}
				}
				else {
					MyUtils.showThongBao(context);
				}
			}
		});

		button2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MyUtils.checkInternetConnection(context))
				{
					Intent intent = new Intent(context, MH15_User_Detail_Activity.class);
					startActivity(intent);
				}
				else
				{
					MyUtils.showThongBao(context);
				}
			}
		});

		img1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MyUtils.checkInternetConnection(context))
				{
					Intent intent = new Intent(context, MH15_User_Detail_Activity.class);
					startActivity(intent);
				}
				else
				{
					MyUtils.showThongBao(context);
				}
			}
		});

		button3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MH45_SelectSettingActivity.class);
				startActivity(intent);
			}
		});

		// Only acts on a member's feed; the button is hidden otherwise.
		button4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (member != null)
				{
					if (MyUtils.checkInternetConnection(context))
					{
						// If the chat screen already exists, finishing this activity returns to it
						// instead of opening a second copy.
						if (MH21_Chat_Group_And_User_Activity.isExists)
						{
							// Đang ở màn hình chat rồi
							getActivity().finish();
						}
						else
						{
							// Vào màn hình chat luôn
							Intent intent = new Intent(context, MH21_Chat_Group_And_User_Activity.class);
							intent.putExtra("PROJECT_MEMBER_MODEL", member);
							startActivity(intent);
							// Kết thúc activity hiện tại
							getActivity().finish();
						}
					}
					else
					{
						MyUtils.showThongBao(context);
					}
				}
			}
		});

		return v;
	}

	/**
	 * Reloads the header and first page, then after 3000 ms stops the swipe spinner even if
	 * neither task has finished by then.
	 */
	private void refreshTimeline() {
		Handler handleRefresh = new Handler();

		loadAvatar();
		setupTimeline();
		getUserConfig();

		handleRefresh.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (swipeLayout.isRefreshing())
				{
					swipeLayout.setRefreshing(false);
				}
			}
		}, 3000);
	}


	/**
	 * Leaves the current image in place when the URL is empty or there is no connection; no
	 * placeholder is set in those cases.
	 */
	private void setAvatar(String avatar) {
		if (!TextUtils.isEmpty(avatar))
		{
			if (MyUtils.checkInternetConnection(context))
			{
				GlideUtils.Companion.loadImage(img1, avatar, this.size, true, R.drawable.icon_no_image, true, false);
			}
		}
	}

	/**
	 * Prefers the viewed member's avatar; with neither member nor user the empty string means
	 * nothing is loaded.
	 */
	private void loadAvatar() {
		String avatar = "";
		if (member != null)
			avatar = member.getAvatar();
		else if (user != null)
			avatar = user.getAvatar();
		setAvatar(avatar);
	}

	/**
	 * Cache first, then the network page, so cached rows appear quickly and are replaced when the
	 * first server page arrives with isFirst true.
	 */
	private void init() {
		loadAvatar();

		setTimelineCache();
		setupTimeline();
		getUserConfig();

	}

	private void setTimelineCache()
	{
		// Runs only for the own feed, before anything was shown and before any cache was loaded,
		// so the file is read at most once per instance.
		if (isFirst && timelinesSave == null && member == null)
		{
			// đọc item trong file để hiển thị cho nhanh
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					timelinesSave = MyUtils.getTimelineFromFile(context);
					return null;
				}

				@Override
				protected void onPostExecute(Void aVoid) {
					super.onPostExecute(aVoid);

					createTimelineList(timelinesSave, isFirst);
				}
			}.execute();
		}
	}

	/**
	 * A single receiver handles all four actions, registered once per filter through MyUtils, and
	 * is unregistered in onDestroy.
	 */
	private void registerReceiver() {
		// register the receiver for refresh and profile change broadcasts
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle bundle = intent.getExtras();
				if (intent.getAction().equals(ACTION_REFRESH_FRAGMENT_5_WHEN_HAVE_INTERNET))
				{
					init();
				}
				if (intent.getAction().equals(ACTION_CHANGE_AVATAR_AND_NAME))
				{
					if (MyUtils.checkInternetConnection(getActivity()))
					{
						user = MyUtils.getUserModelFromFile(context);
						if (user != null)
						{
							if (!TextUtils.isEmpty(user.getAvatar()))
								setAvatar(user.getAvatar());
							txt1.setText(user.getUserName());
						}
					}
				}
				// A comment is applied only when the broadcast carries a positive TASK_ID, a
				// comment model, and a row has been opened from here.
				if (intent.getAction().equals(ACTION_REFRESH_TIMELINE) && bundle != null && bundle.getLong("TASK_ID", 0) > 0)
				{
					TaskCommentModel model = (TaskCommentModel) bundle.getSerializable("TASK_COMMENT_MODEL");
					if (model != null && modelSelected != null)
					{
						addActivityViewModel(model, model.getContent(), modelSelected);
					}
				}
			}
		};
		MyUtils.registerReceiver(context, receiver, new IntentFilter(HEIGHT_VIEW_PAGER));
		MyUtils.registerReceiver(context, receiver, new IntentFilter(ACTION_REFRESH_FRAGMENT_5_WHEN_HAVE_INTERNET));
		MyUtils.registerReceiver(context, receiver, new IntentFilter(ACTION_CHANGE_AVATAR_AND_NAME));
		MyUtils.registerReceiver(context, receiver, new IntentFilter(ACTION_REFRESH_TIMELINE));
	}

	/**
	 * Starts the feed over: clears the seen task ids, makes the next page replace all rows, and
	 * drops any page fetch still in flight.
	 */
	private void setupTimeline() {
		actions = new ActionLog().getActions();

		taskIds.clear();
		isFirst = true;
		if (timelineTask != null && timelineTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			timelineTask.cancel(true);
			timelineTask = null;
		}
		// Date 0 and item id 0 ask for the newest page.
		getListTimeline(0, 0);
	}

	/**
	 * Stores itemId before any check, then starts a fetch only when paging has not ended, there is
	 * a connection and no fetch is running; requests made while one runs are dropped.
	 */
	private void getListTimeline(long lastDate, long itemId)
	{
		lastItemId = itemId;
		if (!isEnd && MyUtils.checkInternetConnection(context))
		{
			if (timelineTask == null)
			{
				timelineTask = new GetTimelineTask();
				timelineTask.execute(lastDate);
			}
			else if (timelineTask.getStatus() == AsyncTask.Status.FINISHED)
			{
				timelineTask = new GetTimelineTask();
				timelineTask.execute(lastDate);
			}
		}
	}

	private void createTimelineList(ArrayList<TimelineModel> list, boolean iFirst)
	{
		// First page: old rows are removed and this list becomes the one cached on destroy; later
		// pages are only appended.
		if (iFirst)
		{
			listTimeline.clear();
			linearTimeline.removeAllViews();

			timelinesSave = list;
		}

		if (list != null && list.size() > 0)
		{
			for (int i = 0; i < list.size(); i++)
			{
				try
				{
					TimelineModel timeline = list.get(i);

					listTimeline.add(timeline);

					// A row shows at most two activities of its task: the first in the top block,
					// the second, if any, in linear2.
					final ActivityViewModel model = timeline.getListItem().get(0);

					ActivityViewModel model2 = null;
					if (timeline.getListItem().size() > 1)
					{
						model2 = timeline.getListItem().get(1);
					}

					final ActivityViewModel m2 = model2;

					View child = inflater.inflate(R.layout.mh25_fragment_5_timeline_row, null);

					final RobotoEditText txtMessage = (RobotoEditText) child.findViewById(R.id.txtMessage);
					final ImageView imgSend = (ImageView) child.findViewById(R.id.imgSend);

					RobotoTextView textView1 = (RobotoTextView) child.findViewById(R.id.textView1);
					RobotoTextView textView2 = (RobotoTextView) child.findViewById(R.id.textView2);
					RobotoTextViewEmoji textView3 = (RobotoTextViewEmoji) child.findViewById(R.id.textView3);
					RobotoTextViewEmoji textView4 = (RobotoTextViewEmoji) child.findViewById(R.id.textView4);
					ImageView imageView1 = (ImageView) child.findViewById(R.id.imageView1);
					ImageView imageView2 = (ImageView) child.findViewById(R.id.imageView2);
					ImageView imageView3 = (ImageView) child.findViewById(R.id.imageView3);
					ImageView imageView4 = (ImageView) child.findViewById(R.id.imageView4);
					LinearLayout linearProject = (LinearLayout) child.findViewById(R.id.linearProject);
					final LinearLayout linear1 = (LinearLayout) child.findViewById(R.id.linear1);
					final LinearLayout linear2 = (LinearLayout) child.findViewById(R.id.linear2);

					linear2.setVisibility(View.GONE);

					textView1.setText(model.getTaskName());
					textView2.setText(model.getProjectName());

					// Resolves the action code through the actions map; when missing, the raw
					// action text is used with mentions made into links, then emoji codes are
					// replaced before the HTML line is built.
					String msg = actions.get(model.getAction());
					if (TextUtils.isEmpty(msg))
						msg = Utils.replaceAtMentionsWithLinks(model.getAction());

					msg = EmojiMapUtil.replaceCheatSheetEmojis(msg);

					textView3.setText(Html.fromHtml("<b>" + model.getUserName() + "</b> " + msg + " - " + MyUtils.parseDate(model.getCreateDateUnix(), "dd/MM/yyyy HH:mm")));
					if (context != null) {
						GlideUtils.Companion.loadImage(imageView1, model.getAvatar(), size, true, R.drawable.ic_user_2, false, true);
					}

					// Only an attached object that is an image URL gets a preview; otherwise the
					// preview is hidden.
					if(MyUtils.isImageUrl(model.getObject())) {
						if (context != null) {
							GlideUtils.Companion.loadImage(imageView2, model.getObject(), 250, false, R.drawable.ic_image, true, false);
						}
					} else {
						imageView2.setVisibility(View.GONE);
					}

					model.isFile();

					// Tapping the row records it in modelSelected, so a later refresh broadcast
					// knows which activity the new comment belongs to.
					linear1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							modelSelected = model;
							gotoTask(model.getTaskId());
						}
					});

					linear2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							linear1.performClick();
						}
					});
					textView1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							linear1.performClick();
						}
					});


					linearProject.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (MyUtils.checkInternetConnection(context))
							{
								Intent intent = new Intent(context, MH32_Project_Contain_Section_And_Tasks.class);
								intent.putExtra("PROJECT_ID", model.getProjectId());
								startActivity(intent);
							}
							else
							{
								MyUtils.showThongBao(context);
							}
						}
					});

					imageView2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							MyUtils.openFile(context, model.getObjectForViewGallery());
						}
					});

					// Sends the typed text as a comment on this row's task; the box is cleared at
					// once, even if a send already in progress causes this one to be dropped.
					imgSend.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String msg = txtMessage.getText().toString();
							if (!TextUtils.isEmpty(msg))
							{
								addComment(model, msg);

								txtMessage.setText("");
								MyUtils.hideKeyboard(txtMessage, context);
							}
						}
					});



					if (m2 != null)
					{
						linear2.setVisibility(View.VISIBLE);

						String msg2 = actions.get(m2.getAction());
						if (TextUtils.isEmpty(msg2))
							msg2 = Utils.replaceAtMentionsWithLinks(m2.getAction());

						msg2 = EmojiMapUtil.replaceCheatSheetEmojis(msg2);

						textView4.setText(Html.fromHtml("<b>" + m2.getUserName() + "</b> " + msg2 + " - " + MyUtils.parseDate(m2.getCreateDateUnix(), "dd/MM/yyyy HH:mm")));
						if (context != null) {
							GlideUtils.Companion.loadImage(imageView3, m2.getAvatar(), size, true, R.drawable.ic_user_2, false, true);
						}

						if(MyUtils.isImageUrl(m2.getObject())) {
							if (context != null) {
								GlideUtils.Companion.loadImage(imageView4, m2.getObject(), 250, false, R.drawable.ic_user_2, true, false);
							}
						} else {
							imageView4.setVisibility(View.GONE);
						}

						imageView4.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								MyUtils.openFile(context, m2.getObjectForViewGallery());
							}
						});
					}

					try
					{
						// Every slot is reset to transparent first, then coloured by the first up
						// to seven label colours; a bad colour string stops the loop but the row
						// is still added.
						arrColor = new TextView[idColor.length];
						for (int j = 0; j < idColor.length; j++)
						{
							arrColor[j] = (TextView) child.findViewById(idColor[j]);
							arrColor[j].setBackgroundColor(Color.TRANSPARENT);
						}
						int length = model.getLabelColors().size();
						if (model.getLabelColors().size() > idColor.length)
							length = idColor.length;
						for (int j = 0; j < length; j++)
						{
							arrColor[j].setBackgroundColor(Color.parseColor(model.getLabelColors().get(j)));
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					linearTimeline.addView(child);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Rewrites the row at index child so the new activity m2 is on top and model, the row's
	 * earlier activity, is below it in linear2. Click listeners are left as set by
	 * createTimelineList and still refer to the row's original activities.
	 */
	private void reLayoutChild(final ActivityViewModel model, final ActivityViewModel m2, int child)
	{
		View v = linearTimeline.getChildAt(child);
		if (v != null)
		{
			TextView textView1 = (TextView) v.findViewById(R.id.textView1);
			TextView textView2 = (TextView) v.findViewById(R.id.textView2);
			RobotoTextViewEmoji textView3 = (RobotoTextViewEmoji) v.findViewById(R.id.textView3);
			RobotoTextViewEmoji textView4 = (RobotoTextViewEmoji) v.findViewById(R.id.textView4);
			ImageView imageView1 = (ImageView) v.findViewById(R.id.imageView1);
			ImageView imageView2 = (ImageView) v.findViewById(R.id.imageView2);
			ImageView imageView3 = (ImageView) v.findViewById(R.id.imageView3);
			ImageView imageView4 = (ImageView) v.findViewById(R.id.imageView4);
			LinearLayout linear2 = (LinearLayout) v.findViewById(R.id.linear2);
			linear2.setVisibility(View.GONE);
			LinearLayout linearProject = (LinearLayout) v.findViewById(R.id.linearProject);

			String msg = actions.get(m2.getAction());
			if (TextUtils.isEmpty(msg))
				msg = Utils.replaceAtMentionsWithLinks(m2.getAction());

			// Dates here use getDateDetailFromServerDate, while createTimelineList uses parseDate
			// with dd/MM/yyyy HH:mm.
			textView3.setText(Html.fromHtml("<b>" + m2.getUserName() + "</b> " + msg + " - " + MyUtils.getDateDetailFromServerDate(m2.getCreateDateUnix())));
			GlideUtils.Companion.loadImage(imageView1, m2.getAvatar(), size, true, R.drawable.ic_user_2, false, true);

			if(MyUtils.isImageUrl(m2.getObject())) {
				GlideUtils.Companion.loadImage(imageView2, m2.getObject(), 250, false, R.drawable.ic_image, true, false);
			} else {
				imageView2.setVisibility(View.GONE);
			}

			linear2.setVisibility(View.VISIBLE);

			String msg2 = actions.get(model.getAction());
			if (TextUtils.isEmpty(msg2))
				msg2 = Utils.replaceAtMentionsWithLinks(model.getAction());

			textView4.setText(Html.fromHtml("<b>" + model.getUserName() + "</b> " + msg2 + " - " + MyUtils.getDateDetailFromServerDate(model.getCreateDateUnix())));
			GlideUtils.Companion.loadImage(imageView3, model.getAvatar(), size, true, R.drawable.ic_user_2, false, true);

			if(MyUtils.isImageUrl(model.getObject())) {
				GlideUtils.Companion.loadImage(imageView4, model.getObject(), 250, false, R.drawable.ic_image, true, false);
			} else {
				imageView4.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Needs a connection; taskSelected keeps the id of the last task opened from the timeline.
	 */
	private void gotoTask(long id) {
		if (MyUtils.checkInternetConnection(context))
		{
			taskSelected = id;
			Intent intent = new Intent(context, MH09_Task_Detail_Activity.class);
			intent.putExtra("TASK_ID", id);
			intent.putExtra(IS_FROM_TIMELINE, true);
			startActivity(intent);
		}
		else
		{
			MyUtils.showThongBao(context);
		}
	}

	/**
	 * Only one comment is sent at a time; a call while the previous task is still running is
	 * ignored.
	 */
	private void addComment(final ActivityViewModel model, String message)
	{
		if (addCommentTask == null)
		{
			addCommentTask = new AddCommentTask(model, message);
			addCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else if (addCommentTask.getStatus() == AsyncTask.Status.FINISHED)
		{
			addCommentTask = new AddCommentTask(model, message);
			addCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Sends one comment for the task of an activity and, on success, puts it at the top of that
	 * task's row.
	 */
	private class AddCommentTask extends AsyncTask<Void, Void, ReturnResult>
	{
		ActivityViewModel model;
		String message;
		private ProgressDialog dialog = null;

		public AddCommentTask(ActivityViewModel model, String message)
		{
			this.model = model;
			this.message = message;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ReturnResult doInBackground(Void... arg0) {
			ReturnResult rs = null;
			if (user != null)
			{
				rs = services.AddComment(model.getTaskId(), message, 0L);
			}
			return rs;
		}

		@Override
		protected void onPostExecute(ReturnResult rs) {
			super.onPostExecute(rs);

			try
			{
				if (dialog != null)
				{
					dialog.dismiss();
					dialog = null;
				}
				if (rs != null)
				{
					// Error code 0 means success, and then the result data is read as the created
					// TaskCommentModel.
					if (rs.getErrorCode() == 0)
					{
						MyUtils.showToast(context, R.string.add_success);
						TaskCommentModel m = (TaskCommentModel) rs.getData();

						addActivityViewModel(m, message, model);
					}
					else
					{
						MyUtils.showToastDebug(context, rs.getErrorMessage());
					}
				}
				else
				{
					// A null result covers both a missing user and a failed web call.
					String error = getResources().getString(R.string.khong_the_lien_lac_voi_may_chu);
					Toast.makeText(context, error, Toast.LENGTH_SHORT)
							.show();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Turns a comment into an activity so it can be drawn as the latest entry of its task's row;
	 * model supplies the task and project names the comment lacks.
	 */
	private void addActivityViewModel(TaskCommentModel m, String message, ActivityViewModel model) {
		ActivityViewModel m2 = new ActivityViewModel();
		// The comment text is the action; since it is normally not a key of the actions map, it is
		// shown as text with mentions linked.
		m2.setAction(message);
		m2.setAvatar(m.getAvatar());
		m2.setCreateDate(m.getCreateDate());
		m2.setCreateDateUnix(m.getCreateDateUnix());
		m2.setTaskId(m.getTaskId());
		m2.setUserName(m.getUserName());
		m2.setUserId(m.getUserId());
		m2.setTaskName(model.getTaskName());
		m2.setProjectName(model.getProjectName());
		m2.setTypeId((short)0);

		// find the timeline row that belongs to the same task
		int child = -1;
		// Searches rows in order and takes the first whose activities include the comment's task;
		// the labelled break leaves both loops at once. With no match the comment is not drawn.
		mainLoop: for (int i = 0; i < listTimeline.size(); i++)
		{
			for (ActivityViewModel timelineModel : listTimeline.get(i).getListItem())
			{
				if (timelineModel.getTaskId() == m2.getTaskId())
				{
					child = i;
					break mainLoop;
				}
			}
		}

		if (child >= 0) {
            reLayoutChild(model, m2, child);
        }
	}

	/**
	 * Same single-run rule as the timeline: a fetch is started only when none is running, and only
	 * online.
	 */
	private void getUserConfig()
	{
		if (MyUtils.checkInternetConnection(context))
		{
			if (configTask == null)
			{
				configTask = new GetUserConfigTask();
				configTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else if (configTask.getStatus() == AsyncTask.Status.FINISHED)
			{
				configTask = new GetUserConfigTask();
				configTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	/**
	 * Loads the user's notification settings from the server and stores them locally in two
	 * places.
	 */
	private class GetUserConfigTask extends AsyncTask<Void, Void, ReturnResult>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showProgress();
		}

		@Override
		protected ReturnResult doInBackground(Void... arg0) {
			return user != null ? services.GetUserNotifySetting() : null;
		}

		@Override
		protected void onPostExecute(ReturnResult rs) {
			super.onPostExecute(rs);
			// Skips all view and preference work once the host activity is gone or finishing.
			if (getActivity() != null && !getActivity().isFinishing())
			{

				try {
					loading_progress.setVisibility(View.GONE);
					if (swipeLayout.isRefreshing())
					{
						swipeLayout.setRefreshing(false);
					}

					if (rs != null)
					{
						if (rs.getErrorCode() == 0)
						{
							if (rs.getData() != null)
							{
								UserNotifySettingModel model = (UserNotifySettingModel) rs.getData();
								if (model != null)
								{
									try
									{
										// Uses the default shared preferences, not the named file
										// held in the sp field.
										SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
										SharedPreferences.Editor editor = sp.edit();
										editor.putBoolean("task_1", model.isTaskAssigned());
										editor.putBoolean("task_2", model.isTaskFollow());
										editor.putBoolean("task_3", model.isTaskModified());
										editor.putBoolean("task_4", model.isTaskHasComment());
										editor.putBoolean("task_5", model.isTaskHasAttachment());
										editor.putBoolean("task_6", model.isTaskCompleted());
										editor.putBoolean("task_7", model.isTaskDeleted());
										editor.putBoolean("task_8", model.isTaskReminder());

										editor.putBoolean("project_1", model.isProjectModified());
										editor.putBoolean("project_2", model.isProjectArchived());
										editor.putBoolean("project_3", model.isProjectMemberAdd());
										editor.putBoolean("project_4", model.isProjectMemberRemove());

										editor.putBoolean("owner_project_1", model.isProjectOwnerTaskModified());
										editor.putBoolean("owner_project_2", model.isProjectOwnerTaskAssigned());
										editor.putBoolean("owner_project_3", model.isProjectOwnerTaskAddedCompletedDeleted());
										editor.putBoolean("owner_project_4", model.isProjectOwnerTaskHasComment());
										editor.putBoolean("owner_project_5", model.isProjectOwnerTaskHasAttachment());
										editor.commit();
										// Passes the same 17 flags as the preference keys above,
										// in the same order: eight task flags, four project flags,
										// five project-owner flags.
										new MH25_Manage_Notify_Config(context).saveHashMap(model.isTaskAssigned(),
                                                model.isTaskFollow(),
                                                model.isTaskModified(),
                                                model.isTaskHasComment(),
                                                model.isTaskHasAttachment(),
                                                model.isTaskCompleted(),
                                                model.isTaskDeleted(),
                                                model.isTaskReminder(),
                                                model.isProjectModified(),
                                                model.isProjectArchived(),
                                                model.isProjectMemberAdd(),
                                                model.isProjectMemberRemove(),
                                                model.isProjectOwnerTaskModified(),
                                                model.isProjectOwnerTaskAssigned(),
                                                model.isProjectOwnerTaskAddedCompletedDeleted(),
                                                model.isProjectOwnerTaskHasComment(),
                                                model.isProjectOwnerTaskHasAttachment());
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Loads one page of activities, groups them into one row per task and appends or replaces rows
	 * depending on isFirst.
	 */
	private class GetTimelineTask extends AsyncTask<Long, Void, ReturnResult>
	{
		/**
		 * Page size sent to the server.
		 */
		int topN = 15;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			linearFooter.setVisibility(View.VISIBLE);

			showProgress();
		}

		@Override
		protected ReturnResult doInBackground(Long... arg0) {
			long date = arg0[0];
			ReturnResult rs;
			// A member's feed and the own feed use different web calls but the same date, page
			// size and lastItemId cursor.
			if (member != null)
			{
				rs = services.GetUserTimeLine(member.getUserId(), date, topN, lastItemId);
			}
			else
			{
				rs = services.GetNewTimeLine(date, topN, lastItemId);
			}
			return rs;
		}

		@Override
		protected void onPostExecute(ReturnResult rs) {
			super.onPostExecute(rs);

			try {
				loading_progress.setVisibility(View.GONE);
				if (swipeLayout.isRefreshing())
				{
					swipeLayout.setRefreshing(false);
				}

				if (rs != null)
				{
					if (rs.getErrorCode() == 0)
					{
						if (rs.getData() != null)
						{
							ArrayList<ActivityViewModel> list = (ArrayList<ActivityViewModel>) rs.getData();
							if (list != null && list.size() > 0)
							{
								// Taken before grouping removes items, so the cursor is the last
								// activity the server sent.
								modelEnd = list.get(list.size() - 1);
								// group consecutive activities of the same task into one timeline row
								ArrayList<TimelineModel> data = new ArrayList<>();
								// Groups activities by task while keeping first-appearance order.
								// Example: tasks A, B, A, C give rows [A, A], [B], [C]; the second
								// A is removed from the list, so the outer loop does not see it
								// again.
								for (int i = 0; i < list.size(); i++)
								{
									ActivityViewModel model = list.get(i);

									// A task already shown from an earlier page is skipped along
									// with all its activities on this page.
									if (!taskIds.contains(model.getTaskId()))
									{
										taskIds.add(model.getTaskId());
										TimelineModel timeline = new TimelineModel();
										timeline.getListItem().add(model);

										for (int j = i + 1; j < list.size(); j++)
										{
											ActivityViewModel item = list.get(j);

											if (model.getTaskId() == item.getTaskId())
											{
												timeline.getListItem().add(item);
												// The index is stepped back after removing so the
												// item that moved into slot j is not skipped.
												list.remove(j);
												j--;
											}
										}
										data.add(timeline);
									}
								}

								if (data.size() > 0)
								{
									try
									{
										createTimelineList(data, isFirst);
										// Cleared only after a page with at least one new row has
										// been drawn, so later pages are appended.
										isFirst = false;
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
								}

								// Shows the empty hint when no rows exist, e.g. when every task on
								// a first page was already in taskIds.
								if (listTimeline.size() > 0)
								{
									linearTimeline.setVisibility(View.VISIBLE);
									txtEmpty.setVisibility(View.GONE);
								}
								else
								{
									linearTimeline.setVisibility(View.GONE);
									txtEmpty.setVisibility(View.VISIBLE);
								}

							}
							else
							{
								// An empty page marks the end of the feed, stopping further scroll
								// paging.
								isEnd = true;
							}
						}
						else
						{
							// Null data on the first request clears the list and shows the empty
							// hint; on later pages the shown rows stay.
							if (lastItemId == 0)
							{
								linearTimeline.removeAllViews();

								linearTimeline.setVisibility(View.GONE);
								txtEmpty.setVisibility(View.VISIBLE);
							}
						}
					}
				}

				// Reached on any result, so the footer is hidden whether the fetch succeeded,
				// failed or returned nothing.
				linearFooter.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void showProgress() {
	}
}
