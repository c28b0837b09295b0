/*
 * Shows the files shared in one chat room and opens a file when it is tapped. onCreate reads the
 * room id from the intent extras and, when online, getRoomFiles sends a "get room file" event over
 * the app's shared socket. The acknowledgement is handled on the UI thread, where the ChatFiles
 * array replaces chatFiles and FileAdapter is told to redraw. FileAdapter reads the chatFiles
 * field directly, so the list and the adapter share that one field. Tapping a file with image
 * content opens the image gallery at that image; any other file is opened directly.
 */
package fensatec.myxteam.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import fensatec.myxteam.database.realm.MyApplication;
import fensatec.myxteam.font.RobotoTextView;
import fensatec.myxteam.glide_utils.GlideUtils;
import fensatec.myxteam.objects.file.ChatFile;
import fensatec.myxteam.objects.project.ProjectMemberModel;
import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.teamwork.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import io.socket.client.Ack;
import io.socket.client.Socket;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MH28_File_Send_In_Chat extends Activity {

    /**
     * Kept as a field so the anonymous listeners and the adapter can pass the activity as a
     * context.
     */
    private Activity context = this;

    private SharedPreferences sp;

    private Socket mSocket;
    private LayoutInflater inflate;
    /**
     * These are static but are replaced on each onCreate, and the ack handler reads them, so they
     * must be set before getRoomFiles runs.
     */
    private static JsonParser parser;
    private static GsonBuilder gsonb;
    private static Gson gson;
    private ProjectMemberModel userSelected;
    private UserModel user1;
    private FileAdapter adapter;

    /**
     * Stays 0 when the extras are absent or have no ROOM_ID.
     */
    private long chatRoomId = 0;
    /**
     * Starts empty so getCount returns 0 before the server answers; getRoomFiles replaces this
     * list with a new one rather than filling it.
     */
    private ArrayList<ChatFile> chatFiles = new ArrayList<>();

    @BindView(R.id.imgBack)
    ImageView imgBack;
    @BindView(R.id.txtTitle)
    RobotoTextView txtTitle;
    @BindView(R.id.listView1)
    ListView lv;
    @BindView(R.id.loading_progress)
    SmoothProgressBar loading_progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mh28_file_send_in_chat);
        // Must follow setContentView so the @BindView fields find their views in the inflated
        // layout.
        ButterKnife.bind(this);
        inflate = getLayoutInflater();
        user1 = MyUtils.getUserModelFromFile(context);
        gsonb = new GsonBuilder();
        gson = gsonb.create();
        parser = new JsonParser();
        mSocket = ((MyApplication) getApplication()).getSocket();
        imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        txtTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // Set before the fetch so the ack's notifyDataSetChanged has an adapter to refresh.
        adapter = new FileAdapter();
        lv.setAdapter(adapter);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            chatRoomId = b.getLong("ROOM_ID", 0);
            // When the device is offline at start, the list stays empty, and nothing in this class
            // fetches it again.
            if(MyUtils.checkInternetConnection(context)){
                getRoomFiles(chatRoomId);
            }
        }
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                if(MyUtils.checkInternetConnection(context)){
                    // arg2 is the tapped row's position, which indexes chatFiles directly because
                    // the adapter shows the rows in list order.
                    String filePath = chatFiles.get(arg2).getContent();
                    if(MyUtils.isImageUrl(filePath)){
                        String image = chatFiles.get(arg2).getFullImage();

                        // Builds the gallery list from each file whose full-image URL is an image,
                        // then finds the tapped file in it. Example: for files [a.pdf, b.jpg,
                        // c.png] with c.png tapped, listImages holds the full images of b and c,
                        // and pos is 1. If nothing matches, pos stays 0.
                        ArrayList<String> listImages = new ArrayList<>();
                        for (ChatFile f : chatFiles) {
                            if(MyUtils.isImageUrl(f.getFullImage())){
                                listImages.add(f.getFullImage());
                            }
                        }
                        int pos = 0;
                        for (int i = 0; i < listImages.size(); i++) {
                            // The comparison ignores case and the first match wins, so duplicate
                            // URLs open at the earliest copy.
                            if (listImages.get(i).equalsIgnoreCase(image)) {
                                pos = i;
                                break;
                            }
                        }
                        MyUtils.openFileImages(context, listImages, pos);
                    }else{
                        MyUtils.openFile(context, filePath);
                    }
                }else {
                    // Shown when the device is offline; nothing is opened.
                    MyUtils.showThongBao(context);
                }

            }
        });
    }

    private void getRoomFiles(long roomId) {
        // Hidden again only in the ack's UI-thread block, or when building the request throws.
        loading_progress.setVisibility(View.VISIBLE);
        JSONObject object = new JSONObject();
        try {
            object.put("RoomId", roomId);
            // The Ack callback runs on the socket library's thread, so the handler uses
            // runOnUiThread before it touches views or chatFiles.
            mSocket.emit("get room file", object, new Ack() {

                @Override
                public void call(final Object... arg0) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // arg0[0] is the first value the server sends back. If the reply
                                // is not an object, the cast throws and the generic handler below
                                // catches it, so the previous list stays on screen.
                                JsonObject result = (JsonObject) parser.parse(arg0[0].toString());
                                JsonArray jArr = (JsonArray) result.get("ChatFiles");
                                Type listType = new TypeToken<List<ChatFile>>() {}.getType();
                                // Gson returns null when ChatFiles is missing, so the next check
                                // keeps chatFiles non-null for getCount.
                                chatFiles = gson.fromJson(jArr, listType);
                                if (chatFiles == null) {
                                    chatFiles = new ArrayList<>();
                                }
                                adapter.notifyDataSetChanged();
                            }catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Runs after a successful parse and after a failed one, so the bar is
                            // hidden once a reply arrives.
                            loading_progress.setVisibility(View.GONE);
                        }
                    });
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            loading_progress.setVisibility(View.GONE);
        }
    }


    private class FileAdapter extends BaseAdapter {
        int size;

        public FileAdapter() {
            // The pixel size of avatar_size, passed to the image loader for each row.
            size = getResources().getDimensionPixelSize(R.dimen.avatar_size);
        }

        @Override
        public int getCount() {
            return chatFiles.size();
        }

        @Override
        public Object getItem(int arg0) {
            return chatFiles.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // The position doubles as the id.
            return arg0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {

            View v = null;
            UserHolder holder = null;
            // A new row is inflated only when there is no recycled view to reuse. Its holder is
            // stored in the tag so that reuse skips the findViewById calls.
            if(arg1 == null){
                holder = new UserHolder();
                v = inflate.inflate(R.layout.mh28_file_send_in_chat_row, null);
                holder.txt1 = (RobotoTextView) v.findViewById(R.id.textView1);
                holder.txt2 = (RobotoTextView) v.findViewById(R.id.textView2);
                holder.txt3 = (RobotoTextView) v.findViewById(R.id.textView3);
                holder.img1 = (ImageView) v.findViewById(R.id.imageView1);
                v.setTag(holder);
            }else{
                v = arg1;
                holder = (UserHolder) v.getTag();
            }
            ChatFile model = chatFiles.get(arg0);
            // Null entries are skipped, and the row is returned without new text.
            if(model != null){
                holder.txt1.setText(MyUtils.getFileNameFromUrl(model.getContent()));
                holder.txt2.setText(model.getUserName());
                holder.txt3.setText(MyUtils.getDateChatFull(model.getCreateDate()));
                // Loads the file's content URL at the avatar size, with ic_image passed as the
                // drawable resource.
                GlideUtils.Companion.loadImage(holder.img1, model.getContent(), size, false, R.drawable.ic_image, true, false);
            }
            return v;
        }

        class UserHolder {
            RobotoTextView txt1, txt2, txt3;
            ImageView img1;
        }
    }
}
