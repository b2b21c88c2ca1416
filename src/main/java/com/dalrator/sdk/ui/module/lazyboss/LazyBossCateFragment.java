/*
 * Builds the module for the type named in its arguments by reflection and returns it as the
 * fragment's view. It needs the arguments fragment_type, fragment_theme, typename,
 * fragment_transactionId and fragment_parentId. The module is recycled when the view is destroyed.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;

/**
 * Shows the module of one item's type for that item's level, inside another screen.
 */
public class LazyBossCateFragment extends Fragment {
	SpotliveModule module;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		int type = args.getInt("fragment_type");
		// Writes the type and theme to the shared userInfo preferences before the module is built,
		// so they are in place during its construction and set-up.
		SpotLiveEngine.userInfo.edit().putInt("type", type)
				.putString("theme", args.getString("fragment_theme")).commit();
		try {
			// The module class needs a public constructor taking a Context; any reflection failure
			// is rethrown as an IllegalArgumentException naming the type.
			module = (SpotliveModule) MousekeTools.getModuleClass(type).getConstructor(Context.class)
					.newInstance(getActivity());
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot create the module of type " + type, e);
		}
		module.setFragmentManager(getFragmentManager());
		module.setTaskTag(module.getClass().getName());
		module.initSpotliveModuleUi();
		module.setAyTitle(args.getString("typename"));
		module.setAndStart(new AyTransaction(args.getLong("fragment_transactionId"), args.getLong("fragment_parentId")));
		return module;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the module along with the view; module was set in onCreateView.
		module.ayRecycle();
	}
}
