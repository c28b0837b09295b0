/*
 * A pager-style page built from a single layout and picked by a position argument. newInstance
 * stores the position in the arguments. onCreate and onCreateView read it back, so the fragment
 * must be created with arguments holding that key. Positions 0 to 3 each inflate the same layout,
 * bind views with ButterKnife and set an elevation of 50 pixels. Positions 1 to 3 also label the
 * text view "Fragment #" plus the position. Any other position leaves rootView as it was, which is
 * null on a first call.
 */
package fensatec.myxteam.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import fensatec.myxteam.objects.user.UserModel;
import fensatec.myxteam.utils.MyUtils;
import fensatec.myxteam.webservices.WebServices;
import fensatec.teamwork.R;

/**
 * Templates for fragment.
 * 
 */
public class MH25_Fragment extends Fragment {

	private View rootView;
	private static final String ARG_POSITION = "position";
	private WebServices services;
	@SuppressWarnings("unused")
	private UserModel user;
	private int position = 0;
	
	@BindView(R.id.textView) TextView mTextView;
	/**
	 * Use this factory rather than the constructor: getArguments() is read in onCreate and
	 * onCreateView and would be null otherwise.
	 */
	public static MH25_Fragment newInstance(int position) {
		MH25_Fragment f = new MH25_Fragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);

		return f;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		position = getArguments().getInt(ARG_POSITION);

		services = new WebServices(getActivity());
		user = MyUtils.getUserModelFromFile(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Read again from the arguments, so the switch does not depend on the value set in
		// onCreate.
		int tempPos = getArguments().getInt(ARG_POSITION);
		position = tempPos;

		switch(position)
		{
		// Position 0 keeps whatever text the layout gives the text view.
		case 0:
			rootView = inflater.inflate(R.layout.mh25_fragment, container,
					false);
			// Binding must come after inflation so mTextView refers to a view inside this
			// rootView.
			ButterKnife.bind(this, rootView);
			ViewCompat.setElevation(rootView, 50);
			break;

		case 1:
			
			rootView = inflater.inflate(R.layout.mh25_fragment, container,
					false);
			ButterKnife.bind(this, rootView);
			ViewCompat.setElevation(rootView, 50);
			mTextView.setText("Fragment #" + position);
			
			break;

		case 2:
			rootView = inflater.inflate(R.layout.mh25_fragment, container,
					false);
			
			ButterKnife.bind(this, rootView);
			ViewCompat.setElevation(rootView, 50);
			mTextView.setText("Fragment #" + position);
			break;

		case 3:
			rootView = inflater.inflate(R.layout.mh25_fragment, container,
					false);
			
			ButterKnife.bind(this, rootView);
			ViewCompat.setElevation(rootView, 50);
			mTextView.setText("Fragment #" + position);
			break;

		}

		return rootView;
	}
	

}
