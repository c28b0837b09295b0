/*
 * Lets the user pick friends and name a new chat group, then returns both to the calling activity.
 * On create it loads the friend list in the background into users and userFilter. Tapping a row
 * toggles that person in userIds and members, redraws the checkboxes and rebuilds the avatar strip
 * at the top. Typing in the search box runs the adapter's filter over users, and the result
 * replaces userFilter. OK returns the selected members and the trimmed name as result extras, but
 * only when the name is not empty.
 */
package fensatec.myxteam.chat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import fensatec.myxteam.glide_utils.GlideUtils;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.project.ProjectMemberModel;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import java.util.ArrayList;

public class MH22_Chat_Add_Group extends Activity{
	private Activity context = this;
	private WebServices services;
	private UserModel user;
	
	private ImageView imgBack, imgOK;
	private EditText editGroupName, editSearch;
	private String groupName = "";
	private LinearLayout linearTop;
	private HorizontalScrollView scrollView;
	
	/**
	 * Selected members in the order they were tapped. It is kept in step with userIds, which the
	 * adapter reads to set the checkboxes.
	 */
	ArrayList<ProjectMemberModel> members = new ArrayList<ProjectMemberModel>();
	private UserAdapter adapter;
	/**
	 * Rows the list currently shows. Each filter result replaces it, and the loaded friend list is
	 * appended to it.
	 */
	private ArrayList<ProjectMemberModel> userFilter = new ArrayList<ProjectMemberModel>();
	private ArrayList<Long> userIds = new ArrayList<Long>();
	
	/**
	 * The full friend list. The filter always searches this, never the shown subset.
	 */
	private ArrayList<ProjectMemberModel> users = new ArrayList<ProjectMemberModel>();
	private ListView lv;
	private LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mh22_chat_add_group);
		
		services = new WebServices(context);
		inflater = getLayoutInflater();
		
		imgBack = (ImageView) findViewById(R.id.imgBack);
		imgOK = (ImageView) findViewById(R.id.imgOK);
		editGroupName = (EditText) findViewById(R.id.editText1);
		editSearch = (EditText) findViewById(R.id.editText2);
		
		linearTop = (LinearLayout) findViewById(R.id.linear1);
		scrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
		
		lv = (ListView) findViewById(R.id.listView1);
		lv.setItemsCanFocus(true);
		adapter = new UserAdapter();
		lv.setAdapter(adapter);
		
		user = MyUtils.getUserModelFromFile(context);
		
		// The list is requested only when a connection exists; otherwise a notice is shown and the
		// list stays empty. The thread-pool executor runs the task alongside other AsyncTasks
		// rather than on the serial default.
		if(MyUtils.checkInternetConnection(context))
			new GetFriendList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		else
			MyUtils.showThongBao(context);
		
		imgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		imgOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Because of the trim, a name made only of spaces counts as empty and is refused.
				groupName = editGroupName.getText().toString().trim();
				if(!TextUtils.isEmpty(groupName)){
					Intent in = new Intent();
					// ArrayList goes in as a Serializable extra next to ROOM_NAME in the result
					// intent.
					in.putExtra("LIST_PROJECT_MEMBER_MODEL", members);
					in.putExtra("ROOM_NAME", groupName);
					setResult(Activity.RESULT_OK, in);
					finish();
				}else{
					MyUtils.showToast(context, "Vui lòng nhập tên nhóm!");
					editGroupName.requestFocus();
				}
			}
		});
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes userFilter, the filtered rows, so a tap during a search picks
				// the user actually shown.
				ProjectMemberModel mb = userFilter.get(position);
				long uid = mb.getUserId();
				// Selection is keyed by user id. For example, if id 7 is already in userIds,
				// tapping removes 7 and the model; otherwise both are added, and contains stops a
				// duplicate model.
				if(userIds.contains(uid)){
					// The boxed Long removes the matching stored id by value.
					userIds.remove(Long.valueOf(uid));
					members.remove(mb);
				}else{
					userIds.add(uid);
					if(!members.contains(mb)){
						members.add(mb);
					}
				}
				
				// Redraws the rows so each checkbox follows the updated userIds.
				adapter.notifyDataSetChanged();
				
				layoutMember();
			}
		});
		
		editSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke filters asynchronously; the result arrives through publishResults
				// on the UI thread.
				adapter.getFilter().filter(s);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			
			}
		});
	}
	
	/**
	 * Rebuilds the whole avatar strip from members after every toggle. It then scrolls to the
	 * right end so the newest pick stays visible.
	 */
	private void layoutMember(){
		linearTop.removeAllViews();
		ImageView img;
		View view;
		for(ProjectMemberModel mb : members){
			// Inflated with no parent, so the item layout's root layout params are not applied.
			view = (View) inflater.inflate(R.layout.mh22_chat_add_group_image, null);
			img = (ImageView) view.findViewById(R.id.imageView1);
			GlideUtils.Companion.loadImage(img, mb.getAvatar(), 60, true);
			linearTop.addView(view);
		}
		scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
	}
	
	private class UserAdapter extends BaseAdapter implements Filterable{
		private ValueFilter valueFilter;

		public UserAdapter(){
			// Creates the filter up front; getFilter builds one ValueFilter lazily and reuses it.
			getFilter();
		}
		
		@Override
		public int getCount() {
			return userFilter.size();
		}

		@Override
		public Object getItem(int position) {
			return userFilter.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they shift whenever the filter changes the rows.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UserHolder holder;
			View view;
			// A recycled row reuses the child views cached in its tag holder.
			if(convertView == null){
				holder = new UserHolder();
				convertView = inflater.inflate(R.layout.mh22_chat_add_group_row, null);
				holder.img1 = (ImageView) convertView.findViewById(R.id.imageView1);
				holder.txt1 = (TextView) convertView.findViewById(R.id.textView1);
				holder.cb = (CheckBox) convertView.findViewById(R.id.checkBox1);
				
				convertView.setTag(holder);
				view = convertView;
				
			}else{
				holder = (UserHolder) convertView.getTag();
				view = convertView;
			}
			
			ProjectMemberModel u = userFilter.get(position);
			if(u != null){
				holder.txt1.setText(u.getUserName());
				String url = u.getAvatar();
				GlideUtils.Companion.loadImage(holder.img1, url, 60);
				
				// The checkbox is set both ways because a recycled row would otherwise keep the
				// previous user's state.
				if(userIds.contains(u.getUserId())){
					holder.cb.setChecked(true);
				}else{
					holder.cb.setChecked(false);
				}
			}
			return view;
		}

		@Override
		public Filter getFilter() {
			if(valueFilter == null){
				valueFilter = new ValueFilter();
			}
			return valueFilter;
		}
		
		private class ValueFilter extends Filter{

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// For a non-empty query, a user matches when the lowercased name, passed through
				// MyUtils.getUnsignedString, contains the query treated the same way, or when the
				// email contains the lowercased query.
				if(constraint != null && constraint.length() > 0){
					ArrayList<ProjectMemberModel> filterList = new ArrayList<ProjectMemberModel>();
					for (int i = 0; i < users.size(); i++) {
						ProjectMemberModel u = users.get(i);
						if(u != null){
							if(MyUtils.getUnsignedString(u.getUserName().toString().toLowerCase()).contains(MyUtils.getUnsignedString(constraint.toString().toLowerCase())) 
									|| u.getEmail().contains(constraint.toString().toLowerCase())){
								filterList.add(u);
							}
						}
					}
					
					results.count = filterList.size();
					results.values = filterList;
				}else{
					// A null or empty query returns the users list itself as the result.
					results.count = users.size();
					results.values = users;
				}
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Replaces the shown rows with the result on the UI thread, then redraws.
				userFilter = (ArrayList<ProjectMemberModel>) results.values;
				adapter.notifyDataSetChanged();
			}
			
		}
		
		class UserHolder{
			ImageView img1;
			TextView txt1;
			CheckBox cb;
		}
	}
	
	/**
	 * Fetches the friend list off the UI thread and fills the list when it finishes.
	 */
	private class GetFriendList extends AsyncTask<Void, Void, ReturnResult>{
		ProgressDialog dialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		};
		
		@Override
		protected ReturnResult doInBackground(Void... params) {
			return services.GetUserFriendList();
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(ReturnResult result) {
			super.onPostExecute(result);
			if(result != null){
				// Error code 0 means success; the data is then cast to a member list.
				if(result.getErrorCode() == 0){
					users = (ArrayList<ProjectMemberModel>) result.getData();
					// addAll appends to userFilter, so any rows already in it stay.
					userFilter.addAll(users);
					adapter.notifyDataSetChanged();
				}else{
					// A non-zero code shows the server's own message.
					Toast.makeText(context, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
				}
			}else{
				// A null result shows the generic server-contact string from resources.
				Toast.makeText(context, getResources().getString(R.string.khong_the_lien_lac_voi_may_chu), Toast.LENGTH_SHORT).show();
			}
		};
	}
}
