/*
 * Hosts a DataView inflated from deskpanel1 and passes the host activity, cast to
 * FragmentCallBack, to the static DataView.setCallback, so the callback is set on the class rather
 * than on this view. restoreCanvas and clearImage forward to that view.
 */
package org.veltelix.imagemap;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataFrag1 extends Fragment {

	public static final String TAG = "DataFrag1";
	private DataView dataView;	
	private static FragmentCallBack mCallback;	 
	private View myView;

	public DataFrag1() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment  
		myView = inflater.inflate(R.layout.deskpanel1, null);
		mCallback = (FragmentCallBack) getActivity();		
		dataView = (DataView)myView.findViewById(R.id.deskbackscreen1);
		DataView.setCallback(mCallback);
		return myView;
	}

	/**
	 * onCreateView must have run first, since dataView is only assigned there.
	 */
	public void restoreCanvas() {
		dataView.restoreCanvas(); 
	}

	protected void clearImage() {
		dataView.clearImage();
	}

}
