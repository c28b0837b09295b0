/*
 * Binds a two-level comment thread to a sectioned RecyclerView. Each top-level comment is a
 * section header, and its replies are that section's items, all held in the data list of parents
 * with child lists. Every bind goes through onBindView, which fills avatar, name, text or map
 * preview, date and like state. It also wires clicks that either call the web service in
 * background tasks or send broadcasts for the hosting screen to handle. findPositionById turns a
 * comment id into a parent index and an optional child index, and the add, delete, update and
 * animate methods use it before changing data and refreshing the list. A holder-to-model map lets
 * late address lookups detect recycled rows, and listenHeightChange arms a one-shot callback that
 * reports the pixel offset of a target comment as rows are laid out.
 */
package fensatec.myxteam.activities;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;

import fensatec.myxteam.autolink.AutoLinkMode;
import fensatec.myxteam.autolink.CustomTextViewLink;
import fensatec.myxteam.glide_utils.GlideUtils;
import fensatec.myxteam.objects.ReturnResult;
import fensatec.myxteam.objects.comment.CommentPosition;
import fensatec.myxteam.objects.comment.CommentViewHolder;
import fensatec.myxteam.objects.comment.TaskCommentModel;
import fensatec.myxteam.textdrawable.ColorGenerator;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.utils.RegexUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class MH09_Task_Detail_Comment_Adapter extends
		SectionedRecyclerViewAdapter<CommentViewHolder> {
	/**
	 * Map preview settings: width and height are replaced from dimension resources in the
	 * constructor and the key from a string resource, and all three go into the map image URL
	 * built in SetAddressTask.
	 */
	private String map_api_key = "";
	private int mapWidth = 300;
	private int mapHeight = 200;
	/**
	 * Top-level comments in display order, where the section index equals the index here; each
	 * element's child list holds its replies.
	 */
	private ArrayList<TaskCommentModel> data = new ArrayList<>();
	/**
	 * Avatar size in pixels passed to image loading, replaced by a dimension resource in the
	 * constructor.
	 */
	private int imgSize = 100;
	private WebServices services;
	private Context context;
	private ColorGenerator generator;
	/**
	 * Running sum of row heights measured while a height listener is armed; reset to 0 once the
	 * target row is reached.
	 */
	private int heightFromTop = 0;
	/**
	 * One-shot callback set by listenHeightChange and set back to null right after it fires.
	 */
	private WhenHaveHeightFirstItem whenHaveHeightFirstItem;
	/**
	 * Comment id whose top offset the height callback reports, parsed from a string in
	 * listenHeightChange.
	 */
	private long targetId;
	private long ownerId;
	/**
	 * Remembers which model each holder was last bound to, with weak keys so discarded holders can
	 * drop out. SetAddressTask compares against it so a late lookup does not overwrite a row that
	 * now shows another comment.
	 */
	private final Map<CommentViewHolder, TaskCommentModel> boundModels = new WeakHashMap<>();

	/**
	 * Reads resource-derived sizes and the map key once, and passes the incoming list through
	 * MyUtils.initData before storing it.
	 */
	public MH09_Task_Detail_Comment_Adapter(Context context,
			ArrayList<TaskCommentModel> data, long ownerId) {
		this.context = context;
		imgSize = (int) context.getResources().getDimensionPixelSize(
				R.dimen.avatar_size_medium_smaller);
		generator = ColorGenerator.MATERIAL;
		this.ownerId = ownerId;
		services = new WebServices(context);
		this.data = MyUtils.initData(data);
		this.map_api_key = context
				.getString(R.string.GOOGLE_MAPS_ANDROID_API_KEY);
		this.mapWidth = (int) context.getResources().getDimensionPixelSize(
				R.dimen.map_width);
		this.mapHeight = (int) context.getResources().getDimensionPixelSize(
				R.dimen.map_height);
	}

	/**
	 * Searches only the direct replies of t and returns the index of the first reply with that id.
	 * It returns -1 when t is null, has no replies, or none match.
	 */
	private int findPositionById(long commentId, TaskCommentModel t) {
		if (t != null) {
			List<TaskCommentModel> childs = t.getChilds();
			if (childs != null && childs.size() > 0) {
				for (int i = 0; i < childs.size(); i++) {
					TaskCommentModel c = childs.get(i);
					if (c.getCommentId() == commentId) {
						return i;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Checks all parents first and gives (parentIndex, -1) on a match; otherwise it searches each
	 * parent's replies in order and gives (parentIndex, childIndex). It returns null when the id
	 * is nowhere, so callers must null-check. Example: with data [A{x,y}, B{z}], the id of z gives
	 * (1, 0).
	 */
	private CommentPosition findPositionById(long commentId) {
		int positionP = -1;
		int positionC = -1;
		if (data != null && data.size() > 0) {
			for (int i = 0; i < data.size(); i++) {
				TaskCommentModel t = data.get(i);
				if (t.getCommentId() == commentId) {
					positionP = i;
					break;
				}
			}
		}

		if (positionP >= 0) {
			CommentPosition pos = new CommentPosition(positionP, positionC);
			return pos;
		} else {
			if (data != null && data.size() > 0) {
				for (int i = 0; i < data.size(); i++) {
					TaskCommentModel t = data.get(i);
					positionC = findPositionById(commentId, t);
					if (positionC >= 0) {
						CommentPosition pos = new CommentPosition(i, positionC);
						return pos;
					}
				}
			}
		}
		return null;
	}

	/**
	 * relativePosition -1 binds a section header, so model and parent are both the top-level
	 * comment. Otherwise model is the reply and parent is its section's comment.
	 */
	private void onBindView(CommentViewHolder holder, int section,
			int relativePosition) {
		try {
			TaskCommentModel model = null;
			TaskCommentModel parent = null;
			if (relativePosition == -1) {
				model = data.get(section);
				parent = data.get(section);
			} else {
				TaskCommentModel child = data.get(section).getChilds()
						.get(relativePosition);
				model = child;
				parent = data.get(section);
			}
			// Recorded before any async work starts, so SetAddressTask compares against the
			// current binding.
			boundModels.put(holder, model);
			GlideUtils.Companion.loadImage(holder.img1, model.getAvatar(), imgSize,
					true, R.drawable.ic_user_2, false,
					false);
			holder.txt1.setText(model.getUserName());
			String content = model.getContent();
			// Location comments carry coordinates in their last parenthesised pair. For example,
			// content ending "(10.5,106.7)" yields "10.5,106.7", which splits into latitude "10.5"
			// and longitude "106.7"; the address text and map image are filled later by
			// SetAddressTask.
			if (RegexUtils.isLatLong(content)) {
				int indexOfStart = content.lastIndexOf("(");
				int indexOfEnd = content.lastIndexOf(")");
				String inputString = content.substring(indexOfStart + 1,
						indexOfEnd);
				String[] latLong = inputString.split(",");
				if (latLong.length == 2) {
					String latitude = latLong[0];
					String longitude = latLong[1];
					new SetAddressTask(latitude, longitude, model, holder)
							.execute();
					holder.imgMap.setVisibility(View.VISIBLE);
				}
			} else {
				// Hides the map view, which a recycled holder may still show, before parsing
				// mention markup and wiring links for plain text.
				holder.imgMap.setVisibility(View.GONE);
				String modifiedContent = MyUtils.parseMention(content);
				setOnClickMention(modifiedContent, holder.txt2);
			}

			holder.txt3.setText(MyUtils.parseDate(model.getCreateDateUnix(),
					"dd/MM/yyyy HH:mm"));
			// Final alias so the listeners below capture the model bound in this call.
			final TaskCommentModel child = model;
			setLikeColor(child.isLiked(), holder.txt4);
			holder.txt4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Updates the model and views at once, before the server call. For example,
					// not liked with count 3 becomes liked with count 4, and the count area stays
					// visible.
					child.setLiked(!child.isLiked());
					int count = child.getLikeCount()
							+ (child.isLiked() ? 1 : -1);
					child.setLikeCount(count);
					setLikeColor(child.isLiked(), holder.txt4);
					setLikeCount(child.getLikeCount(), holder);
					new AsyncTask<Void, Void, ReturnResult>() {

						@Override
						protected ReturnResult doInBackground(Void... params) {
							ReturnResult result = null;
							// Reads the already-toggled flag, so "liked now" sends a like request
							// and otherwise an unlike request.
							if (child.isLiked()) {
								result = services.LikeComment(child
										.getCommentId());
							} else {
								result = services.UnlikeComment(child
										.getCommentId());
							}
							return result;
						}

						@Override
						protected void onPostExecute(ReturnResult result) {
							super.onPostExecute(result);
							if (result != null) {
								int error = result.getErrorCode();
							}
						}

					}.execute();
				}
			});
			holder.linearCountLike.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the list of users who liked this comment only when online, passing its
					// id as COMMENT_ID; otherwise it shows the offline notice.
					if (MyUtils.checkInternetConnection(context)) {
						Intent intent = new Intent(context,
								MH09_Task_Detail_Comment_User_Liked_Activity.class);
						intent.putExtra("COMMENT_ID", child.getCommentId());
						context.startActivity(intent);
					} else {
						MyUtils.showThongBao(context);
					}
				}
			});
			final TaskCommentModel parentFinal = parent;
			holder.txt5.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Broadcasts the section's top-level comment rather than the tapped reply, so
					// a reply to a reply is aimed at the top-level thread.
					Intent intent = new Intent(
							"ACTION_REPLY_COMMENT");
					intent.putExtra("TASK_COMMENT_MODEL", parentFinal);
					context.sendBroadcast(intent);
				}
			});
			holder.linearRoot.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Broadcasts the tapped comment itself as the selection; returning true
					// consumes the long press.
					Intent intent = new Intent(
							"ACTION_SELECT_COMMENT");
					intent.putExtra("TASK_COMMENT_MODEL", child);
					context.sendBroadcast(intent);
					return true;
				}
			});
			// Posted so the height is read after layout. While a listener is armed, each measured
			// row adds its height, and when the target row is reached its own height is taken back
			// out, leaving the sum of rows above it. For example, rows of 120 and 80 then a target
			// of 100 give 120, 200, then 300-100, so 200 is reported. Rows measuring 0 are not
			// counted.
			holder.linearRoot.post(new Runnable() {

				@Override
				public void run() {
					if (whenHaveHeightFirstItem != null) {
						int height = holder.linearRoot.getHeight();
						if (height > 0) {
							heightFromTop = heightFromTop + height;
							if (child.getCommentId() == targetId) {
								heightFromTop = heightFromTop - height;
								whenHaveHeightFirstItem
										.alreadyHeight(heightFromTop);
								whenHaveHeightFirstItem = null;
								heightFromTop = 0;
							}
						}
					}
				}
			});
			holder.txt2.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Forwards long presses on the link text to the row, so selection still works
					// when the press lands on the text.
					holder.linearRoot.performLongClick();
					return true;
				}
			});
			setLikeCount(model.getLikeCount(), holder);
			// One-shot highlight: the flag is cleared in data right after the fade starts, so
			// later rebinds of the same comment do not replay it.
			if (model.isAnimate()) {
				AnimatorSet lastAnim = (AnimatorSet) AnimatorInflater
						.loadAnimator(context, R.animator.fade_2);
				lastAnim.setTarget(holder.linear1);
				lastAnim.start();
				if (relativePosition > -1) {
					TaskCommentModel row = data.get(section).getChilds()
							.get(relativePosition);
					row.setAnimate(false);
				} else {
					TaskCommentModel t = data.get(section);
					t.setAnimate(false);
				}
			}
		} catch (Exception e) {
			// Any exception while binding is printed, and the rest of this row's setup is skipped.
			e.printStackTrace();
		}
	}

	private void setLikeCount(int likeCount, CommentViewHolder holder) {
		// The count area shows only for positive counts and is hidden at zero, so "0" is never
		// displayed.
		if (likeCount > 0) {
			holder.linearCountLike.setVisibility(View.VISIBLE);
			holder.txtCountLike.setText(String.valueOf(likeCount));
		} else {
			holder.linearCountLike.setVisibility(View.GONE);
		}
	}

	private void setLikeColor(boolean like, TextView txt4) {
		// Blue marks a liked comment and grey a not-liked one.
		if (like) {
			txt4.setTextColor(ContextCompat.getColor(context,
					R.color.material_light_blue_500));
		} else {
			txt4.setTextColor(ContextCompat.getColor(context,
					R.color.material_grey_500));
		}
	}

	/**
	 * Section indices are not adapter positions, so the whole list is refreshed after a removal.
	 */
	public void deleteItem(long commentId) {
		// Removes a reply from its parent's list, or a whole top-level comment together with its
		// replies. Unknown ids change nothing, and no server call is made here.
		CommentPosition positions = findPositionById(commentId);
		if (positions != null) {
			if (positions.getParentPosition() >= 0) {
				if (positions.getChildPosition() >= 0) {
					data.get(positions.getParentPosition()).getChilds()
							.remove(positions.getChildPosition());
					notifyDataSetChanged();
				} else {
					data.remove(positions.getParentPosition());
					notifyDataSetChanged();
				}
			}
		}
	}

	public void addItem(TaskCommentModel t) {
		// Placement follows replyToId. When it matches any comment, the new one goes first in that
		// match's section reply list, so a reply to a reply joins the top-level thread. When it
		// matches nothing, the new comment becomes the first section.
		CommentPosition positions = findPositionById(t.getReplyToId());
		if (positions != null) {
			if (positions.getParentPosition() >= 0) {
				data.get(positions.getParentPosition()).getChilds()
						.add(0, t);
				notifyDataSetChanged();
			}
		} else {
			data.add(0, t);
			notifyItemInserted(0);
		}
	}

	public void addAll(ArrayList<TaskCommentModel> data) {
		// Replaces the whole list rather than appending to it.
		this.data = MyUtils.initData(data);
		notifyDataSetChanged();
	}

	private void setOnClickMention(String content, CustomTextViewLink txt2) {
		// Skipped for a null view or empty content. Link taps are not handled here; they are
		// broadcast with the matched text and the link mode's name.
		if (txt2 != null && !TextUtils.isEmpty(content)) {
			txt2.addAutoLinkMode(AutoLinkMode.MENTION, AutoLinkMode.EMAIL,
					AutoLinkMode.PHONE, AutoLinkMode.URL, AutoLinkMode.TASK,
					AutoLinkMode.PROJECT);
			txt2.setAutoLinkText(content);
			txt2.disableUnderLine();
			txt2.setEnabled(true);
			txt2.setLongClickable(true);
			txt2.setAutoLinkOnClickListener((autoLinkMode, matchedText) -> {
                Intent intent = new Intent("ACTION_CLICK_MENTION_LINK");
                intent.putExtra("ACTION_CLICK_MENTION_LINK",
                        matchedText);
                intent.putExtra("MODE_NAME", autoLinkMode.getName());
                context.sendBroadcast(intent);
            });
		}
	}

	/**
	 * Resolves a display address off the main thread, reusing the model's stored address when it
	 * is non-empty and otherwise looking it up from the coordinates. It then fills the row's text
	 * and map image.
	 */
	class SetAddressTask extends AsyncTask<Void, Void, String> {
		String lat = "";
		String lon = "";
		TaskCommentModel t;
		CommentViewHolder holder;

		public SetAddressTask(String lat, String lon, TaskCommentModel t,
				CommentViewHolder holder) {
			super();
			this.lat = lat;
			this.lon = lon;
			this.t = t;
			this.holder = holder;
		}

		@Override
		protected String doInBackground(Void... params) {
			String address = t.getAddress();
			if (!TextUtils.isEmpty(address)) {
				return address;
			}
			return MyUtils.getAddress(context, lat, lon);
		}

		@Override
		protected void onPostExecute(final String address) {
			super.onPostExecute(address);
			// Drops the result when the holder has since been bound to a different comment.
			if (boundModels.get(holder) != t) {
				return;
			}
			try {
				holder.txt2.setText(address);
				// The map image and its handlers are set only when both coordinates are non-empty.
				// A tap opens a map at the point with the address, and a long press forwards to
				// row selection.
				if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
					String imgUrl = MyUtils.getMapImageUrl(lat, lon, mapWidth,
							mapHeight, map_api_key);
					GlideUtils.Companion.loadImage(holder.imgMap, imgUrl, mapHeight,
							false, 0,
							false, false);
					holder.imgMap.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							MyUtils.openMap(context, lat, lon, address);
						}
					});
					holder.imgMap.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							holder.linearRoot.performLongClick();
							return true;
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int getSectionCount() {
		return data.size();
	}

	@Override
	public int getItemCount(int section) {
		// Number of replies in the section; the library lays them out after the section header.
		return data.get(section).getChilds().size();
	}

	@Override
	public void onBindHeaderViewHolder(CommentViewHolder holder, int section,
			boolean expanded) {
		onBindView(holder, section, -1);
	}

	@Override
	public void onBindViewHolder(CommentViewHolder holder, int section,
			int relativePosition, int absolutePosition) {
		onBindView(holder, section, relativePosition);
	}

	/**
	 * Sections have no footer content.
	 */
	@Override
	public void onBindFooterViewHolder(CommentViewHolder holder, int section) {
	}

	@Override
	public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// view type -2 is a section header (parent comment)
		View view = LayoutInflater
				.from(parent.getContext())
				.inflate(viewType == -2 ? R.layout.mh09_task_detail_comment_row_parent
						: R.layout.mh09_task_detail_comment_row_child, parent,
						false);
		return new CommentViewHolder(view);
	}

	/**
	 * Asks for confirmation before deleting, and captures the positions now, before the dialog,
	 * for use after the server replies. Only error code 0 removes the row; other codes show the
	 * server's message, and a null result does nothing. The parent index is range-checked against
	 * the current list before removal.
	 */
	public void deleteComment(final TaskCommentModel t) {
		if (t != null) {
			CommentPosition positions = findPositionById(t.getCommentId());
			if (positions != null) {
				final int positionParent = positions.getParentPosition();
				final int positionChild = positions.getChildPosition();
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(context.getResources().getString(
						R.string.notify));
				builder.setMessage(context.getResources().getString(
						R.string.comment_delete_notify));
				builder.setPositiveButton(
						context.getResources().getString(R.string.delete),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// When offline, only the notice is shown and no request is sent.
								if (MyUtils.checkInternetConnection(context)) {
									new AsyncTask<Void, Void, ReturnResult>() {

										@Override
										protected ReturnResult doInBackground(
												Void... params) {
											return services.RemoveComment(t
													.getCommentId());
										}

										@Override
										protected void onPostExecute(
												ReturnResult result) {
											if (result != null) {
												if (result.getErrorCode() == 0) {
													if (positionChild == -1) {
														if (positionParent >= 0
																&& positionParent < data
																		.size()) {
															data.remove(positionParent);
															notifyDataSetChanged();
														}
													} else {
														if (positionParent >= 0
																&& positionParent < data
																		.size()) {
															data.get(
																	positionParent)
																	.getChilds()
																	.remove(positionChild);
															notifyDataSetChanged();
														}
													}
												} else {
													MyUtils.showAlertDialog(context,
															result.getErrorMessage());
												}
											}
										}

									}.executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR,
											new Void[0]);
								} else {
									MyUtils.showThongBao(context);
								}
							}
						});
				builder.setNegativeButton(
						context.getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		}
	}

	/**
	 * Copies only the content text from t onto the stored comment with the same id; other fields
	 * keep their current values.
	 */
	public void updateComment(TaskCommentModel t) {
		if (t != null) {
			CommentPosition position = findPositionById(t.getCommentId());
			if (position != null) {
				if (position.getParentPosition() >= 0) {
					if (position.getChildPosition() >= 0) {
						data.get(position.getParentPosition()).getChilds()
								.get(position.getChildPosition())
								.setContent(t.getContent());
						notifyDataSetChanged();
					} else {
						data.get(position.getParentPosition()).setContent(
								t.getContent());
						notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * Receives, once, the pixel offset of the target comment's row from the top of the measured
	 * rows.
	 */
	public interface WhenHaveHeightFirstItem {
		void alreadyHeight(int height);
	}

	/**
	 * A non-numeric id leaves the previous target id in place but still arms the callback.
	 */
	public void listenHeightChange(String targetId,
			WhenHaveHeightFirstItem whenHaveHeightFirstItem) {
		try {
			this.targetId = Long.parseLong(targetId);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		this.whenHaveHeightFirstItem = whenHaveHeightFirstItem;
	}

	/**
	 * Returns the parent index plus the child index for the id, or 0 when the id is unknown or not
	 * numeric. For example, (2, 3) gives 5 and (4, -1) gives 4.
	 */
	public int getDeepInList(String targetId) {
		int deep = 0;
		try {
			long id = Long.parseLong(targetId);
			CommentPosition target = findPositionById(id);
			if (target != null) {
				if (target.getParentPosition() >= 0) {
					deep = target.getParentPosition();
				}
				if (target.getChildPosition() >= 0) {
					deep = deep + target.getChildPosition();
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return deep;
	}

	/**
	 * Marks the matching comment for the one-shot fade in onBindView and refreshes the list.
	 * Unknown or non-numeric ids change nothing.
	 */
	public void animateRow(String commentId) {
		try {
			long id = Long.parseLong(commentId);
			CommentPosition target = findPositionById(id);
			if (target != null) {
				if (target.getParentPosition() >= 0) {
					if (target.getChildPosition() >= 0) {
						data.get(target.getParentPosition()).getChilds()
								.get(target.getChildPosition())
								.setAnimate(true);
					} else {
						data.get(target.getParentPosition()).setAnimate(true);
					}
					notifyDataSetChanged();
				} else if (target.getChildPosition() >= 0) {
					data.get(target.getParentPosition()).getChilds()
							.get(target.getChildPosition()).setAnimate(true);
					notifyDataSetChanged();
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
}
